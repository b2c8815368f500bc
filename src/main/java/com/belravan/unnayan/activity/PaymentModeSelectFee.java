/*
 * Lets the user pick a payment method for a fee, shows the fee plus a transaction charge for that
 * method, and starts a fee transaction on the server. Fee details arrive as Intent extras in
 * onCreate. calculateFinalFeeAmount maps the adapter's selected row to a mode code, asks
 * FeeTDRCalculator for the charge and stores the sum in mFinalAmount. Both the pay-now handler and
 * onExternalWalletSelected first fetch a plugin identifier, then pass it to
 * initiateFeeTransaction. Razorpay result callbacks clear the stored order id and open
 * PaymentResultFeeActivity.
 */
package com.belravan.unnayan.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.chat.GroupChatActivityNew;
import com.belravan.unnayan.adapter.PaymentModeSelectAdapter;
import com.belravan.unnayan.controllers.ServerInterface;
import com.belravan.unnayan.model.SharedPref;
import com.belravan.unnayan.utility.FeeTDRCalculator;
import com.belravan.unnayan.utility.OnCallbackMethodListener;
import com.google.android.material.textfield.TextInputLayout;
import com.razorpay.ExternalWalletListener;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultListener;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

public class PaymentModeSelectFee extends BaseActivity implements PaymentResultListener, ExternalWalletListener{

    private final int GREEN_COLOR_VALUE = Color.parseColor("#2E7D32");
    private final int RED_COLOR_VALUE = Color.parseColor("#DD2C00");

    private Toolbar mPayment_toolbar;
    private TextView mPayNow_TextView, mTotalFeeTextView, mTotalTransactionFeeTextView, mFinalFeeTextView;
    private ImageView mPaymentNextButton;

    private RecyclerView paymentModeRecyclerView;
    /**
     * These three lists are parallel by index. The adapter's selected position picks the label
     * here, the code in paymentModeCodes and the icon in paymentPicsList, so adding or reordering
     * a mode means editing all three together. Position 3, UPI, maps to code DC and reuses the
     * debit icon.
     */
    List<String> arrayList = Arrays.asList("Net Banking", "Credit Card", "Debit Card", "UPI", "PayTM Wallet", "Other Wallets");
    List<String> paymentModeCodes = Arrays.asList("NB", "CC", "DC", "DC", "PTMW", "OW");
    List<Integer> paymentPicsList = Arrays.asList(R.drawable.payment_net, R.drawable.payment_credit, R.drawable.payment_debit, R.drawable.payment_debit, R.drawable.payment_wallet, R.drawable.payment_wallet);
    private PaymentModeSelectAdapter mPaymentModeSelectAdapter;

    private String mProfileId;
    private String mGroupId;
    private String mPluginId;
    /**
     * mActualAmount is the base fee that calculateFinalFeeAmount parses. mFinalAmount starts as
     * the Intent value and is overwritten with base plus charge once a mode is selected and
     * priced.
     */
    private String mActualAmount;
    private String mFinalAmount;
    private String mMonth;
    private String mYear;
    private String mPayeeId;
    private String mPayeeName;
    private String mPayeeEmail;
    private String mFeeId;
    private String mServerId;
    /**
     * Raw text handed to FeeTDRCalculator in onCreate; the per-mode charges come from it.
     */
    private String mTDRJson;

    /**
     * Intent extra keys a caller must supply. GROUP_ID and PROFILE_ID are also reused when this
     * activity starts PaymentResultFeeActivity, so the two screens share those key names.
     */
    public static final String PROFILE_ID = "profile_id";
    public static final String GROUP_ID = "group_id";
    public static final String PLUGIN_ID = "plugin_id";
    public static final String ACTUAL_AMOUNT = "actual_amount";
    public static final String FINAL_AMOUNT = "final_amount";
    public static final String PAYMENT_MODE = "payment_mode";
    public static final String MONTH = "month";
    public static final String YEAR = "year";
    public static final String FEE_ID = "fee_id";
    public static final String PAYEE_ID = "payee_id";
    public static final String PAYEE_NAME = "payee_name";
    public static final String PAYEE_EMAIL = "payee_email";
    public static final String SERVER_ID = "server_id";
    public final static String TDR_JSON = "tdr_json";

    private FeeTDRCalculator mFeeTDRCalculator;

    /**
     * Read at the start of processPayNowClick; when true, a tap does nothing.
     */
    private boolean mIsPayNowClicked = false;
    private boolean mHasCouponCodeBeenApplied = false;
    /**
     * Adapter position returned by getSelectedItem, where -1 means nothing is chosen. Both the
     * calculation and the pay-now handler stop early on -1.
     */
    private Integer mSelectedPaymentModeCode = null;

