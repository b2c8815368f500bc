/*
 * Lets a user choose a payment method for a course package, optionally validate a promo code, and
 * then start the payment. The launch Intent supplies the price, course, package id, group and
 * profile, and the price seeds both mPaymentAmount and mFinalAmount. An accepted coupon replaces
 * mFinalAmount and sets mAppliedPromoCode and mHasCouponCodeBeenApplied, which decide whether the
 * transaction request carries a coupon. Pay Now posts a transaction to the payment server, whose
 * reply can skip the gateway, open Razorpay Checkout when gtwy is "2" or absent, or start a Paytm
 * transaction otherwise. Razorpay results arrive in onPaymentSuccess or onPaymentError, which read
 * the order id kept in SharedPref and open CoursePaymentResultActivity. HTTP replies arrive on
 * OkHttp threads, so dialog and view changes are posted through runOnUiThread, and a 498 reply
 * fetches a new access token and repeats the same call.
 */
package com.belravan.unnayan.activity.course;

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

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.belravan.unnayan.BuildConfig;
import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.BaseActivity;
import com.belravan.unnayan.activity.GroupActivityMain;
import com.belravan.unnayan.activity.chat.GroupChatActivityNew;
import com.belravan.unnayan.adapter.PaymentModeSelectAdapter;
import com.belravan.unnayan.controllers.ServerInterface;
import com.belravan.unnayan.helper.CommonMethods;
import com.belravan.unnayan.model.Group;
import com.belravan.unnayan.model.GroupPlugin;
import com.belravan.unnayan.model.HTTPStatusCodes;
import com.belravan.unnayan.model.SharedPref;
import com.belravan.unnayan.model.course.Course;
import com.belravan.unnayan.model.course.CoursePackage;
import com.belravan.unnayan.model.plugin.PluginPaidPackage;
import com.belravan.unnayan.tokenSecurity.GenericGetTokenUtility;
import com.belravan.unnayan.tokenSecurity.OnSuccessfulMethodListener;
import com.belravan.unnayan.tokenSecurity.TokenSecurityUtility;
import com.belravan.unnayan.utility.CustomLog;
import com.belravan.unnayan.utility.BelravanPaytmCoursePaymentTransactionCallback;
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

import icepick.State;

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
 * Implements Razorpay's PaymentResultListener and ExternalWalletListener so that a Checkout opened
 * from this activity reports back through onPaymentSuccess, onPaymentError and
 * onExternalWalletSelected.
 */
public class CoursePaymentModeSelect extends BaseActivity implements PaymentResultListener, ExternalWalletListener {

    public static final String TAG = "CoursePaymentModeSelect";

    /**
     * Extra keys written by startActivity and read back in onCreate. Both sides must use these
     * same constants or the values arrive as null.
     */
    public static final String AMOUNT = "amount";
    public static final String COURSE = "COURSE";
    public static final String SELECTED_PACKAGE = "selected_package";
    public static final String GROUP_ID = "group_id";
    public static final String PROFILE_ID = "profile_id";
    public static final String GROUP = "group";

    public static final String CODE_FOR_SKIPPING_GATEWAY = "1000";

    @State
    String profileId;

    @State
    String groupId;

    @State
    Course mCourse;

    @State
    Group group;

    /**
     * Colors given to setErrorTextColor for the promo field's message: green after the server
     * accepts a coupon, red when it reports the coupon expired, invalid or otherwise rejected.
     */
    private final int GREEN_COLOR_VALUE = Color.parseColor("#2E7D32");
    private final int RED_COLOR_VALUE = Color.parseColor("#DD2C00");

    private RecyclerView paymentModeRecyclerView;
    private TextView mPayNow_TextView;
    private Toolbar mPayment_toolbar;
    private TextView mFinalDiscountTextView;

    private ImageView mPaymentNextButton;
    private EditText mPromoCodeEditTextView;
    private Button mPromoCodeApplyButton;
    private TextInputLayout mPromoCodeContainer;

    /**
     * mPaymentAmount is the undiscounted package price, sent as tamt for a transaction and as amt
     * when checking a coupon. mFinalAmount starts equal to it and takes the server's famt once a
     * coupon is accepted. Both are strings placed into JSON text as they are.
     */
    private String mFinalAmount;
    private String mPaymentAmount;
    private String mSelectedPackageId;

    /**
     * Sent as the unquoted actv number in the transaction body, so this value appears as "actv":3.
     */
    private static final Integer COURSE_JOIN = 3;
    /**
     * These three lists are parallel. The adapter gets the labels and pictures, and the position
     * it reports selects the mode code at the same index: position 4 shows "PayTM Wallet" with
     * payment_wallet and sends "PTMW". An edit to one list must keep all three the same length and
     * order.
     */
    List<String> arrayList = Arrays.asList("Net Banking", "Credit Card", "Debit Card", "UPI", "PayTM Wallet", "Other Wallets");
    List<String> paymentModeCodes = Arrays.asList("NB", "CC", "DC", "DC", "PTMW", "OW");
    List<Integer> paymentPicsList = Arrays.asList(R.drawable.payment_net, R.drawable.payment_credit, R.drawable.payment_debit,
            R.drawable.payment_debit, R.drawable.payment_wallet, R.drawable.payment_wallet);

    private PaymentModeSelectAdapter mPaymentModeSelectAdapter;
    /**
     * Blocks a second Pay Now while a transaction request is pending. It is cleared on the offline
     * exit, in onFailure, and as soon as onResponse starts.
     */
    private boolean mIsPayNowClicked = false;
    /**
     * Moves together with mAppliedPromoCode: both are set when the server accepts a coupon, and
     * both are cleared on Remove, on a failed call and on each rejection path.
     */
    private boolean mHasCouponCodeBeenApplied = false;
    /**
     * Adapter position of the chosen method. null or -1 means no row is selected.
     */
    private Integer mSelectedPaymentModeCode = null;
    private String mAppliedPromoCode = null;

