/*
 * Callback run after a new access token has been stored.
 */
package com.belravan.unnayan.tokenSecurity;

public interface OnSuccessfulMethodListener {
    void run();
}
