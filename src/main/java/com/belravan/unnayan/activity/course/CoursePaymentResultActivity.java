/*
 * Shows the outcome of a payment described by the launching Intent and sends the user on from
 * there. onCreate reads four extras: the result flag, the order id, a PaidGroupOrPlugin and a
 * Group. It then sets the result text and wires the done button. On success that button opens
 * group chat and finishes this screen; on failure it opens package selection and leaves this
 * screen on the stack. Back press instead makes the item's profile current and opens the stored
 * group, which Icepick also keeps across recreation.
 */
package com.belravan.unnayan.activity.course;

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
import androidx.core.content.ContextCompat;

import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.BaseActivity;
import com.belravan.unnayan.activity.PluginPackageSelectActivity;
import com.belravan.unnayan.activity.chat.GroupChatActivityNew;
import com.belravan.unnayan.helper.CommonMethods;
import com.belravan.unnayan.interfaces.PaidGroupOrPlugin;
import com.belravan.unnayan.model.Group;
import com.belravan.unnayan.model.GroupPlugin;
import com.belravan.unnayan.model.PaidGroup;
import com.belravan.unnayan.model.SharedPref;

import icepick.State;

public class CoursePaymentResultActivity extends BaseActivity {

    public static final String PAYMENT_RESULT = "payment_result";
    public static final String ORDER_ID = "order_id";
    public static final String GROUP_PLUGIN = "group_plugin";
    public static final String GROUP = "group";

    public static final String TAG = CoursePaymentResultActivity.class.getSimpleName();


    private TextView mDonePaymentTextView;
    private ImageButton mEditEmailBtn;
    private TextView mPaymentResultTextView;
    private Toolbar mPayment_toolbar;
    private TextView mPaymentOrderIdTextView;
    private Boolean mPaymentResult = false;
    private String mOrderId = "";
    /**
     * Holds either a GroupPlugin or a PaidGroup, and must be in the launching Intent because the
     * done and back handlers call it without a null check.
     */
    private PaidGroupOrPlugin mGroupPlugin;
    @State
    Group group;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPayment_toolbar = (Toolbar) findViewById(R.id.payment_toolbar);

        mEditEmailBtn = (ImageButton) findViewById(R.id.btnEditEmail);
        mPaymentResultTextView = (TextView) findViewById(R.id.payment_result_text);
        mDonePaymentTextView = (TextView) findViewById(R.id.donePaymentButton);
        mPaymentOrderIdTextView = (TextView) findViewById(R.id.payment_orderid);

        // The views are looked up first because onCreateToolbar needs mPayment_toolbar to be set.
        onCreateToolbar();

        // Appropriate visible state of screen specified by boolean argument sent by previous activity
        Intent intent = getIntent();
        // A missing extra defaults to false, so the screen then shows the failure text and the
        // failure route.
        mPaymentResult = intent.getBooleanExtra(PAYMENT_RESULT, false);
        mOrderId = intent.getStringExtra(ORDER_ID);
        mGroupPlugin = intent.getParcelableExtra(GROUP_PLUGIN);
        // This runs on every create, so the Intent's Group replaces any value restored into this
        // field.
        group = intent.getParcelableExtra(GROUP);



        // Set the text according to result
        if (mPaymentResult) {
            mPaymentResultTextView.setText(getString(R.string.payment_successful));
        } else {
            mPaymentResultTextView.setText(getString(R.string.payment_failed));
        }

        // Done button - go to chat window on success, otherwise back to package selection
        mDonePaymentTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPaymentResult) {
                    // A GroupPlugin carries only ids, so the current Group is looked up in
                    // SharedPref by its profile and group id.
                    if (mGroupPlugin instanceof GroupPlugin) {
                        Group currentGroup = SharedPref.getSpecificGroup(CoursePaymentResultActivity.this, mGroupPlugin.getProfileId(), mGroupPlugin.getGroupId());
                        Intent groupActivityIntent = GroupChatActivityNew.getIntent(CoursePaymentResultActivity.this, mGroupPlugin.getProfileId(), currentGroup, false, false, true);
                        startActivity(groupActivityIntent);
                        // Finishing means back from the chat won't return to this result screen.
                        finish();

                    } else {
                        // Any value that is not a GroupPlugin is cast to PaidGroup, and the Group
                        // it holds is used directly.
                        Intent intent = GroupChatActivityNew.getIntent(CoursePaymentResultActivity.this, mGroupPlugin.getProfileId(), ((PaidGroup) mGroupPlugin).getGroup(), true, false);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    // This screen is not finished, so backing out of package selection returns
                    // here; the same item is passed on so selection can start again.
                    Intent intent = new Intent(CoursePaymentResultActivity.this, PluginPackageSelectActivity.class);
                    intent.putExtra(GROUP_PLUGIN, mGroupPlugin);
                    startActivity(intent);
                }
            }
        });

        mPaymentOrderIdTextView.setText(mOrderId);
        mEditEmailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog only shows the custom layout, and no input from it is read back here.
                final Dialog dialog = new Dialog(CoursePaymentResultActivity.this, R.style.Mytheme);
                dialog.setContentView(R.layout.custom_dialog_layout);
                dialog.setTitle("Custom Dialog");
                dialog.show();
            }
        });


    }

    private void onCreateToolbar() {
        setSupportActionBar(mPayment_toolbar);
        // The title is set only when an action bar exists after setSupportActionBar.
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle("Confirmation");

        mPayment_toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorWhite));
        // setStatusBarColor needs API 21. It takes effect only with
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and the translucent status flag cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(CoursePaymentResultActivity.this, R.color.colorPrimaryDark));
        }

    }

    @Override
    public int getLayout() {
        // This layout must contain every view id that onCreate looks up.
        return R.layout.activity_payment_result;
    }

    @Override
    public void onBackPressed() {
        // Because super is not called, back never just pops this screen: the profile is made
        // current first, and then the group is opened for it.
        SharedPref.setCurrentProfile(this, mGroupPlugin.getProfileId());
        CommonMethods.openNewGroupInstance(this, group, mGroupPlugin.getProfileId());
    }

    @Override
    public void doSomethingBeforeInflatingLayout(Bundle savedInstanceState) {

    }
}
