// Stand-in for the Paytm PG SDK's PaytmPGService (SDK not served by the registry here). No payment page
// is opened and nothing is sent: every transaction is reported to the callback, on the main
// thread, as failed, so nothing is ever paid through it.
package com.paytm.pgsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class PaytmPGService {
    private PaytmPGService() {
    }

    public static PaytmPGService getStagingService() {
        return new PaytmPGService();
    }

    public static PaytmPGService getProductionService() {
        return new PaytmPGService();
    }

    public void initialize(PaytmOrder order, PaytmMerchant merchant, Object clientCertificate) {
    }

    public void startPaymentTransaction(Context context, boolean hideHeader, boolean sendAllChecksumResponseParametersToPGServer,
                                        final PaytmPaymentTransactionCallback callback) {
        final Bundle response = new Bundle();
        response.putString("STATUS", "TXN_FAILURE");
        new Handler(Looper.getMainLooper()).post(() ->
                callback.onTransactionFailure("Payments are not available in this build", response));
    }
}