    public static final String TAG = PaymentModeSelectFee.class.getSimpleName();
    final public static String CODE_FOR_SKIPPING_GATEWAY = "1000";


    @Override
    public void doSomethingBeforeInflatingLayout(Bundle savedInstanceState) {
    }

    @Override
    public int getLayout() {
        return R.layout.activity_payment_select_fee;
    }

    /**
     * Recolors a TextInputLayout's error text by reflection. It reads the private mErrorView
     * TextView, then writes that TextView's private mCurTextColor field directly. Any failure,
     * such as a field name absent from the runtime library, is caught and printed, and the color
     * stays unchanged.
     */
    public static void setErrorTextColor(TextInputLayout textInputLayout, int color) {
        try {
            //Get mErrorView field
            Field mErrorViewField = TextInputLayout.class.
                    getDeclaredField("mErrorView");
            mErrorViewField.setAccessible(true);
            TextView mErrorView = (TextView) mErrorViewField.get(textInputLayout);

            //Get mCurTextColor field in mErrorView
            Field mErrorViewTextColorField = TextView.class.
                    getDeclaredField("mCurTextColor");
            mErrorViewTextColorField.setAccessible(true);
            mErrorViewTextColorField.set(mErrorView, color);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPayment_toolbar = (Toolbar) findViewById(R.id.payment_toolbar);
        mPayNow_TextView = (TextView) findViewById(R.id.payment_amountTextview);
        mPaymentNextButton = (ImageView) findViewById(R.id.paymentNextButton);
        mTotalFeeTextView = (TextView) findViewById(R.id.total_fee);
        mTotalTransactionFeeTextView = (TextView) findViewById(R.id.total_transaction_fee);
        mFinalFeeTextView = (TextView) findViewById(R.id.final_fee);

        Intent intentThatStartedThisActivity = getIntent();
        // Each extra is read once here, and a key missing from the Intent leaves its field null.
        mProfileId = intentThatStartedThisActivity.getStringExtra(PROFILE_ID);
        mGroupId = intentThatStartedThisActivity.getStringExtra(GROUP_ID);
        mPluginId = intentThatStartedThisActivity.getStringExtra(PLUGIN_ID);
        mActualAmount = intentThatStartedThisActivity.getStringExtra(ACTUAL_AMOUNT);
        mFinalAmount = intentThatStartedThisActivity.getStringExtra(FINAL_AMOUNT);
        mMonth = intentThatStartedThisActivity.getStringExtra(MONTH);
        mYear = intentThatStartedThisActivity.getStringExtra(YEAR);
        mFeeId = intentThatStartedThisActivity.getStringExtra(FEE_ID);
        mPayeeId = intentThatStartedThisActivity.getStringExtra(PAYEE_ID);
        mPayeeName = intentThatStartedThisActivity.getStringExtra(PAYEE_NAME);
        mPayeeEmail = intentThatStartedThisActivity.getStringExtra(PAYEE_EMAIL);
        mServerId = intentThatStartedThisActivity.getStringExtra(SERVER_ID);
        mTDRJson = intentThatStartedThisActivity.getStringExtra(TDR_JSON);

        onCreateToolbar();

        paymentModeRecyclerView = (RecyclerView) findViewById(R.id.rvPayment);
        // The adapter gets only labels and icons. Mode codes are looked up later by the position
        // it reports.
        mPaymentModeSelectAdapter = new PaymentModeSelectAdapter(this, arrayList, paymentPicsList);
        paymentModeRecyclerView.setAdapter(mPaymentModeSelectAdapter);
        paymentModeRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        mPayNow_TextView.setText("Select Payment Method");
        // The text and the arrow button both call processPayNowClick, so either one starts the
        // same flow.
        mPayNow_TextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processPayNowClick();
            }
        });

        mPaymentNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processPayNowClick();
            }
        });

        // Built after the listeners are set. It is only used once the user picks a mode, which
        // cannot happen until onCreate has returned.
        mFeeTDRCalculator = new FeeTDRCalculator(mTDRJson);
    }

    // Called when the user selects a payment mode; recalculates the fee shown.
    public void onPaymentModeSelected() {
        try {
            calculateFinalFeeAmount();
        } catch (NumberFormatException ex) {
            // Reported when Pay Now is tapped.
        }
    }

    /**
     * Parses the base fee, adds the charge for the selected mode and shows all three amounts. For
     * example, a base of "500" with a charge of 9.5 shows Rs. 500.0, Rs. 9.5 and Rs. 509.5, and
     * sets mFinalAmount to "509.5". A base that is not a number throws NumberFormatException,
     * which both callers catch.
     */
    private void calculateFinalFeeAmount() throws NumberFormatException {
        mSelectedPaymentModeCode = this.mPaymentModeSelectAdapter.getSelectedItem();
        if (mSelectedPaymentModeCode == -1) {
            return;
        }
        String paymentModeCode = this.paymentModeCodes.get(mSelectedPaymentModeCode);

        Double totalFee = Double.parseDouble(this.mActualAmount);
        Double transactionFee = this.mFeeTDRCalculator.calculateTDRAmount(paymentModeCode, totalFee);
        // A null charge returns before anything is written, so the displayed amounts and
        // mFinalAmount keep their previous values.
        if (transactionFee == null) {
            return;
        }
        Double finalFee = totalFee + transactionFee;

        this.mTotalFeeTextView.setText("Rs. " + totalFee);
        this.mTotalTransactionFeeTextView.setText("Rs. " + transactionFee);
        this.mFinalFeeTextView.setText("Rs. " + finalFee);
        this.mFinalAmount = finalFee.toString();
    }

    /**
     * Recomputes the fee just before paying, so the transaction uses the amount for the mode
     * selected at the moment of the tap.
     */
    private void processPayNowClick() {
        if (this.mIsPayNowClicked) {
            return;
        }
        this.mSelectedPaymentModeCode = this.mPaymentModeSelectAdapter.getSelectedItem();

        if (this.mSelectedPaymentModeCode == -1) {
            return;
        }

        // If the base fee fails to parse, an error dialog is shown and no server call is made.
        try {
            this.calculateFinalFeeAmount();
        } catch (NumberFormatException ex) {
            Belravan.showErrorDialog(PaymentModeSelectFee.this,
                    getString(R.string.generic_failed_message_header), getString(R.string.generic_failed_message),
                    getString(R.string.error_dialog_button_default_text),
                    null, null);
            return;
        }

        // Captured as final so the callback below uses the mode chosen at tap time.
        final String paymentMode = this.paymentModeCodes.get(mSelectedPaymentModeCode);
        // The progress dialog stays up until the identifier callback arrives, which dismisses it
        // on both the success and the failure path.
        final MaterialDialog dialog = Belravan.showProgressDialog(PaymentModeSelectFee.this,
                "Processing","Please wait..");

        ServerInterface.fetchPluginIdentifierFromSeverOrCache(PaymentModeSelectFee.this,
                mPluginId, mProfileId, mGroupId, new OnCallbackMethodListener() {
            @Override
            public void run(final Boolean isSuccess, final String identifier) {
                // Dialog and UI work are posted with runOnUiThread, so they run on the main thread
                // whichever thread delivers the callback.
                runOnUiThread(new Runnable() {
                    public void run() {
                        dialog.dismiss();
                        if (!isSuccess) {
                            Log.e(TAG, "Failed to fetch the plugin identifier token!");
                            Belravan.showErrorDialog(PaymentModeSelectFee.this,
                                    getString(R.string.generic_failed_message_header),
                                    getString(R.string.generic_failed_message),
                                    getString(R.string.error_dialog_button_default_text),
                                    null, null);
                            return;
                        }
                        // mFinalAmount is read when this line runs, after the fetch. It holds what
                        // calculateFinalFeeAmount set earlier unless a new selection recalculated
                        // it in the meantime.
                        ServerInterface.initiateFeeTransaction(PaymentModeSelectFee.this,
                                mProfileId, mGroupId, mPluginId, paymentMode, mActualAmount,
                                mFinalAmount, mMonth, mYear, mFeeId, mPayeeId, mPayeeName,
                                mPayeeEmail, mServerId, identifier);
                    }
                });
            }
        });
    }

    private void onCreateToolbar() {
        // Setting the toolbar as the action bar first lets getSupportActionBar return it for the
        // title.
        setSupportActionBar(mPayment_toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Plugin Payment");
        }
        mPayment_toolbar.setNavigationIcon(getResources().getDrawable(R.mipmap.ic_arrow_back_white_24dp_compressed));
        mPayment_toolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));

        // The status bar color call needs API 21. Clearing the translucent flag and enabling
        // system bar backgrounds lets the chosen color show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        mPayment_toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow leads to the group chat rather than simply closing this screen.
                goBack(mProfileId, mGroupId);
            }
        });
    }

    private void goBack(String profileId, String groupId) {
        // Opens the group chat for the stored profile and group, then finishes this activity so it
        // is not left beneath the chat.
        startActivity(GroupChatActivityNew.getIntent(this, profileId,
                SharedPref.getSpecificGroup(this, profileId, groupId), true, false));
        finish();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first, then goBack still starts the group chat and calls
        // finish.
        super.onBackPressed();
        goBack(mProfileId, mGroupId);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPaymentSuccess(String s) {
        final String paymentId = s;
        final String belravanOrderId = SharedPref.getRazorpayPaymentAndOrder(this);
        ServerInterface.linkRazorpayPaymentAndTransaction(this, paymentId, belravanOrderId,
                new OnCallbackMethodListener() {
                    public void run(Boolean isSuccess, String unusedString) {
                        // Both branches clear the stored order entry and open
                        // PaymentResultFeeActivity with an order id plus the group and profile
                        // ids.
                        if (isSuccess) {
                            // The order id is read again before the stored entry is removed, so
                            // the result screen still receives it.
                            String orderId = SharedPref.getRazorpayPaymentAndOrder(
                                    PaymentModeSelectFee.this);
                            SharedPref.removeRazorpayPaymentAndOrder(PaymentModeSelectFee.this);
                            Intent paymentResultIntent = new Intent(PaymentModeSelectFee.this,
                                    PaymentResultFeeActivity.class);
                            paymentResultIntent.putExtra("payment_result", false);
                            paymentResultIntent.putExtra("order_id", orderId);
                            paymentResultIntent.putExtra(GROUP_ID, mGroupId);
                            paymentResultIntent.putExtra(PROFILE_ID, mProfileId);
                            PaymentModeSelectFee.this.startActivity(paymentResultIntent);
                        } else {
                            Intent paymentResultIntent = new Intent(PaymentModeSelectFee.this,
                                    PaymentResultFeeActivity.class);
                            paymentResultIntent.putExtra("payment_result", true);
                            paymentResultIntent.putExtra("order_id", belravanOrderId);
                            paymentResultIntent.putExtra(GROUP_ID, mGroupId);
                            paymentResultIntent.putExtra(PROFILE_ID, mProfileId);
                            SharedPref.removeRazorpayPaymentAndOrder(PaymentModeSelectFee.this);
                            PaymentModeSelectFee.this.startActivity(paymentResultIntent);
                        }
            }
        });
    }

    @Override
    public void onPaymentError(int i, String paymentOrderId) {
        final String belravanOrderId = SharedPref.getRazorpayPaymentAndOrder(this);
        SharedPref.removeRazorpayPaymentAndOrder(this);
        Intent paymentResultIntent = new Intent(this, PaymentResultFeeActivity.class);
        paymentResultIntent.putExtra("payment_result", false);
        paymentResultIntent.putExtra("order_id", belravanOrderId);
        paymentResultIntent.putExtra(GROUP_ID, mGroupId);
        paymentResultIntent.putExtra(PROFILE_ID, mProfileId);
        this.startActivity(paymentResultIntent);
    }

    @Override
    public void onExternalWalletSelected(String s, PaymentData paymentData) {
        final MaterialDialog dialog = Belravan.showProgressDialog(PaymentModeSelectFee.this,
                "Processing","Please wait..");

        ServerInterface.fetchPluginIdentifierFromSeverOrCache(PaymentModeSelectFee.this,
                mPluginId, mProfileId, mGroupId, new OnCallbackMethodListener() {
            @Override
            public void run(final Boolean identifierVerificationStatus,
                            final String identifier) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        dialog.dismiss();
                        if (!identifierVerificationStatus) {
                            Log.e(TAG, "Failed to fetch the plugin identifier token!");
                            Belravan.showErrorDialog(PaymentModeSelectFee.this,
                                    getString(R.string.generic_failed_message_header),
                                    getString(R.string.generic_failed_message),
                                    getString(R.string.error_dialog_button_default_text),
                                    null, null);
                            return;
                        }

                        try {
                            // Recomputed only after a successful fetch. If no row is selected,
                            // calculateFinalFeeAmount returns early and mFinalAmount keeps its
                            // previous value.
                            calculateFinalFeeAmount();
                        } catch (NumberFormatException ex) {
                            Belravan.showErrorDialog(PaymentModeSelectFee.this,
                                    getString(R.string.generic_failed_message_header),
                                    getString(R.string.generic_failed_message),
                                    getString(R.string.error_dialog_button_default_text),
                                    null, null);
                            return;
                        }
                        ServerInterface.initiateFeeTransaction(PaymentModeSelectFee.this,
                                mProfileId, mGroupId, mPluginId, "PTMW", mActualAmount, mFinalAmount,
                                mMonth, mYear, mFeeId, mPayeeId, mPayeeName, mPayeeEmail, mServerId,
                                identifier);
                    }
                });
            }
        });
    }
}
