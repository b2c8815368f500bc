package com.belravan.unnayan.model.onboarding;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the OTP request, resend and verify calls: {"success", "data": {"Account"}}.
 */
public class OnboardingAccountBase {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        @SerializedName("Account")
        private OnboardingAccount account;

        public OnboardingAccount getAccount() {
            return account;
        }
    }
}
