package com.belravan.unnayan.model.onboarding;

import com.belravan.unnayan.model.GsonParcelable;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * The account the OTP request answers with. toJson gives the form SharedPref keeps as the stored
 * account, whose "_id" is the account id.
 */
public class OnboardingAccount extends GsonParcelable {
    public static final Creator<OnboardingAccount> CREATOR = creator(OnboardingAccount.class);

    @SerializedName("_id")
    private String id;
    @SerializedName("c_code")
    private String countryCode;
    @SerializedName("p_no")
    private String mobile;

    public String getId() {
        return id;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getMobile() {
        return mobile;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
