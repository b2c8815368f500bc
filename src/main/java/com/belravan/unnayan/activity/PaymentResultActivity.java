/*
 * Shows the outcome of a payment for a paid group or plugin and sends the user on from there.
 * onCreate reads the success flag, order id and a parcelable PaidGroupOrPlugin from the launching
 * intent, then fills the result and order-id texts. The done button and a back press both branch
 * on two facts: whether the payment succeeded, and whether the item is a GroupPlugin or a
 * PaidGroup. Success leads to the group chat or the plugin web view, while failure returns to
 * package selection with the same item.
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
import com.belravan.unnayan.interfaces.PaidGroupOrPlugin;
import com.belravan.unnayan.model.Group;
import com.belravan.unnayan.model.GroupPlugin;
import com.belravan.unnayan.model.PaidGroup;
import com.belravan.unnayan.model.SharedPref;

public class PaymentResultActivity extends BaseActivity {
    public static final String TAG = "PaymentResultActivity";
    /**
     * GROUP_PLUGIN is both read from the incoming intent and passed on to
     * PluginPackageSelectActivity after a failed payment.
     */
    public static final String PAYMENT_RESULT = "payment_result";
    public static final String ORDER_ID = "order_id";
    public static final String GROUP_PLUGIN = "group_plugin";

    private TextView mDonePaymentTextView;
    private TextView mPaymentResultTextView;
    private TextView mPaymentOrderIdTextView;
    private Boolean mPaymentResult = false;
    private String mOrderId = "";

    private Toolbar mPayment_toolbar;
    private ImageButton mEditEmailBtn;
    /**
     * Every branch that is not a GroupPlugin casts this to PaidGroup, so the launching intent must
     * carry one of those two types.
     */
    private PaidGroupOrPlugin mGroupPlugin;


    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // These lookups run right after super.onCreate, so the layout must already be set by then;
        // onCreateToolbar needs mPayment_toolbar, so it runs after them.
        mPayment_toolbar = findViewById(R.id.payment_toolbar);
        mEditEmailBtn = findViewById(R.id.btnEditEmail);
        mPaymentResultTextView = findViewById(R.id.payment_result_text);
        mDonePaymentTextView = findViewById(R.id.donePaymentButton);
        mPaymentOrderIdTextView = findViewById(R.id.payment_orderid);
        onCreateToolbar();

        //from intent
        Intent intent = getIntent();
        // A missing PAYMENT_RESULT extra is treated as a failed payment.
        mPaymentResult = intent.getBooleanExtra(PAYMENT_RESULT, false);
        mOrderId = intent.getStringExtra(ORDER_ID);
        mGroupPlugin = intent.getParcelableExtra(GROUP_PLUGIN);

        if (mPaymentResult) {
            mPaymentResultTextView.setText(getString(R.string.payment_successful));
        } else {
            mPaymentResultTextView.setText(getString(R.string.payment_failed));
        }

        mDonePaymentTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On success, a GroupPlugin has its group looked up in SharedPref by profile and
                // group id, while a PaidGroup carries its group directly; both paths finish this
                // screen.
                if (mPaymentResult) {
                    if (mGroupPlugin instanceof GroupPlugin) {
                        Group group = SharedPref.getSpecificGroup(PaymentResultActivity.this, mGroupPlugin.getProfileId(), mGroupPlugin.getGroupId());
                        Intent intent = GroupChatActivityNew.getIntent(PaymentResultActivity.this, mGroupPlugin.getProfileId(), group, false, false, true);
                        startActivity(intent);
                        finish();
                    } else {
                        Intent intent = GroupChatActivityNew.getIntent(PaymentResultActivity.this, mGroupPlugin.getProfileId(), ((PaidGroup) mGroupPlugin).getGroup(), true, false);
                        startActivity(intent);
                        finish();
                    }


                } else {
                    // Sends the same item back to package selection so the user can retry; this
                    // path does not call finish, so this screen stays on the back stack.
                    Intent intent = new Intent(PaymentResultActivity.this, PluginPackageSelectActivity.class);
                    intent.putExtra(GROUP_PLUGIN, mGroupPlugin);
                    startActivity(intent);
                }
            }
        });

        mPaymentOrderIdTextView.setText(mOrderId);

        mEditEmailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(PaymentResultActivity.this, R.style.Mytheme);
                dialog.setContentView(R.layout.custom_dialog_layout);
                dialog.setTitle("Custom Dialog");
                dialog.show();
            }
        });

    }


    private void onCreateToolbar(){
        setSupportActionBar(mPayment_toolbar);
        if(getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Confirmation");
        }
        mPayment_toolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));


        // Status bar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            // setStatusBarColor takes effect only when the window draws system bar backgrounds and
            // the status bar is not translucent, and it exists only from API 21, hence the version
            // check.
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
        return R.layout.activity_payment_result;
    }

    @Override
    public void onBackPressed() {
        // Default back handling runs first; for a successful GroupPlugin payment it then opens
        // PluginWebViewActivity at the plugin's home url instead of the chat, with the ids passed
        // under plain string keys.
        super.onBackPressed();

        if (mPaymentResult) {
            if (mGroupPlugin instanceof GroupPlugin) {
                Intent  intent = new Intent(this, PluginWebViewActivity.class);
                intent.putExtra("profile_id", mGroupPlugin.getProfileId());
                intent.putExtra("group_id", mGroupPlugin.getGroupId());
                intent.putExtra("load_url", ((GroupPlugin) mGroupPlugin).getHomeUrl());
                intent.putExtra("plugin_id", mGroupPlugin.getId());
                startActivity(intent);
            } else {
                startActivity(GroupChatActivityNew.getIntent(this, mGroupPlugin.getProfileId(), ((PaidGroup) mGroupPlugin).getGroup(), true, false));
            }
        } else {
            Intent intent = new Intent(this, PluginPackageSelectActivity.class);
            intent.putExtra(GROUP_PLUGIN, mGroupPlugin);
            startActivity(intent);
            finish();
        }
    }

}
