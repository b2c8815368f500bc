/*
 * Static pass-through accessors that read and write token and profile-state values in SharedPref:
 * the access token, refresh token, secret, new-profile flag, token-expired trigger and two
 * provisional-token flags. Setters return SharedPref's boolean result unchanged, and getters
 * return its stored values. A single eagerly created instance serves only to show the
 * profile-restored dialog with three fixed strings. GenericGetTokenUtility reads the tokens and
 * secret from here to build its refresh request.
 */
package com.belravan.unnayan.tokenSecurity;

import android.content.Context;

import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.model.SharedPref;

public class TokenSecurityUtility {

    /**
     * Created eagerly at class load; it is needed only for the instance method
     * showProfileRestoredDialog.
     */
    private static final TokenSecurityUtility instance = new TokenSecurityUtility();


    private TokenSecurityUtility() {

    }

    public static boolean setProvisionalTokenFetched(Context context, Boolean isProvisionalSent) {
        return SharedPref.setIsProvisionalTokenFetched(context, isProvisionalSent);
    }

    public static boolean getProvisionalTokenFetched(Context context) {
     return SharedPref.getIsProvisionalTokenFetched(context);
    }

    public static boolean setProvisionalTokenAcknowledged(Context context, Boolean provisionalSentAck) {
        return SharedPref.setIsProvisionalTokenAcknowledged(context, provisionalSentAck);
    }

    public static boolean getProvisionalTokenAcknowledged(Context context) {
        return SharedPref.getIsProvisionalTokenAcknowledged(context);
    }


    public static final String DIALOG_TITLE = "Restored";
    public static final String DIALOG_BODY = "Your old account has been successfully restored.";
    public static final String BUTTON_TEXT = "Ok";


    public static TokenSecurityUtility getInstance() {
        return instance;
    }


    /**
     * Shows the fixed title, body and button text above through Belravan.showErrorDialog.
     */
    public void showProfileRestoredDialog(Context context) {
        Belravan.showErrorDialog(context, DIALOG_TITLE, DIALOG_BODY, BUTTON_TEXT, null, null);
    }

    public static boolean setAccessToken(Context context, String at) {

        return SharedPref.setAccessToken(context, at);

    }

    public static boolean setRefreshToken(Context context, String rt) {

        return SharedPref.setRefreshToken(context, rt);

    }

    public static boolean setSecret(Context context, String secret) {

        return SharedPref.setSecret(context, secret);

    }

    public static boolean setIfNewProf(Context context, String inp) {

        return SharedPref.setIfNewProf(context, inp);

    }

    /**
     * GenericGetTokenUtility stores ConstantManager.OLD_PROFILE here when a token refresh is
     * rejected.
     */
    public static boolean setTokenExpiredTrigger(Context context, String inp) {

        return SharedPref.setTokenExpiredTrigger(context, inp);

    }


    /**
     * Read by GenericGetTokenUtility into the refresh request, and overwritten there with the new
     * token.
     */
    public static String getAccessToken(Context context) {

        return SharedPref.getAccessToken(context);

    }

    public static String getRefreshToken(Context context) {

        return SharedPref.getRefreshToken(context);

    }


    public static String getSecret(Context context) {

        return SharedPref.getSecret(context);

    }

    public static String getIfNewProfUtility(Context context) {

        return SharedPref.getIfNewProf(context);

    }

    public static String getTokenExpireTriggerUtility(Context context) {

        return SharedPref.getTokenExpiredTrigger(context);

    }


}
