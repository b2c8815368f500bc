// Stand-in for Razorpay Checkout (the Checkout SDK is not on this build's class path). No payment
// form is shown and nothing is sent: open() reports, on the main thread, a failed payment to the
// activity's PaymentResultListener, so nothing is ever paid through it.
package com.razorpay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class Checkout {
    private static final int PAYMENT_CANCELED = 0;

    public void setPublicKey(String publicKey) {
    }

    public void open(final Activity activity, JSONObject options) {
        if (!(activity instanceof PaymentResultListener)) return;
        final PaymentResultListener listener = (PaymentResultListener) activity;
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onPaymentError(PAYMENT_CANCELED, "Payments are not available in this build"));
    }
}
