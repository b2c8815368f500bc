// Stand-in for Razorpay Checkout's PaymentData (the Checkout SDK is not on this build's class
// path): details handed to an external wallet choice.
package com.razorpay;

public class PaymentData {
}
