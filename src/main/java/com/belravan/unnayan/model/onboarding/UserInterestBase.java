package com.belravan.unnayan.model.onboarding;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of the interests fetch: every interest offered, and the ids the account already picked.
 */
public class UserInterestBase {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<UserInterests> interests;
        @SerializedName("user_interests")
        private List<String> userInterests;

        public List<UserInterests> getInterests() {
            return interests;
        }

        public List<String> getUserInterests() {
            return userInterests;
        }
    }
}
