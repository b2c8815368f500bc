/*
 * Runs the checkout step for buying a package of a paid group or a paid plugin, reached with the
 * amount, the item and the chosen package id as intent extras. The user picks a payment mode from
 * a list, may apply a promo code that the payment server prices, then pays. Paying posts a
 * transaction to the payment server, which answers in one of three ways: grant access directly
 * with no gateway, open Razorpay Checkout, or open the Paytm SDK. Razorpay results come back
 * through this activity's listener methods, which link the payment to the server order and open
 * the result screen. Four shared fields carry the coupon state from the promo request into the pay
 * request: the discounted amount, the applied code, the applied flag and the pay-now guard.
 */
package com.belravan.unnayan.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.chat.GroupChatActivityNew;
import com.belravan.unnayan.adapter.PaymentModeSelectAdapter;
import com.belravan.unnayan.interfaces.PaidGroupOrPlugin;
import com.belravan.unnayan.model.GroupPlugin;
import com.belravan.unnayan.model.HTTPStatusCodes;
import com.belravan.unnayan.model.PaidGroup;
import com.belravan.unnayan.model.PaidGroupSubscriptionManager;
import com.belravan.unnayan.model.SharedPref;
import com.belravan.unnayan.tokenSecurity.GenericGetTokenUtility;
import com.belravan.unnayan.tokenSecurity.OnSuccessfulMethodListener;
import com.belravan.unnayan.tokenSecurity.TokenSecurityUtility;
import com.belravan.unnayan.utility.CustomLog;
import com.belravan.unnayan.utility.BelravanPaytmPaymentTransactionCallback;
import com.belravan.unnayan.utility.OnCallbackMethodListener;
import com.belravan.unnayan.utility.SHA512Helper;
import com.google.android.material.textfield.TextInputLayout;
import com.paytm.pgsdk.PaytmMerchant;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.razorpay.Checkout;
import com.razorpay.ExternalWalletListener;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultListener;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the Razorpay result and external-wallet listeners so Checkout can report back to this
 * activity after checkout.open(this, ...).
 */
public class PaymentModeSelectLegacy extends BaseActivity implements PaymentResultListener, ExternalWalletListener {

    private Toolbar mPayment_toolbar;
    private RecyclerView paymentModeRecyclerView;
    private PaymentModeSelectAdapter mPaymentModeSelectAdapter;
    private TextView mPayNow_TextView;
    private String mPaymentAmount;
    private String mFinalAmount;
    private ImageView mPaymentNextButton;
    private EditText mPromoCodeEditTextView;
    private TextInputLayout mPromoCodeContainer;
    private Button mPromoCodeApplyButton;
    private TextView mFinalDiscountTextView;
    /**
     * Green and red are used as error-line text colours, to show the promo code as accepted or
     * rejected.
     */
    private final int GREEN_COLOR_VALUE = Color.parseColor("#2E7D32");
    private final int RED_COLOR_VALUE = Color.parseColor("#DD2C00");
    public static final String CODE_FOR_SKIPPING_GATEWAY = "1000";
    /**
     * Intent extra key for the item being bought, read with getParcelableExtra in onCreate.
     */
    public static final String GROUP_PLUGIN = "group_plugin";
    /**
     * Intent extra key for the chosen package id, which is sent to the server with both the promo
     * request and the pay request.
     */
    public static final String SELECTED_PACKAGE = "selected_package";
    /**
     * Intent extra key for the payable amount, kept as a String and sent to the server unchanged.
     */
    public static final String AMOUNT = "amount";
    /**
     * Values matched against the "gtwy" field of the transaction response; a missing field counts
     * as Razorpay.
     */
    private static final String GATEWAY_TYPE_RAZORPAY = "2";
    private static final String GATEWAY_TYPE_PAYTM = "1";



    public static final String TAG = PaymentModeSelectLegacy.class.getSimpleName();

    /**
     * The label, code and icon lists run in parallel, so one adapter index picks all three. For
     * example, index 1 is "Credit Card", code "CC" and the credit icon. The lists must keep the
     * same order and length.
     */
    List<String> arrayList = Arrays.asList("Net Banking", "Credit Card", "Debit Card", "PayTM Wallet", "Other Wallets");
    List<String> paymentModeCodes = Arrays.asList("NB", "CC", "DC", "PTMW", "OW");
    List<Integer> paymentPicsList = Arrays.asList(R.drawable.payment_net, R.drawable.payment_credit, R.drawable.payment_debit, R.drawable.payment_wallet, R.drawable.payment_wallet);



    /**
     * These match entries of paymentModeCodes and are compared with the selected code to pick
     * gateway options.
     */
    private static final String PAYMENT_MODE_NETBANKING = "NB";
    private static final String PAYMENT_MODE_CREDIT_CARD = "CC";
    private static final String PAYMENT_MODE_DEBIT_CARD = "DC";
    private static final String PAYMENT_MODE_PAYTM_WALLET = "PTMW";
    private static final String PAYMENT_MODE_OTHER_WALLETS = "OW";



    /**
     * Null here makes the transaction request leave out the "actv" field, so plugin purchases send
     * no activity value; paid groups send 2.
     */
    private static final Integer PAYMENT_TYPE_PAID_PLUGIN = null;
    private static final Integer PAYMENT_TYPE_PAID_GROUP = 2;
    /**
     * Holds either a PaidGroup or a GroupPlugin; later code picks its branch with instanceof and
     * casts to reach getGroup or getHomeUrl.
     */
    private PaidGroupOrPlugin mGroupPlugin;
    private String mSelectedPackageId;


    /**
     * Blocks a second pay request while one is in flight; set true when a request starts and
     * cleared on no network, on failure or on any response.
     */
    private boolean mIsPayNowClicked = false;
    /**
     * These two fields change together: when a code is applied the flag is true and the code is
     * set, and when the code is removed or rejected the flag is false and the code is null.
     */
    private boolean mHasCouponCodeBeenApplied = false;
    /**
     * Adapter index of the chosen mode, not the mode code; null or -1 means nothing is selected.
     */
    private Integer mSelectedPaymentModeCode = null;
    private String mAppliedPromoCode = null;

