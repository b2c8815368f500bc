/*
 * Receives Paytm payment SDK outcome callbacks for a course purchase and turns each one into a
 * launch of CoursePaymentResultActivity carrying a payment_result flag, the order id and the group
 * plugin. Every outcome other than success first resets a PaidGroup's stored subscription to
 * NOT_YET_SUBSCRIBED. Success instead clears the cached group plugin and waits for a silent server
 * call on it. Only then does it mark a PaidGroup SUBSCRIBED and open the result screen. The
 * context, plugin and order id are fixed at construction and shared by all callbacks, so
 * mGroupPlugin must be non-null before the SDK reports success.
 */
package com.belravan.unnayan.utility;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.belravan.unnayan.activity.course.CoursePaymentResultActivity;
import com.belravan.unnayan.controllers.ServerInterface;
import com.belravan.unnayan.interfaces.PaidGroupOrPlugin;
import com.belravan.unnayan.model.PaidGroup;
import com.belravan.unnayan.model.PaidGroupSubscriptionManager;
import com.belravan.unnayan.model.SharedPref;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;

public class BelravanPaytmCoursePaymentTransactionCallback implements PaytmPaymentTransactionCallback{

    static final String TAG=BelravanPaytmCoursePaymentTransactionCallback.class.getSimpleName();
    /**
     * Used for the subscription and cache calls and to start the result activity; the intents add
     * no FLAG_ACTIVITY_NEW_TASK, so this needs to be an Activity context.
     */
    Context mContext;

    // Course specific attributes
    String mOrderId;
    String finalAmount;
    /**
     * Sent whole as the group_plugin extra, so PaidGroupOrPlugin has to be Parcelable or
     * Serializable for that putExtra call to compile; only a PaidGroup instance has its
     * subscription state changed.
     */
    PaidGroupOrPlugin mGroupPlugin;

    public BelravanPaytmCoursePaymentTransactionCallback(Context context, PaidGroupOrPlugin groupPlugin, String orderId, String amount) {
        mContext = context;
        mGroupPlugin = groupPlugin;
        mOrderId = orderId;
        finalAmount = amount;
    }

    @Override
    public void someUIErrorOccurred(String s) {

        // Only paid groups keep a subscription state here, so plugins go straight to the result
        // screen. The group's current showcase URL is read and handed back unchanged along with
        // NOT_YET_SUBSCRIBED.
        if (mGroupPlugin instanceof PaidGroup) {
            String showCaseUrl = PaidGroupSubscriptionManager.getGroupShowcaseUrl(mContext, mGroupPlugin.getProfileId(), mGroupPlugin.getGroupId());
            PaidGroupSubscriptionManager.setCurrentSubscription(mContext, mGroupPlugin.getProfileId(), mGroupPlugin.getGroupId(),
                    showCaseUrl, PaidGroupSubscriptionManager.NOT_YET_SUBSCRIBED);
        }

        Intent resultIntent = new Intent(mContext, CoursePaymentResultActivity.class);
        // false tells the result screen the course purchase did not complete; most failure
        // callbacks below send this same set of three extras.
        resultIntent.putExtra("payment_result", false);
        resultIntent.putExtra("order_id", mOrderId);
        resultIntent.putExtra("group_plugin", mGroupPlugin);
        mContext.startActivity(resultIntent);

    }

    @Override
    public void onTransactionSuccess(Bundle bundle) {
        // Deferred finish step, run only once the silent server call reports back, so the
        // SUBSCRIBED state and the success screen come after that call instead of racing it.
        final GenericMethodCallback genericMethodCallback = new GenericMethodCallback() {
            @Override
            public void run(Object... arg) {
                if (mGroupPlugin instanceof PaidGroup) {
                    String showCaseUrl = PaidGroupSubscriptionManager.getGroupShowcaseUrl(mContext, mGroupPlugin.getProfileId(),
                            mGroupPlugin.getGroupId());
                            PaidGroupSubscriptionManager.setCurrentSubscription(mContext, mGroupPlugin.getProfileId(), mGroupPlugin.getGroupId(),
                                    showCaseUrl, PaidGroupSubscriptionManager.SUBSCRIBED);
                }
                Intent resultIntent = new Intent(mContext, CoursePaymentResultActivity.class);
                resultIntent.putExtra("payment_result", true);
                resultIntent.putExtra("order_id", mOrderId);
                resultIntent.putExtra("group_plugin", mGroupPlugin);
                mContext.startActivity(resultIntent);
            }
        };

        // Clears the locally cached copy for this profile and group before the server call starts;
        // this call and the next read mGroupPlugin with no type check, so a null plugin throws
        // here.
        SharedPref.removeGroupPluginCache(mContext,
                mGroupPlugin.getProfileId(),
                mGroupPlugin.getGroupId());
        // Both callbacks handed to the silent call run the same finish step, so that call's
        // outcome does not change what the user sees: either way a PaidGroup becomes SUBSCRIBED
        // and the result screen opens with payment_result true.
        ServerInterface.silentGroupPluginCall(mContext, mGroupPlugin.getProfileId(), mGroupPlugin.getGroupId(),
                new GenericMethodCallback() {
                    @Override
                    public void run(Object... arg) {
                        genericMethodCallback.run();
                    }
                },
                new GenericMethodCallback() {
                    @Override
                    public void run(Object... arg) {
                        genericMethodCallback.run();
                    }
                });
    }

