/*
 * Handles the install referrer broadcast. It sets up crash reporting and clears application data
 * first, then reads the "referrer" extra. If the referrer's host is in a fixed list, it opens the
 * splash screen with that link as view data.
 */
package com.belravan.unnayan.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.activity.onboarding.SplashScreenActivity;
import com.belravan.unnayan.utility.CrashReporterHelper;
import com.belravan.unnayan.utility.CustomLog;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

public class DeepPlayStoreInstallReceiver extends BroadcastReceiver {

    public static final String TAG = DeepPlayStoreInstallReceiver.class.getCanonicalName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String rawReferrer;
        String rawReferrerHost = null;
        // Crash reporting and the data clear run before the referrer is checked, so both happen
        // even when the broadcast has no referrer.
        CrashReporterHelper.setUp(context);
        Log.d(TAG, "i am inside DeepPlayStoreInstallReceiver.onReceive before clear data");
        Belravan.clearApplicationData();
        Log.d(TAG, "i am inside DeepPlayStoreInstallReceiver.onReceive after clear data");

        rawReferrer = intent.getStringExtra("referrer");
        CustomLog.getInstance().d(TAG, rawReferrer);
        if (rawReferrer == null) {
            return;
        }
        try {
            URL referrerURL = new URL("http://" + rawReferrer);
            rawReferrerHost = referrerURL.getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        if (rawReferrerHost == null) {
            return;
        }

        String[] hostURLs = {"example-app.example", "www.example-app.example", "wt.example-app.example",
                "short-link.example", "short-ac.example"};
        List<String> validHosts = Arrays.asList(hostURLs);
        Uri mUri = Uri.parse("http://" + rawReferrer);
        boolean isBelravanDeep = false;

        CustomLog.getInstance().d(TAG, "onReceive: " + rawReferrerHost);
        // The match is exact and case-sensitive, so a host outside the listed ones, subdomains
        // included, does not count.
        if (validHosts.indexOf(rawReferrerHost) != -1) {
            isBelravanDeep = true;
        }

        if (isBelravanDeep) {
            Intent myIntent = new Intent(context, SplashScreenActivity.class);
            myIntent.setAction(Intent.ACTION_VIEW);
            myIntent.setData(mUri);
            // FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not an Activity.
            // The other flags bring an existing splash screen forward and clear anything above it.
            myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            context.startActivity(myIntent);
        }
    }
}
