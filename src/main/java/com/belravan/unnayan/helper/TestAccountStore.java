package com.belravan.unnayan.helper;

import android.content.Context;

import com.vimeo.networking.AccountStore;
import com.vimeo.networking.VimeoClient;
import com.vimeo.networking.model.VimeoAccount;

/**
 * Account store backed by {@link AccountPreferenceManager}.
 */
public class TestAccountStore implements AccountStore {

    public TestAccountStore(Context context) {
        if (context == null) {
            throw new AssertionError("context and vimeoApp must not be null");
        }
        AccountPreferenceManager.initializeInstance(context);
    }

    /**
     * Method to return a {@link VimeoAccount} to the
     * {@link com.vimeo.networking.VimeoClient}
     *
     * @return {@link VimeoAccount}
     */
    @Override
    public VimeoAccount loadAccount() {
        return AccountPreferenceManager.getClientAccount();
    }

    /**
     * Method to store a {@link VimeoAccount} for the
     * {@link com.vimeo.networking.VimeoClient}
     *
     * @param vimeoAccount the {@link VimeoAccount} to store
     * @param refreshToken passed on to {@link #saveAccount(VimeoAccount, String)}
     * @deprecated use {@link #saveAccount(VimeoAccount, String)} instead.
     */
    @Deprecated
    @Override
    public void saveAccount(VimeoAccount vimeoAccount, String refreshToken, String platform) {
        saveAccount(vimeoAccount, refreshToken);
    }

    /**
     * Method to store a {@link VimeoAccount} for the
     * {@link com.vimeo.networking.VimeoClient}
     *
     * @param vimeoAccount       the {@link VimeoAccount} to store
     * @param accessTokenReponse not used
     */
    @Override
    public void saveAccount(VimeoAccount vimeoAccount, String accessTokenReponse) {
        AccountPreferenceManager.setClientAccount(vimeoAccount);
    }
    /**
     * Method to remove the stored {@link VimeoAccount} of the
     * {@link com.vimeo.networking.VimeoClient}
     *
     * @param vimeoAccount the {@link VimeoAccount} to revoke
     */
    @Override
    public void deleteAccount(VimeoAccount vimeoAccount) {
        AccountPreferenceManager.removeClientAccount();
    }

    public void updateAccount(VimeoAccount vimeoAccount) {
        AccountPreferenceManager.setClientAccount(vimeoAccount);
        VimeoClient.getInstance().setVimeoAccount(vimeoAccount);
    }
}