    @Override
    public void onTransactionFailure(String s, Bundle bundle) {
        if (mGroupPlugin instanceof PaidGroup) {
            String showCaseUrl = PaidGroupSubscriptionManager.getGroupShowcaseUrl(mContext, mGroupPlugin.getProfileId(),
                    mGroupPlugin.getGroupId());
            PaidGroupSubscriptionManager.setCurrentSubscription(mContext, mGroupPlugin.getProfileId(), mGroupPlugin.getGroupId(),
                    showCaseUrl, PaidGroupSubscriptionManager.NOT_YET_SUBSCRIBED);
        }
        // Logs the SDK's failure message under this class's tag before the failure screen is
        // shown.
        Log.e(TAG, s);
        Intent resultIntent = new Intent(mContext, CoursePaymentResultActivity.class);
        resultIntent.putExtra("payment_result", false);
        resultIntent.putExtra("order_id", mOrderId);
        resultIntent.putExtra("group_plugin", mGroupPlugin);
        mContext.startActivity(resultIntent);

    }

    @Override
    public void networkNotAvailable() {
        // Losing the network during payment gets the same subscription reset and failure screen as
        // a declined transaction.
        if (mGroupPlugin instanceof PaidGroup) {
            String showCaseUrl = PaidGroupSubscriptionManager.getGroupShowcaseUrl(mContext, mGroupPlugin.getProfileId(),
                    mGroupPlugin.getGroupId());
            PaidGroupSubscriptionManager.setCurrentSubscription(mContext, mGroupPlugin.getProfileId(), mGroupPlugin.getGroupId(),
                    showCaseUrl, PaidGroupSubscriptionManager.NOT_YET_SUBSCRIBED);
        }

        Intent resultIntent = new Intent(mContext, CoursePaymentResultActivity.class);
        resultIntent.putExtra("payment_result", false);
        resultIntent.putExtra("order_id", mOrderId);
        resultIntent.putExtra("group_plugin", mGroupPlugin);
        mContext.startActivity(resultIntent);
    }

    @Override
    public void clientAuthenticationFailed(String s) {
        // An authentication failure reported by the SDK is handled the same way as any other
        // failed payment.
        if (mGroupPlugin instanceof PaidGroup) {
            String showCaseUrl = PaidGroupSubscriptionManager.getGroupShowcaseUrl(mContext, mGroupPlugin.getProfileId(),
                    mGroupPlugin.getGroupId());
            PaidGroupSubscriptionManager.setCurrentSubscription(mContext, mGroupPlugin.getProfileId(), mGroupPlugin.getGroupId(),
                    showCaseUrl, PaidGroupSubscriptionManager.NOT_YET_SUBSCRIBED);
        }

        Intent resultIntent = new Intent(mContext, CoursePaymentResultActivity.class);
        resultIntent.putExtra("payment_result", false);
        resultIntent.putExtra("order_id", mOrderId);
        resultIntent.putExtra("group_plugin", mGroupPlugin);
        mContext.startActivity(resultIntent);
    }

    @Override
    public void onErrorLoadingWebPage(int i, String s, String s1) {
        if (mGroupPlugin instanceof PaidGroup) {
            String showCaseUrl = PaidGroupSubscriptionManager.getGroupShowcaseUrl(mContext, mGroupPlugin.getProfileId(),
                    mGroupPlugin.getGroupId());
            PaidGroupSubscriptionManager.setCurrentSubscription(mContext, mGroupPlugin.getProfileId(), mGroupPlugin.getGroupId(),
                    showCaseUrl, PaidGroupSubscriptionManager.NOT_YET_SUBSCRIBED);
        }

        Intent resultIntent = new Intent(mContext, CoursePaymentResultActivity.class);
        resultIntent.putExtra("payment_result", false);
        // The SDK's error code and both message strings are not forwarded; the result screen gets
        // the failure flag and the group plugin.
        resultIntent.putExtra("group_plugin", mGroupPlugin);
        mContext.startActivity(resultIntent);
    }

    @Override
    public void onBackPressedCancelTransaction() {
        // Backing out of the payment page counts as a failed purchase, so a PaidGroup is returned
        // to NOT_YET_SUBSCRIBED before the failure screen opens.
        if (mGroupPlugin instanceof PaidGroup) {
            String showCaseUrl = PaidGroupSubscriptionManager.getGroupShowcaseUrl(mContext, mGroupPlugin.getProfileId(),
                    mGroupPlugin.getGroupId());
            PaidGroupSubscriptionManager.setCurrentSubscription(mContext, mGroupPlugin.getProfileId(), mGroupPlugin.getGroupId(),
                    showCaseUrl, PaidGroupSubscriptionManager.NOT_YET_SUBSCRIBED);
        }

        Intent resultIntent = new Intent(mContext, CoursePaymentResultActivity.class);
        resultIntent.putExtra("payment_result", false);
        resultIntent.putExtra("order_id", mOrderId);
        resultIntent.putExtra("group_plugin", mGroupPlugin);
        mContext.startActivity(resultIntent);

    }



}
