/*
 * Receives Paytm payment SDK outcome callbacks for a fee payment and forwards each one to
 * PaymentResultFeeActivity. The intent holds a payment_result flag, the profile id, the group id
 * and, for most outcomes, the order id. Only onTransactionSuccess sends true and every other
 * callback sends false. None of them change stored subscription or cache state. All values are
 * fixed at construction and read by each callback.
 */
package com.belravan.unnayan.utility;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.belravan.unnayan.activity.PaymentResultFeeActivity;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;

public class BelravanPaytmFeePaymentTransactionCallback implements PaytmPaymentTransactionCallback{

    static final String TAG=BelravanPaytmPaymentTransactionCallback.class.getSimpleName();
    /**
     * Used to start PaymentResultFeeActivity; the intents add no FLAG_ACTIVITY_NEW_TASK, so this
     * needs to be an Activity context.
     */
    Context mContext;

    // Fees specific attributes
    String mFinalAmount,mProfileId,mGroupId;
    String mOrderId;

    /**
     * Keeps the arguments as given, with no null checks; the profile, group and order ids are
     * repeated into the result intents.
     */
    public BelravanPaytmFeePaymentTransactionCallback(Context context, String profileId, String groupId, String order_id, String mFinalAmount) {
        mContext = context;
        this.mProfileId=profileId;
        this.mGroupId=groupId;
        this.mOrderId = order_id;
        this.mFinalAmount = mFinalAmount;
    }

    @Override
    public void someUIErrorOccurred(String s) {
        Intent resultIntent = new Intent(mContext, PaymentResultFeeActivity.class);
        resultIntent.putExtra("payment_result", false);
        resultIntent.putExtra("order_id", mOrderId);
        resultIntent.putExtra("profile_id", mProfileId);
        resultIntent.putExtra("group_id", mGroupId);
        mContext.startActivity(resultIntent);

    }

    @Override
    public void onTransactionSuccess(Bundle bundle) {
        Intent resultIntent = new Intent(mContext, PaymentResultFeeActivity.class);
        resultIntent.putExtra("payment_result", true);
        resultIntent.putExtra("order_id", mOrderId);
        resultIntent.putExtra("profile_id", mProfileId);
        resultIntent.putExtra("group_id", mGroupId);
        mContext.startActivity(resultIntent);
    }

    @Override
    public void onTransactionFailure(String s, Bundle bundle) {
        // Logs the SDK's failure message before the failure screen is shown.
        Log.e(TAG, s);
        Intent resultIntent = new Intent(mContext, PaymentResultFeeActivity.class);
        resultIntent.putExtra("payment_result", false);
        resultIntent.putExtra("order_id", mOrderId);
        resultIntent.putExtra("group_id", mGroupId);
        resultIntent.putExtra("profile_id", mProfileId);
        mContext.startActivity(resultIntent);

    }

    @Override
    public void networkNotAvailable() {
        Intent resultIntent = new Intent(mContext, PaymentResultFeeActivity.class);
        resultIntent.putExtra("payment_result", false);
        resultIntent.putExtra("order_id", mOrderId);
        resultIntent.putExtra("group_id", mGroupId);
        resultIntent.putExtra("profile_id", mProfileId);
        mContext.startActivity(resultIntent);
    }

    @Override
    public void clientAuthenticationFailed(String s) {
        Intent resultIntent = new Intent(mContext, PaymentResultFeeActivity.class);
        resultIntent.putExtra("payment_result", false);
        resultIntent.putExtra("order_id", mOrderId);
        resultIntent.putExtra("group_id", mGroupId);
        resultIntent.putExtra("profile_id", mProfileId);
        mContext.startActivity(resultIntent);
    }

    @Override
    public void onErrorLoadingWebPage(int i, String s, String s1) {

        // The SDK's error code and message strings are not forwarded; the result screen gets the
        // failure flag and the two ids.
        Intent resultIntent = new Intent(mContext, PaymentResultFeeActivity.class);
        resultIntent.putExtra("payment_result", false);
        resultIntent.putExtra("group_id", mGroupId);
        resultIntent.putExtra("profile_id", mProfileId);
        mContext.startActivity(resultIntent);
    }

    @Override
    public void onBackPressedCancelTransaction() {

        Intent resultIntent = new Intent(mContext, PaymentResultFeeActivity.class);
        resultIntent.putExtra("payment_result", false);
        resultIntent.putExtra("order_id", mOrderId);
        resultIntent.putExtra("group_id", mGroupId);
        resultIntent.putExtra("profile_id", mProfileId);
        mContext.startActivity(resultIntent);

    }



}
