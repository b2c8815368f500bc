/*
 * Reads the SMS Retriever broadcast and reports to the one OtpListener given at construction. It
 * reports the first standalone six-digit number in a received message, a timeout, or an error text
 * for a message without a code or for any other status.
 */
package com.belravan.unnayan.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives the SMS Retriever broadcast and hands the 6-digit code in the message to the listener.
 */
public class SMSReceiver extends BroadcastReceiver {

    /**
     * The word boundaries keep longer digit runs out: "code 123456." yields 123456, while a
     * seven-digit run matches nothing.
     */
    private static final Pattern OTP = Pattern.compile("\\b(\\d{6})\\b");

    public interface OtpListener {
        void onOtpReceived(String otp);

        void onOtpTimeOut();

        void onOTPReceivedError(String error);
    }

    private final OtpListener otpListener;

    public SMSReceiver(OtpListener otpListener) {
        this.otpListener = otpListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with other actions, and ones without a status, are ignored without telling
        // the listener.
        if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) return;
        Bundle extras = intent.getExtras();
        Status status = extras == null ? null : (Status) extras.get(SmsRetriever.EXTRA_STATUS);
        if (status == null) return;
        switch (status.getStatusCode()) {
            case CommonStatusCodes.SUCCESS:
                String message = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE);
                // A missing message text is matched as empty, so it ends in the no-code error
                // rather than a null failure.
                Matcher matcher = OTP.matcher(message == null ? "" : message);
                if (matcher.find()) {
                    otpListener.onOtpReceived(matcher.group(1));
                } else {
                    otpListener.onOTPReceivedError("No code found in the message");
                }
                break;
            case CommonStatusCodes.TIMEOUT:
                otpListener.onOtpTimeOut();
                break;
            default:
                otpListener.onOTPReceivedError("Could not read the SMS");
                break;
        }
    }
}
