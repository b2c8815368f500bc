package com.belravan.unnayan.model.onboarding;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Body of the interests submit: the token, the account and the picked interest ids.
 */
public class UserInterestPostBody {
    @SerializedName("tokn")
    private String token;
    @SerializedName("a_id")
    private String accountId;
    private List<String> interests;

    public UserInterestPostBody(String token, String accountId, List<String> interests) {
        this.token = token;
        this.accountId = accountId;
        this.interests = interests;
    }
}
