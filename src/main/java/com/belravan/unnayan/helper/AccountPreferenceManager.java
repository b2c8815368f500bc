/*
 * Static store for a single VimeoAccount, kept as a Gson JSON string under one key in a private
 * preferences file. initializeInstance must run before any other method, because every other
 * method uses the static preferences field and throws NullPointerException while it is null.
 */
package com.belravan.unnayan.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.vimeo.networking.model.VimeoAccount;

/**
 * Keeps the Vimeo client account (for TestAccountStore) as JSON in its own SharedPreferences file.
 */
public class AccountPreferenceManager {

    private static final String PREFS_NAME = "vimeo_account";
    private static final String KEY_CLIENT_ACCOUNT = "client_account";

    private static SharedPreferences preferences;

    public static synchronized void initializeInstance(Context context) {
        if (preferences == null) {
            // Taking the application context keeps the static field from holding the caller's
            // activity, and later calls keep the first instance.
            preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
    }

    public static VimeoAccount getClientAccount() {
        String json = preferences.getString(KEY_CLIENT_ACCOUNT, null);
        // A missing key gives null rather than an empty account.
        return json == null ? null : new Gson().fromJson(json, VimeoAccount.class);
    }

    public static void setClientAccount(VimeoAccount account) {
        preferences.edit().putString(KEY_CLIENT_ACCOUNT, new Gson().toJson(account)).apply();
    }

    public static void removeClientAccount() {
        preferences.edit().remove(KEY_CLIENT_ACCOUNT).apply();
    }
}