    /**
     * Passes only the package price and id instead of the whole CoursePackage. onCreate reads the
     * price with getStringExtra, so it must be stored as a String to be seen there. Course and
     * Group go as Parcelables because onCreate reads them with getParcelableExtra.
     */
    public static void startActivity(Context context, String groupId, String profileId, Course mCourse, CoursePackage selectedPackageDetail, Group group) {
        Intent intent = new Intent(context, CoursePaymentModeSelect.class);
        intent.putExtra(AMOUNT, selectedPackageDetail.getPrice());
        intent.putExtra(COURSE, mCourse);
        intent.putExtra(SELECTED_PACKAGE, selectedPackageDetail.getId());
        intent.putExtra(GROUP_ID, groupId);
        intent.putExtra(PROFILE_ID, profileId);
        intent.putExtra(GROUP, group);
        context.startActivity(intent);
    }

    /**
     * Recolors a TextInputLayout's error text through the public TextInputLayout API.
     */
    public static void setErrorTextColor(TextInputLayout mTextInputLayout, int color) {
        // ColorStateList.valueOf gives one color for every view state, so the message keeps this
        // color whether or not the field has focus.
        mTextInputLayout.setErrorTextColor(ColorStateList.valueOf(color));
    }

    @Override
    public void doSomethingBeforeInflatingLayout(Bundle savedInstanceState) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPayment_toolbar = (Toolbar) findViewById(R.id.payment_toolbar);
        mPayNow_TextView = (TextView) findViewById(R.id.payment_amountTextview);

        mPaymentNextButton = (ImageView) findViewById(R.id.paymentNextButton);
        mPromoCodeEditTextView = (EditText) findViewById(R.id.etPromoName);
        mPromoCodeApplyButton = (Button) findViewById(R.id.promoCodeApplyButton);
        mPromoCodeContainer = (TextInputLayout) findViewById(R.id.promoNameContainer);
        mFinalDiscountTextView = (TextView) findViewById(R.id.discount_amt_textview);

        // Both amounts come from the same AMOUNT extra, so tamt and famt are equal until a coupon
        // is accepted.
        Intent paymentModeIntent = getIntent();
        mPaymentAmount = paymentModeIntent.getStringExtra(AMOUNT);
        mFinalAmount = paymentModeIntent.getStringExtra(AMOUNT);
        // These assignments run on every onCreate, so the @State fields end up holding the launch
        // Intent's values whatever was restored into them earlier.
        profileId = paymentModeIntent.getStringExtra(PROFILE_ID);
        groupId = paymentModeIntent.getStringExtra(GROUP_ID);
        mCourse = paymentModeIntent.getParcelableExtra(COURSE);
        group = paymentModeIntent.getParcelableExtra(GROUP);
        mSelectedPackageId = paymentModeIntent.getStringExtra(SELECTED_PACKAGE);
        onCreateToolbar();
        paymentModeRecyclerView = (RecyclerView) findViewById(R.id.rvPayment);
        // The adapter only displays labels and pictures. processPayNowClick later asks it for the
        // chosen row through getSelectedItem.
        mPaymentModeSelectAdapter = new PaymentModeSelectAdapter(this, arrayList, paymentPicsList);
        paymentModeRecyclerView.setAdapter(mPaymentModeSelectAdapter);
        paymentModeRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        mPayNow_TextView.setText("Select Payment Method");

        // The amount label and the next arrow both go through processPayNowClick, so its
        // pending-request guard covers both.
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

