/*
 * Runs the checkout screen for a paid group or paid plugin package: the user picks a payment mode
 * from a list, can have a promo code priced by the payment server, and then starts a transaction
 * there. The server's reply decides what comes next: it can skip payment and open the bought
 * content, open the Razorpay checkout, or start the Paytm SDK, and a 498 reply refreshes the
 * access token and repeats the call. The amounts, coupon state, selected package and in-flight
 * flag live in instance fields that the click handlers, both OkHttp callbacks and the Razorpay
 * result callbacks all read and write. The Razorpay order id is stored in SharedPref just before
 * checkout opens so that onPaymentSuccess and onPaymentError can recover it, and both remove it
 * once the result screen is launched.
 */
package com.belravan.unnayan.activity;

import android.app.Activity;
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
import com.belravan.unnayan.BuildConfig;
import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.chat.GroupChatActivityNew;
import com.belravan.unnayan.adapter.PaymentModeSelectAdapter;
import com.belravan.unnayan.controllers.ServerInterface;
import com.belravan.unnayan.interfaces.PaidGroupOrPlugin;
import com.belravan.unnayan.model.Group;
import com.belravan.unnayan.model.GroupPlugin;
import com.belravan.unnayan.model.HTTPStatusCodes;
import com.belravan.unnayan.model.PaidGroup;
import com.belravan.unnayan.model.PaidGroupSubscriptionManager;
import com.belravan.unnayan.model.SharedPref;
import com.belravan.unnayan.model.plugin.PluginPaidPackage;
import com.belravan.unnayan.tokenSecurity.GenericGetTokenUtility;
import com.belravan.unnayan.tokenSecurity.OnSuccessfulMethodListener;
import com.belravan.unnayan.tokenSecurity.TokenSecurityUtility;
import com.belravan.unnayan.utility.CustomLog;
import com.belravan.unnayan.utility.BelravanPaytmPaymentTransactionCallback;
import com.belravan.unnayan.utility.GenericMethodCallback;
import com.belravan.unnayan.utility.OnCallbackMethodListener;
import com.belravan.unnayan.utility.SHA512Helper;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.paytm.pgsdk.PaytmMerchant;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.razorpay.Checkout;
import com.razorpay.ExternalWalletListener;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultListener;

import java.io.IOException;
import java.lang.reflect.Field;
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
 *
 * Student can select the payment mode I.E CC/DC/NB/OW/UPI/PTMW
 * Also Student can enter the PromoCode if applicable.
 * Then sending data to the server for payment integration
 *
 *
 */

public class PaymentModeSelect extends BaseActivity implements PaymentResultListener, ExternalWalletListener {
    public static final String TAG = "PaymentModeSelect";
    /**
     * Intent extra keys read in onCreate: GROUP_PLUGIN must hold a parcelable PaidGroupOrPlugin,
     * SELECTED_PACKAGE the package id string and AMOUNT the price as a string.
     */
    public static final String GROUP_PLUGIN = "group_plugin";
    public static final String SELECTED_PACKAGE = "selected_package";
    public static final String AMOUNT = "amount";
    public static final String CODE_FOR_SKIPPING_GATEWAY = "1000";
    /**
     * Becomes the actv field of the transaction body. Because the plugin value is null, plugin
     * purchases leave actv out of the body entirely, while paid groups send 2. See the four body
     * variants in initiateTransactionOnServer.
     */
    private static final Integer PAYMENT_TYPE_PAID_PLUGIN = null;
    private static final Integer PAYMENT_TYPE_PAID_GROUP = 2;
    /**
     * Tints written into the promo code error text by setErrorTextColor: green when a coupon is
     * accepted, red when it is expired, invalid or rejected with a server message.
     * Color.parseColor turns each hex string into an opaque ARGB int.
     */
    private final int GREEN_COLOR_VALUE = Color.parseColor("#2E7D32");
    private final int RED_COLOR_VALUE = Color.parseColor("#DD2C00");
    /**
     * These three lists are parallel and indexed by the adapter's selected position, so they must
     * keep the same length and order. Example: position 0 shows "Net Banking" with payment_net and
     * sends "NB", and position 4 shows "PayTM Wallet" and sends "PTMW". A new mode needs an entry
     * at the same index in all three lists.
     */
    List<String> arrayList = Arrays.asList("Net Banking", "Credit Card", "Debit Card", "UPI", "PayTM Wallet", "Other Wallets");
    List<String> paymentModeCodes = Arrays.asList("NB", "CC", "DC", "DC", "PTMW", "OW");
    List<Integer> paymentPicsList = Arrays.asList(R.drawable.payment_net, R.drawable.payment_credit, R.drawable.payment_debit, R.drawable.payment_debit, R.drawable.payment_wallet, R.drawable.payment_wallet);
    private RecyclerView paymentModeRecyclerView;
    private PaymentModeSelectAdapter mPaymentModeSelectAdapter;
    private Toolbar mPayment_toolbar;
    /**
     * mFinalAmount starts equal to mPaymentAmount and is replaced by the server's discounted famt
     * when a coupon is accepted. Removing the coupon does not restore it, and
     * initiateTransactionOnServer reads final_amount only while a coupon is applied.
     * mPaymentAmount is the undiscounted price; only the package re-pricing path in
     * processPromoCodeApply changes it.
     */
    private String mFinalAmount;
    private String mPaymentAmount;
    private TextView mPayNow_TextView;
    private ImageView mPaymentNextButton;
    /**
     * Either a PaidGroup or a GroupPlugin. The instanceof checks below use it to choose the actv
     * value, the screen opened after a skipped payment, and whether subscription state is updated.
     */
    private PaidGroupOrPlugin mGroupPlugin;
    private EditText mPromoCodeEditTextView;
    private Button mPromoCodeApplyButton;
    private TextInputLayout mPromoCodeContainer;
    private TextView mFinalDiscountTextView;
    private String mSelectedPackageId;

    /**
     * Set while a transaction request is in flight so that repeated taps on either pay control are
     * ignored. Both OkHttp callbacks of that request clear it.
     */
    private boolean mIsPayNowClicked = false;
    /**
     * Switches the promo button between apply and remove. Together with a non-null
     * mAppliedPromoCode, it decides whether cpn_code and the discounted amount go into the
     * transaction body. Every coupon failure path resets both fields together.
     */
    private boolean mHasCouponCodeBeenApplied = false;
    /**
     * Index into the three parallel lists, read from the adapter on each pay click.
     * processPayNowClick treats null and -1 as no selection.
     */
    private Integer mSelectedPaymentModeCode = null;
    private String mAppliedPromoCode = null;

    /**
     * Recolors a TextInputLayout's error text through the public TextInputLayout API.
     */
    public static void setErrorTextColor(TextInputLayout textInputLayout, int color) {
        textInputLayout.setErrorTextColor(ColorStateList.valueOf(color));
    }

    @Override
    public void doSomethingBeforeInflatingLayout(Bundle saveInstanceState) {

    }

