package com.belravan.unnayan;

import com.belravan.unnayan.model.SharedPref;
import com.github.moduth.blockcanary.BlockCanaryContext;

/**
 * BlockCanary settings: main-thread blocks over the threshold are recorded (and shown in debug
 * builds) under the app's version and account.
 */
public class AppBlockCanaryContext extends BlockCanaryContext {

    @Override
    public String getQualifier() {
        return Belravan.getVersionName();
    }

    @Override
    public String getUid() {
        return SharedPref.getAccountId(getContext());
    }

    @Override
    public int getConfigBlockThreshold() {
        return 1000;
    }

    @Override
    public boolean isNeedDisplay() {
        return BuildConfig.DEBUG;
    }
}
