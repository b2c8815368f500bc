/*
 * Shared constants: three string states for the old-profile/token-expired trigger, plus HTTP
 * status code 498.
 */
package com.belravan.unnayan.tokenSecurity;

public class ConstantManager {

    public static final String OLD_PROFILE_NULL = "-1";
    public static final String OLD_PROFILE_DIALOG_SHOWN = "1";
    public static final String OLD_PROFILE = "0";
    public static final int ACCESS_TOKEN_EXPIRED = 498;

}