    @Override
    public int getLayout() {
        return R.layout.activity_payment_select;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The findViewById lookups below need the content view to exist once super.onCreate
        // returns. This class never calls setContentView itself.
        super.onCreate(savedInstanceState);

        mPayment_toolbar = (Toolbar) findViewById(R.id.payment_toolbar);
        mPayNow_TextView = (TextView) findViewById(R.id.payment_amountTextview);
        mPaymentNextButton = (ImageView) findViewById(R.id.paymentNextButton);
        mPromoCodeEditTextView = (EditText) findViewById(R.id.etPromoName);
        mPromoCodeApplyButton = (Button) findViewById(R.id.promoCodeApplyButton);
        mPromoCodeContainer = (TextInputLayout) findViewById(R.id.promoNameContainer);
        mFinalDiscountTextView = (TextView) findViewById(R.id.discount_amt_textview);

        Intent intent = getIntent();
        // Both amounts start from the same AMOUNT extra, and only mFinalAmount is replaced when a
        // coupon is accepted. GROUP_PLUGIN must be present, because every click handler
        // dereferences mGroupPlugin without a null check.
        mPaymentAmount = intent.getStringExtra(AMOUNT);
        mFinalAmount = intent.getStringExtra(AMOUNT);
        mGroupPlugin = intent.getParcelableExtra(GROUP_PLUGIN);
        // Package chosen on the previous screen. It goes into every coupon and transaction request
        // as pkg_id, and the re-pricing path matches it against the cached packages.
        mSelectedPackageId = intent.getStringExtra(SELECTED_PACKAGE);

        onCreateToolbar();

        paymentModeRecyclerView = (RecyclerView) findViewById(R.id.rvPayment);

        // The adapter receives only the labels and icons. The payment mode code is looked up later
        // in paymentModeCodes using the selected index.
        mPaymentModeSelectAdapter = new PaymentModeSelectAdapter(this, arrayList, paymentPicsList);
        paymentModeRecyclerView.setAdapter(mPaymentModeSelectAdapter);
        paymentModeRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The amount text view also works as the pay button. It and the arrow image both call
        // processPayNowClick, so a single in-flight guard covers both controls.
        mPayNow_TextView.setText("Select Payment Method");


        mPayNow_TextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                processPayNowClick();
            }
        });

        mPaymentNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                processPayNowClick();
            }
        });


        mPromoCodeApplyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same button applies or removes a coupon, depending on
                // mHasCouponCodeBeenApplied. Enabling the error slot before the request makes sure
                // an error view exists when the reply later sets the message and recolors it.
                if (!mHasCouponCodeBeenApplied) {
                    mPromoCodeContainer.setErrorEnabled(true);
                    // Coupon validation always sends the undiscounted mPaymentAmount and the text
                    // exactly as typed, including an empty string. The server reply decides the
                    // outcome.
                    processPromoCodeApply(mGroupPlugin.getProfileId(), mGroupPlugin.getGroupId(),
                            mGroupPlugin.getId(), mSelectedPackageId, mPaymentAmount,
                            mPromoCodeEditTextView.getText().toString());
                } else {
                    // Removing a coupon is purely local and sends no request. The field is
                    // cleared, the button label returns to apply, the underline tint returns to
                    // blue and the discounted total is hidden.
                    mPromoCodeEditTextView.clearFocus();
                    mPromoCodeEditTextView.setText("");
                    mPromoCodeApplyButton.setText(getResources().getString(R.string.promo_code_apply_button_apply));
                    mPromoCodeContainer.setErrorEnabled(false);
                    mPromoCodeEditTextView.getBackground().mutate().setColorFilter(getResources().getColor(R.color.md_blue_900), PorterDuff.Mode.SRC_ATOP);
                    mFinalDiscountTextView.setVisibility(View.GONE);

                    // Clearing both fields means the next transaction body carries no cpn_code and
                    // sends the undiscounted amount as both tamt and famt.
                    mAppliedPromoCode = null;
                    mHasCouponCodeBeenApplied = false;
                }

            }
        });

    }

    /**
     * Starts a transaction on the server for the selected payment mode
     */
    private void processPayNowClick() {
        // Ignores taps while a transaction request is pending. initiateTransactionOnServer raises
        // the flag and its callbacks lower it.
        if (mIsPayNowClicked) {
            return;
        }

        mSelectedPaymentModeCode = mPaymentModeSelectAdapter.getSelectedItem();

        if (mSelectedPaymentModeCode != null && mSelectedPaymentModeCode != -1) {
            // Plugins pass a null activity type, so actv is left out of the body, while a
            // PaidGroup passes 2.
            Integer paymentType = PAYMENT_TYPE_PAID_PLUGIN;

            if (mGroupPlugin instanceof PaidGroup) {
                paymentType = PAYMENT_TYPE_PAID_GROUP;
            }

            // Passes both amounts and the remembered coupon, but the callee uses the discounted
            // amount and coupon only while mHasCouponCodeBeenApplied is set. Example: with "Credit
            // Card" selected at index 1, payment_mode is "CC".
            initiateTransactionOnServer(mGroupPlugin.getProfileId(), mGroupPlugin.getGroupId(),
                    mGroupPlugin.getId(), mSelectedPackageId, mPaymentAmount, mFinalAmount,
                    mAppliedPromoCode, paymentModeCodes.get(mSelectedPaymentModeCode), paymentType);
        } else {
            Toast.makeText(PaymentModeSelect.this, "Please select a payment option!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * This method sets up the toolbar such as title,
     * title color, status bar color and back button
     */
    private void onCreateToolbar() {

        // The toolbar must be installed as the support action bar before getSupportActionBar can
        // return it. The null check covers the case where no action bar is available.
        setSupportActionBar(mPayment_toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Plugin Payment");
        }
        mPayment_toolbar.setNavigationIcon(getResources().getDrawable(R.mipmap.ic_arrow_back_white_24dp_compressed));
        mPayment_toolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));
        // change the color of notification bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Coloring the status bar needs API 21. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set
            // and FLAG_TRANSLUCENT_STATUS cleared for setStatusBarColor to take effect. Older
            // devices keep the theme's status bar.
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(this.getResources().getColor(R.color.colorPrimaryDark));
        }

        // The toolbar back arrow goes through onBackPressed, so it also reopens the package
        // selection screen instead of just closing this one.
        mPayment_toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Posts the profile, group, plugin, package, amounts, payment mode and optional coupon to the
     * payment server, then branches on the reply. A skip-gateway status with code 14000 opens the
     * bought content directly. A 200 starts Razorpay or Paytm depending on data.gtwy. A 498
     * refreshes the token and calls this method again with the same arguments. A 400 with code
     * 18500 offers a retry that refetches the group data. Anything else shows the generic error
     * dialog.
     */
    private void initiateTransactionOnServer(final String profile_id, final String group_id, final String plugin_id,
                                             final String package_id, final String total_amount, final String final_amount,
                                             final String coupon_code, final String payment_mode, final Integer activity) {

        // Raised first so that processPayNowClick rejects further taps while this request is
        // running.
        mIsPayNowClicked = true;
        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // Offline check made before any request is built. When there is no connection, only a
        // snackbar appears and nothing is sent.
        boolean networkConnectivity = Belravan.isNetworkAvailable(cm);
        if (!networkConnectivity) {
            mIsPayNowClicked = false;
            Belravan.showErrorSnackBar(this, getString(R.string.no_internet_found));
            return;
        }

        final String HOST = getString(R.string.PAYMENT_API_SERVER_HOST);
        // A new client is built for each call. Connect and read timeouts come, in seconds, from
        // integer resources, and the write timeout reuses the read value.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(getResources().getInteger(R.integer.http_timeout_connect), TimeUnit.SECONDS)
                .readTimeout(getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .writeTimeout(getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .build();

        final String SECURE_PROTOCOL = getString(R.string.SECURE_API_SERVER_PROTOCOL);
        String API_HOST_PORT = getString(R.string.API_HOST_PORT);
        String SECURE_API_HOST_PORT = getString(R.string.SECURE_API_HOST_PORT);
        String INITIATE_TRANSACTION = getString(R.string.initiate_transaction);
        String CHECKSUM_GENERATION = getString(R.string.payment_checksum);
        String CHECKSUM_GENERATION_VERIFICATION = getString(R.string.payment_checksum_verification);

        String account_id = SharedPref.getAccountId(getApplicationContext());
        String hashed_acc_id = SHA512Helper.sha512Generator(account_id);
        String access_token = TokenSecurityUtility.getAccessToken(getApplicationContext());

        String url_path = String.format("%s://%s:%s%s", SECURE_PROTOCOL, HOST, SECURE_API_HOST_PORT, INITIATE_TRANSACTION);
        RequestBody body;
        // Two choices produce four body variants. With a coupon applied, tamt is the original
        // price, famt the discounted one and cpn_code is added; without one, famt repeats
        // total_amount. actv is added only when activity is non-null. Example: price 500 with an
        // accepted famt of 400 for a paid group sends tamt 500, famt 400, cpn_code and actv 2. The
        // same purchase without a coupon sends tamt 500 and famt 500 with no cpn_code.
        if (mHasCouponCodeBeenApplied && coupon_code != null) {
            if (activity != null) {
                // JSONObject.quote returns the coupon already wrapped in quotes, with inner quotes
                // and backslashes escaped, so the pattern puts no quotes around cpn_code. The
                // other values are inserted between literal quotes as they are. Example: typed
                // text a"b becomes the JSON string "a\"b".
                body = RequestBody.create(JSON, String.format("{\"p_id\":\"%s\",\"g_id\":\"%s\",\"pl_id\":\"%s\",\"pkg_id\":\"%s\",\"tamt\":\"%s\",\"famt\":\"%s\",\"p_mode\":\"%s\",\"cpn_code\":%s,\"actv\":%s}", profile_id, group_id, plugin_id, package_id, total_amount, final_amount, payment_mode, JSONObject.quote(coupon_code), activity));
            } else {
                body = RequestBody.create(JSON, String.format("{\"p_id\":\"%s\",\"g_id\":\"%s\",\"pl_id\":\"%s\",\"pkg_id\":\"%s\",\"tamt\":\"%s\",\"famt\":\"%s\",\"p_mode\":\"%s\",\"cpn_code\":%s}", profile_id, group_id, plugin_id, package_id, total_amount, final_amount, payment_mode, JSONObject.quote(coupon_code)));
            }
        } else {
            if (activity != null) {
                body = RequestBody.create(JSON, String.format("{\"p_id\":\"%s\",\"g_id\":\"%s\",\"pl_id\":\"%s\",\"pkg_id\":\"%s\",\"tamt\":\"%s\",\"famt\":\"%s\",\"p_mode\":\"%s\",\"actv\":%s}", profile_id, group_id, plugin_id, package_id, total_amount, total_amount, payment_mode, activity));
            } else {
                body = RequestBody.create(JSON, String.format("{\"p_id\":\"%s\",\"g_id\":\"%s\",\"pl_id\":\"%s\",\"pkg_id\":\"%s\",\"tamt\":\"%s\",\"famt\":\"%s\",\"p_mode\":\"%s\"}", profile_id, group_id, plugin_id, package_id, total_amount, total_amount, payment_mode));
            }
        }

        // This progress dialog is dismissed on the UI thread by whichever reply branch runs.
        final MaterialDialog dialog = Belravan.showProgressDialog(this, "Processing", "Please wait..");

        // The access token travels in the x-access-token header. A 498 reply triggers a token
        // refresh and a repeat of this method.
        Request request = new Request.Builder()
                .url(url_path)
                .addHeader("x-access-token", access_token)
                .post(body)
                .build();

        //WRITE CALL BACKS FOR new call to initiate transaction
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp calls onFailure on a background thread after connection errors and
                // timeouts. That is why the dialog dismissal, the flag reset and the error dialog
                // are all posted to the UI thread.
                CustomLog.getInstance().d(TAG, "COMPLETE FAIL::" + e.getMessage());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        mIsPayNowClicked = false;
                        Belravan.showErrorDialog(PaymentModeSelect.this, getString(R.string.generic_failed_message_header), getString(R.string.generic_failed_message), getString(R.string.error_dialog_button_default_text), null, null);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // onResponse also runs off the UI thread. The dismissal is posted while parsing
                // continues on this thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                });
                // Cleared on every reply before any branch runs, so the pay controls work again
                // even while a gateway SDK opens or the token is being refreshed.
                mIsPayNowClicked = false;
                // An OkHttp response body can be read only once, so its text is kept in
                // responseBody and each branch below parses that string again.
                String responseBody = response.body().string();
                response.body().close();
                CustomLog.getInstance().d(TAG, responseBody);
                // The skip-gateway status is honoured only when the body code is also 14000. Any
                // other code, or a body that cannot be parsed, shows the generic error dialog
                // instead.
                if (response.code() == HTTPStatusCodes.SKIP_PAYMENT_GATEWAY) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseBody);
                        String RESPONSE_CODE = jsonObject.getString("code");
                        if (RESPONSE_CODE.contentEquals("14000")) {

                            // Navigation to the purchased content, shared by both refresh
                            // callbacks below. A PaidGroup is marked SUBSCRIBED with its showcase
                            // URL and its group chat opens. A plugin opens PluginWebViewActivity
                            // at the plugin's home URL with the profile, group and plugin ids.
                            // Both paths finish this activity, so back does not return to
                            // checkout.
                            final GenericMethodCallback genericMethodCallback = new GenericMethodCallback() {
                                @Override
                                public void run(Object... args) {

                                    if (mGroupPlugin instanceof PaidGroup) {
                                        String url = PaidGroupSubscriptionManager.getGroupShowcaseUrl(PaymentModeSelect.this,
                                                mGroupPlugin.getProfileId(), mGroupPlugin.getGroupId());
                                        PaidGroupSubscriptionManager.setCurrentSubscription(PaymentModeSelect.this,
                                                mGroupPlugin.getProfileId(), mGroupPlugin.getGroupId(), url, PaidGroupSubscriptionManager.SUBSCRIBED);

                                        Intent intent = GroupChatActivityNew.getIntent(PaymentModeSelect.this,
                                                mGroupPlugin.getProfileId(), ((PaidGroup) mGroupPlugin).getGroup(), true, false);
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        //GENERATING AN INTENT FOR THE PLUGIN WEBVIEW ACTIVITY
                                        Intent intent = new Intent(PaymentModeSelect.this, PluginWebViewActivity.class);
                                        intent.putExtra("profile_id", mGroupPlugin.getProfileId());
                                        intent.putExtra("group_id", mGroupPlugin.getGroupId());
                                        // Relies on every non-PaidGroup mGroupPlugin being a
                                        // GroupPlugin, because this cast is unchecked.
                                        intent.putExtra("load_url", ((GroupPlugin) mGroupPlugin).getHomeUrl());
                                        intent.putExtra("plugin_id", mGroupPlugin.getId());
                                        startActivity(intent);
                                        finish();

                                    }
                                }
                            };


                            // The cached group plugin data is dropped and refetched before
                            // navigation. Both callbacks run the same navigation, so the content
                            // opens whichever callback the refetch invokes.
                            SharedPref.removeGroupPluginCache(PaymentModeSelect.this,
                                    mGroupPlugin.getProfileId(), mGroupPlugin.getGroupId());
                            ServerInterface.silentGroupPluginCall(PaymentModeSelect.this,
                                    mGroupPlugin.getProfileId(), mGroupPlugin.getGroupId(),
                                    new GenericMethodCallback() {
                                        @Override
                                        public void run(Object... args) {
                                            genericMethodCallback.run();
                                        }
                                    }, new GenericMethodCallback() {
                                        @Override
                                        public void run(Object... args) {
                                            genericMethodCallback.run();
                                        }
                                    });
                        } else {
                            CustomLog.getInstance().d(TAG, "SKIP PAYMENT GATEWAY:: NOT EQUALS 14000");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    Belravan.showErrorDialog(PaymentModeSelect.this, getString(R.string.generic_failed_message_header), getString(R.string.generic_failed_message), getString(R.string.error_dialog_button_default_text), null, null);
                                }
                            });
                        }
                    } catch (Exception e) {
                        // Reached when the body is not JSON or has no code field.
                        CustomLog.getInstance().d(TAG, "SKIP PAYMENT GATEWAY::" + e.getMessage());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                Belravan.showErrorDialog(PaymentModeSelect.this, getString(R.string.generic_failed_message_header), getString(R.string.generic_failed_message), getString(R.string.error_dialog_button_default_text), null, null);
                            }
                        });
                    }
                } else {
                    CustomLog.getInstance().d(TAG, responseBody);

                    // Gateway selector, defaulting to 2. A 200 reply without data.gtwy goes to
                    // Razorpay, and any other gtwy value goes to the Paytm branch. Example: gtwy
                    // "2" or absent opens Razorpay checkout, while gtwy "1" starts Paytm.
                    String PAYMENT_GATEWAY = "2";

                    if (response.isSuccessful() && response.code() == HTTPStatusCodes.SUCCESS) {
                        try {
                            JSONObject responseBodyJsonObject = new JSONObject(responseBody);
                            // optString supplies 2 when gtwy is missing. getJSONObject throws when
                            // data itself is missing, which leads to the error dialog and the
                            // return below.
                            PAYMENT_GATEWAY = responseBodyJsonObject.getJSONObject("data").optString("gtwy", "2");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            CustomLog.getInstance().d(TAG, "RESPONSE BODY JSON GATEWAY EXC::" + e.getMessage());
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    Belravan.showErrorDialog(PaymentModeSelect.this, getString(R.string.generic_failed_message_header), getString(R.string.generic_failed_message), getString(R.string.error_dialog_button_default_text), null, null);
                                }
                            });
                            // Returning here keeps the gateway branches below from also running
                            // after the error dialog is shown.
                            return;
                        }
                    }

                    // Razorpay path. It reads the buyer's email and phone and the server's order
                    // id and amount from data.params. A missing key throws JSONException, which
                    // shows the generic error dialog.
                    if (response.isSuccessful() && response.code() == HTTPStatusCodes.SUCCESS &&
                            PAYMENT_GATEWAY.contentEquals("2")) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseBody);

                            final JSONObject jsonObject1 = jsonObject.
                                    getJSONObject("data").getJSONObject("params");

                            CustomLog.getInstance().d(TAG, jsonObject1.toString());

                            String email = jsonObject1.getString("EMAIL");
                            String mobile_no = jsonObject1.getString("MOBILE_NO");
                            String order_id = jsonObject1.getString("ORDER_ID");
                            String txn_amount = jsonObject1.getString("TXN_AMOUNT");

                            final Checkout checkout = new Checkout();

                            // The build type chooses the Razorpay public key: debug builds use one
                            // key and every other build type uses the other.
                            if (BuildConfig.BUILD_TYPE.contentEquals("debug")) {
                                checkout.setPublicKey("RAZORPAY_TEST_KEY_PLACEHOLDER");
                            } else {
                                checkout.setPublicKey("RAZORPAY_LIVE_KEY_PLACEHOLDER");
                            }


                            final Activity activity3 = PaymentModeSelect.this;
                            // Checkout options: the order id appears both in the description and
                            // in notes, currency is fixed at INR, and txn_amount is passed
                            // unchanged as amount.
                            final JSONObject options = new JSONObject();
                            options.put("name", "Belravan");
                            options.put("description", "Order #" + order_id);
                            options.put("currency", "INR");
                            options.put("amount", txn_amount);
                            JSONObject notes = new JSONObject();
                            notes.put("order_id", order_id);
                            options.put("notes", notes);

                            // Prefills the method picked on this screen. CC and DC map to card, NB
                            // to netbanking and OW to wallet. Any other code, PTMW included, falls
                            // back to card.
                            JSONObject preFill = new JSONObject();
                            if (payment_mode.contentEquals("CC")) {
                                preFill.put("method", "card");
                            } else if (payment_mode.contentEquals("DC")) {
                                preFill.put("method", "card");
                            } else if (payment_mode.contentEquals("NB")) {
                                preFill.put("method", "netbanking");
                            } else if (payment_mode.contentEquals("OW")) {
                                preFill.put("method", "wallet");
                            } else {
                                preFill.put("method", "card");
                            }

                            preFill.put("email", email);
                            preFill.put("contact", mobile_no);
                            options.put("prefill", preFill);

                            // Lists paytm as an external wallet in the checkout. Choosing it there
                            // calls onExternalWalletSelected instead of completing payment in
                            // Razorpay.
                            JSONArray paytm_array = new JSONArray();
                            paytm_array.put("paytm");

                            JSONObject wallets = new JSONObject();

                            wallets.put("wallets", paytm_array);

                            options.put("external", wallets);

                            final String belravanOrderId = order_id;

                            // The order id is stored before checkout opens because the Razorpay
                            // result callbacks receive only a payment id. onPaymentSuccess and
                            // onPaymentError read it back and remove it.
                            SharedPref.setRazorpayPaymentAndOrder(PaymentModeSelect.this, belravanOrderId);

                            // Hands control to the Razorpay checkout. The outcome arrives in
                            // onPaymentSuccess, onPaymentError or onExternalWalletSelected on this
                            // activity.
                            checkout.open(activity3, options);


                        } catch (JSONException e) {
                            Log.e(TAG, "Error in starting Razorpay Checkout", e);
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    Belravan.showErrorDialog(PaymentModeSelect.this, getString(R.string.generic_failed_message_header), getString(R.string.generic_failed_message), getString(R.string.error_dialog_button_default_text), null, null);
                                }
                            });
                        }
                    } else if (response.isSuccessful() && response.code() == HTTPStatusCodes.SUCCESS) {
                        //RETRIEVING THE CHECKSUM AND FILLING THEN DOING THE PAYTM LOGIC
                        try {
                            // Paytm path. Every key read below must be present in data.params, or
                            // the JSONException branch shows the generic error dialog. The values
                            // are copied into the order map as received.
                            final JSONObject jsonObject1 = new JSONObject(responseBody).
                                    getJSONObject("data").getJSONObject("params");

                            String channel_id = jsonObject1.getString("CHANNEL_ID");
                            String cust_id = jsonObject1.getString("CUST_ID");
                            String email = jsonObject1.getString("EMAIL");
                            String industry_type_id = jsonObject1.getString("INDUSTRY_TYPE_ID");
                            String mid = jsonObject1.getString("MID");
                            String mobile_no = jsonObject1.getString("MOBILE_NO");
                            String order_id = jsonObject1.getString("ORDER_ID");
                            String theme = jsonObject1.getString("THEME");
                            String txn_amount = jsonObject1.getString("TXN_AMOUNT");
                            String website = jsonObject1.getString("WEBSITE");

                            PaytmPGService Service;
                            // Debug builds use the Paytm staging service and all other build types
                            // use production.
                            if (BuildConfig.BUILD_TYPE.equals("debug")) {
                                Service = PaytmPGService.getStagingService();
                            } else {
                                Service = PaytmPGService.getProductionService();
                            }

                            Map<String, String> paramMap = new HashMap<String, String>();


                            // Limits the Paytm page to the chosen method. NB uses USRPWD auth, CC
                            // and DC use 3D, and PTMW uses payment type PPI with USRPWD. Codes not
                            // listed here, such as OW, add none of these three keys and send only
                            // the common fields.
                            if (payment_mode.contentEquals("NB")) {
                                paramMap.put("AUTH_MODE", "USRPWD");
                                paramMap.put("PAYMENT_TYPE_ID", "NB");
                                paramMap.put("PAYMENT_MODE_ONLY", "YES");
                            } else if (payment_mode.contentEquals("CC")) {
                                paramMap.put("AUTH_MODE", "3D");
                                paramMap.put("PAYMENT_TYPE_ID", "CC");
                                paramMap.put("PAYMENT_MODE_ONLY", "YES");
                            } else if (payment_mode.contentEquals("DC")) {
                                paramMap.put("AUTH_MODE", "3D");
                                paramMap.put("PAYMENT_TYPE_ID", "DC");
                                paramMap.put("PAYMENT_MODE_ONLY", "YES");
                            } else if (payment_mode.contentEquals("PTMW")) {
                                paramMap.put("AUTH_MODE", "USRPWD");
                                paramMap.put("PAYMENT_TYPE_ID", "PPI");
                                paramMap.put("PAYMENT_MODE_ONLY", "YES");
                            }

                            // Common order fields, copied as received from the server's params.
                            paramMap.put("REQUEST_TYPE", "DEFAULT");
                            paramMap.put("ORDER_ID", order_id);
                            paramMap.put("MID", mid);
                            paramMap.put("EMAIL", email);
                            paramMap.put("MOBILE_NO", mobile_no);
                            paramMap.put("CUST_ID", cust_id);
                            paramMap.put("CHANNEL_ID", channel_id);
                            paramMap.put("INDUSTRY_TYPE_ID", industry_type_id);
                            paramMap.put("WEBSITE", website);
                            paramMap.put("TXN_AMOUNT", txn_amount);
                            paramMap.put("THEME", theme);


                            // PaytmOrder is built from the map as it stands, so every key has to
                            // be put in before this line.
                            PaytmOrder Order = new PaytmOrder(paramMap);

                            final String callbackUrl = String.format("%s://%s%s", SECURE_PROTOCOL, HOST, CHECKSUM_GENERATION);
                            final String checkSumVerificationUrl = String.format("%s://%s%s", SECURE_PROTOCOL, HOST, CHECKSUM_GENERATION_VERIFICATION);

                            PaytmMerchant Merchant = new PaytmMerchant(
                                    callbackUrl,
                                    checkSumVerificationUrl);

                            //Intialization of PG service
                            Service.initialize(Order, Merchant, null);

                            // initialize above has to run before this start call. The outcome goes
                            // to the transaction callback built from this activity, mGroupPlugin,
                            // order_id and txn_amount, not to this activity's own methods.
                            Service.startPaymentTransaction(PaymentModeSelect.this, true, true,
                                    new BelravanPaytmPaymentTransactionCallback(PaymentModeSelect.this,
                                            mGroupPlugin, order_id, txn_amount));


                        } catch (JSONException e) {
                            e.printStackTrace();
                            CustomLog.getInstance().d(TAG, "SUCCESS COMPELTE JSON::" + e.getMessage());
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    Belravan.showErrorDialog(PaymentModeSelect.this, getString(R.string.generic_failed_message_header), getString(R.string.generic_failed_message), getString(R.string.error_dialog_button_default_text), null, null);
                                }
                            });
                        }
                    } else if (response.code() == 498) {
                        //REGENERATE THE ACCESS TOKEN AND RETRY
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                            }
                        });
                        // After the token is refreshed, this method runs again with identical
                        // arguments. The repeat raises mIsPayNowClicked again and shows a new
                        // progress dialog.
                        GenericGetTokenUtility.getAccessToken(new OnSuccessfulMethodListener() {
                            @Override
                            public void run() {
                                initiateTransactionOnServer(profile_id, group_id, plugin_id, package_id, total_amount, final_amount, coupon_code, payment_mode, activity);
                            }
                        }, PaymentModeSelect.this);
                    } else if (response.code() == HTTPStatusCodes.BAD_REQUEST) {
                        //CHECK ERROR MESSAGE 18500
                        try {
                            // A 400 reply is split by body code. Code 18500 shows a Retry dialog;
                            // any other code, or a body that cannot be parsed, shows the generic
                            // error dialog.
                            JSONObject jsonObject = new JSONObject(responseBody);
                            String response_code = jsonObject.getString("code");

                            if (response_code.contentEquals("18500")) {
                                CustomLog.getInstance().d(TAG, "BAD REQUEST-" + responseBody);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.dismiss();
                                        Belravan.showErrorDialog(PaymentModeSelect.this,
                                                getString(R.string.generic_failed_message_header),
                                                "Oops...there was some problem. Please retry!",
                                                "Retry",
                                                null,
                                                new MaterialDialog.ButtonCallback() {
                                                    @Override
                                                    public void onPositive(MaterialDialog dialog) {
                                                        super.onPositive(dialog);
                                                        // Retry does not resend the transaction. It drops
                                                        // and refetches the cached group plugin data, then
                                                        // leaves this screen. The first callback opens
                                                        // GroupActivityMain. The second hides the dialog on
                                                        // the UI thread and opens the group chat for the
                                                        // group read back from SharedPref.
                                                        SharedPref.removeGroupPluginCache(PaymentModeSelect.this,
                                                                mGroupPlugin.getProfileId(), mGroupPlugin.getGroupId());
                                                        final MaterialDialog retryDialog = Belravan.showProgressDialog(PaymentModeSelect.this, "Please wait", "Processing..");
                                                        ServerInterface.silentGroupPluginCall(PaymentModeSelect.this,
                                                                mGroupPlugin.getProfileId(), mGroupPlugin.getGroupId(),
                                                                new GenericMethodCallback() {
                                                                    @Override
                                                                    public void run(Object... args) {
                                                                        retryDialog.hide();
                                                                        Intent intent = new Intent(PaymentModeSelect.this, GroupActivityMain.class);
                                                                        startActivity(intent);
                                                                        finish();
                                                                    }
                                                                }, new GenericMethodCallback() {
                                                                    @Override
                                                                    public void run(Object... args) {
                                                                        runOnUiThread(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                retryDialog.hide();
                                                                            }
                                                                        });
                                                                        // Looks the group up by the profile_id and group_id
                                                                        // passed to this transaction. Every caller here
                                                                        // takes those values from mGroupPlugin.
                                                                        Group group = SharedPref.getSpecificGroup(PaymentModeSelect.this, profile_id, group_id);
                                                                        Intent intent = GroupChatActivityNew.getIntent(PaymentModeSelect.this,
                                                                                mGroupPlugin.getProfileId(),
                                                                                group, false, false);
                                                                        startActivity(intent);
                                                                        finish();
                                                                    }
                                                                });

                                                    }
                                                });
                                    }
                                });
                            } else {
                                CustomLog.getInstance().d(TAG, "BAD REQUEST NOT 18500");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.dismiss();
                                        Belravan.showErrorDialog(PaymentModeSelect.this, getString(R.string.generic_failed_message_header), getString(R.string.generic_failed_message), getString(R.string.error_dialog_button_default_text), null, null);
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            CustomLog.getInstance().d(TAG, "BAD REQUEST JSON EXCEPTION");
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    Belravan.showErrorDialog(PaymentModeSelect.this, getString(R.string.generic_failed_message_header), getString(R.string.generic_failed_message), getString(R.string.error_dialog_button_default_text), null, null);
                                }
                            });
                        }
                    } else {
                        CustomLog.getInstance().d(TAG, "LAST FAIL");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                Belravan.showErrorDialog(PaymentModeSelect.this, getString(R.string.generic_failed_message_header), getString(R.string.generic_failed_message), getString(R.string.error_dialog_button_default_text), null, null);
                            }
                        });
                    }
                }
            }

        });
    }

    /**
     * Asks the payment server to price the selected package with the typed coupon. On success it
     * stores the returned famt in mFinalAmount, remembers the coupon, shows the new total in green
     * and turns the button into a remove button. The expired code 13000, other 400 codes and
     * server-message errors mark the field red and clear the coupon state. A 498 refreshes the
     * token and repeats the call. A 400 with code 18500 refetches the packages and retries at the
     * package's current price.
     */
    private void processPromoCodeApply(final String profile_id, final String group_id, final String plugin_id,
                                       final String package_id, final String total_amount, final String coupon_code) {
        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // With no connection nothing is sent, and the coupon state stays as it was.
        boolean networkConnectivity = Belravan.isNetworkAvailable(cm);
        if (!networkConnectivity) {
            Belravan.showErrorSnackBar(this, getString(R.string.no_internet_found));
            return;
        }

        String HOST = getString(R.string.PAYMENT_API_SERVER_HOST);
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(getResources().getInteger(R.integer.http_timeout_connect), TimeUnit.SECONDS)
                .readTimeout(getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .writeTimeout(getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .build();

        String SECURE_PROTOCOL = getString(R.string.SECURE_API_SERVER_PROTOCOL);
        String SECURE_API_HOST_PORT = getString(R.string.SECURE_API_HOST_PORT);
        String ADD_COUPON = getString(R.string.add_coupon);

        String access_token = TokenSecurityUtility.getAccessToken(getApplicationContext());

        // Uses the same protocol, host and port resources as the transaction URL, with the
        // add_coupon path.
        String url_path = String.format("%s://%s:%s%s", SECURE_PROTOCOL, HOST, SECURE_API_HOST_PORT, ADD_COUPON);
        // amt carries the price to be discounted. The coupon text goes through JSONObject.quote,
        // so quotes the user types stay inside the JSON string.
        RequestBody body = RequestBody.create(JSON, String.format("{\"p_id\":\"%s\",\"g_id\":\"%s\",\"pl_id\":\"%s\",\"pkg_id\":\"%s\",\"amt\":\"%s\",\"cpn_code\":%s}", profile_id, group_id, plugin_id, package_id, total_amount, JSONObject.quote(coupon_code)));

        final MaterialDialog dialog = Belravan.showProgressDialog(this, "Processing", "Please wait..");

        Request request = new Request.Builder()
                .url(url_path)
                .addHeader("x-access-token", access_token)
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure or timeout forgets any coupon, so a later payment goes out at
                // the full price.
                mAppliedPromoCode = null;
                mHasCouponCodeBeenApplied = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        Belravan.showErrorDialog(PaymentModeSelect.this, getString(R.string.generic_failed_message_header),
                                getString(R.string.generic_failed_message),
                                getString(R.string.error_dialog_button_default_text), null, null);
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
                String responseBody = response.body().string();
                response.body().close();
                // Any 2xx counts as success. data must hold iamt and famt as strings; otherwise
                // the error dialog appears and the coupon state stays as it was.
                if (response.isSuccessful()) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseBody).getJSONObject("data");
                        String iamt = jsonObject.getString("iamt");
                        final String final_amt = jsonObject.getString("famt");
                        // Written on the OkHttp thread before the UI update is posted. From here
                        // on, a pay click sends famt and the coupon. Example: amt 500 with a reply
                        // of famt 400 shows "Total Rs. 400", and the next transaction carries tamt
                        // 500 and famt 400.
                        mFinalAmount = final_amt;
                        mAppliedPromoCode = coupon_code;
                        mHasCouponCodeBeenApplied = true;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mFinalDiscountTextView.setVisibility(View.VISIBLE);
                                mFinalDiscountTextView.setText("Total Rs. " + final_amt);
                                // The error slot doubles as the success message. setErrorTextColor
                                // turns it green, and the button now removes the coupon.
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
                                Belravan.showErrorDialog(PaymentModeSelect.this,
                                        getString(R.string.generic_failed_message_header),
                                        getString(R.string.generic_failed_message),
                                        getString(R.string.error_dialog_button_default_text),
                                        null, null);
                            }
                        });
                    }
                } else if (response.code() == HTTPStatusCodes.COUPON_CODE_EXPIRED) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseBody);
                        String RESPONSE_CODE = jsonObject.getString("code");

                        // Only code 13000 under this status shows the expired message. Any other
                        // code shows the generic dialog and leaves the coupon state as it was.
                        if (RESPONSE_CODE.contentEquals("13000")) {
                            mAppliedPromoCode = null;
                            mHasCouponCodeBeenApplied = false;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mPromoCodeContainer.setError(getResources().getString(R.string.promo_code_expired));
                                    mPromoCodeEditTextView.getBackground().mutate().setColorFilter(getResources().getColor(R.color.md_red_400), PorterDuff.Mode.SRC_ATOP);
                                    setErrorTextColor(mPromoCodeContainer, RED_COLOR_VALUE);
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    Belravan.showErrorDialog(PaymentModeSelect.this, PaymentModeSelect.this.getString(R.string.generic_failed_message_header),
                                            PaymentModeSelect.this.getString(R.string.generic_failed_message),
                                            PaymentModeSelect.this.getString(R.string.error_dialog_button_default_text),
                                            null, null);
                                }
                            });
                        }
                    } catch (Exception e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                Belravan.showErrorDialog(PaymentModeSelect.this,
                                        getString(R.string.generic_failed_message_header),
                                        getString(R.string.generic_failed_message),
                                        getString(R.string.error_dialog_button_default_text),
                                        null, null);
                            }
                        });
                    }

                } else if (response.code() == 498) {
                    //REGENERATE THE ACCESS TOKEN AND RETRY
                    mAppliedPromoCode = null;
                    // The coupon state is cleared before the token refresh. The repeated call sets
                    // it again if the server accepts the code.
                    mHasCouponCodeBeenApplied = false;
                    GenericGetTokenUtility.getAccessToken(new OnSuccessfulMethodListener() {
                        @Override
                        public void run() {
                            processPromoCodeApply(profile_id, group_id, plugin_id, package_id, total_amount, coupon_code);
                        }
                    }, PaymentModeSelect.this);
                } else if (response.code() == HTTPStatusCodes.BAD_REQUEST) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseBody);
                        String RESPONSE_CODE = jsonObject.getString("code");

                        // Code 18500 starts a package refresh: the cache is cleared, the group
                        // data is refetched, and the second callback looks up the selected package
                        // again in the new cache.
                        if (RESPONSE_CODE.contentEquals("18500")) {
                            SharedPref.removeGroupPluginCache(PaymentModeSelect.this,
                                    mGroupPlugin.getProfileId(), mGroupPlugin.getGroupId());

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The refetch is started from the UI thread. Its first
                                    // callback only shows the generic error dialog.
                                    ServerInterface.silentGroupPluginCall(PaymentModeSelect.this,
                                            mGroupPlugin.getProfileId(), mGroupPlugin.getGroupId(),
                                            new GenericMethodCallback() {
                                                @Override
                                                public void run(Object... args) {
                                                    Belravan.showErrorDialog(PaymentModeSelect.this, getString(R.string.generic_failed_message_header),
                                                            getString(R.string.generic_failed_message),
                                                            getString(R.string.error_dialog_button_default_text),
                                                            null, null);
                                                }
                                            }, new GenericMethodCallback() {
                                                @Override
                                                public void run(Object... args) {
                                                    // The cache is read as an object whose packages
                                                    // field maps the plugin id to an array of package
                                                    // objects. Any parse failure shows the generic error
                                                    // dialog.
                                                    String groupPluginCache = SharedPref.getGroupPluginCache(PaymentModeSelect.this, profile_id, group_id);
                                                    try {
                                                        JSONArray allPackages = new JSONObject(groupPluginCache).getJSONObject("packages").getJSONArray(plugin_id);

                                                        Gson gson = new Gson();
                                                        for (int i = 0; i < allPackages.length(); i++) {
                                                            String packageJsonString = allPackages.getJSONObject(i).toString();
                                                            PluginPaidPackage ppp = gson.fromJson(packageJsonString, PluginPaidPackage.class);

                                                            //Check for this package
                                                            if (ppp.get_id().equals(package_id)) {
                                                                // The matching package's price replaces
                                                                // mPaymentAmount, and the coupon request is repeated
                                                                // with it, so the later transaction also uses that
                                                                // price. Example: if the refreshed cache lists this
                                                                // package at 450, the retry sends amt 450. If no
                                                                // package matches, nothing further happens.
                                                                mPaymentAmount = ppp.getPackage_price();
                                                                runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        dialog.dismiss();
                                                                        processPromoCodeApply(profile_id, group_id, plugin_id,
                                                                                package_id, mPaymentAmount, coupon_code);
                                                                    }
                                                                });
                                                            }
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        Belravan.showErrorDialog(PaymentModeSelect.this, getString(R.string.generic_failed_message_header),
                                                                getString(R.string.generic_failed_message),
                                                                getString(R.string.error_dialog_button_default_text),
                                                                null, null);
                                                    }
                                                }
                                            });
                                }
                            });
                        } else {
                            // Any other 400 code marks the coupon invalid in red and forgets it.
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
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mAppliedPromoCode = null;
                        mHasCouponCodeBeenApplied = false;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                Belravan.showErrorDialog(PaymentModeSelect.this,
                                        getString(R.string.generic_failed_message_header),
                                        getString(R.string.generic_failed_message),
                                        getString(R.string.error_dialog_button_default_text),
                                        null, null);
                            }
                        });
                    }
                } else if (response.code() == HTTPStatusCodes.GENERIC_ERROR_COUPON_CODE) {
                    // The server's own message text becomes the field error, so its wording is
                    // shown exactly as sent.
                    mAppliedPromoCode = null;
                    mHasCouponCodeBeenApplied = false;
                    try {
                        JSONObject responseBodyObject = new JSONObject(responseBody);
                        final String error = responseBodyObject.getString("message");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mPromoCodeContainer.setError(error);
                                mPromoCodeEditTextView.getBackground().mutate().setColorFilter(getResources().getColor(R.color.md_red_400), PorterDuff.Mode.SRC_ATOP);
                                setErrorTextColor(mPromoCodeContainer, RED_COLOR_VALUE);
                            }
                        });
                    } catch (JSONException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                Belravan.showErrorDialog(PaymentModeSelect.this,
                                        getString(R.string.generic_failed_message_header),
                                        getString(R.string.generic_failed_message),
                                        getString(R.string.error_dialog_button_default_text),
                                        null, null);
                            }
                        });
                    }
                } else {
                    // Any other status drops the coupon and shows the generic error dialog.
                    mAppliedPromoCode = null;
                    mHasCouponCodeBeenApplied = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            Belravan.showErrorDialog(PaymentModeSelect.this,
                                    getString(R.string.generic_failed_message_header),
                                    getString(R.string.generic_failed_message),
                                    getString(R.string.error_dialog_button_default_text),
                                    null, null);
                        }
                    });
                }

            }


        });
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, the package selection screen reopens with the same
        // group_plugin extra and this activity finishes, so back always leads there.
        super.onBackPressed();
        Intent intent = new Intent(PaymentModeSelect.this, PluginPackageSelectActivity.class);
        intent.putExtra("group_plugin", mGroupPlugin);
        startActivity(intent);
        finish();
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
     * Razorpay callback for a successful payment
     */

    @Override
    public void onPaymentSuccess(String razorpayPaymentID) {

        // Reads the order id stored just before checkout opened. The Razorpay payment id and this
        // order id are sent to the server to link them.
        final String belravanOrderId = SharedPref.getRazorpayPaymentAndOrder(PaymentModeSelect.this);

        ServerInterface.linkRazorpayPaymentAndTransaction(PaymentModeSelect.this, razorpayPaymentID,
                belravanOrderId, new OnCallbackMethodListener() {
                    @Override
                    public void run(Boolean complete, String token) {
                        // When the link call reports complete, a PaidGroup is marked
                        // NOT_YET_SUBSCRIBED and the result screen opens with payment_result
                        // false. Otherwise the group data is refetched, a PaidGroup is marked
                        // SUBSCRIBED and the result screen opens with payment_result true.
                        if (complete) {
                            // Read again before removal. It holds the same value as
                            // belravanOrderId unless the stored order id changed in between.
                            String orderId = SharedPref.getRazorpayPaymentAndOrder(PaymentModeSelect.this);

                            if (mGroupPlugin instanceof PaidGroup) {
                                String url = PaidGroupSubscriptionManager.getGroupShowcaseUrl(PaymentModeSelect.this,
                                        mGroupPlugin.getProfileId(), mGroupPlugin.getGroupId());
                                PaidGroupSubscriptionManager.setCurrentSubscription(PaymentModeSelect.this,
                                        mGroupPlugin.getProfileId(), mGroupPlugin.getGroupId(), url,
                                        PaidGroupSubscriptionManager.NOT_YET_SUBSCRIBED);
                            }

                            // The stored order id is removed once it has been read for the result
                            // screen.
                            SharedPref.removeRazorpayPaymentAndOrder(PaymentModeSelect.this);

                            Intent intent = new Intent(PaymentModeSelect.this, PaymentResultActivity.class);
                            intent.putExtra("payment_result", false);
                            intent.putExtra("order_id", orderId);
                            intent.putExtra("group_plugin", mGroupPlugin);
                            startActivity(intent);
                        } else {
                            /*
                             * Refresh the plugin cache and the subscription state,
                             * then show the payment result
                             */

                            ServerInterface.silentGroupPluginCall(PaymentModeSelect.this,
                                    mGroupPlugin.getProfileId(), mGroupPlugin.getGroupId(),
                                    new GenericMethodCallback() {
                                        @Override
                                        public void run(Object... args) {
                                            // The first refetch callback also drops the group
                                            // plugin cache after the refetch, and the second
                                            // callback skips that step. Both mark a PaidGroup
                                            // SUBSCRIBED, remove the stored order id and open the
                                            // result screen with payment_result true and the order
                                            // id read at the start.
                                            SharedPref.removeGroupPluginCache(PaymentModeSelect.this,
                                                    mGroupPlugin.getProfileId(), mGroupPlugin.getGroupId());
                                            if (mGroupPlugin instanceof PaidGroup) {
                                                String url = PaidGroupSubscriptionManager.getGroupShowcaseUrl(PaymentModeSelect.this,
                                                        mGroupPlugin.getProfileId(), mGroupPlugin.getGroupId());
                                                PaidGroupSubscriptionManager.setCurrentSubscription(PaymentModeSelect.this,
                                                        mGroupPlugin.getProfileId(), mGroupPlugin.getGroupId(), url,
                                                        PaidGroupSubscriptionManager.SUBSCRIBED);
                                            }

                                            Intent intent = new Intent(PaymentModeSelect.this, PaymentResultActivity.class);
                                            intent.putExtra("payment_result", true);
                                            intent.putExtra("order_id", belravanOrderId);
                                            intent.putExtra("group_plugin", mGroupPlugin);
                                            SharedPref.removeRazorpayPaymentAndOrder(PaymentModeSelect.this);

                                            PaymentModeSelect.this.startActivity(intent);

                                        }
                                    }, new GenericMethodCallback() {
                                        @Override
                                        public void run(Object... args) {
                                            if (mGroupPlugin instanceof PaidGroup) {
                                                String url = PaidGroupSubscriptionManager.getGroupShowcaseUrl(PaymentModeSelect.this,
                                                        mGroupPlugin.getProfileId(), mGroupPlugin.getGroupId());
                                                PaidGroupSubscriptionManager.setCurrentSubscription(PaymentModeSelect.this,
                                                        mGroupPlugin.getProfileId(), mGroupPlugin.getGroupId(), url,
                                                        PaidGroupSubscriptionManager.SUBSCRIBED);
                                            }

                                            Intent intent = new Intent(PaymentModeSelect.this, PaymentResultActivity.class);
                                            intent.putExtra("payment_result", true);
                                            intent.putExtra("order_id", belravanOrderId);
                                            intent.putExtra("group_plugin", mGroupPlugin);
                                            SharedPref.removeRazorpayPaymentAndOrder(PaymentModeSelect.this);

                                            PaymentModeSelect.this.startActivity(intent);

                                        }
                                    });

                        }
                    }
                });
    }

    /**
     * Razorpay callback for a failed payment
     */

    @Override
    public void onPaymentError(int code, String response) {
        // Read before the stored value is removed, so the result screen still receives the failed
        // order's id.
        final String belravanOrderId = SharedPref.getRazorpayPaymentAndOrder(PaymentModeSelect.this);

        // A failed checkout resets a PaidGroup to NOT_YET_SUBSCRIBED. No subscription state is
        // touched for plugins.
        if (mGroupPlugin instanceof PaidGroup) {
            String url = PaidGroupSubscriptionManager.getGroupShowcaseUrl(PaymentModeSelect.this,
                    mGroupPlugin.getProfileId(), mGroupPlugin.getGroupId());
            PaidGroupSubscriptionManager.setCurrentSubscription(PaymentModeSelect.this,
                    mGroupPlugin.getProfileId(), mGroupPlugin.getGroupId(), url, PaidGroupSubscriptionManager.NOT_YET_SUBSCRIBED);
        }

        SharedPref.removeRazorpayPaymentAndOrder(PaymentModeSelect.this);

        Intent intent = new Intent(PaymentModeSelect.this, PaymentResultActivity.class);
        intent.putExtra("payment_result", false);
        intent.putExtra("order_id", belravanOrderId);
        intent.putExtra("group_plugin", mGroupPlugin);
        startActivity(intent);

    }

    @Override
    public void onExternalWalletSelected(String s, PaymentData paymentData) {
        // Choosing the listed external wallet inside Razorpay checkout starts a new server
        // transaction with mode PTMW, reusing the current amounts and coupon. The gtwy value in
        // that reply decides which SDK opens next.
        Integer paymentType = PAYMENT_TYPE_PAID_PLUGIN;

        if (mGroupPlugin instanceof PaidGroup) {
            paymentType = PAYMENT_TYPE_PAID_GROUP;
        }

        initiateTransactionOnServer(mGroupPlugin.getProfileId(), mGroupPlugin.getGroupId(), mGroupPlugin.getId(), mSelectedPackageId, mPaymentAmount, mFinalAmount, mAppliedPromoCode, "PTMW", paymentType);
    }
}
