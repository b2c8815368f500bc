/*
 * Shows the outcome of a fee payment for a group that is identified only by profile id and group
 * id strings. onCreate reads the success flag, order id, group id and profile id from the intent,
 * then shows the success or failure text and the order id. Here the outcome changes only the text:
 * both the done button and a back press call goBack. goBack reopens the chat for the group stored
 * in SharedPref and finishes this screen.
 */
package com.belravan.unnayan.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.chat.GroupChatActivityNew;
import com.belravan.unnayan.model.SharedPref;

public class PaymentResultFeeActivity extends BaseActivity {
    public static final String TAG = PaymentResultActivity.class.getSimpleName();
    public static final String PAYMENT_RESULT = "payment_result";
    /**
     * GROUP_ID and PROFILE_ID must name a group saved in SharedPref, because goBack looks the
     * group up with these two ids.
     */
    public static final String GROUP_ID = "group_id";
    public static final String PROFILE_ID = "profile_id";
    public static final String ORDER_ID = "order_id";

    private TextView mDonePaymentTextView;
    private TextView mPaymentResultTextView;
    private TextView mPaymentOrderIdTextView;
    private Boolean mPaymentResult = false;
    private String mOrderId = "";
    private String mGroupId = "";
    private String mProfileId = "";

    private Toolbar mPayment_toolbar;
    private ImageButton mEditEmailBtn;


    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        mPayment_toolbar = findViewById(R.id.payment_toolbar);
        mEditEmailBtn = findViewById(R.id.btnEditEmail);
        mPaymentResultTextView = findViewById(R.id.payment_result_text);
        mDonePaymentTextView = findViewById(R.id.donePaymentButton);
        mPaymentOrderIdTextView = findViewById(R.id.payment_orderid);
        onCreateToolbar();

        //from intent
        Intent intent = getIntent();
        // A missing PAYMENT_RESULT extra shows the failure text.
        mPaymentResult = intent.getBooleanExtra(PAYMENT_RESULT, false);
        mOrderId = intent.getStringExtra(ORDER_ID);
        mGroupId = intent.getStringExtra(GROUP_ID);
        mProfileId = intent.getStringExtra(PROFILE_ID);

        if (mPaymentResult) {
            mPaymentResultTextView.setText(getString(R.string.payment_successful));
        } else {
            mPaymentResultTextView.setText(getString(R.string.payment_failed));
        }

        mDonePaymentTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routing does not depend on mPaymentResult, so a failed payment also returns to
                // the group chat.
                goBack(mProfileId, mGroupId);
            }
        });

        mPaymentOrderIdTextView.setText(mOrderId);

        mEditEmailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(PaymentResultFeeActivity.this, R.style.Mytheme);
                dialog.setContentView(R.layout.custom_dialog_layout);
                dialog.setTitle("Custom Dialog");
                dialog.show();
            }
        });

    }


    /**
     * Sets the toolbar as the action bar with a white "Confirmation" title, then on API 21 and
     * later draws the status bar in colorPrimaryDark.
     */
    private void onCreateToolbar(){
        setSupportActionBar(mPayment_toolbar);
        if(getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Confirmation");
        }
        mPayment_toolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));


        // Status bar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(this.getResources().getColor(R.color.colorPrimaryDark));
        }
}


    @Override
    public void doSomethingBeforeInflatingLayout(Bundle args) {

    }

    @Override
    public int getLayout() {
        // This is the same layout PaymentResultActivity uses, so the view ids looked up in
        // onCreate must exist in it.
        return R.layout.activity_payment_result;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed runs before goBack, so the default back handling starts first, and
        // goBack then opens the chat and calls finish.
        goBack(mProfileId, mGroupId);
    }

    /**
     * Fetches the group from SharedPref each time it runs, opens its chat, and finishes so this
     * result screen is not left behind.
     */
    private void goBack(String profileId, String groupId) {
        startActivity(GroupChatActivityNew.getIntent(this, profileId, SharedPref.getSpecificGroup(this, profileId, groupId), false, false));
        finish();
    }
}
