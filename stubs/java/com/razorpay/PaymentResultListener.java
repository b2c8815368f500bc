// Stand-in for Razorpay Checkout's result listener (the Checkout SDK is not on this build's class
// path): the activity that opens Checkout implements it.
package com.razorpay;

public interface PaymentResultListener {
    void onPaymentSuccess(String razorpayPaymentID);

    void onPaymentError(int code, String response);
}
