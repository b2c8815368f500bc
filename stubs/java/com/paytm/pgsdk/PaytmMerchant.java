// Stand-in for the Paytm PG SDK's PaytmMerchant (SDK not served by the registry here): the merchant's
// checksum generation and verification URLs.
package com.paytm.pgsdk;

public class PaytmMerchant {
    private final String checksumGenerationURL;
    private final String checksumVerificationURL;

    public PaytmMerchant(String checksumGenerationURL, String checksumVerificationURL) {
        this.checksumGenerationURL = checksumGenerationURL;
        this.checksumVerificationURL = checksumVerificationURL;
    }
}
