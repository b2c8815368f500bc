/*
 * Names the numeric status codes that server responses are compared against, mixing standard HTTP
 * codes with app-specific ones such as 250 or 603.
 */
package com.belravan.unnayan.model;

public class HTTPStatusCodes {
    public static int SUCCESS = 200;
    public static int PAID_GROUP_SUBSCRIPTION_REQUIRED = 250;
    public static int SKIP_PAYMENT_GATEWAY = 397;
    public static int COUPON_CODE_EXPIRED = 398;
    public static int GENERIC_ERROR_COUPON_CODE = 332;
    public static int GENERIC_ERROR = 449;
    public static int RETRIES_EXCEEDED = 429;
    public static int BAD_REQUEST = 400;
    public static int NOT_FOUND = 404;
    /**
     * Shares 400 with BAD_REQUEST, so a numeric comparison cannot tell the two apart.
     */
    public static int CALL_ME_REJECTED_RESPONSE = 400;
    public static int PAID_GROUP_SUBSCRIPTION_EXPIRED = 299;
    public static int ACCESS_TOKEN_EXPIRED = 498;
    public static int PROFILE_NOT_TEACHER = 603;
    public static int BANNED_GROUP_MEMBER = 610;
    public static int PROVISIONAL_TOKEN_ALREADY_ACKNOWLEDGED = 612;
}