        // The button toggles. With no coupon applied it asks the server to validate the typed
        // text; with one applied it acts as Remove and restores the empty blue field.
        mPromoCodeApplyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mHasCouponCodeBeenApplied) {
                    mPromoCodeContainer.setErrorEnabled(true);
                    // Validation is sent with mPaymentAmount, the undiscounted price, so a new
                    // code is never checked against a previously discounted amount. An empty field
                    // is still sent; JSONObject.quote turns it into "".
                    processPromoCodeApply(profileId, groupId, mCourse.getId(), mSelectedPackageId, mPaymentAmount, mPromoCodeEditTextView.getText().toString());
                } else {
                    mPromoCodeEditTextView.clearFocus();
                    mPromoCodeEditTextView.setText("");
                    mPromoCodeApplyButton.setText(getResources().getString(R.string.promo_code_apply_button_apply));
                    mPromoCodeContainer.setErrorEnabled(false);
                    // mutate() gives this EditText's background its own drawable state, so the
                    // tint does not carry over to other views that share the same drawable.
                    mPromoCodeEditTextView.getBackground().mutate().setColorFilter(ContextCompat.getColor(CoursePaymentModeSelect.this, R.color.md_blue_900), PorterDuff.Mode.SRC_ATOP);
                    mFinalDiscountTextView.setVisibility(View.GONE);
                    // Clearing both fields means the next transaction is sent without cpn_code.
                    // mFinalAmount keeps the old discounted value, but that value is not sent,
                    // because the no-coupon request body uses total_amount for famt.
                    mAppliedPromoCode = null;
                    mHasCouponCodeBeenApplied = false;
                }
            }
        });

    }

    /**
     * Returns at once while a transaction request is pending. Otherwise it turns the adapter
     * position into a mode code and starts the transaction with the current amounts and coupon
     * state.
     */
    private void processPayNowClick() {
        if (mIsPayNowClicked)
            return;
        mSelectedPaymentModeCode = mPaymentModeSelectAdapter.getSelectedItem();
        // A null position and -1 both mean nothing is chosen; either case shows a toast and
        // nothing is sent.
        if (mSelectedPaymentModeCode == null || mSelectedPaymentModeCode == -1) {
            Toast.makeText(CoursePaymentModeSelect.this, "Please select a payment option!", Toast.LENGTH_LONG).show();
        } else {
            // Example: position 0 sends p_mode "NB" with mPaymentAmount as tamt and mFinalAmount
            // as famt. famt is replaced by tamt inside the body when no coupon is applied.
            initiateTransactionOnServer(profileId, groupId, mCourse.getId(), mSelectedPackageId, mPaymentAmount, mFinalAmount, mAppliedPromoCode, paymentModeCodes.get(mSelectedPaymentModeCode), COURSE_JOIN);
        }
    }


    private void onCreateToolbar() {
        setSupportActionBar(mPayment_toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle("Plugin Payment");
        mPayment_toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.mipmap.ic_arrow_back_white_24dp_compressed));
        mPayment_toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorWhite));
        // setStatusBarColor needs API 21 or later. System bar backgrounds must be drawn and
        // translucent status cleared for the color to show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }
        // The toolbar's back arrow behaves like the system Back key.
        mPayment_toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    @Override
    public int getLayout() {
        return R.layout.activity_payment_select;
    }

    /**
     * Posts the transaction to the payment server and branches on the reply. The arguments are
     * final so the 498 branch can call this method again with identical values. A null activity
     * leaves actv out of the body.
     */
    private void initiateTransactionOnServer(final String profile_id, final String group_id, final String courseId, final String package_id, final String total_amount, final String final_amount, final String coupon_code, final String payment_mode, final Integer activity) {
        // Set before anything else so repeated taps are ignored. Nothing in this method reads the
        // flag, so the 498 retry passes through and simply sets it again.
        mIsPayNowClicked = true;
        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        final boolean isConnected = Belravan.isNetworkAvailable(cm);
        // Offline: nothing is sent, a snackbar explains why, and the flag is reset so the user can
        // tap again.
        if (!isConnected) {
            mIsPayNowClicked = false;
            Belravan.showErrorSnackBar(this, getString(R.string.no_internet_found));
        } else {
            final String HOST = getString(R.string.PAYMENT_API_SERVER_HOST);
            // The connect timeout comes from http_timeout_connect. Read and write both use
            // http_timeout_read. All values are in seconds.
            OkHttpClient client = new OkHttpClient().newBuilder().connectTimeout(getResources().getInteger(R.integer.http_timeout_connect), TimeUnit.SECONDS).readTimeout(getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS).writeTimeout(getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS).build();
            String SECURE_PROTOCOL = getString(R.string.SECURE_API_SERVER_PROTOCOL);
            String PORT = getString(R.string.API_HOST_PORT);
            String SECURE_HOST_PORT = getString(R.string.SECURE_API_HOST_PORT);
            String ENDPOINT = getString(R.string.initiate_transaction_course);
            // The two checksum paths are only used further down, to build the Paytm merchant URLs.
            String CHECKSUM_GENERATION = getString(R.string.payment_checksum);
            String CHECKSUM_GENERATION_VERIFICATION = getString(R.string.payment_checksum_verification);
            String SECRET_SHA512_HASH = SHA512Helper.sha512Generator(SharedPref.getAccountId(getApplicationContext()));

            String accessToken = TokenSecurityUtility.getAccessToken(getApplicationContext());

            String url = String.format("%s://%s:%s%s", SECURE_PROTOCOL, HOST, SECURE_HOST_PORT, ENDPOINT);

            RequestBody body;
            // A coupon is sent only when the flag is set and the code is non-null. In that case
            // famt is final_amount and cpn_code is JSONObject.quote(coupon_code), which adds the
            // surrounding quotes and escapes inner characters. Without a coupon, total_amount
            // fills both tamt and famt.
            if (!mHasCouponCodeBeenApplied || coupon_code == null) {
                // actv is appended as a bare number when activity is given; null drops the key
                // from the body.
                if (activity != null) {
                    // All other values sit between literal quotes as they are, so they reach the
                    // server as JSON strings.
                    body = RequestBody.create(JSON, String.format("{\"p_id\":\"%s\",\"g_id\":\"%s\",\"crs_id\":\"%s\",\"pkg_id\":\"%s\",\"tamt\":\"%s\",\"famt\":\"%s\",\"p_mode\":\"%s\",\"actv\":%s}", profile_id, group_id, courseId, package_id, total_amount, total_amount, payment_mode, activity));
                } else {
                    body = RequestBody.create(JSON, String.format("{\"p_id\":\"%s\",\"g_id\":\"%s\",\"crs_id\":\"%s\",\"pkg_id\":\"%s\",\"tamt\":\"%s\",\"famt\":\"%s\",\"p_mode\":\"%s\"}", profile_id, group_id, courseId, package_id, total_amount, total_amount, payment_mode));
                }
            } else {
                if (activity != null) {
                    body = RequestBody.create(JSON, String.format("{\"p_id\":\"%s\",\"g_id\":\"%s\",\"crs_id\":\"%s\",\"pkg_id\":\"%s\",\"tamt\":\"%s\",\"famt\":\"%s\",\"p_mode\":\"%s\",\"cpn_code\":%s,\"actv\":%s}", profile_id, group_id, courseId, package_id, total_amount, final_amount, payment_mode, JSONObject.quote(coupon_code), activity));
                } else {
                    body = RequestBody.create(JSON, String.format("{\"p_id\":\"%s\",\"g_id\":\"%s\",\"crs_id\":\"%s\",\"pkg_id\":\"%s\",\"tamt\":\"%s\",\"famt\":\"%s\",\"p_mode\":\"%s\",\"cpn_code\":%s}", profile_id, group_id, courseId, package_id, total_amount, final_amount, payment_mode, JSONObject.quote(coupon_code)));
                }
            }

            // Dismissed in onFailure and at the start of onResponse. Later error branches call
            // dismiss again before showing their own dialog.
            final MaterialDialog dialog = Belravan.showProgressDialog(CoursePaymentModeSelect.this, "Processing", "Please wait..");

            // The token read above is sent in the x-access-token header. A 498 reply leads to a
            // new token being fetched and this request being sent again.
            Request request = new Request.Builder().url(url).addHeader("x-access-token", accessToken).post(body).build();
            // enqueue returns at once and runs these callbacks on an OkHttp worker thread, so
            // dialog and view changes below are posted with runOnUiThread.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // No HTTP response at all, such as a timeout or a lost connection. The flag is
                    // reset on the UI thread and the generic error dialog appears.
                    CustomLog.getInstance().d(TAG, "COMPLETE FAIL::" + e.getMessage());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            mIsPayNowClicked = false;
                            Belravan.showErrorDialog(CoursePaymentModeSelect.this, getString(R.string.generic_failed_message_header), getString(R.string.generic_failed_message), getString(R.string.error_dialog_button_default_text), null, null);
                        }
                    });
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                        }
                    });
                    // Cleared as soon as any response arrives, before its status is examined, so
                    // Pay Now is usable again while a gateway is opening.
                    mIsPayNowClicked = false;
                    // string() consumes the body, so the text is kept in responseBody; several
                    // branches below parse it again.
                    final String responseBody = response.body().string();
                    response.body().close();

                    CustomLog.getInstance().d(TAG, responseBody);

                    // The server can answer that no gateway is needed. The body's code must then
                    // equal the expected value; any other code, a parse error or a missing code
                    // shows the generic error instead.
                    if (response.code() == HTTPStatusCodes.SKIP_PAYMENT_GATEWAY) {
                        try {
                            JSONObject skip_payment_gateway = new JSONObject(responseBody);
                            if (skip_payment_gateway.getString("code").contentEquals("14000")) {
                                // Shared follow-up for both callbacks of the plugin refresh: open
                                // the group through CommonMethods.openNewGroupInstance and close
                                // this screen.
                                GenericMethodCallback genericMethodCallback = new GenericMethodCallback() {
                                    @Override
                                    public void run(final Object... args) {
                                        CommonMethods.openNewGroupInstance(CoursePaymentModeSelect.this, group, profile_id);
                                        finish();
                                    }
                                };
                                // The plugin cache for this profile and group is removed first and
                                // then requested again. The group opens whichever of the two
                                // callbacks runs.
                                SharedPref.removeGroupPluginCache(CoursePaymentModeSelect.this, profile_id, group_id);
                                ServerInterface.silentGroupPluginCall(CoursePaymentModeSelect.this, profile_id, group_id, new GenericMethodCallback() {
                                    @Override
                                    public void run(final Object... args) {
                                        genericMethodCallback.run();
                                    }
                                }, new GenericMethodCallback() {
                                    @Override
                                    public void run(final Object... args) {
                                        genericMethodCallback.run();
                                    }
                                });
                            } else {
                                CustomLog.getInstance().d(TAG, "SKIP PAYMENT GATEWAY:: NOT EQUALS 14000");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.dismiss();
                                        Belravan.showErrorDialog(CoursePaymentModeSelect.this, getString(R.string.generic_failed_message_header), getString(R.string.generic_failed_message), getString(R.string.error_dialog_button_default_text), null, null);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            // Catches Exception, not only JSONException, so a body without the
                            // code field also ends in the generic dialog.
                            CustomLog.getInstance().d(TAG, "SKIP PAYMENT GATEWAY::" + e.getMessage());
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    Belravan.showErrorDialog(CoursePaymentModeSelect.this, getString(R.string.generic_failed_message_header), getString(R.string.generic_failed_message), getString(R.string.error_dialog_button_default_text), null, null);
                                }
                            });
                        }
                    } else {
                        CustomLog.getInstance().d(TAG, responseBody);

                        // Defaults to "2", which selects Razorpay. It stays "2" for a non-success
                        // status and when the data object has no gtwy.
                        String gateway = "2";

                        // This first parse only reads gtwy. A malformed body or a missing data
                        // object shows the error and returns before any gateway starts.
                        if (response.isSuccessful() && response.code() == HTTPStatusCodes.SUCCESS) {
                            try {
                                JSONObject data = new JSONObject(responseBody);
                                JSONObject dataJson = data.getJSONObject("data");

                                // Get the gateway to which it needs to be redirected!
                                gateway = dataJson.optString("gtwy", "2");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                CustomLog.getInstance().d(TAG, "RESPONSE BODY JSON GATEWAY EXC::" + e.getMessage());
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.dismiss();
                                        Belravan.showErrorDialog(CoursePaymentModeSelect.this, getString(R.string.generic_failed_message_header), getString(R.string.generic_failed_message), getString(R.string.error_dialog_button_default_text), null, null);
                                    }
                                });
                                return;
                            }
                        }

                        // Razorpay path. The order, amount, email and phone all come from
                        // data.params in the server reply.
                        if (response.isSuccessful() && response.code() == HTTPStatusCodes.SUCCESS && gateway.contentEquals("2")) {
                            try {
                                JSONObject data = new JSONObject(responseBody);
                                JSONObject dataJson = data.getJSONObject("data");
                                JSONObject params = dataJson.getJSONObject("params");

                                CustomLog.getInstance().d(TAG, params.toString());

                                // ORDER_ID, TXN_AMOUNT, EMAIL and MOBILE_NO are required. A
                                // missing one throws JSONException and lands in the catch below.
                                final String email = params.getString("EMAIL");
                                final String mobile_no = params.getString("MOBILE_NO");
                                String orderId = params.getString("ORDER_ID");
                                String txn_amount = params.getString("TXN_AMOUNT");

                                Checkout checkout = new Checkout();
                                // The debug build type uses one public key and every other build
                                // type uses the other.
                                if (BuildConfig.BUILD_TYPE.contentEquals("debug"))
                                    checkout.setPublicKey("RAZORPAY_TEST_KEY_PLACEHOLDER");
                                else
                                    checkout.setPublicKey("RAZORPAY_LIVE_KEY_PLACEHOLDER");
                                final Activity activity = CoursePaymentModeSelect.this;

                                final JSONObject options = new JSONObject();
                                options.put("name", "Belravan");
                                options.put("description", "Order #" + orderId);
                                options.put("currency", "INR");
                                // The server's TXN_AMOUNT string goes to Checkout unchanged; no
                                // conversion or rounding happens here.
                                options.put("amount", txn_amount);

                                // The server order id travels in notes.order_id and in the
                                // description, which reads "Order #" followed by that id.
                                JSONObject notes = new JSONObject();
                                notes.put("order_id", orderId);
                                options.put("notes", notes);

                                JSONObject prefill = new JSONObject();

                                // Mode codes map to Checkout methods: CC and DC to card, NB to
                                // netbanking, OW to wallet. Any other code, PTMW included, falls
                                // back to card.
                                if (payment_mode.contentEquals("CC"))
                                    prefill.put("method", "card");
                                else if (payment_mode.contentEquals("DC"))
                                    prefill.put("method", "card");
                                else if (payment_mode.contentEquals("NB"))
                                    prefill.put("method", "netbanking");
                                else if (payment_mode.contentEquals("OW"))
                                    prefill.put("method", "wallet");
                                else
                                    prefill.put("method", "card");
                                prefill.put("email", email);
                                prefill.put("contact", mobile_no);
                                options.put("prefill", prefill);
                                // Listing paytm as an external wallet makes Checkout hand that
                                // choice back through onExternalWalletSelected instead of paying
                                // inside Checkout.
                                JSONArray walletArray = new JSONArray();
                                walletArray.put("paytm");
                                JSONObject external = new JSONObject();
                                external.put("wallets", walletArray);
                                options.put("external", external);

                                // The order id must be stored before Checkout opens. The result
                                // callbacks receive no order id and read it back from SharedPref.
                                SharedPref.setRazorpayPaymentAndOrder(CoursePaymentModeSelect.this, orderId);
                                checkout.open(activity, options);
                            } catch (JSONException e) {
                                Log.e(TAG, "Error in starting Razorpay Checkout", e);
                                e.printStackTrace();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.dismiss();
                                        Belravan.showErrorDialog(CoursePaymentModeSelect.this, getString(R.string.generic_failed_message_header), getString(R.string.generic_failed_message), getString(R.string.error_dialog_button_default_text), null, null);
                                    }
                                });
                            }
                        } else if (response.isSuccessful() && response.code() == HTTPStatusCodes.SUCCESS) {
                            // Any other gtwy value on a success reply goes to Paytm. All ten
                            // params read below are required, and a missing one shows the generic
                            // error.
                            try {
                                JSONObject data = new JSONObject(responseBody);
                                JSONObject dataJson = data.getJSONObject("data");
                                JSONObject params = dataJson.getJSONObject("params");
                                final String channel_id = params.getString("CHANNEL_ID");
                                final String cust_id = params.getString("CUST_ID");
                                final String email = params.getString("EMAIL");
                                final String industry_id = params.getString("INDUSTRY_TYPE_ID");
                                final String mid = params.getString("MID");
                                final String mobile_no = params.getString("MOBILE_NO");
                                String orderId = params.getString("ORDER_ID");
                                String theme = params.getString("THEME");
                                String txn_amount = params.getString("TXN_AMOUNT");
                                final String website = params.getString("WEBSITE");

                                // Debug builds use the Paytm staging service and every other build
                                // type uses production.
                                PaytmPGService Service;
                                if (BuildConfig.BUILD_TYPE.equals("debug")) {
                                    Service = PaytmPGService.getStagingService();
                                } else {
                                    Service = PaytmPGService.getProductionService();
                                }

                                // Mode-specific keys: NB and PTMW use USRPWD, CC and DC use 3D,
                                // and PTMW is sent as payment type PPI. OW and any unlisted code
                                // add none of these three keys.
                                Map<String, String> paramMap = new HashMap<String, String>();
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
                                // The remaining keys are copied from the server's params without
                                // change.
                                paramMap.put("REQUEST_TYPE", "DEFAULT");
                                paramMap.put("ORDER_ID", orderId); //get from server
                                paramMap.put("MID", mid); //get from server
                                paramMap.put("EMAIL", email); //get from server
                                paramMap.put("MOBILE_NO", mobile_no);
                                paramMap.put("CUST_ID", cust_id);
                                paramMap.put("CHANNEL_ID", channel_id);
                                paramMap.put("INDUSTRY_TYPE_ID", industry_id);
                                paramMap.put("WEBSITE", website);//get from server
                                paramMap.put("TXN_AMOUNT", txn_amount); // get from server
                                paramMap.put("THEME", theme); // get from server

                                PaytmOrder paytmOrder = new PaytmOrder(paramMap);

                                // The checksum generation and verification URLs are built from
                                // protocol, host and path only, without the port used in the
                                // transaction URL.
                                PaytmMerchant Merchant = new PaytmMerchant(String.format("%s://%s%s", SECURE_PROTOCOL, HOST, CHECKSUM_GENERATION), String.format("%s://%s%s", SECURE_PROTOCOL, HOST, CHECKSUM_GENERATION_VERIFICATION));

                                // Carries the group and profile ids to the Paytm callback, which
                                // also gets the order id and amount.
                                GroupPlugin groupPlugin = new GroupPlugin();
                                groupPlugin.setGroupId(mCourse.getId());
                                groupPlugin.setGroupId(groupId);
                                groupPlugin.setProfileId(profileId);

                                Service.initialize(paytmOrder, Merchant, null);
                                // Paytm reports its result to
                                // BelravanPaytmCoursePaymentTransactionCallback, not to this
                                // activity's Razorpay listeners.
                                Service.startPaymentTransaction(CoursePaymentModeSelect.this, true, true, new BelravanPaytmCoursePaymentTransactionCallback(CoursePaymentModeSelect.this, groupPlugin, orderId, txn_amount));


                            } catch (JSONException e) {
                                e.printStackTrace();
                                CustomLog.getInstance().d(TAG, "SUCCESS COMPELTE JSON::" + e.getMessage());
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.dismiss();
                                        Belravan.showErrorDialog(CoursePaymentModeSelect.this, getString(R.string.generic_failed_message_header), getString(R.string.generic_failed_message), getString(R.string.error_dialog_button_default_text), null, null);
                                    }
                                });
                            }
                        } else if (response.code() == 498) {
                            // A 498 reply closes the progress dialog and fetches a new access
                            // token. On success this method runs again with identical arguments,
                            // which shows a new dialog and sets the flag again.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                }
                            });
                            GenericGetTokenUtility.getAccessToken(new OnSuccessfulMethodListener() {
                                @Override
                                public void run() {
                                    initiateTransactionOnServer(profile_id, group_id, courseId, package_id, total_amount, final_amount, coupon_code, payment_mode, activity);
                                }
                            }, CoursePaymentModeSelect.this);
                        } else {
                            // Only the single code named in the comment below gets the Retry
                            // dialog. Any other 400 body shows the generic error, and one that
                            // cannot be parsed or has no code does too.
                            if (response.code() == HTTPStatusCodes.BAD_REQUEST) {
                                // Bad request, add check for Group wide plugin deleted
                                try {

                                    JSONObject failureResponse = null;
                                    failureResponse = new JSONObject(responseBody);


                                    // contentEquals compares the whole string, so a code with
                                    // extra characters counts as a different code.
                                    if (!failureResponse.getString("code").contentEquals("18500")) {
                                        CustomLog.getInstance().d(TAG, "BAD REQUEST NOT 18500");
                                        // 18500 plugin deleted
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                dialog.dismiss();
                                                Belravan.showErrorDialog(CoursePaymentModeSelect.this, getString(R.string.generic_failed_message_header), getString(R.string.generic_failed_message), getString(R.string.error_dialog_button_default_text), null, null);
                                            }
                                        });
                                        return;
                                    }else {
                                        CustomLog.getInstance().d(TAG, "BAD REQUEST-"+responseBody);
                                    }

                                    // Retry removes the plugin cache and requests it again behind
                                    // a second progress dialog. The first callback opens
                                    // GroupActivityMain; the second reopens the group chat from
                                    // the cached Group. Both finish this screen.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dialog.dismiss();
                                            Belravan.showErrorDialog(CoursePaymentModeSelect.this, getString(R.string.generic_failed_message_header), "Oops...there was some problem. Please retry!", "Retry", null,
                                                    new MaterialDialog.ButtonCallback() {
                                                    @Override
                                                    public void onPositive(MaterialDialog callbackDialog) {
                                                        super.onPositive(callbackDialog);
                                                        SharedPref.removeGroupPluginCache(CoursePaymentModeSelect.this, profile_id, group_id);
                                                        MaterialDialog dialog1 = Belravan.showProgressDialog(CoursePaymentModeSelect.this, "Please wait", "Processing..");
                                                        ServerInterface.silentGroupPluginCall(CoursePaymentModeSelect.this, profile_id, group_id, new GenericMethodCallback() {
                                                            @Override
                                                            public void run(final Object... args) {
                                                                dialog1.dismiss();
                                                                Intent openMain = new Intent(CoursePaymentModeSelect.this, GroupActivityMain.class);
                                                                startActivity(openMain);
                                                                finish();
                                                            }
                                                        }, new GenericMethodCallback() {
                                                            @Override
                                                            public void run(final Object... args) {
                                                                runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        dialog1.dismiss();
                                                                    }
                                                                });
                                                                // The Group is read from SharedPref for the same
                                                                // profile and group ids, not taken from the group
                                                                // field.
                                                                Group groupObj = SharedPref.getSpecificGroup(CoursePaymentModeSelect.this, profile_id, group_id);
                                                                Intent intent = GroupChatActivityNew.getIntent(CoursePaymentModeSelect.this, profile_id, groupObj, false, false);
                                                                startActivity(intent);
                                                                finish();
                                                            }
                                                        });
                                                    }
                                                });
                                        }
                                    });

                                } catch (JSONException e) {
                                    CustomLog.getInstance().d(TAG, "BAD REQUEST JSON EXCEPTION");
                                    e.printStackTrace();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dialog.dismiss();
                                            Belravan.showErrorDialog(CoursePaymentModeSelect.this, getString(R.string.generic_failed_message_header), getString(R.string.generic_failed_message), getString(R.string.error_dialog_button_default_text), null, null);
                                        }
                                    });
                                }
                            } else {
                                // Any status not matched above ends here with the generic error
                                // dialog.
                                CustomLog.getInstance().d(TAG, "LAST FAIL");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.dismiss();
                                        Belravan.showErrorDialog(CoursePaymentModeSelect.this, getString(R.string.generic_failed_message_header), getString(R.string.generic_failed_message), getString(R.string.error_dialog_button_default_text), null, null);
                                    }
                                });
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Asks the server whether coupon_code applies to this package at total_amount, then updates
     * the coupon fields and the promo field's message. It never touches mIsPayNowClicked, so Pay
     * Now stays usable while the check runs.
     */
    private void processPromoCodeApply(final String profile_id, final String group_id, final String courseId, final String package_id, final String total_amount, final String coupon_code) {
        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        final boolean isConnected = Belravan.isNetworkAvailable(cm);
        // Offline: nothing is sent and the current coupon state is kept.
        if (!isConnected) {
            Belravan.showErrorSnackBar(this, getString(R.string.no_internet_found));
        } else {
            final String HOST = getString(R.string.PAYMENT_API_SERVER_HOST);
            OkHttpClient client = new OkHttpClient().newBuilder().connectTimeout(getResources().getInteger(R.integer.http_timeout_connect), TimeUnit.SECONDS).readTimeout(getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS).writeTimeout(getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS).build();
            String SECURE_PROTOCOL = getString(R.string.SECURE_API_SERVER_PROTOCOL);
            String SECURE_HOST_PORT = getString(R.string.SECURE_API_HOST_PORT);
            String ENDPOINT = getString(R.string.add_coupon_course);

            String accessToken = TokenSecurityUtility.getAccessToken(getApplicationContext());

            String url = String.format("%s://%s:%s%s", SECURE_PROTOCOL, HOST, SECURE_HOST_PORT, ENDPOINT);

            // The amount key is amt here, not tamt. Only the coupon is escaped and quoted by
            // JSONObject.quote; the other values are inserted between quotes as they are.
            RequestBody body = RequestBody.create(JSON, String.format("{\"p_id\":\"%s\",\"g_id\":\"%s\",\"crs_id\":\"%s\",\"pkg_id\":\"%s\",\"amt\":\"%s\",\"cpn_code\":%s}", profile_id, group_id, courseId, package_id, total_amount, JSONObject.quote(coupon_code)));

            final MaterialDialog dialog = Belravan.showProgressDialog(this, "Processing", "Please wait..");

            Request request = new Request.Builder().url(url).addHeader("x-access-token", accessToken).post(body).build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A call that gets no response leaves no coupon applied, even if one was
                    // applied before.
                    mAppliedPromoCode = null;
                    mHasCouponCodeBeenApplied = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            Belravan.showErrorDialog(CoursePaymentModeSelect.this, getString(R.string.generic_failed_message_header), getString(R.string.generic_failed_message), getString(R.string.error_dialog_button_default_text), null, null);
                        }
                    });
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                        }
                    });
                    // The body is read once into responseBody because each branch below parses the
                    // saved text.
                    final String responseBody = response.body().string();
                    response.body().close();
                    if (response.isSuccessful()) {
                        try {
                            JSONObject data = new JSONObject(responseBody);
                            JSONObject dataJson = data.getJSONObject("data");
                            // iamt must be present, or the read throws, but only famt is used. It
                            // becomes mFinalAmount and is displayed: famt "450" shows "Total Rs.
                            // 450".
                            final String initial_amt = dataJson.getString("iamt");
                            final String final_amt = dataJson.getString("famt");
                            mFinalAmount = final_amt;
                            mAppliedPromoCode = coupon_code;
                            // State is set on the worker thread before the UI update is posted.
                            // From then on Pay Now sends cpn_code with this famt.
                            mHasCouponCodeBeenApplied = true;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mFinalDiscountTextView.setVisibility(View.VISIBLE);
                                    mFinalDiscountTextView.setText("Total Rs. " + final_amt);
                                    // The TextInputLayout error line is used for the success
                                    // message here, colored green, and the button text changes to
                                    // the Remove label.
                                    mPromoCodeContainer.setErrorEnabled(true);
                                    mPromoCodeContainer.setError(getResources().getString(R.string.promo_code_applied));
                                    mPromoCodeEditTextView.getBackground().mutate().setColorFilter(ContextCompat.getColor(CoursePaymentModeSelect.this, R.color.md_green_400), PorterDuff.Mode.SRC_ATOP);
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
                                    Belravan.showErrorDialog(CoursePaymentModeSelect.this, getString(R.string.generic_failed_message_header), getString(R.string.generic_failed_message), getString(R.string.error_dialog_button_default_text), null, null);
                                }
                            });
                        }
                    } else {
                        // An expiry is recognized only when the body's code matches. The field
                        // then turns red with promo_code_expired; any other code under this status
                        // shows the generic dialog.
                        if (response.code() == HTTPStatusCodes.COUPON_CODE_EXPIRED) {
                            try {
                                JSONObject failureResponse = new JSONObject(responseBody);
                                String code = failureResponse.getString("code");
                                if (code.contentEquals("13000")) {
                                    mAppliedPromoCode = null;
                                    mHasCouponCodeBeenApplied = false;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mPromoCodeContainer.setError(getResources().getString(R.string.promo_code_expired));
                                            mPromoCodeEditTextView.getBackground().mutate().setColorFilter(ContextCompat.getColor(CoursePaymentModeSelect.this, R.color.md_red_400), PorterDuff.Mode.SRC_ATOP);
                                            setErrorTextColor(mPromoCodeContainer, RED_COLOR_VALUE);
                                        }
                                    });
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dialog.dismiss();
                                            Belravan.showErrorDialog(CoursePaymentModeSelect.this, getString(R.string.generic_failed_message_header), getString(R.string.generic_failed_message), getString(R.string.error_dialog_button_default_text), null, null);
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.dismiss();
                                        Belravan.showErrorDialog(CoursePaymentModeSelect.this, getString(R.string.generic_failed_message_header), getString(R.string.generic_failed_message), getString(R.string.error_dialog_button_default_text), null, null);
                                    }
                                });
                            }
                        } else if (response.code() == 498) {
                            // Clears the coupon, fetches a new token and checks the same code
                            // again. A success then sets the coupon state anew.
                            mAppliedPromoCode = null;
                            mHasCouponCodeBeenApplied = false;
                            GenericGetTokenUtility.getAccessToken(new OnSuccessfulMethodListener() {
                                @Override
                                public void run() {
                                    processPromoCodeApply(profile_id, group_id, courseId, package_id, total_amount, coupon_code);
                                }
                            }, CoursePaymentModeSelect.this);
                        } else if (response.code() == HTTPStatusCodes.BAD_REQUEST) {
                            // Bad request, add check for Group wide plugin deleted
                            try {
                                // With the code named below, the cached package price may be out
                                // of date. The plugin cache is removed and requested again, the
                                // package price is looked up afresh, and the same coupon is
                                // checked at that price. Any other code marks the coupon invalid.
                                JSONObject failureResponse = new JSONObject(responseBody);
                                String code = failureResponse.getString("code");
                                if (code.contentEquals("18500")) {
                                    SharedPref.removeGroupPluginCache(CoursePaymentModeSelect.this, profile_id, group_id);
                                    // 18500 plugin deleted
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The first callback only shows the generic error. The
                                            // second reads the refreshed cache and retries.
                                            ServerInterface.silentGroupPluginCall(CoursePaymentModeSelect.this, profile_id, group_id, new GenericMethodCallback() {
                                                @Override
                                                public void run(final Object... args) {
                                                    Belravan.showErrorDialog(CoursePaymentModeSelect.this, getString(R.string.generic_failed_message_header), getString(R.string.generic_failed_message), getString(R.string.error_dialog_button_default_text), null, null);
                                                }
                                            }, new GenericMethodCallback() {
                                                @Override
                                                public void run(final Object... args) {
                                                    String finalPluginCache = SharedPref.getGroupPluginCache(CoursePaymentModeSelect.this, profile_id, group_id);
                                                    try {
                                                        // Reads coursepackages keyed by this course id. Each
                                                        // entry is parsed into PluginPaidPackage and
                                                        // compared through get_id. Example: an entry whose
                                                        // id equals package_id with package price "500" sets
                                                        // mPaymentAmount to "500" and checks the coupon
                                                        // again at that amount.
                                                        JSONArray crs_pkg_list = new JSONObject(finalPluginCache).getJSONObject("coursepackages").getJSONArray(courseId);
                                                        Gson gson = new Gson();
                                                        PluginPaidPackage mPluginPaidPackage = null;
                                                        // If no entry matches package_id, no retry runs and
                                                        // no message is shown; the progress dialog was
                                                        // already dismissed.
                                                        for (int k = 0; k < crs_pkg_list.length(); k++) {
                                                            mPluginPaidPackage = gson.fromJson(crs_pkg_list.getJSONObject(k).toString(), PluginPaidPackage.class);
                                                            if (mPluginPaidPackage.get_id().equals(package_id)) {
                                                                // Updating the field as well means a later
                                                                // transaction sends the refreshed price as tamt.
                                                                mPaymentAmount = mPluginPaidPackage.getPackage_price();
                                                                runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        dialog.dismiss();
                                                                        processPromoCodeApply(profile_id, group_id, courseId, package_id, mPaymentAmount, coupon_code);
                                                                    }
                                                                });
                                                            }
                                                        }
                                                    } catch (Exception e) {
                                                        // A missing cache, a missing course key or malformed
                                                        // JSON ends in the generic error dialog.
                                                        e.printStackTrace();
                                                        Belravan.showErrorDialog(CoursePaymentModeSelect.this, getString(R.string.generic_failed_message_header), getString(R.string.generic_failed_message), getString(R.string.error_dialog_button_default_text), null, null);
                                                    }
                                                }
                                            });
                                        }
                                    });
                                } else {
                                    // The code is not the one above, so the coupon is treated as
                                    // invalid: the state is cleared and the field turns red with
                                    // promo_code_invalid.
                                    mAppliedPromoCode = null;
                                    mHasCouponCodeBeenApplied = false;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mPromoCodeContainer.setError(getResources().getString(R.string.promo_code_invalid));
                                            mPromoCodeEditTextView.getBackground().mutate().setColorFilter(ContextCompat.getColor(CoursePaymentModeSelect.this, R.color.md_red_400), PorterDuff.Mode.SRC_ATOP);
                                            setErrorTextColor(mPromoCodeContainer, RED_COLOR_VALUE);
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                // An unparseable 400 body only prints the stack trace. The field
                                // keeps its current look and message.
                                e.printStackTrace();
                            }
                        } else if (response.code() == HTTPStatusCodes.GENERIC_ERROR_COUPON_CODE) {
                            // For this status the server's own message text is shown under the
                            // field in red. A body without message shows the generic dialog
                            // instead.
                            mAppliedPromoCode = null;
                            mHasCouponCodeBeenApplied = false;
                            try {
                                JSONObject errorResponse = new JSONObject(responseBody);
                                final String errorMessage = errorResponse.getString("message");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mPromoCodeContainer.setError(errorMessage);
                                        mPromoCodeEditTextView.getBackground().mutate().setColorFilter(ContextCompat.getColor(CoursePaymentModeSelect.this, R.color.md_red_400), PorterDuff.Mode.SRC_ATOP);
                                        setErrorTextColor(mPromoCodeContainer, RED_COLOR_VALUE);
                                    }
                                });
                            } catch (JSONException e) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.dismiss();
                                        Belravan.showErrorDialog(CoursePaymentModeSelect.this, getString(R.string.generic_failed_message_header), getString(R.string.generic_failed_message), getString(R.string.error_dialog_button_default_text), null, null);
                                    }
                                });
                            }
                        } else {
                            // Any other status clears the coupon and shows the generic error.
                            mAppliedPromoCode = null;
                            mHasCouponCodeBeenApplied = false;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    Belravan.showErrorDialog(CoursePaymentModeSelect.this, getString(R.string.generic_failed_message_header), getString(R.string.generic_failed_message), getString(R.string.error_dialog_button_default_text), null, null);
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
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
     * Razorpay reports a completed payment. The server is asked to link razorpayPaymentId to the
     * order id saved before Checkout, and the result screen opens whether or not linking works.
     */
    @Override
    public void onPaymentSuccess(String razorpayPaymentId) {
        final String belravanOrderId = SharedPref.getRazorpayPaymentAndOrder(this);
        ServerInterface.linkRazorpayPaymentAndTransaction(this, razorpayPaymentId, belravanOrderId, new OnCallbackMethodListener() {
            @Override
            public void run(final Boolean success, final String message) {
                // Linked: the stored order id is read again and then removed, and the result
                // screen opens with payment_result false.
                if (success) {
                    String finalOrderId = SharedPref.getRazorpayPaymentAndOrder(CoursePaymentModeSelect.this);
                    SharedPref.removeRazorpayPaymentAndOrder(CoursePaymentModeSelect.this);
                    Intent openResults = getResultActivity(finalOrderId, false);
                    startActivity(openResults);
                } else {
                    // Link failed: the group plugin data is requested again. The first callback
                    // also removes the plugin cache. Both callbacks open the result screen with
                    // payment_result true and remove the stored order id.
                    ServerInterface.silentGroupPluginCall(CoursePaymentModeSelect.this, profileId, groupId, new GenericMethodCallback() {
                        @Override
                        public void run(final Object... args) {
                            SharedPref.removeGroupPluginCache(CoursePaymentModeSelect.this, profileId, groupId);
                            Intent openResults = getResultActivity(belravanOrderId, true);
                            SharedPref.removeRazorpayPaymentAndOrder(CoursePaymentModeSelect.this);
                            startActivity(openResults);
                        }
                    }, new GenericMethodCallback() {
                        @Override
                        public void run(final Object... args) {
                            Intent openResults = getResultActivity(belravanOrderId, true);
                            SharedPref.removeRazorpayPaymentAndOrder(CoursePaymentModeSelect.this);
                            startActivity(openResults);
                        }
                    });
                }
            }
        });
    }

    /**
     * Checkout ended without a payment. The error code and text are ignored; the saved order id is
     * read, removed and passed to the result screen with payment_result false.
     */
    @Override
    public void onPaymentError(int code, String response) {
        String finalOrderId = SharedPref.getRazorpayPaymentAndOrder(CoursePaymentModeSelect.this);
        SharedPref.removeRazorpayPaymentAndOrder(CoursePaymentModeSelect.this);
        Intent openResults = getResultActivity(finalOrderId, false);
        startActivity(openResults);
    }

    /**
     * Builds the CoursePaymentResultActivity intent from the order id, the given flag, a
     * GroupPlugin holding the group and profile ids, and the group. mCourse must be non-null
     * because its id is read here.
     */
    @NonNull
    private Intent getResultActivity(String orderId, boolean transactionResult) {
        Intent openResults = new Intent(CoursePaymentModeSelect.this, CoursePaymentResultActivity.class);
        openResults.putExtra("payment_result", transactionResult);
        openResults.putExtra("order_id", orderId);
        GroupPlugin groupPlugin = new GroupPlugin();
        groupPlugin.setGroupId(mCourse.getId());
        groupPlugin.setGroupId(groupId);
        groupPlugin.setProfileId(profileId);
        openResults.putExtra("group_plugin", groupPlugin);
        openResults.putExtra("group", group);
        return openResults;
    }

    /**
     * Paytm was picked inside Razorpay Checkout, so a fresh server transaction starts with mode
     * PTMW and the current coupon state. The gtwy in the reply then decides which SDK handles it;
     * "2" reopens Checkout with method card.
     */
    @Override
    public void onExternalWalletSelected(String walletName, PaymentData paymentData) {
        initiateTransactionOnServer(profileId, groupId, mCourse.getId(), mSelectedPackageId, mPaymentAmount, mFinalAmount, mAppliedPromoCode, "PTMW", COURSE_JOIN);
    }
}
