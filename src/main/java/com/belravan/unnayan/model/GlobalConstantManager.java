/*
 * Shared constants: short payment-mode codes, the two gateway type codes "1" and "2", live and
 * debug Razorpay keys kept apart for plugin and fee payments, and codes for how a group was
 * opened.
 */
package com.belravan.unnayan.model;

public class GlobalConstantManager {

    public static final String PAYMENT_MODE_PAYTM_WALLET = "PTMW";
    public static final String PAYMENT_MODE_NETBANKING = "NB";
    public static final String PAYMENT_MODE_CREDIT_CARD = "CC";
    public static final String PAYMENT_MODE_DEBIT_CARD = "DC";
    public static final String PAYMENT_MODE_OTHER_WALLETS = "OW";

    public static final String GATEWAY_TYPE_PAYTM = "1";
    public static final String GATEWAY_TYPE_RAZORPAY = "2";

    public static final String PLUGIN_PAYMENT_RAZORPAY_LIVE_KEY = "YOUR_PLUGIN_RAZORPAY_LIVE_KEY";
    public static final String PLUGIN_PAYMENT_RAZORPAY_DEBUG_KEY = "YOUR_PLUGIN_RAZORPAY_TEST_KEY";
    public static final String FEE_PAYMENT_RAZORPAY_LIVE_KEY = "YOUR_FEE_RAZORPAY_LIVE_KEY";
    public static final String FEE_PAYMENT_RAZORPAY_DEBUG_KEY = "YOUR_FEE_RAZORPAY_TEST_KEY";

    /**
     * These three values are distinct, so one Integer can record which of the three ways a group
     * was opened.
     */
    public static final Integer GROUP_OPENED_FROM_SHORTCUT = 1;
    public static final Integer GROUP_OPENED_FROM_NOTIFICATION = 2;
    public static final Integer GROUP_OPENED_DIRECTLY = -1;

}
