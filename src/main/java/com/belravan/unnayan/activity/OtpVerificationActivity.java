package com.belravan.unnayan.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.belravan.unnayan.activity.onboarding.OnboardingVerifyActivity;
import com.belravan.unnayan.model.SharedPref;
import com.belravan.unnayan.model.onboarding.OnboardingAccount;
import com.google.gson.Gson;

/**
 * OTP step of the older sign-up (SignUpActivity, which passes "countryCode" and "contactNumber"
 * and has stored the account). Verification itself is OnboardingVerifyActivity's, so this hands
 * the stored account over to it.
 */
public class OtpVerificationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String accountJson = SharedPref.getAccount(this);
        OnboardingAccount account = accountJson == null ? null : new Gson().fromJson(accountJson, OnboardingAccount.class);
        if (account != null) {
            startActivity(OnboardingVerifyActivity.getIntent(this, account, null));
        }
        finish();
    }
}
