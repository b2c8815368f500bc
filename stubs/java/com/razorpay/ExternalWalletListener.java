// Stand-in for Razorpay Checkout's external wallet listener (the Checkout SDK is not on this
// build's class path).
package com.razorpay;

public interface ExternalWalletListener {
    void onExternalWalletSelected(String walletName, PaymentData paymentData);
}