    /**
     * Escapes a value so it can sit between the quotes of a hand-built JSON template.
     * JSONObject.quote adds the surrounding quotes and escapes the content, and the substring then
     * drops those quotes. For example, a"b becomes a\"b. A null value gives the text null, which
     * the template then wraps in quotes as a string.
     */
    private static String jsonString(String value) {
        if (value == null) {
            return "null";
        }
        String quoted = JSONObject.quote(value);
        return quoted.substring(1, quoted.length() - 1);
    }

    // Sets the error text colour through the public TextInputLayout API
    public static void setErrorTextColor(TextInputLayout til, int color) {
        // ColorStateList.valueOf gives one colour for every view state, so the error text keeps
        // this colour whether or not the field has focus.
        til.setErrorTextColor(ColorStateList.valueOf(color));
    }
    @Override
    public void doSomethingBeforeInflatingLayout(Bundle savedInstanceState) {
    }
    /**
     * Supplies the layout id; BaseActivity uses it to inflate the content before onCreate looks up
     * the views below.
     */
    @Override
    public int getLayout() {
        return R.layout.activity_payment_select;
    }
    /**
     * Looks up views, reads the intent extras and wires the three click handlers. Both amounts
     * start from the same AMOUNT extra: mPaymentAmount stays the original price, and mFinalAmount
     * is replaced only when the server accepts a promo code.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPayment_toolbar = findViewById(R.id.payment_toolbar);
        mPayNow_TextView = findViewById(R.id.payment_amountTextview);
        mPaymentNextButton = findViewById(R.id.paymentNextButton);
        mPromoCodeEditTextView = findViewById(R.id.etPromoName);
        mPromoCodeApplyButton = findViewById(R.id.promoCodeApplyButton);
        mPromoCodeContainer = findViewById(R.id.promoNameContainer);
        mFinalDiscountTextView = findViewById(R.id.discount_amt_textview);

        Intent intent = getIntent();
        mPaymentAmount = intent.getStringExtra(AMOUNT);
        mFinalAmount = intent.getStringExtra(AMOUNT);
        mGroupPlugin = intent.getParcelableExtra(GROUP_PLUGIN);
        mSelectedPackageId = intent.getStringExtra(SELECTED_PACKAGE);
        onCreateToolbar();

        paymentModeRecyclerView = findViewById(R.id.rvPayment);
        mPaymentModeSelectAdapter = new PaymentModeSelectAdapter(this, arrayList, paymentPicsList);
        paymentModeRecyclerView.setAdapter(mPaymentModeSelectAdapter);
        paymentModeRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        mPayNow_TextView.setText("Select Payment Method");
        // The amount text and the next button both start the same pay flow, so the
        // mIsPayNowClicked guard in processPayNowClick covers taps on either one.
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

        mPromoCodeApplyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One button both applies and removes a code, depending on the applied flag.
                // Removing is local only: it clears the field, the message and the total line, and
                // restores the blue tint and the Apply label. mFinalAmount is not reset, but while
                // the flag is false the pay request sends the original total as the final amount.
                if(!mHasCouponCodeBeenApplied) {
                    // Turns the error line on before the request, because a successful apply also
                    // shows its green message through setError.
                    mPromoCodeContainer.setErrorEnabled(true);
                    processPromoCodeApply(mGroupPlugin.getProfileId(), mGroupPlugin.getGroupId(), mGroupPlugin.getId(), mSelectedPackageId, mPaymentAmount,
                            mPromoCodeEditTextView.getText().toString());
                }
                else {
                    mPromoCodeEditTextView.clearFocus();
                    mPromoCodeEditTextView.setText("");
                    mPromoCodeApplyButton.setText(getResources().getString(R.string.promo_code_apply_button_apply));
                    mPromoCodeContainer.setErrorEnabled(false);
                    mPromoCodeEditTextView.getBackground().mutate().setColorFilter(getResources().getColor(R.color.md_blue_900), PorterDuff.Mode.SRC_ATOP);
                    mFinalDiscountTextView.setVisibility(View.GONE);
                    mAppliedPromoCode = null;
                    mHasCouponCodeBeenApplied = false;
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports a screen view for analytics each time the activity comes to the front.
        Belravan.getInstance().trackScreenView(getClass().getName(),this);
    }

    /**
     * Checks that a mode is selected, then starts the transaction. The adapter index becomes a
     * mode code through paymentModeCodes; for example, index 3 gives "PTMW". A PaidGroup sends
     * activity 2 and anything else sends null. Taps are ignored while a request is in flight.
     */
    private void processPayNowClick() {
        if(mIsPayNowClicked)
            return;
        mSelectedPaymentModeCode = mPaymentModeSelectAdapter.getSelectedItem();
        if (mSelectedPaymentModeCode == null || mSelectedPaymentModeCode == -1) {
            Toast.makeText(this, "Please select a payment option!", Toast.LENGTH_LONG).show();
        } else {
            Integer paymentType = PAYMENT_TYPE_PAID_PLUGIN;
            if(mGroupPlugin instanceof PaidGroup) {
                paymentType = PAYMENT_TYPE_PAID_GROUP;
            }

            initiateTransactionOnServer(mGroupPlugin.getProfileId(), mGroupPlugin.getGroupId(),
                    mGroupPlugin.getId(), mSelectedPackageId,
                    mPaymentAmount, mFinalAmount, mAppliedPromoCode, paymentModeCodes.get(mSelectedPaymentModeCode), paymentType);
        }
    }
   /**
    * setSupportActionBar must run first, or getSupportActionBar returns nothing and the title is
    * not set. The back arrow goes through onBackPressed, which reopens package selection.
    */
   private void onCreateToolbar() {
        setSupportActionBar(mPayment_toolbar);
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setTitle("Plugin Payment");
        }
        mPayment_toolbar.setNavigationIcon(getResources().getDrawable(R.mipmap.ic_arrow_back_white_24dp_compressed));
        mPayment_toolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));
        // Status-bar colouring uses window APIs that exist only from Lollipop onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        mPayment_toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }


    /**
     * Posts the purchase to the payment server and sends the user on according to the reply. On
     * HTTP 498 it refreshes the access token and calls itself again with the same arguments, so
     * each retry shows a new progress dialog and sets the guard again. The body is built with
     * String.format rather than a JSON object, so every string value is escaped through
     * jsonString.
     */
    private void initiateTransactionOnServer(final String profile_id, final String group_id, final String plugin_id,
                                             final String package_id,
                                             final String total_amount, final String final_amount,
                                             final String coupon_code, final String payment_mode,
                                             final Integer activity) {
        // The guard is raised before the network check and lowered again on the early return, so a
        // tap made while offline can be retried.
        mIsPayNowClicked = true;
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        if(!Belravan.isNetworkAvailable((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))) {
            mIsPayNowClicked = false;
            Belravan.showErrorSnackBar(this, this.getString(R.string.no_internet_found));
            return;
        }

        final String HOST = getString(R.string.PAYMENT_API_SERVER_HOST);
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(getResources().getInteger(R.integer.http_timeout_connect), TimeUnit.SECONDS)
                .readTimeout(getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .writeTimeout(getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .build();
        final String SECURE_PROTOCOL = getString(R.string.SECURE_API_SERVER_PROTOCOL);
        final String HOST_PORT = getString(R.string.API_HOST_PORT);
        final String SECURE_HOST_POST = getString(R.string.SECURE_API_HOST_PORT);
        final String INITIATE_PAYMENT_TRANSACTION_REST_METHOD = getString(R.string.initiate_transaction);
        final String CHECKSUM_GENERATION = getString(R.string.payment_checksum);
        final String CHECKSUM_GENERATION_VERIFICATION = getString(R.string.payment_checksum_verification);

        final String ACCOUNT_ID = SHA512Helper.sha512Generator(SharedPref.getAccountId(getApplicationContext()));
        final String ACCESS_TOKEN = TokenSecurityUtility.getAccessToken(getApplicationContext());

        final String REQUEST_URL = String.format("%s://%s:%s%s", SECURE_PROTOCOL, HOST, SECURE_HOST_POST,INITIATE_PAYMENT_TRANSACTION_REST_METHOD);


        // The four templates differ only in whether they carry cpn_code and actv. actv is placed
        // without quotes, so it goes into the JSON as a number.
        final String DISCOUNTED_REQUEST_FORMAT_URL_WITH_ACTIVITY = "{\"p_id\":\"%s\",\"g_id\":\"%s\",\"pl_id\":\"%s\",\"pkg_id\":\"%s\",\"tamt\":\"%s\",\"famt\":\"%s\",\"p_mode\":\"%s\",\"cpn_code\":\"%s\",\"actv\":%s}";
        final String FREE_REQUEST_FORMAT_URL_WITH_ACTIVITY = "{\"p_id\":\"%s\",\"g_id\":\"%s\",\"pl_id\":\"%s\",\"pkg_id\":\"%s\",\"tamt\":\"%s\",\"famt\":\"%s\",\"p_mode\":\"%s\",\"actv\":%s}";

        final String DISCOUNTED_REQUEST_FORMAT_URL_WITHOUT_ACTIVITY = "{\"p_id\":\"%s\",\"g_id\":\"%s\",\"pl_id\":\"%s\",\"pkg_id\":\"%s\",\"tamt\":\"%s\",\"famt\":\"%s\",\"p_mode\":\"%s\",\"cpn_code\":\"%s\"}";
        final String FREE_REQUEST_FORMAT_URL_WITHOUT_ACTIVITY = "{\"p_id\":\"%s\",\"g_id\":\"%s\",\"pl_id\":\"%s\",\"pkg_id\":\"%s\",\"tamt\":\"%s\",\"famt\":\"%s\",\"p_mode\":\"%s\"}";


        String requestJsonString = "";

        // With no applied coupon, or a null code, the free form sends the total as both tamt and
        // famt. Otherwise tamt is the original price and famt is the discounted one. For example,
        // a price of 500 discounted to 450 sends tamt 500, famt 450 and the code. A null activity
        // always picks the template without actv.
        if(!mHasCouponCodeBeenApplied || coupon_code == null) {
            if(activity != null) {
                requestJsonString = String.format(FREE_REQUEST_FORMAT_URL_WITH_ACTIVITY, jsonString(profile_id), jsonString(group_id), jsonString(plugin_id), jsonString(package_id), jsonString(total_amount),
                        jsonString(total_amount),
                        jsonString(payment_mode), activity);
            }
            else {
                requestJsonString = String.format(FREE_REQUEST_FORMAT_URL_WITHOUT_ACTIVITY, jsonString(profile_id), jsonString(group_id), jsonString(plugin_id), jsonString(package_id), jsonString(total_amount),
                        jsonString(total_amount),
                        jsonString(payment_mode));
            }
        }
        else {
            if(activity != null) {
                requestJsonString = String.format(DISCOUNTED_REQUEST_FORMAT_URL_WITH_ACTIVITY, jsonString(profile_id), jsonString(group_id), jsonString(plugin_id), jsonString(package_id), jsonString(total_amount),
                        jsonString(final_amount),
                        jsonString(payment_mode), jsonString(coupon_code), activity);
            }
            else {
                requestJsonString = String.format(DISCOUNTED_REQUEST_FORMAT_URL_WITHOUT_ACTIVITY, jsonString(profile_id), jsonString(group_id), jsonString(plugin_id), jsonString(package_id), jsonString(total_amount),
                        jsonString(final_amount),
                        jsonString(payment_mode), jsonString(coupon_code));
            }
        }

        RequestBody body = RequestBody.create(JSON,
                requestJsonString);

        // Shown on the UI thread before the call; each callback path dismisses it through
        // runOnUiThread.
        final MaterialDialog dialog = Belravan.showProgressDialog(this, "Processing", "Please wait..");

          // OkHttp runs enqueue callbacks on a background thread, so every view or dialog change
          // below is posted with runOnUiThread.
          client.newCall(
                new Request.Builder()
                        .url(REQUEST_URL)
                        .addHeader("x-access-token", ACCESS_TOKEN)
                        .post(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        mIsPayNowClicked = false;
                        Belravan.showErrorDialog(PaymentModeSelectLegacy.this,
                                getString(R.string.generic_failed_message_header),
                                getString(R.string.generic_failed_message),
                                getString(R.string.error_dialog_button_default_text),null,null);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                });

                // Cleared on any response, before the branching below, so a new tap is accepted as
                // soon as the server has answered, even while a gateway is opening.
                mIsPayNowClicked = false;

                // The body can be read only once, so it is kept as a string and then parsed again
                // in each branch.
                final String responseBody = response.body().string();
                response.body().close();

                // This status means no gateway is needed. Access is granted only if the body's
                // "code" is also "14000"; any other code, or a body that fails to parse, shows the
                // generic error.
                if(response.code() == HTTPStatusCodes.SKIP_PAYMENT_GATEWAY) {
                    try {
                        if (new JSONObject(responseBody).getString("code").contentEquals("14000")) {
                            // A paid group is marked as subscribed locally and the user goes
                            // straight into its chat. A plugin opens its home URL in the plugin
                            // web view. Either way this screen finishes so Back does not return to
                            // it.
                            if (mGroupPlugin instanceof  PaidGroup) {
                                String groupShowcaseUrl = PaidGroupSubscriptionManager.getGroupShowcaseUrl(PaymentModeSelectLegacy.this,
                                        mGroupPlugin.getProfileId(), mGroupPlugin.getGroupId());

                                PaidGroupSubscriptionManager.setCurrentSubscription(PaymentModeSelectLegacy.this
                                        , mGroupPlugin.getProfileId(), mGroupPlugin.getGroupId(),
                                        groupShowcaseUrl, PaidGroupSubscriptionManager.SUBSCRIBED);
                                Intent intent = GroupChatActivityNew.getIntent(PaymentModeSelectLegacy.this,
                                        mGroupPlugin.getProfileId(), ((PaidGroup) mGroupPlugin).getGroup(), false, false);
                                startActivity(intent);
                                PaymentModeSelectLegacy.this.finish();
                            }
                            else {
                                Intent intent = new Intent(PaymentModeSelectLegacy.this, PluginWebViewActivity.class);
                                intent.putExtra("profile_id", mGroupPlugin.getProfileId());
                                intent.putExtra("group_id", mGroupPlugin.getGroupId());
                                intent.putExtra("load_url", ((GroupPlugin) mGroupPlugin).getHomeUrl());
                                intent.putExtra("plugin_id", mGroupPlugin.getId());
                                startActivity(intent);
                                PaymentModeSelectLegacy.this.finish();
                            }
                        }
                        else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    Belravan.showErrorDialog(PaymentModeSelectLegacy.this,
                                            getString(R.string.generic_failed_message_header),
                                            getString(R.string.generic_failed_message),
                                            getString(R.string.error_dialog_button_default_text),null,null);
                                }
                            });
                            return;
                        }
                    } catch (Exception e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                Belravan.showErrorDialog(PaymentModeSelectLegacy.this,
                                        getString(R.string.generic_failed_message_header),
                                        getString(R.string.generic_failed_message),
                                        getString(R.string.error_dialog_button_default_text),null,null);
                            }
                        });
                        return;
                    }
                    // The gateway branches below must not run for a skip response.
                    return;
                }
                else {
                    // Parses data.gtwy first. A body with no "data" object ends here with the
                    // generic error, even if the status was a success.
                    CustomLog.getInstance().d(TAG, responseBody);

                    // Check the gateway type(Paytm/Razorpay). Default is razorpay
                    String gatewayType = "";

                    try {
                        JSONObject responseBodyJSON = new JSONObject(responseBody);
                        JSONObject jsonData = responseBodyJSON.getJSONObject("data");
                        // optString returns the Razorpay type when "gtwy" is absent, so servers
                        // that send no gateway type get Razorpay.
                        gatewayType = jsonData.optString("gtwy", GATEWAY_TYPE_RAZORPAY);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                Belravan.showErrorDialog(PaymentModeSelectLegacy.this,
                                        getString(R.string.generic_failed_message_header),
                                        getString(R.string.generic_failed_message),
                                        getString(R.string.error_dialog_button_default_text), null,null);
                            }
                        });
                        return;
                    }

                    // The Razorpay path reads EMAIL, MOBILE_NO, ORDER_ID and TXN_AMOUNT from
                    // data.params. Any missing key throws JSONException, which shows the generic
                    // error.
                    if (response.isSuccessful() && response.code() == HTTPStatusCodes.SUCCESS && gatewayType.contentEquals(GATEWAY_TYPE_RAZORPAY)) {
                        try {
                            JSONObject responseBodyJSON = new JSONObject(responseBody);
                            JSONObject jsonData = responseBodyJSON.getJSONObject("data");
                            JSONObject jsonParams = jsonData.getJSONObject("params");

                            String email = jsonParams.getString("EMAIL");
                            String mobileNumber = jsonParams.getString("MOBILE_NO");
                            String orderId = jsonParams.getString("ORDER_ID");
                            String totalAmount = jsonParams.getString("TXN_AMOUNT");

                            final Checkout checkout = new Checkout();
                            if ("release".contentEquals("debug")) {
                                checkout.setPublicKey("RAZORPAY_TEST_KEY_PLACEHOLDER");
                            } else {
                                checkout.setPublicKey("RAZORPAY_LIVE_KEY_PLACEHOLDER");
                            }

                            PaymentModeSelectLegacy activityInstance = PaymentModeSelectLegacy.this;
                            JSONObject options = new JSONObject();
                            options.put("name", "Example Academy");

                            options.put("description", "Order #" + orderId);
                            options.put("currency", "INR");
                            // TXN_AMOUNT is passed to Checkout exactly as the server sent it; no
                            // unit conversion is done here.
                            options.put("amount", totalAmount);
                            JSONObject notes = new JSONObject();
                            notes.put("order_id", orderId);
                            options.put("notes", notes);
                            JSONObject prefill = new JSONObject();
                            // Maps the chosen mode to a Checkout method: CC and DC give card, NB
                            // gives netbanking, OW gives wallet, and any other code, such as PTMW,
                            // falls back to card.
                            if (payment_mode.contentEquals(PAYMENT_MODE_CREDIT_CARD)) {
                                prefill.put("method", "card");
                            } else if (payment_mode.contentEquals(PAYMENT_MODE_DEBIT_CARD)) {
                                prefill.put("method", "card");
                            } else if (payment_mode.contentEquals(PAYMENT_MODE_NETBANKING)) {
                                prefill.put("method", "netbanking");
                            } else if (payment_mode.contentEquals(PAYMENT_MODE_OTHER_WALLETS)) {
                                prefill.put("method", "wallet");
                            } else {
                                prefill.put("method", "card");
                            }

                            prefill.put("email", email);
                            prefill.put("contact", mobileNumber);
                            options.put("prefill", prefill);
                            // Lists paytm as an external wallet. If the user picks it inside
                            // Checkout, Razorpay calls onExternalWalletSelected instead of
                            // completing the payment.
                            JSONArray walletArray = new JSONArray();
                            walletArray.put("paytm");
                            JSONObject externalJson = new JSONObject();
                            externalJson.put("wallets", walletArray);
                            options.put("external", externalJson);

                            // The server order id is saved before Checkout opens, because the
                            // Razorpay result callbacks get only a payment id. onPaymentSuccess
                            // and onPaymentError read it back from storage.
                            SharedPref.setRazorpayPaymentAndOrder(PaymentModeSelectLegacy.this, orderId);
                            checkout.open(activityInstance, options);

                        } catch (JSONException e) {
                            Log.e(TAG, "Error in starting Razorpay Checkout", e);
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    Belravan.showErrorDialog(PaymentModeSelectLegacy.this,
                                            getString(R.string.generic_failed_message_header),
                                            getString(R.string.generic_failed_message),
                                            getString(R.string.error_dialog_button_default_text), null, null);
                                }
                            });
                        }
                    } else if (response.isSuccessful() && response.code() == HTTPStatusCodes.SUCCESS) {
                        try {
                            JSONObject responseBodyJSON = new JSONObject(responseBody);
                            JSONObject jsonData = responseBodyJSON.getJSONObject("data");
                            JSONObject jsonParams = jsonData.getJSONObject("params");
                            String CHANNEL_ID = jsonParams.getString("CHANNEL_ID");
                            String CUST_ID = jsonParams.getString("CUST_ID");
                            String EMAIL = jsonParams.getString("EMAIL");
                            String INDUSTRY_TYPE_ID = jsonParams.getString("INDUSTRY_TYPE_ID");
                            String MID = jsonParams.getString("MID");
                            String MOBILE_NO = jsonParams.getString("MOBILE_NO");
                            String ORDER_ID = jsonParams.getString("ORDER_ID");
                            String THEME = jsonParams.getString("THEME");
                            String TXN_AMOUNT = jsonParams.getString("TXN_AMOUNT");
                            String WEBSITE = jsonParams.getString("WEBSITE");

                            // This picks the staging or production Paytm environment; the order
                            // and merchant set up below go into the service chosen here.
                            PaytmPGService Service;
                            if ("release".equals("debug")) {
                                Service = PaytmPGService.getStagingService();
                            } else {
                                Service = PaytmPGService.getProductionService();
                            }
                            Map<String, String> paytmParams = new HashMap<>();

                            // NB, CC, DC and PTMW each restrict Paytm to one payment type by
                            // setting AUTH_MODE, PAYMENT_TYPE_ID and PAYMENT_MODE_ONLY. OW matches
                            // none of them, so those three keys are left out.
                            if (payment_mode.contentEquals(PAYMENT_MODE_NETBANKING)) {
                                paytmParams.put("AUTH_MODE", "USRPWD");
                                paytmParams.put("PAYMENT_TYPE_ID", "NB");
                                paytmParams.put("PAYMENT_MODE_ONLY", "YES");
                            } else if (payment_mode.contentEquals(PAYMENT_MODE_CREDIT_CARD)) {
                                paytmParams.put("AUTH_MODE", "3D");
                                paytmParams.put("PAYMENT_TYPE_ID", "CC");
                                paytmParams.put("PAYMENT_MODE_ONLY", "YES");
                            } else if (payment_mode.contentEquals(PAYMENT_MODE_DEBIT_CARD)) {
                                paytmParams.put("AUTH_MODE", "3D");
                                paytmParams.put("PAYMENT_TYPE_ID", "DC");
                                paytmParams.put("PAYMENT_MODE_ONLY", "YES");
                            }
                            else if (payment_mode.contentEquals(PAYMENT_MODE_PAYTM_WALLET)) {
                                paytmParams.put("AUTH_MODE", "USRPWD");
                                paytmParams.put("PAYMENT_TYPE_ID", "PPI");
                                paytmParams.put("PAYMENT_MODE_ONLY", "YES");
                            }

                            // The rest of the order is copied unchanged from the server's params.
                            // Changing any of them here would no longer match the values the
                            // server generated.
                            paytmParams.put("REQUEST_TYPE", "DEFAULT");
                            paytmParams.put("ORDER_ID", ORDER_ID);
                            paytmParams.put("MID", MID);
                            paytmParams.put("EMAIL", EMAIL);
                            paytmParams.put("MOBILE_NO", MOBILE_NO);
                            paytmParams.put("CUST_ID", CUST_ID);
                            paytmParams.put("CHANNEL_ID", CHANNEL_ID);
                            paytmParams.put("INDUSTRY_TYPE_ID", INDUSTRY_TYPE_ID);
                            paytmParams.put("WEBSITE", WEBSITE);
                            paytmParams.put("TXN_AMOUNT", TXN_AMOUNT);
                            paytmParams.put("THEME", THEME);

                            PaytmOrder paytmOrder = new PaytmOrder(paytmParams);

                            // The checksum generation and verification URLs are built without a
                            // port, unlike REQUEST_URL, so they use the protocol's default port.
                            PaytmMerchant paytmMerchant = new PaytmMerchant(
                                    String.format("%s://%s%s", SECURE_PROTOCOL, HOST, CHECKSUM_GENERATION),
                                    String.format("%s://%s%s", SECURE_PROTOCOL, HOST, CHECKSUM_GENERATION_VERIFICATION));

                            // The service must be initialised with the order and merchant before
                            // startPaymentTransaction. The callback gets this activity, the item,
                            // the order id and the final_amount argument so it can handle the
                            // outcome.
                            Service.initialize(paytmOrder, paytmMerchant, null);
                            BelravanPaytmPaymentTransactionCallback paymentCallback =
                                    new BelravanPaytmPaymentTransactionCallback(PaymentModeSelectLegacy.this, mGroupPlugin,
                                            ORDER_ID, final_amount);
                            Service.startPaymentTransaction(PaymentModeSelectLegacy.this, true, true, paymentCallback);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    Belravan.showErrorDialog(PaymentModeSelectLegacy.this,
                                            getString(R.string.generic_failed_message_header),
                                            getString(R.string.generic_failed_message),
                                            getString(R.string.error_dialog_button_default_text), null, null);
                                }
                            });
                        }
                    } else if (response.code() == 498) {
                        // 498 means the access token was rejected. The dialog is closed, a new
                        // token is fetched, and the same transaction is sent again with identical
                        // arguments.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                            }
                        });

                        GenericGetTokenUtility.getAccessToken(new OnSuccessfulMethodListener() {
                            @Override
                            public void run() {
                                initiateTransactionOnServer(profile_id, group_id, plugin_id, package_id,
                                        total_amount, final_amount, coupon_code, payment_mode, activity);
                            }
                        }, PaymentModeSelectLegacy.this);
                    } else {
                        // Any other status, such as a server error, shows the generic failure
                        // dialog.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                Belravan.showErrorDialog(PaymentModeSelectLegacy.this,
                                        getString(R.string.generic_failed_message_header),
                                        getString(R.string.generic_failed_message),
                                        getString(R.string.error_dialog_button_default_text),null,null);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Asks the payment server to price a promo code for the original amount. On success it stores
     * the discounted amount, the code and the flag, then shows the new total and a green message.
     * On expiry, invalidity, token refresh or failure the applied state is cleared, so a later pay
     * request falls back to the undiscounted form.
     */
    private void processPromoCodeApply(final String profile_id, final String group_id, final String plugin_id,
                                       final String package_id, final String total_amount,
                                       final String coupon_code) {
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        // Offline, the method returns before any state changes, so a code that was applied earlier
        // stays applied.
        if(!Belravan.isNetworkAvailable((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))) {
            Belravan.showErrorSnackBar(this, this.getString(R.string.no_internet_found));
            return;
        }

        final String HOST = getString(R.string.PAYMENT_API_SERVER_HOST);
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(getResources().getInteger(R.integer.http_timeout_connect), TimeUnit.SECONDS)
                .readTimeout(getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .writeTimeout(getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .build();
        final String SECURE_PROTOCOL = getString(R.string.SECURE_API_SERVER_PROTOCOL);
       final String SECURE_HOST_POST = getString(R.string.SECURE_API_HOST_PORT);
        final String ADD_COUPON_REST_METHOD = getString(R.string.add_coupon);


        final String ACCESS_TOKEN = TokenSecurityUtility.getAccessToken(getApplicationContext());

        // Uses the same secure payment host and port as the transaction request.
        final String REQUEST_URL = String.format("%s://%s:%s%s", SECURE_PROTOCOL, HOST, SECURE_HOST_POST,ADD_COUPON_REST_METHOD);

        // "amt" gets the undiscounted price from the click handler, so a code is always priced
        // against the original amount, never against an earlier discount.
        final String REQUEST_JSON = "{\"p_id\":\"%s\",\"g_id\":\"%s\",\"pl_id\":\"%s\",\"pkg_id\":\"%s\",\"amt\":\"%s\",\"cpn_code\":\"%s\"}";
        RequestBody body = RequestBody.create(JSON,
                String.format(REQUEST_JSON, jsonString(profile_id), jsonString(group_id), jsonString(plugin_id), jsonString(package_id), jsonString(total_amount), jsonString(coupon_code)));

        final MaterialDialog dialog = Belravan.showProgressDialog(this, "Processing", "Please wait..");

        client.newCall(
                new Request.Builder()
                        .url(REQUEST_URL)
                        .addHeader("x-access-token", ACCESS_TOKEN)
                        .post(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure leaves no code applied.
                mAppliedPromoCode = null;
                mHasCouponCodeBeenApplied = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        Belravan.showErrorDialog(PaymentModeSelectLegacy.this,
                                getString(R.string.generic_failed_message_header),
                                getString(R.string.generic_failed_message),
                                getString(R.string.error_dialog_button_default_text),null,null);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                });

                final String responseBody = response.body().string();
                response.body().close();
                // Success reads data.iamt and data.famt; if either is missing, JSONException shows
                // the generic error and leaves the earlier state as it was.
                if (response.isSuccessful()) {
                    try {
                        JSONObject responseBodyJSON = new JSONObject(responseBody);
                        JSONObject jsonData = responseBodyJSON.getJSONObject("data");
                        String initialAmount = jsonData.getString("iamt");
                        final String final_amt = jsonData.getString("famt");

                        // These fields are written on the callback thread and read by the next pay
                        // tap. For example, amt 500 and famt 450 make the pay request send famt
                        // 450 with this code, and show "Total Rs. 450".
                        mFinalAmount = final_amt;
                        mAppliedPromoCode = coupon_code;
                        mHasCouponCodeBeenApplied = true;

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mFinalDiscountTextView.setVisibility(View.VISIBLE);
                                mFinalDiscountTextView.setText("Total Rs. " + final_amt);
                                // The error line doubles as the success message, recoloured green;
                                // the Remove label makes the next button click take the clear-code
                                // branch.
                                mPromoCodeContainer.setErrorEnabled(true);
                                mPromoCodeContainer.setError(getResources().getString(R.string.promo_code_applied));
                                mPromoCodeEditTextView.getBackground().mutate().setColorFilter(getResources().getColor(R.color.md_green_400), PorterDuff.Mode.SRC_ATOP);
                                setErrorTextColor(mPromoCodeContainer, GREEN_COLOR_VALUE);
                                mPromoCodeApplyButton.setText(getResources().getString(R.string.promo_code_apply_button_remove));
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                Belravan.showErrorDialog(PaymentModeSelectLegacy.this,
                                        getString(R.string.generic_failed_message_header),
                                        getString(R.string.generic_failed_message),
                                        getString(R.string.error_dialog_button_default_text),null,null);
                            }
                        });
                            }
                    } else if (response.code() == HTTPStatusCodes.COUPON_CODE_EXPIRED) {
                    try {
                        JSONObject responseObject = new JSONObject(responseBody);
                        if(responseObject.getString("code").contentEquals("13000")) {
                            mAppliedPromoCode  = null;
                            mHasCouponCodeBeenApplied = false;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mPromoCodeContainer.setError(getResources().getString(R.string.promo_code_expired));
                                    mPromoCodeEditTextView.getBackground().mutate().setColorFilter(getResources().getColor(R.color.md_red_400), PorterDuff.Mode.SRC_ATOP);
                                    setErrorTextColor(mPromoCodeContainer, RED_COLOR_VALUE);
                                }
                            });
                        }
                        else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    Belravan.showErrorDialog(PaymentModeSelectLegacy.this,
                                            getString(R.string.generic_failed_message_header),
                                            getString(R.string.generic_failed_message),
                                            getString(R.string.error_dialog_button_default_text),null,null);
                                }
                            });
                        }
                    }  catch (Exception e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                Belravan.showErrorDialog(PaymentModeSelectLegacy.this,
                                        getString(R.string.generic_failed_message_header),
                                        getString(R.string.generic_failed_message),
                                        getString(R.string.error_dialog_button_default_text),null,null);
                            }
                        });
                    }
                } else if (response.code() == 498) {
                    // After a token refresh the same code is requested again; the applied state is
                    // cleared first, so a failed retry cannot leave an old code in use.
                    mAppliedPromoCode = null;
                    mHasCouponCodeBeenApplied = false;
                    GenericGetTokenUtility.getAccessToken(new OnSuccessfulMethodListener() {
                        @Override
                        public void run() {
                            processPromoCodeApply(profile_id, group_id, plugin_id,
                                    package_id, total_amount, coupon_code);
                        }
                    }, PaymentModeSelectLegacy.this);
                } else if (response.code() == HTTPStatusCodes.BAD_REQUEST) {
                    // The bad-request status is shown as an invalid code, in red on the error line
                    // under the field.
                    mAppliedPromoCode = null;
                    mHasCouponCodeBeenApplied = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mPromoCodeContainer.setError(getResources().getString(R.string.promo_code_invalid));
                            mPromoCodeEditTextView.getBackground().mutate().setColorFilter(getResources().getColor(R.color.md_red_400), PorterDuff.Mode.SRC_ATOP);
                            setErrorTextColor(mPromoCodeContainer, RED_COLOR_VALUE);
                        }
                    });
                } else {
                    // Any other status clears the coupon and shows the generic failure dialog.
                    mAppliedPromoCode = null;
                    mHasCouponCodeBeenApplied = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            Belravan.showErrorDialog(PaymentModeSelectLegacy.this,
                                    getString(R.string.generic_failed_message_header),
                                    getString(R.string.generic_failed_message),
                                    getString(R.string.error_dialog_button_default_text),null,null);
                        }
                    });
                }
            }
        });
    }

    /**
     * Back always reopens package selection with the same item and closes this screen, rather than
     * simply returning to whatever was there before.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(this, PluginPackageSelectActivity.class);
        intent.putExtra("group_plugin", mGroupPlugin);
        startActivity(intent);
        this.finish();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Razorpay reports success with only its payment id, so the saved server order id is read back
     * and both ids are sent to the server. If linking fails, a paid group is marked not subscribed
     * and the result screen shows failure. If it succeeds, the group is marked subscribed and the
     * result screen shows success. In both cases the saved order id is removed.
     */
    @Override
    public void onPaymentSuccess(String razorpayPaymentId) {
        final String belravanOrderId = SharedPref.getRazorpayPaymentAndOrder(this);
        linkRazorpayPaymentAndTransaction(razorpayPaymentId, belravanOrderId, new OnCallbackMethodListener() {
            @Override
            public void run(Boolean failed, String message) {
                if(failed) {
                    // Read again before the removal below, because the result screen needs the
                    // order id.
                    String razorpayPaymentAndOrder = SharedPref.getRazorpayPaymentAndOrder(PaymentModeSelectLegacy.this);
                    if(mGroupPlugin instanceof PaidGroup) {
                        String groupShowcaseUrl = PaidGroupSubscriptionManager.getGroupShowcaseUrl(PaymentModeSelectLegacy.this,
                                mGroupPlugin.getProfileId(), mGroupPlugin.getGroupId());
                        PaidGroupSubscriptionManager.setCurrentSubscription(PaymentModeSelectLegacy.this
                                , mGroupPlugin.getProfileId(), mGroupPlugin.getGroupId(),
                                groupShowcaseUrl, PaidGroupSubscriptionManager.NOT_YET_SUBSCRIBED);
                    }
                    SharedPref.removeRazorpayPaymentAndOrder(PaymentModeSelectLegacy.this);
                    Intent intent = new Intent(PaymentModeSelectLegacy.this, PaymentResultActivity.class);
                    intent.putExtra("payment_result", false);
                    intent.putExtra("order_id", razorpayPaymentAndOrder);
                    intent.putExtra("group_plugin", mGroupPlugin);
                    PaymentModeSelectLegacy.this.startActivity(intent);
                }
                else {
                    if (mGroupPlugin instanceof PaidGroup) {
                        String groupShowcaseUrl = PaidGroupSubscriptionManager.getGroupShowcaseUrl(PaymentModeSelectLegacy.this,
                                mGroupPlugin.getProfileId(), mGroupPlugin.getGroupId());

                        PaidGroupSubscriptionManager.setCurrentSubscription(PaymentModeSelectLegacy.this
                                , mGroupPlugin.getProfileId(), mGroupPlugin.getGroupId(),
                                groupShowcaseUrl, PaidGroupSubscriptionManager.SUBSCRIBED);
                    }

                    Intent intent = new Intent(PaymentModeSelectLegacy.this, PaymentResultActivity.class);
                    intent.putExtra("payment_result", true);
                    intent.putExtra("order_id", belravanOrderId);
                    intent.putExtra("group_plugin", mGroupPlugin);
                    // The saved order id is cleared only after it has been put into the intent,
                    // then the result screen starts.
                    SharedPref.removeRazorpayPaymentAndOrder(PaymentModeSelectLegacy.this);
                    PaymentModeSelectLegacy.this.startActivity(intent);
                }
            }
        });
    }

    /**
     * The code and response from Razorpay are not used. Any error marks a paid group as not
     * subscribed and opens the failure result. The saved order id is read before it is removed so
     * the result screen can still show it.
     */
    @Override
    public void onPaymentError(int code, String response) {
        String razorpayPaymentAndOrder = SharedPref.getRazorpayPaymentAndOrder(this);
        if(mGroupPlugin instanceof PaidGroup) {
            String groupShowcaseUrl = PaidGroupSubscriptionManager.getGroupShowcaseUrl(this,
                    mGroupPlugin.getProfileId(), mGroupPlugin.getGroupId());
            PaidGroupSubscriptionManager.setCurrentSubscription(this
                    , mGroupPlugin.getProfileId(), mGroupPlugin.getGroupId(),
                    groupShowcaseUrl, PaidGroupSubscriptionManager.NOT_YET_SUBSCRIBED);
        }
        SharedPref.removeRazorpayPaymentAndOrder(this);
        Intent intent = new Intent(this, PaymentResultActivity.class);
        intent.putExtra("payment_result", false);
        intent.putExtra("order_id", razorpayPaymentAndOrder);
        intent.putExtra("group_plugin", mGroupPlugin);
        startActivity(intent);
    }

    /**
     * Picking the external paytm wallet inside Razorpay Checkout starts a new transaction request
     * with the PTMW mode, reusing the current amounts, promo code and item type. The server's gtwy
     * answer then chooses the gateway again.
     */
    @Override
    public void onExternalWalletSelected(String walletName, PaymentData paymentData) {
        Integer paymentType = PAYMENT_TYPE_PAID_PLUGIN;
        if(mGroupPlugin instanceof PaidGroup) {
            paymentType = PAYMENT_TYPE_PAID_GROUP;
        }

        initiateTransactionOnServer(mGroupPlugin.getProfileId(), mGroupPlugin.getGroupId(),
                mGroupPlugin.getId(), mSelectedPackageId,
                mPaymentAmount, mFinalAmount, mAppliedPromoCode,
                PAYMENT_MODE_PAYTM_WALLET, paymentType);
    }

    /**
     * Tells the general API server which Razorpay payment settles which order, and reports the
     * outcome through the listener as (failed, message); the message is always empty. On HTTP 498
     * it refreshes the token and retries with the same listener, so the listener is called once,
     * from the final attempt. The listener runs on OkHttp's background thread.
     */
    private void linkRazorpayPaymentAndTransaction(final String razorpayPaymentId, final String belravanOrderId,
                                                   final OnCallbackMethodListener onCallbackMethodListener) {
        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        // Offline, it returns before the dialog and before calling the listener, so no result
        // screen is opened from onPaymentSuccess.
        if(!Belravan.isNetworkAvailable((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)))
            return;

        final MaterialDialog progressDialog = Belravan.showProgressDialog(this, "Activating your purchase", "Please wait..");

        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(getResources().getInteger(R.integer.http_timeout_connect), TimeUnit.SECONDS)
                .readTimeout(getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .writeTimeout(getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .build();

        final String PROTOCOL = getString(R.string.API_SERVER_PROTOCOL);
        final String HOST = getString(R.string.API_SERVER_HOST);
        final String HOST_PORT = getString(R.string.API_HOST_PORT);
        final String API_VERSION = getString(R.string.API_VERSION);
        final String LINK_RAZORPAY_PAYMENT_AND_TRANSACTION_REST_METHOD = getString(R.string.RAZORPAY_LINK_PAYMENT_AND_ORDER);
        final String ACCOUNT_ID = SHA512Helper.sha512Generator(SharedPref.getAccountId(getApplicationContext()));
        final String ACCESS_TOKEN = TokenSecurityUtility.getAccessToken(getApplicationContext());

        // Built from the general API protocol, host and port resources, not the secure payment
        // server used for the transaction and promo requests.
        final String REQUEST_URL = String.format("%s://%s:%s%s", PROTOCOL, HOST, HOST_PORT, LINK_RAZORPAY_PAYMENT_AND_TRANSACTION_REST_METHOD);
        final String REQUEST_JSON_FORMAT = "{\"rzp_id\":\"%s\",\"trxn_id\":\"%s\"}";

        RequestBody body = RequestBody.create(JSON,
                String.format(REQUEST_JSON_FORMAT, jsonString(razorpayPaymentId), jsonString(belravanOrderId)));

        client.newCall(
                new Request.Builder()
                        .url(REQUEST_URL)
                        .addHeader("x-access-token", ACCESS_TOKEN)
                        .post(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure counts as failed linking.
                onCallbackMethodListener.run(true, "");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only a successful status equal to SUCCESS counts as linked; the response body is
                // not read.
                if (response.isSuccessful() && response.code() == HTTPStatusCodes.SUCCESS) {
                    onCallbackMethodListener.run(false, "");
                } else if (response.code() == 498) {
                    GenericGetTokenUtility.getAccessToken(new OnSuccessfulMethodListener() {
                        @Override
                        public void run() {
                            linkRazorpayPaymentAndTransaction(razorpayPaymentId, belravanOrderId,
                                    onCallbackMethodListener);
                        }
                    }, PaymentModeSelectLegacy.this);
                }
                else {
                    // Any status other than SUCCESS or 498 counts as failed linking.
                    onCallbackMethodListener.run(true, "");
                }

            }
        });
    }

}
