/*
 * Static helpers that call the app's HTTP API for group plugins, fee payments, wallet requests,
 * message deletion, search, and joining or leaving groups. Most methods build a one-off OkHttp
 * client with timeouts taken from integer resources. They assemble the URL from string resources,
 * send a JSON body or a query string, and report back through a callback or through dialogs posted
 * to the UI thread of the Activity passed in as context. On the token-expired status, each
 * OkHttp-based method fetches a new access token through GenericGetTokenUtility and then calls
 * itself again with the same arguments. joinGroup instead sends a Retrofit call through
 * doServerCall, which maps each outcome to one ServerCallListener method. After a join,
 * moveToCorrectActivityAfterJoining picks the next screen from the stored plugin flag and the
 * group's promo URL.
 */
package com.belravan.unnayan.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.afollestad.materialdialogs.MaterialDialog;
import com.belravan.unnayan.BuildConfig;
import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.NormalGroupShowcaseView;
import com.belravan.unnayan.activity.PaidGroupShowcaseView;
import com.belravan.unnayan.activity.PluginPackageSelectActivity;
import com.belravan.unnayan.activity.chat.GroupChatActivityNew;
import com.belravan.unnayan.contract.GroupMessageContract;
import com.belravan.unnayan.eventbus.GroupMessageContentUpdatedEvent;
import com.belravan.unnayan.exception.GeneralException;
import com.belravan.unnayan.exception.GenericException;
import com.belravan.unnayan.exception.SpecialSuccess;
import com.belravan.unnayan.exception.TokenExpiredException;
import com.belravan.unnayan.helper.MessageDbHelper;
import com.belravan.unnayan.helper.ServerErrorUtil;
import com.belravan.unnayan.interfaces.ActivityStateManager;
import com.belravan.unnayan.interfaces.JoinGroupCallback;
import com.belravan.unnayan.interfaces.ServerCallListener;
import com.belravan.unnayan.jobs.QueryAndCacheGroupPluginsJob;
import com.belravan.unnayan.model.APIError;
import com.belravan.unnayan.model.ErrorConstants;
import com.belravan.unnayan.model.Group;
import com.belravan.unnayan.model.GroupPluginPackage;
import com.belravan.unnayan.model.HTTPStatusCodes;
import com.belravan.unnayan.model.PaidGroup;
import com.belravan.unnayan.model.PaidGroupSubscriptionManager;
import com.belravan.unnayan.model.PopUpResponse;
import com.belravan.unnayan.model.SharedPref;
import com.belravan.unnayan.model.SharedPrefWithExpiry;
import com.belravan.unnayan.model.deeplink.DeepLinkData;
import com.belravan.unnayan.tokenSecurity.GenericGetTokenUtility;
import com.belravan.unnayan.tokenSecurity.OnSuccessfulMethodListener;
import com.belravan.unnayan.tokenSecurity.TokenSecurityUtility;
import com.belravan.unnayan.utility.CustomLog;
import com.belravan.unnayan.utility.BelravanPaytmFeePaymentTransactionCallback;
import com.belravan.unnayan.utility.GenericMethodCallback;
import com.belravan.unnayan.utility.Helper;
import com.belravan.unnayan.utility.Interceptors.HTTPInterceptor;
import com.belravan.unnayan.utility.OnCallbackMethodDynamicListener;
import com.belravan.unnayan.utility.OnCallbackMethodListener;
import com.belravan.unnayan.utility.SHA512Helper;
import com.google.gson.Gson;
import com.paytm.pgsdk.PaytmMerchant;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.razorpay.Checkout;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerInterface {

    /**
     * Log tag shared by every Log and CustomLog call in this class.
     */
    public static final String TAG = "ServerInterface";

    /**
     * Fetches a group's plugin list with no UI and stores the response's data object in SharedPref
     * under the profile and group ids. failure gets false plus a short text; success gets true and
     * an empty string. When the device is offline, failure runs at once on the caller's thread.
     * Otherwise both callbacks run later on an OkHttp worker thread, so callers must post any UI
     * work themselves.
     */
    public static void silentGroupPluginCall(@NonNull final Context context, final String profileId, final String groupId,
            final GenericMethodCallback failure, final GenericMethodCallback success) {

        // Content type for the JSON bodies built below with String.format.
        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // The offline check runs before any client is built. In that case no request is queued and
        // success never fires.
        if (!Belravan.isNetworkAvailable(connectivityManager)) {
            // A synchronous call on the caller's thread, unlike the network outcomes below.
            failure.run(false, "Connection offline!");
            return;
        }

        // A fresh client for each call. The connect timeout comes from http_timeout_connect, and
        // both read and write timeouts come from http_timeout_read, all in seconds.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(context.getResources().getInteger(R.integer.http_timeout_connect), TimeUnit.SECONDS)
                .readTimeout(context.getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .writeTimeout(context.getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .build();

        //Prepare the URL call
        String NEW_SERVER_PROTO = context.getString(R.string.API_SERVER_PROTOCOL);
        // The plugin list is served from the course feature host, not from API_SERVER_HOST like
        // most calls in this class.
        String API_SERVER_HOST = context.getString(R.string.COURSE_FEATURE_API_SERVER_HOST);
        String API_HOST_PORT = context.getString(R.string.API_HOST_PORT);
        String API_VERSION = context.getString(R.string.API_VERSION);
        String PLUGIN_LIST_URL = context.getString(R.string.PLUGIN_LIST_COURSE);

        String accountId = SHA512Helper.sha512Generator(SharedPref.getAccountId(context.getApplicationContext()));

        // Read on every invocation, so the retry after a token refresh reads the token again
        // rather than reusing this value.
        String accessToken = TokenSecurityUtility.getAccessToken(context.getApplicationContext());

        String url = String.format("%s://%s:%s%s", NEW_SERVER_PROTO, API_SERVER_HOST, API_HOST_PORT, PLUGIN_LIST_URL);

        // The token travels in the body as tokn rather than in a header. Ids are inserted
        // verbatim, so they are expected to be plain strings without quotes or backslashes for the
        // body to stay valid JSON.
        RequestBody body = RequestBody.create(JSON, String.format("{\"p_id\":\"%s\",\"g_id\":\"%s\",\"tokn\":\"%s\"}", profileId,
                groupId, accessToken));

        Request initiate_transaction_call = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        // enqueue returns at once; onFailure or onResponse runs later on an OkHttp background
        // thread.
        client.newCall(initiate_transaction_call).enqueue(new Callback() {
            @Override
            public void onFailure( Call call, IOException e) {
                // Network errors and timeouts arrive here and are reported with the same text as a
                // non-success status.
                failure.run(false, "Failed to load plugin list!");
            }

            @Override
            public void onResponse( Call call,  Response response) throws IOException {
                // string() reads the whole body in one go. A response body can be consumed only
                // once, so the branches below parse this copy.
                String body = response.body().string();

                response.body().close();

                // Both checks must pass. A 2xx other than SUCCESS falls through to the final else
                // and is reported as a failure.
                if (response.isSuccessful() && response.code() == HTTPStatusCodes.SUCCESS) {
                    //Parse the data here
                    try {
                        JSONObject rootObject = new JSONObject(body);

                        JSONObject data = rootObject.getJSONObject("data");

                        // Only the data object is cached, serialized back to a string. A missing
                        // data key throws before this point, so the cache is left untouched and
                        // failure runs instead.
                        SharedPref.setGroupPluginCache(context, profileId, groupId, data.toString());

                        // The success message is always empty; callers read the plugin list from
                        // the SharedPref cache.
                        success.run(true, "");
                    } catch (JSONException jsone) {
                        jsone.printStackTrace();
                        failure.run(false, "failed to parse the JSON");
                    }
                } else if (response.code() == HTTPStatusCodes.ACCESS_TOKEN_EXPIRED) {
                    //The token has expired. Get a new token and try again
                    GenericGetTokenUtility.getAccessToken(new OnSuccessfulMethodListener() {
                        @Override
                        public void run() {
                            // Repeats the call with the same ids and callbacks once a new token is
                            // available, so the caller's callbacks are reported by the retried
                            // attempt.
                            silentGroupPluginCall(context, profileId, groupId, failure, success);
                        }
                    }, context);
                }  else {
                    //Probably something went wrong!
                    failure.run(false, "Failed to load plugin list!");
                }
            }
        });
    }

    /**
     * Starts a fee payment. It asks the payment server to create a transaction for the given
     * plugin, fee and payee, then opens whichever gateway the response names. context must be an
     * Activity, because it is cast for dialogs and UI posts. Progress and error dialogs are
     * handled here and nothing is returned to the caller. The outcome of a Paytm payment goes to
     * BelravanPaytmFeePaymentTransactionCallback.
     */
    public static void initiateFeeTransaction(@NonNull final Context context, String profileId, String groupId, String pluginId,
                                               String paymentMode, String amount, String finalAmount, String month, String year, String feeId,
                                               String payeeId, String payeeName, String payeeEmail, String serverId, String identifier) {

        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(context.getResources().getInteger(R.integer.http_timeout_connect), TimeUnit.SECONDS)
                .readTimeout(context.getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .writeTimeout(context.getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .build();

        //Prepare the URL call
        String PAYMENT_API_SERVER_HOST = context.getString(R.string.PAYMENT_API_SERVER_HOST);
        // Payment calls use the secure protocol and port on a separate payment host. The two
        // checksum paths below are used only by the Paytm branch, to build merchant and callback
        // URLs.
        String SECURE_API_SERVER_PROTOCOL = context.getString(R.string.SECURE_API_SERVER_PROTOCOL);
        String API_HOST_PORT = context.getString(R.string.API_HOST_PORT);
        String SECURE_API_HOST_PORT = context.getString(R.string.SECURE_API_HOST_PORT);
        String INITIATE_TRANSACTION_FEE = context.getString(R.string.initiate_transaction_fee);
        String CHECKSUM_GENERATION = context.getString(R.string.payment_checksum);
        String CHECKSUM_GENERATION_VERIFICATION = context.getString(R.string.payment_checksum_verification);

        String accountId = SHA512Helper.sha512Generator(SharedPref.getAccountId(context.getApplicationContext()));

        // This URL includes SECURE_API_HOST_PORT. The Paytm callback and checksum URLs built later
        // use protocol, host and path with no port.
        String url = String.format("%s://%s:%s%s", SECURE_API_SERVER_PROTOCOL, PAYMENT_API_SERVER_HOST, SECURE_API_HOST_PORT,
                INITIATE_TRANSACTION_FEE);

        // The required fields are formatted in first. payeeEmail and serverId are left out here
        // because they are added below only when set.
        String bodyString = String.format("{\"p_id\":\"%s\",\"g_id\":\"%s\",\"pl_id\":\"%s\",\"p_mode\":\"%s\",\"a_amt\":\"%s\",\"f_amt\":\"%s\",\"month\":\"%s\",\"year\":\"%s\",\"fee_id\":\"%s\",\"payee_id\":\"%s\",\"payee_n\":\"%s\"}",
                profileId,
                groupId,
                pluginId,
                paymentMode,
                amount,
                finalAmount,
                month,
                year,
                feeId,
                payeeId,
                payeeName);

        try {
            // Re-parsing the formatted text checks that it is valid JSON and allows the optional
            // keys to be added. For example, a payee name containing a quote makes this throw, and
            // the method ends with the generic error dialog before any request is sent.
            JSONObject jsonObject = new JSONObject(bodyString);
            // A null or empty email leaves payee_e out of the body entirely rather than sending an
            // empty value.
            if (payeeEmail != null && !payeeEmail.isEmpty()) {
                jsonObject.put("payee_e", payeeEmail);
            }

            // The same rule applies to srv_id: only a non-empty serverId is sent.
            if (serverId != null && !serverId.isEmpty()) {
                jsonObject.put("srv_id", serverId);
            }

            bodyString = jsonObject.toString();
        } catch (JSONException jsone) {
            Log.e(TAG, "Error", jsone);
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Posted to the UI thread because dialogs must be shown there, and this method
                    // may be running on any thread.
                    Belravan.showErrorDialog(context,
                            context.getString(R.string.generic_failed_message_header),
                            context.getString(R.string.generic_failed_message),
                            context.getString(R.string.error_dialog_button_default_text),
                            null,
                            null);
                }
            });
            // Returns before the progress dialog is created, so this path has no dialog to
            // dismiss.
            return;
        }

        RequestBody body = RequestBody.create(JSON, bodyString);
        // The progress dialog is created before the request is queued. Every response path
        // dismisses it on the UI thread before choosing a branch.
        final MaterialDialog dialog = Belravan.showProgressDialog((Activity) context, "Processing", "Please wait..");

        // identifier goes in the x-access-idnt header. This request carries no access token, yet
        // the token-expired branch below still refreshes the token and retries.
        Request initiate_transaction_call = new Request.Builder()
                .url(url)
                .addHeader("x-access-idnt", identifier)
                .post(body)
                .build();

        client.newCall(initiate_transaction_call).enqueue(new Callback() {
            @Override
            public void onFailure( Call call,  IOException e) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Dismissed first so the error dialog does not appear over the progress
                        // dialog.
                        dialog.dismiss();
                        Log.e(TAG, "Error", e);
                        Belravan.showErrorDialog(context,
                                context.getString(R.string.generic_failed_message_header),
                                context.getString(R.string.generic_failed_message),
                                context.getString(R.string.error_dialog_button_default_text),
                                null,
                                null);
                    }
                });
            }

            @Override
            public void onResponse( Call call,  Response response) throws IOException {
                // Read once here; both gateway branches below re-parse this same string.
                String body = response.body().string();

                response.body().close();

                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Dismissed before any gateway or error branch runs, whatever the outcome.
                        dialog.dismiss();
                    }
                });

                // Gateway selector read from data.gtwy. An absent key defaults to "2", so a
                // response without it is treated as a Razorpay order.
                String gtwyRequested = "";
                try {
                    // A body that is not JSON or has no data object ends here, whatever the HTTP
                    // status. So the token-refresh and GENERIC_ERROR branches further down are
                    // reached only when a data object is present.
                    JSONObject rootObject = new JSONObject(body);

                    JSONObject data = rootObject.getJSONObject("data");

                    gtwyRequested = data.optString("gtwy", "2");
                } catch (JSONException jsone) {
                    jsone.printStackTrace();
                    CustomLog.getInstance().e(TAG, "Error", jsone);
                    CustomLog.getInstance().e(TAG, body);

                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            Belravan.showErrorDialog(context,
                                    context.getString(R.string.generic_failed_message_header),
                                    context.getString(R.string.generic_failed_message),
                                    context.getString(R.string.error_dialog_button_default_text),
                                    null,
                                    null);
                        }
                    });
                    return;
                }

                // For example, SUCCESS with gtwy "2" enters here. SUCCESS with gtwy "1" skips to
                // the next branch and goes to Paytm. Any other status falls through to the
                // error-code checks.
                if (response.isSuccessful() && response.code() == HTTPStatusCodes.SUCCESS && gtwyRequested.contentEquals("2")) {
                    //This is the RAZORPAY GATEWAY
                    try {
                        JSONObject rootObject = new JSONObject(body);

                        JSONObject data = rootObject.getJSONObject("data");

                        JSONObject params = data.getJSONObject("params");

                        // All four params are required. A missing one throws and shows the generic
                        // error dialog instead of opening checkout.
                        String EMAIL = params.getString("EMAIL");
                        String MOBILE_NO = params.getString("MOBILE_NO");
                        String ORDER_ID = params.getString("ORDER_ID");
                        String TXN_AMOUNT = params.getString("TXN_AMOUNT");

                        // A fresh Checkout for each payment. The public key depends only on
                        // whether the build type is debug.
                        final Checkout co = new Checkout();
                        if (BuildConfig.BUILD_TYPE.contentEquals("debug")) {
                            co.setPublicKey("YOUR_RAZORPAY_TEST_KEY");
                        } else {
                            co.setPublicKey("YOUR_RAZORPAY_LIVE_KEY");
                        }

                        final Activity activity = (Activity) context;

                        // amount passes through as the server's TXN_AMOUNT string with no
                        // conversion. The order id appears both in the description and in
                        // notes.order_id.
                        JSONObject options = new JSONObject();
                        options.put("name", "Sample Academy");
                        options.put("description", "Order #" + ORDER_ID);
                        options.put("currency", "INR");
                        options.put("amount", TXN_AMOUNT);

                        JSONObject notesJSON = new JSONObject();
                        notesJSON.put("order_id", ORDER_ID);
                        options.put("notes", notesJSON);

                        JSONObject prefillObj = new JSONObject();

                        // Maps the app's payment modes to a Checkout prefill method. CC and DC
                        // both become card, NB becomes netbanking and OW becomes wallet. Any other
                        // value, PTMW included, falls back to card.
                        if (paymentMode.contentEquals("CC")) {
                            prefillObj.put("method", "card");
                        } else if (paymentMode.contentEquals("DC")) {
                            prefillObj.put("method", "card");
                        } else if (paymentMode.contentEquals("NB")) {
                            prefillObj.put("method", "netbanking");
                        } else if (paymentMode.contentEquals("OW")) {
                            prefillObj.put("method", "wallet");
                        } else {
                            prefillObj.put("method", "card");
                        }

                        prefillObj.put("email", EMAIL);
                        prefillObj.put("contact", MOBILE_NO);

                        options.put("prefill", prefillObj);

                        // Lists a single external wallet, paytm, under external.wallets in the
                        // checkout options.
                        JSONArray walletArray = new JSONArray();
                        walletArray.put("paytm");

                        //External wallets
                        JSONObject externalJSON = new JSONObject();
                        externalJSON.put("wallets", walletArray);

                        options.put("external", externalJSON);

                        String orderIdStored = ORDER_ID;

                        //Remember the order so the payment can be linked to it later
                        SharedPref.setRazorpayPaymentAndOrder(context, orderIdStored);

                        // Opens checkout on the calling Activity. The payment result is not
                        // handled in this method.
                        co.open(activity, options);
                    } catch (JSONException jsone) {
                        Log.e(TAG, "Error in starting Razorpay Checkout", jsone);
                        jsone.printStackTrace();
                        CustomLog.getInstance().e(TAG, "Error", jsone);
                        CustomLog.getInstance().e(TAG, body);

                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                Belravan.showErrorDialog(context,
                                        context.getString(R.string.generic_failed_message_header),
                                        context.getString(R.string.generic_failed_message),
                                        context.getString(R.string.error_dialog_button_default_text),
                                        null,
                                        null);
                            }
                        });
                    }
                } else if (response.isSuccessful() && response.code() == HTTPStatusCodes.SUCCESS) {
                    //This is the PAYTM GATEWAY
                    try {
                        //Parse the data here
                        JSONObject rootObject = new JSONObject(body);

                        JSONObject data = rootObject.getJSONObject("data");

                        JSONObject params = data.getJSONObject("params");

                        // Paytm branch: all ten params are required. If any is missing, the
                        // generic error dialog appears and no transaction starts.
                        String CHANNEL_ID = params.getString("CHANNEL_ID");
                        String CUST_ID = params.getString("CUST_ID");
                        String EMAIL = params.getString("EMAIL");
                        String INDUSTRY_TYPE_ID = params.getString("INDUSTRY_TYPE_ID");
                        String MID = params.getString("MID");
                        String MOBILE_NO = params.getString("MOBILE_NO");
                        String ORDER_ID = params.getString("ORDER_ID");
                        String THEME = params.getString("THEME");
                        String TXN_AMOUNT = params.getString("TXN_AMOUNT");
                        String WEBSITE = params.getString("WEBSITE");

                        PaytmPGService Service;

                        // Staging service for debug builds and production otherwise, the same
                        // build-type test as in the Razorpay branch.
                        if (BuildConfig.BUILD_TYPE.equals("debug")) {
                            Service = PaytmPGService.getStagingService();
                        } else {
                            Service = PaytmPGService.getProductionService();
                        }

                        Map<String, String> paramMap = new HashMap<String, String>();
                        //basic params
                        paramMap.put("REQUEST_TYPE", "DEFAULT");

                        paramMap.put("ORDER_ID", ORDER_ID);

                        paramMap.put("MID", MID);

                        paramMap.put("EMAIL", EMAIL);

                        paramMap.put("MOBILE_NO", MOBILE_NO);

                        paramMap.put("CUST_ID", CUST_ID);

                        paramMap.put("CHANNEL_ID", CHANNEL_ID);

                        paramMap.put("INDUSTRY_TYPE_ID", INDUSTRY_TYPE_ID);
                        paramMap.put("WEBSITE", WEBSITE);
                        paramMap.put("TXN_AMOUNT", TXN_AMOUNT);
                        paramMap.put("THEME", THEME);

                        // Restricts the Paytm page to one method. NB uses USRPWD with type NB, CC
                        // and DC use 3D with their own type, and PTMW uses USRPWD with type PPI.
                        // Any other mode, such as OW, adds none of these three keys.
                        if (paymentMode.contentEquals("NB")) {
                            paramMap.put("AUTH_MODE", "USRPWD");
                            paramMap.put("PAYMENT_TYPE_ID", "NB");
                            paramMap.put("PAYMENT_MODE_ONLY", "YES");
                        } else if (paymentMode.contentEquals("CC")) {
                            paramMap.put("AUTH_MODE", "3D");
                            paramMap.put("PAYMENT_TYPE_ID", "CC");
                            paramMap.put("PAYMENT_MODE_ONLY", "YES");
                        } else if (paymentMode.contentEquals("DC")) {
                            paramMap.put("AUTH_MODE", "3D");
                            paramMap.put("PAYMENT_TYPE_ID", "DC");
                            paramMap.put("PAYMENT_MODE_ONLY", "YES");
                        } else if (paymentMode.contentEquals("PTMW")) {
                            paramMap.put("AUTH_MODE", "USRPWD");
                            paramMap.put("PAYMENT_TYPE_ID", "PPI");
                            paramMap.put("PAYMENT_MODE_ONLY", "YES");
                        }

                        //For custom callback url
                        paramMap.put("CALLBACK_URL", String.format("%s://%s%s", SECURE_API_SERVER_PROTOCOL, PAYMENT_API_SERVER_HOST,
                                CHECKSUM_GENERATION_VERIFICATION));

                        //creating a paytm order
                        PaytmOrder Order = new PaytmOrder(paramMap);

                        //init the paytm service
                        Service.initialize(Order,
                                new PaytmMerchant(String.format("%s://%s%s", SECURE_API_SERVER_PROTOCOL, PAYMENT_API_SERVER_HOST,
                                        CHECKSUM_GENERATION), String.format("%s://%s%s", SECURE_API_SERVER_PROTOCOL, PAYMENT_API_SERVER_HOST,
                                        CHECKSUM_GENERATION_VERIFICATION)),
                                null);

                        // Starts the payment with the Activity context. The result arrives in
                        // BelravanPaytmFeePaymentTransactionCallback, built from this request's
                        // profile, group, order id and finalAmount.
                        Service.startPaymentTransaction(context, true, true,
                                new BelravanPaytmFeePaymentTransactionCallback(context, profileId, groupId, ORDER_ID, finalAmount));
                    } catch (JSONException jsone) {
                        jsone.printStackTrace();
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                Belravan.showErrorDialog(context,
                                        context.getString(R.string.generic_failed_message_header),
                                        context.getString(R.string.generic_failed_message),
                                        context.getString(R.string.error_dialog_button_default_text),
                                        null,
                                        null);
                            }
                        });
                    }
                } else if (response.code() == HTTPStatusCodes.GENERIC_ERROR) {
                    // GENERIC_ERROR shows the server's message text as it is. A body without
                    // message falls back to the generic text in the catch below.
                    try {
                        JSONObject rootObject = new JSONObject(body);

                        final String message = rootObject.getString("message");

                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Belravan.showErrorDialog(context,
                                        context.getString(R.string.generic_failed_message_header),
                                        message,
                                        context.getString(R.string.error_dialog_button_default_text),
                                        null,
                                        null);
                            }
                        });
                    } catch (JSONException jsone) {
                        Log.e(TAG, "Error - initiate transaction call");
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Belravan.showErrorDialog(context,
                                        context.getString(R.string.generic_failed_message_header),
                                        context.getString(R.string.generic_failed_message),
                                        context.getString(R.string.error_dialog_button_default_text),
                                        null,
                                        null);
                            }
                        });
                    }
                } else if (response.code() == HTTPStatusCodes.ACCESS_TOKEN_EXPIRED) {
                    //The token has expired. Get a new token and try again
                    GenericGetTokenUtility.getAccessToken(new OnSuccessfulMethodListener() {
                        @Override
                        public void run() {
                            // Repeats the whole request once a new token is available, which
                            // creates a new progress dialog and a new transaction request.
                            initiateFeeTransaction(context, profileId, groupId, pluginId, paymentMode, amount, finalAmount, month, year,
                                    feeId, payeeId, payeeName, payeeEmail, serverId, identifier);
                        }
                    }, context);
                } else {
                    //Probably something went wrong!
                    Log.e(TAG, "Error - initiate transaction call");
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Belravan.showErrorDialog(context,
                                    context.getString(R.string.generic_failed_message_header),
                                    context.getString(R.string.generic_failed_message),
                                    context.getString(R.string.error_dialog_button_default_text),
                                    null,
                                    null);
                        }
                    });
                }
            }
        });
    }

    /**
     * Tells the server which payment id belongs to which order after checkout. callback.run gets
     * false on success and true on any failure, the reverse of silentGroupPluginCall's flag,
     * always with an empty message. When offline it returns silently, without calling callback or
     * showing anything. context must be an Activity.
     */
    public static void linkRazorpayPaymentAndTransaction(@NonNull final Context context, final String razorpayPaymentId,
                                                         final String orderId, final OnCallbackMethodListener callback) {
        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (!Belravan.isNetworkAvailable(connectivityManager)) {
            return;
        }

        Activity activity = (Activity) context;

        // Built first, then shown through runOnUiThread, because this method may be called off the
        // main thread.
        final MaterialDialog dialog = Belravan.buildProgressDialog(activity, "Activating your purchase", "Please wait..");

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });

        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(context.getResources().getInteger(R.integer.http_timeout_connect), TimeUnit.SECONDS)
                .readTimeout(context.getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .writeTimeout(context.getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .build();

        //Prepare the URL call
        String NEW_SERVER_PROTO = context.getString(R.string.API_SERVER_PROTOCOL);
        String API_SERVER_HOST = context.getString(R.string.API_SERVER_HOST);
        String API_HOST_PORT = context.getString(R.string.API_HOST_PORT);
        String API_VERSION = context.getString(R.string.API_VERSION);
        String RAZORPAY_LINK_PAYMENT_AND_ORDER_URL = context.getString(R.string.RAZORPAY_LINK_PAYMENT_AND_ORDER);

        String accountId = SHA512Helper.sha512Generator(SharedPref.getAccountId(context.getApplicationContext()));

        String accessToken = TokenSecurityUtility.getAccessToken(context.getApplicationContext());

        // Uses the main API host, with the token sent in the x-access-token header rather than in
        // the body.
        String url = String.format("%s://%s:%s%s", NEW_SERVER_PROTO, API_SERVER_HOST, API_HOST_PORT, RAZORPAY_LINK_PAYMENT_AND_ORDER_URL);

        RequestBody body = RequestBody.create(JSON, String.format("{\"rzp_id\":\"%s\",\"trxn_id\":\"%s\"}",
                razorpayPaymentId, orderId));

        Request initiate_transaction_call = new Request.Builder()
                .url(url)
                .addHeader("x-access-token", accessToken)
                .post(body)
                .build();

        client.newCall(initiate_transaction_call).enqueue(new Callback() {
            @Override
            public void onFailure( Call call,  IOException e) {
                //Report the failure to the caller
                callback.run(true, "");
            }

            @Override
            public void onResponse( Call call,  Response response) throws IOException {
                // Only the status matters, so the body is closed without being read.
                response.body().close();
                if (response.isSuccessful() && response.code() == HTTPStatusCodes.SUCCESS) {
                    callback.run(false, "");
                } else if (response.code() == HTTPStatusCodes.ACCESS_TOKEN_EXPIRED) {
                    //The token has expired. Get a new token and try again
                    GenericGetTokenUtility.getAccessToken(new OnSuccessfulMethodListener() {
                        @Override
                        public void run() {
                            // Retries with the same ids and callback; the retry shows its own
                            // progress dialog.
                            linkRazorpayPaymentAndTransaction(context, razorpayPaymentId, orderId, callback);
                        }
                    }, context);
                } else {
                    callback.run(true, "");
                }
            }
        });
    }

    /**
     * Posts profile, group, plugin, package and amount to the wallet call endpoint, with the token
     * in a header. callback gets false and an empty message on SUCCESS, and true and an empty
     * message on a network failure or any other status. There is no offline check here; without a
     * network, OkHttp fails the call and callback gets true.
     */
    public static void belravanWalletCall(@NonNull final Context context, final String profileId, final String groupId,
                                            final String pluginId, final String packageId, final String amount, final OnCallbackMethodListener callback) {
        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        Activity activity = (Activity) context;

        final MaterialDialog dialog = Belravan.buildProgressDialog(activity, "Please Wait", "Processing...");

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });

        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(context.getResources().getInteger(R.integer.http_timeout_connect), TimeUnit.SECONDS)
                .readTimeout(context.getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .writeTimeout(context.getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .build();

        //Prepare the URL call
        String NEW_SERVER_PROTO = context.getString(R.string.API_SERVER_PROTOCOL);
        String API_SERVER_HOST = context.getString(R.string.API_SERVER_HOST);
        String API_HOST_PORT = context.getString(R.string.API_HOST_PORT);
        String API_VERSION = context.getString(R.string.API_VERSION);
        String BELRAVAN_WALLET_CALL_URL = context.getString(R.string.belravan_wallet_call);

        String accountId = SHA512Helper.sha512Generator(SharedPref.getAccountId(context.getApplicationContext()));

        String accessToken = TokenSecurityUtility.getAccessToken(context.getApplicationContext());

        String url = String.format("%s://%s:%s%s", NEW_SERVER_PROTO, API_SERVER_HOST, API_HOST_PORT, BELRAVAN_WALLET_CALL_URL);

        RequestBody body = RequestBody.create(JSON, String.format("{\"p_id\":\"%s\",\"g_id\":\"%s\",\"pl_id\":\"%s\",\"pkg_id\":\"%s\",\"amt\":\"%s\"}",
                profileId, groupId, pluginId, packageId, amount));

        Request initiate_transaction_call = new Request.Builder()
                .url(url)
                .addHeader("x-access-token", accessToken)
                .post(body)
                .build();

        client.newCall(initiate_transaction_call).enqueue(new Callback() {
            @Override
            public void onFailure( Call call, IOException e) {
                //Report the failure to the caller
                callback.run(true, "");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.body().close();
                // Needs both a 2xx and exactly SUCCESS; any other 2xx counts as an error.
                if (response.isSuccessful() && response.code() == HTTPStatusCodes.SUCCESS) {
                    callback.run(false, "");
                } else if (response.code() == HTTPStatusCodes.ACCESS_TOKEN_EXPIRED) {
                    //The token has expired. Get a new token and try again
                    GenericGetTokenUtility.getAccessToken(new OnSuccessfulMethodListener() {
                        @Override
                        public void run() {
                            belravanWalletCall(context, profileId, groupId, pluginId, packageId, amount, callback);
                        }
                    }, context);
                } else {
                    callback.run(true, "");
                }
            }
        });
    }

    /**
     * Deletes one message on the server, the id at allMessages[currentPointer]. It then copies the
     * server's returned body and deleted status into the local message table and posts a
     * GroupMessageContentUpdatedEvent. On success it passes allMessages, currentPointer, pid and
     * gid back unchanged, leaving any move to the next id to the caller. Every failure calls
     * failure with no arguments.
     */
    public static void deleteSingleMessage(@NonNull final Context context,
                                           final ArrayList<String> allMessages,
                                           final Integer currentPointer,
                                           final String pid,
                                           final String gid,
                                           final GenericMethodCallback failure,
                                           final GenericMethodCallback success) {
        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        // Besides the one in joinGroupOnServerWithTag, this is the only client in the class that
        // adds HTTPInterceptor as a network interceptor.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(context.getResources().getInteger(R.integer.http_timeout_connect), TimeUnit.SECONDS)
                .addNetworkInterceptor(new HTTPInterceptor())
                .readTimeout(context.getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .writeTimeout(context.getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .build();

        //Prepare the URL call
        String NEW_SERVER_PROTO = context.getString(R.string.API_SERVER_PROTOCOL);
        String API_SERVER_HOST = context.getString(R.string.API_SERVER_HOST);
        String API_HOST_PORT = context.getString(R.string.API_HOST_PORT);
        String API_VERSION = context.getString(R.string.API_VERSION);
        String MESSAGE_DELETE_URL = context.getString(R.string.MESSAGE_DELETE);

        String accessToken = TokenSecurityUtility.getAccessToken(context.getApplicationContext());

        // For example, allMessages ["a","b","c"] with currentPointer 1 deletes "b". A pointer
        // outside the list throws here, before any request is made.
        String mid = allMessages.get(currentPointer);

        String url = String.format("%s://%s:%s%s", NEW_SERVER_PROTO, API_SERVER_HOST, API_HOST_PORT, MESSAGE_DELETE_URL);

        RequestBody body = RequestBody.create(JSON, String.format("{\"m_id\" : \"%s\",\"p_id\" : \"%s\",\"g_id\" : \"%s\",\"tokn\":\"%s\"}",
                mid, pid, gid, accessToken));

        Request message_delete_server_call = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        client.newCall(message_delete_server_call).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                failure.run();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();

                response.body().close();

                // Only the status code is checked here, not isSuccessful.
                if (response.code() == HTTPStatusCodes.SUCCESS) {
                    //Message deleted on the server
                    try {
                        JSONObject rootObject = new JSONObject(body);

                        JSONObject data = rootObject.getJSONObject("data");

                        // The local update uses the mid the server returns, not the requested id.
                        // body is the text stored in place of the message content.
                        String mid = data.getString("mid");

                        String responseMessage = data.getString("body");

                        // 1 is the status value this method writes for a deleted message.
                        Integer delete_status = 1;//Deleted status

                        SQLiteDatabase writableDatabase = MessageDbHelper.getInstance().getMyWritableDataBase();

                        //Update the local copy only if it exists
                        if (GroupMessageContract.fetchMessageById(writableDatabase, mid) != null
                                && GroupMessageContract.updateMessage(writableDatabase, mid, responseMessage, delete_status) != 1) {
                            // Reached only when the row exists and updateMessage returns something
                            // other than 1. The event is not posted and success is not called.
                            Log.e(TAG, "Failed to update the message in local database. mid = " + mid);
                            failure.run();
                            return;
                        }

                        // Posted even when the message was never stored locally, so listeners get
                        // the new text either way.
                        EventBus.getDefault().post(new GroupMessageContentUpdatedEvent(mid, gid, responseMessage, delete_status));

                        success.run(allMessages, currentPointer, pid, gid);
                    } catch (JSONException jsone) {
                        failure.run();
                    }
                } else if (response.code() == HTTPStatusCodes.ACCESS_TOKEN_EXPIRED) {
                    //The token has expired. Get a new token and try again
                    GenericGetTokenUtility.getAccessToken(new OnSuccessfulMethodListener() {
                        @Override
                        public void run() {
                            // Retries the same message with the same pointer and callbacks after a
                            // new token is obtained.
                            deleteSingleMessage(context, allMessages, currentPointer, pid, gid, failure, success);
                        }
                    }, context);
                } else {
                    failure.run();
                }
            }
        });
    }

    /**
     * Returns a per-user plugin identifier. It is taken from the expiring SharedPrefWithExpiry
     * cache when present, and otherwise from the server, whose answer then fills the cache.
     * callback.run gets true with the identifier on success, and false with a message on failure.
     * A cache hit or an offline device answers synchronously on the caller's thread; server
     * results arrive on the OkHttp thread.
     */
    public static void fetchPluginIdentifierFromSeverOrCache(@NonNull final Context context, String pluginId, String profileId, String gid, final OnCallbackMethodListener callback) {

        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        ////Get the plugin identifier cache first
        String pluginIdentifier = SharedPrefWithExpiry.getUserPluginIdentifierCache(Belravan.getInstance().getApplicationContext(), profileId, gid, pluginId);

        // An empty cached string counts as a miss and goes to the server.
        if (pluginIdentifier != null && !pluginIdentifier.isEmpty()) {
            //Cache Hit, no need to again do a server lookup
            callback.run(true, pluginIdentifier);
            return;
        }

        // Final copies, so the anonymous callback and the retry can capture them.
        final String pluginIdFinal = pluginId;
        final String profileIdFinal = profileId;
        final String gidFinal = gid;

        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (!Belravan.isNetworkAvailable(connectivityManager)) {
            // On this path the flag is false and the message is user-facing text.
            callback.run(false, "Connection offline!");
            return;
        }

        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(context.getResources().getInteger(R.integer.http_timeout_connect), TimeUnit.SECONDS)
                .readTimeout(context.getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .writeTimeout(context.getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .build();

        //Prepare the URL call
        String NEW_SERVER_PROTO = context.getString(R.string.API_SERVER_PROTOCOL);
        String API_SERVER_HOST = context.getString(R.string.API_SERVER_HOST);
        String API_HOST_PORT = context.getString(R.string.API_HOST_PORT);
        String API_VERSION = context.getString(R.string.API_VERSION);
        String PLUGIN_IDENTIFIER_URL = context.getString(R.string.PLUGIN_IDENTIFIER);

        String accountId = SHA512Helper.sha512Generator(SharedPref.getAccountId(context.getApplicationContext()));

        String accessToken = TokenSecurityUtility.getAccessToken(context.getApplicationContext());

        String url = String.format("%s://%s:%s%s", NEW_SERVER_PROTO, API_SERVER_HOST, API_HOST_PORT, PLUGIN_IDENTIFIER_URL);

        RequestBody body = RequestBody.create(JSON, String.format("{\"g_id\":\"%s\",\"p_id\":\"%s\",\"pl_id\":\"%s\",\"tokn\":\"%s\"}",
                gidFinal, profileIdFinal, pluginIdFinal, accessToken));

        Request initiate_transaction_call = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        client.newCall(initiate_transaction_call).enqueue(new Callback() {
            @Override
            public void onFailure( Call call,  IOException e) {
                callback.run(false, "Failed to load the page!");
            }

            @Override
            public void onResponse( Call call,  Response response) throws IOException {
                // Any 2xx is accepted here, unlike the SUCCESS-only checks elsewhere in this
                // class.
                if (response.isSuccessful()) {
                    //Parse the data here
                    String generatedResponse = response.body().string();
                    try {
                        JSONObject object = new JSONObject(generatedResponse);

                        //Add it to the caches
                        SharedPrefWithExpiry.setUserPluginIdentifierCache(context, profileIdFinal, gidFinal, pluginIdFinal,
                                object.getJSONObject("data").getString("u_idnt"));

                        // Parsed from data.u_idnt. It is cached before the callback runs, so a
                        // repeat call made from inside the callback hits the cache.
                        callback.run(true, object.getJSONObject("data").getString("u_idnt"));
                    } catch (JSONException e) {
                        callback.run(false, "Oops! There was some error! Please try again later!");
                    }
                } else if (response.code() == HTTPStatusCodes.ACCESS_TOKEN_EXPIRED) {
                    // Closed explicitly on the non-success paths because the body is not read
                    // there.
                    response.body().close();
                    //The token has expired. Get a new token and try again
                    GenericGetTokenUtility.getAccessToken(new OnSuccessfulMethodListener() {
                        @Override
                        public void run() {
                            fetchPluginIdentifierFromSeverOrCache(context, pluginIdFinal, profileIdFinal, gidFinal, callback);
                        }
                    }, context);
                } else {
                    response.body().close();
                    callback.run(false, "Failed to load the page!");
                }
            }
        });
    }

    /**
     * Fetches the account's wallet figures and reports them through a listener that takes a
     * variable number of arguments. On success it calls run(false, balance, referralCode,
     * encashableBalance, referralMessage), and otherwise run(true, message). When offline it shows
     * a snackbar and returns without calling the listener. A progress dialog covers the request
     * and is dismissed on the UI thread for every response, the token-expired one included, before
     * the retry shows its own.
     */
    public static void getWalletDetails(@NonNull final Context context, final String aid, final OnCallbackMethodDynamicListener successCallback) {
        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (!Belravan.isNetworkAvailable(connectivityManager)) {
            Belravan.showErrorSnackBar((Activity) context, context.getString(R.string.no_internet_found_longer));
            return;
        }

        final MaterialDialog dialog = Belravan.showProgressDialog((Activity) context,
                context.getString(R.string.wallet_balance_processing),
                context.getString(R.string.standard_loading_dialog_text));

        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(context.getResources().getInteger(R.integer.http_timeout_connect), TimeUnit.SECONDS)
                .readTimeout(context.getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .writeTimeout(context.getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .build();

        //Prepare the URL call
        String NEW_SERVER_PROTO = context.getString(R.string.API_SERVER_PROTOCOL);
        String API_SERVER_HOST = context.getString(R.string.API_SERVER_HOST);
        String API_HOST_PORT = context.getString(R.string.API_HOST_PORT);
        String API_VERSION = context.getString(R.string.API_VERSION);
        String WALLET_DETAILS_URL = context.getString(R.string.belravan_wallet_details);

        String accessToken = TokenSecurityUtility.getAccessToken(context.getApplicationContext());

        String url = String.format("%s://%s:%s%s", NEW_SERVER_PROTO, API_SERVER_HOST, API_HOST_PORT, WALLET_DETAILS_URL);

        // Only the account id is sent in the body; the token goes in the header.
        RequestBody body = RequestBody.create(JSON, String.format("{\"a_id\" : \"%s\"}", aid));

        Request message_edit_server_call = new Request.Builder()
                .url(url)
                .addHeader("x-access-token", accessToken)
                .post(body)
                .build();

        client.newCall(message_edit_server_call).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                });

                // Called right after the dismissal is posted, on the OkHttp thread, so the
                // listener may run before the dialog has actually closed.
                successCallback.run(true, "Failed to get the wallet details");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();

                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                });

                if (response.code() == HTTPStatusCodes.SUCCESS) {
                    try {
                        JSONObject rootObject = new JSONObject(body);

                        JSONObject data = rootObject.getJSONObject("data");

                        // All four fields are required strings. A missing one turns the whole
                        // result into a failure.
                        String balance = data.getString("bal");

                        String referralCode = data.getString("ref_code");

                        String encashableBalance = data.getString("req_in_cash");

                        String referralMessage = data.getString("ref_prm_msg");

                        successCallback.run(false, balance, referralCode, encashableBalance, referralMessage);
                    } catch (JSONException jsone) {
                        successCallback.run(true, "Failed to get the wallet details");
                    }
                } else if (response.code() == HTTPStatusCodes.ACCESS_TOKEN_EXPIRED) {
                    //The token has expired. Get a new token and try again
                    GenericGetTokenUtility.getAccessToken(new OnSuccessfulMethodListener() {
                        @Override
                        public void run() {
                            getWalletDetails(context, aid, successCallback);
                        }
                    }, context);
                } else {
                    successCallback.run(true, "Failed to get the wallet details");
                }
            }
        });
    }

    /**
     * Posts an account id and an amount to the wallet encash-request endpoint. callback gets false
     * and an empty string when the SUCCESS body parses and holds a data object, and true with a
     * message otherwise. When offline it shows a snackbar and never calls back.
     */
    public static void requestWalletPayment(@NonNull final Context context, final String aid, final String amt, final OnCallbackMethodListener successCallback) {
        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (!Belravan.isNetworkAvailable(connectivityManager)) {
            Belravan.showErrorSnackBar((Activity) context, context.getString(R.string.no_internet_found_longer));
            return;
        }

        final MaterialDialog dialog = Belravan.showProgressDialog((Activity) context,
                context.getString(R.string.wallet_balance_payment_request),
                context.getString(R.string.standard_loading_dialog_text));

        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(context.getResources().getInteger(R.integer.http_timeout_connect), TimeUnit.SECONDS)
                .readTimeout(context.getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .writeTimeout(context.getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .build();

        //Prepare the URL call
        String NEW_SERVER_PROTO = context.getString(R.string.API_SERVER_PROTOCOL);
        String API_SERVER_HOST = context.getString(R.string.API_SERVER_HOST);
        String API_HOST_PORT = context.getString(R.string.API_HOST_PORT);
        String API_VERSION = context.getString(R.string.API_VERSION);
        String WALLET_PAYMENT_REQUEST_URL = context.getString(R.string.belravan_wallet_encash_request);

        String accessToken = TokenSecurityUtility.getAccessToken(context.getApplicationContext());

        String url = String.format("%s://%s:%s%s", NEW_SERVER_PROTO, API_SERVER_HOST, API_HOST_PORT, WALLET_PAYMENT_REQUEST_URL);

        RequestBody body = RequestBody.create(JSON, String.format("{\"a_id\" : \"%s\",\"amt\":\"%s\"}", aid, amt));

        Request message_edit_server_call = new Request.Builder()
                .url(url)
                .addHeader("x-access-token", accessToken)
                .post(body)
                .build();

        client.newCall(message_edit_server_call).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                });

                successCallback.run(true, "Failed to request payment from wallet");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();

                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                });

                if (response.code() == HTTPStatusCodes.SUCCESS) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                        }
                    });

                    try {
                        JSONObject rootObject = new JSONObject(body);

                        // data is not read further. Parsing it only requires the success body to
                        // contain a data object before success is reported.
                        JSONObject data = rootObject.getJSONObject("data");

                        successCallback.run(false, "");
                    } catch (JSONException jsone) {
                        successCallback.run(true, "Failed to request payment from wallet");
                    }
                } else if (response.code() == HTTPStatusCodes.ACCESS_TOKEN_EXPIRED) {
                    //The token has expired. Get a new token and try again
                    GenericGetTokenUtility.getAccessToken(new OnSuccessfulMethodListener() {
                        @Override
                        public void run() {
                            // Retries with the same account and amount, showing a new progress
                            // dialog.
                            requestWalletPayment(context, aid, amt, successCallback);
                        }
                    }, context);
                } else {
                    successCallback.run(true, "Failed to request payment from wallet");
                }
            }
        });
    }

    /**
     * Older join flow that both calls the server and drives the UI itself. It stores the joined
     * group locally, then opens a paid-group screen, the chat, or the screen chosen by
     * moveToCorrectActivityAfterJoining, finishing the calling Activity. successCallback is only
     * called on a network failure, with true and null. joinGroup below does the same parsing but
     * hands each outcome to a JoinGroupCallback instead.
     */
    @Deprecated
    public static void joinGroupOnServerWithTag(@NonNull final Context context, final String mJoinerProfileId, final String group_code, final OnCallbackMethodListener successCallback) {
        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (!Belravan.isNetworkAvailable(connectivityManager)) {
            Belravan.showErrorSnackBar((Activity) context, context.getString(R.string.no_internet_found));
            return;
        }

        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(context.getResources().getInteger(R.integer.http_timeout_connect), TimeUnit.SECONDS)
                .addNetworkInterceptor(new HTTPInterceptor())
                .readTimeout(context.getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .writeTimeout(context.getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .build();

        //Prepare the URL call
        String API_SERVER_PROTOCOL = context.getString(R.string.API_SERVER_PROTOCOL);
        String API_SERVER_HOST = context.getString(R.string.API_SERVER_HOST);
        String API_HOST_PORT = context.getString(R.string.API_HOST_PORT);
        String API_VERSION = context.getString(R.string.API_VERSION);
        String API_WEBCALL = context.getString(R.string.JOIN_GROUP_FULL_GPL);

        String accountId = SHA512Helper.sha512Generator(SharedPref.getAccountId(context));

        String accessToken = TokenSecurityUtility.getAccessToken(context);

        String url = String.format("%s://%s:%s%s", API_SERVER_PROTOCOL, API_SERVER_HOST, API_HOST_PORT, API_WEBCALL);

        // The body carries the group code, the joining profile, the token as tokn and the hashed
        // account id as ah.
        RequestBody body = RequestBody.create(JSON, String.format("{\"code\":\"%s\",\"p_id\":\"%s\",\"tokn\":\"%s\",\"ah\":\"%s\"}", group_code, mJoinerProfileId, accessToken, accountId));
        Request join_group_call = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        // The progress dialog is created after the request is built but before it is sent. Every
        // response branch except 498 dismisses it at some point.
        final MaterialDialog dialog = Belravan.showProgressDialog((Activity) context, context.getString(R.string.standard_loading_dialog_title), context.getString(R.string.standard_loading_dialog_text));

        client.newCall(join_group_call).enqueue(new Callback() {
            @Override
            public void onFailure( Call call, IOException e) {
                Log.e(TAG, "exception", e);

                Belravan.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                });

                // The message is null here, unlike the empty strings that other methods pass.
                successCallback.run(true, null);
            }

            @Override
            public void onResponse( Call call,  Response response) throws IOException {
                // Read once. root_obj is parsed for every status, because the error branch needs
                // its code field.
                String body = response.body().string();

                JSONObject root_obj = null;
                try {
                    root_obj = new JSONObject(body);

                    // Any 2xx counts as a successful join here.
                    if (response.isSuccessful()) {
                        JSONObject data_obj = root_obj.getJSONObject("data");
                        try {
                            Gson gson = new Gson();

                            // Popup is a JSON string parsed with Gson. Its id, gid and frequency
                            // are saved, and a wrapped PopUpResponse is cached under the popup id.
                            PopUpResponse.PopUpData data = gson.fromJson(data_obj.getString("Popup"), PopUpResponse.PopUpData.class);

                            SharedPref.setPopUpWindow(context, data.get_id(), data.getGid(), data.getFrequency());

                            PopUpResponse popUpResponse = new PopUpResponse();

                            //Have this as the default
                            popUpResponse.setPopupData(data);

                            popUpResponse.setSuccess(true);

                            String popUpResponseJson = gson.toJson(popUpResponse, PopUpResponse.class);

                            SharedPref.setPopUpWindowCache(context, data.get_id(), popUpResponseJson);
                        } catch (Exception e) {
                            //The pop up is optional
                        }

                        String json_group_data = data_obj.getJSONObject("Group").toString();

                        // Parsed through Group.fromJson. The group id used for the flags below is
                        // read separately from the raw Group JSON.
                        final Group mJoinedGroup = Group.fromJson(json_group_data);

                        final Integer member_type = data_obj.getJSONObject("GroupMember").getInt("type");

                        if (mJoinedGroup == null) {
                            Log.e(TAG, "I got an un-parsable JSON from the server!");
                        }

                        String group_id = data_obj.getJSONObject("Group").getString("_id");

                        // The plugin flag is stored only for a non-empty id; plgn defaults to
                        // false when absent.
                        if (!group_id.isEmpty()) {
                            SharedPref.setIsGroupPluginEnabled(context, group_id, data_obj.getJSONObject("Group").optBoolean("plgn", false));
                        }

                        // The member type is stored for this profile and the id of the parsed
                        // Group.
                        SharedPref.setGroupMemberType(context, mJoinerProfileId, mJoinedGroup.getId(), member_type);

                        // FINALLY ADD THIS GROUP TO THE DB
                        SharedPref.addGroup(context, mJoinerProfileId, json_group_data, true);

                        // The picture URL is stored even when empty; the shortcut step below reads
                        // it back.
                        SharedPref.setGroupPictureUrl(context, mJoinedGroup.getId(), data_obj.getJSONObject("Group").optString("gpic", ""));

                        final String GROUP_ID = group_id;

                        final String PROFILE_ID = mJoinerProfileId;

                        // A group without the plugin flag gets its dialog dismissed now. With the
                        // flag set, the dialog stays up for moveToCorrectActivityAfterJoining,
                        // which dismisses it after caching the plugin list.
                        if (!SharedPref.getIsGroupPluginEnabled(context, GROUP_ID)) {
                            Belravan.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                }
                            });
                        }

                        //Check for paid group here
                        try {
                            // Paid-group handling. Any exception in this block is swallowed and
                            // the join continues as for a free group, as it also does for a paid
                            // group whose packs array is empty.
                            boolean isPaidGroup = data_obj.optBoolean("ispaid", false);

                            if (isPaidGroup) {
                                //Paid group ^_^

                                JSONArray packagesPresent = data_obj.getJSONArray("packs");

                                if (packagesPresent.length() > 0) {
                                    JSONObject groupJsonObject = data_obj.getJSONObject("Group");

                                    String showcaseUrlStackTrace = groupJsonObject.getString("showcase_url");

                                    //Already subscribed, forward the group to the GroupActivity
                                    boolean is_validation_success = data_obj.optBoolean("v_subr", false);

                                    // With v_subr true, the chat opens directly and the Activity
                                    // finishes, skipping the purchase screens, the shortcut step
                                    // and moveToCorrectActivityAfterJoining.
                                    if (is_validation_success) {
                                        Intent startGroupLaunch = GroupChatActivityNew.getIntent(context, PROFILE_ID, mJoinedGroup, true, false);

                                        context.startActivity(startGroupLaunch);

                                        ((Activity) context).finish();

                                        return;
                                    }

                                    // Stores NOT_YET_SUBSCRIBED together with the showcase URL
                                    // before sending the user to the package screens.
                                    PaidGroupSubscriptionManager.setCurrentSubscription(context, PROFILE_ID, GROUP_ID, showcaseUrlStackTrace, PaidGroupSubscriptionManager.NOT_YET_SUBSCRIBED);

                                    PaidGroup paidGroup = new PaidGroup();

                                    //Get the package ID here
                                    JSONObject packageJsonObject = (JSONObject) packagesPresent.get(0);

                                    ArrayList<String> promoUrl = new ArrayList<>();

                                    JSONArray pricingJSONArray = groupJsonObject.getJSONArray("promo_url");
                                    int elements = pricingJSONArray.length();
                                    for (int i = 0; i < elements; i++) {
                                        promoUrl.add(pricingJSONArray.getString(i));
                                    }

                                    // One GroupPluginPackage for each packs entry, in server
                                    // order. Only the first entry's plugin_id becomes the
                                    // PaidGroup id.
                                    GroupPluginPackage[] packages = new GroupPluginPackage[packagesPresent.length()];

                                    //Get the pricing for these package id's
                                    int pricingNumbers = packagesPresent.length();

                                    for (int i = 0; i < pricingNumbers; i++) {
                                        JSONObject singlePricingObj = packagesPresent.getJSONObject(i);

                                        String packageId = singlePricingObj.getString("_id");
                                        String packageName = singlePricingObj.getString("package_name");
                                        String packageDesc = singlePricingObj.getString("package_desc");
                                        String packagePrice = singlePricingObj.getString("package_price");
                                        String packageDurationUnit = singlePricingObj.getString("duration_unit");
                                        String packageDuration = singlePricingObj.getString("duration_base");

                                        Boolean isAccept = false;

                                        // acc is optional. "2" sets isAccept to true; any other
                                        // value or a missing key leaves it false. For example, acc
                                        // "1" gives false.
                                        if (singlePricingObj.has("acc")) {
                                            String acc = singlePricingObj.getString("acc");

                                            isAccept = acc.contentEquals("2");
                                        }

                                        GroupPluginPackage groupPluginPackage =
                                                new GroupPluginPackage(packageId, packageName, packageDesc, packagePrice, packageDurationUnit, packageDuration, isAccept);

                                        packages[i] = groupPluginPackage;
                                    }

                                    paidGroup.setId(packageJsonObject.getString("plugin_id"));

                                    paidGroup.setPromoUrls(promoUrl.toArray(new String[promoUrl.size()]));

                                    paidGroup.setGroupId(groupJsonObject.getString("_id"));

                                    paidGroup.setGroupPluginPackages(packages);

                                    paidGroup.setProfileId(PROFILE_ID);

                                    paidGroup.setGroupId(GROUP_ID);

                                    // CC_DC only needs to be present; its value is never read.
                                    paidGroup.setCcDcDisabled(data_obj.has("CC_DC"));

                                    paidGroup.setGroup(mJoinedGroup);

                                    // A non-empty showcase_url opens PaidGroupShowcaseView with
                                    // NEXT_STEP_CONTINUE, while an empty one goes straight to
                                    // PluginPackageSelectActivity. Both paths finish the calling
                                    // Activity.
                                    if (!showcaseUrlStackTrace.isEmpty()) {
                                        Intent intent = new Intent(context, PaidGroupShowcaseView.class);

                                        intent.putExtra("showcase_url", showcaseUrlStackTrace);

                                        intent.putExtra("group_name", groupJsonObject.getString("name"));
                                        intent.putExtra("profile_id", PROFILE_ID);
                                        intent.putExtra("group_plugin", paidGroup);
                                        intent.putExtra("group_id", groupJsonObject.getString("_id"));

                                        intent.putExtra("next_step", PaidGroupShowcaseView.NEXT_STEP_CONTINUE);

                                        context.startActivity(intent);

                                        ((Activity) context).finish();
                                    } else {
                                        Intent intent1 = new Intent(context, PluginPackageSelectActivity.class);
                                        intent1.putExtra("group_plugin", paidGroup);

                                        context.startActivity(intent1);

                                        ((Activity) context).finish();
                                    }

                                    // Returning skips the shortcut creation and
                                    // moveToCorrectActivityAfterJoining below.
                                    return;
                                }
                            }
                        } catch (Exception e) {
                        }

                        // With i_shrtct true, a group shortcut is created through Helper before
                        // navigating. When a picture URL was stored above, it is downloaded first
                        // and used as the icon.
                        boolean iShortcutExists = data_obj.getJSONObject("Group").optBoolean("i_shrtct", false);

                        if (iShortcutExists) {
                            String groupIconUrl = SharedPref.getGroupPictureUrl(context, GROUP_ID);
                            if (!(groupIconUrl == null || groupIconUrl.isEmpty())) {
                                final String groupIconUrlFinal = groupIconUrl;
                                Belravan.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Picasso requests have to start on the main thread, hence
                                        // the runOnUiThread wrapper. Navigation waits for either
                                        // bitmap callback.
                                        Picasso.with(context).load(groupIconUrlFinal).into(new Target() {
                                            @Override
                                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                                // The shortcut helper gets a mutable copy rather
                                                // than Picasso's own bitmap.
                                                Bitmap mutable = bitmap.copy(bitmap.getConfig(), true);
                                                Helper.createGroupShortcutIcon(context, mJoinedGroup, mJoinerProfileId, mutable);

                                                ServerInterface.moveToCorrectActivityAfterJoining(context, data_obj, mJoinedGroup, PROFILE_ID, GROUP_ID, dialog, null);
                                            }

                                            @Override
                                            public void onBitmapFailed(Drawable errorDrawable) {
                                                // If the download fails, the shortcut is still
                                                // created with a null icon and navigation goes
                                                // ahead.
                                                Helper.createGroupShortcutIcon(context, mJoinedGroup, mJoinerProfileId, null);

                                                ServerInterface.moveToCorrectActivityAfterJoining(context, data_obj, mJoinedGroup, PROFILE_ID, GROUP_ID, dialog, null);
                                            }

                                            @Override
                                            public void onPrepareLoad(Drawable placeHolderDrawable) {

                                            }
                                        });
                                    }
                                });
                            } else {
                                Helper.createGroupShortcutIcon(context, mJoinedGroup, mJoinerProfileId, null);
                                // With no stored picture URL, the shortcut is created without an
                                // icon and navigation happens right away, still on the OkHttp
                                // thread.
                                ServerInterface.moveToCorrectActivityAfterJoining(context, data_obj, mJoinedGroup, PROFILE_ID, GROUP_ID, dialog, null);
                            }
                        } else {
                            ServerInterface.moveToCorrectActivityAfterJoining(context, data_obj, mJoinedGroup, PROFILE_ID, GROUP_ID, dialog, null);
                        }
                    } else if (response.code() == HTTPStatusCodes.ACCESS_TOKEN_EXPIRED) {
                        GenericGetTokenUtility.getAccessToken(new OnSuccessfulMethodListener() {
                            @Override
                            public void run() {
                                // Repeats the join with the same profile, code and callback once a
                                // new token is available.
                                joinGroupOnServerWithTag(context, mJoinerProfileId, group_code, successCallback);
                            }
                        }, context);
                    } else if (response.code() == HTTPStatusCodes.RETRIES_EXCEEDED) {
                        Belravan.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                // The limit dialog passes null as its button text, unlike the
                                // other error dialogs here.
                                Belravan.showErrorDialog(context,
                                        context.getString(R.string.limit_exceeded),
                                        context.getString(R.string.limit_exceeded_body),
                                        null, null, null);
                            }
                        });
                    } else {
                        // The body's code field picks the message, and GROUP_CODE_NOT_FOUND and
                        // INVALID_PARAMETERS share the invalid-code dialog. A body without code
                        // throws and ends in the default dialog of the catch below.
                        Log.e(TAG, "Header : " + response.headers().toString() + "Body : " + body);

                        if (root_obj.getInt("code") == ErrorConstants.GROUP_CODE_NOT_FOUND.intValue() || root_obj.getInt("code") == ErrorConstants.INVALID_PARAMETERS.intValue()) {
                            Belravan.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();

                                    Belravan.showErrorDialog(context, "Error", "Uh ho...The group code you entered is invalid.",
                                            "Ok", null, null);
                                }
                            });
                        } else if (root_obj.getInt("code") == ErrorConstants.PROFILE_ALREADY_A_MEMBER.intValue()) {
                            Belravan.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    Belravan.showErrorSnackBar((Activity) context, "You are already a member of this group!");
                                }
                            });
                        } else if (response.code() == HTTPStatusCodes.BANNED_GROUP_MEMBER) {
                            // Banned is detected by HTTP status rather than by the body code, and
                            // only after the body code matched neither case above.
                            Belravan.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    Belravan.showErrorDialog(context,
                                            context.getString(R.string.banned_error_dialog_title),
                                            context.getString(R.string.banned_error_dialog_body),
                                            context.getString(R.string.error_dialog_button_default_text),
                                            null,
                                            null);
                                }
                            });
                        } else {
                            Belravan.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showDefaultErrorDialog(context, dialog);
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    // Any non-JSON body, or any missing field on the success path, ends with the
                    // default error dialog.
                    Log.e(TAG, "Header : " + response.headers().toString() + "Body : " + body);
                    Log.e(TAG, "exception", e);
                    Belravan.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showDefaultErrorDialog(context, dialog);
                        }
                    });
                }
            }
        });
    }

    /**
     * Joins a group by code through Belravan's Retrofit server and doServerCall. It stores the
     * same local state as the deprecated variant but leaves every screen change to callback. A
     * normal join reports onGroupJoined. Paid groups with packages report onAlreadySubscribed,
     * onShowCaseViewNeedsToOpen or onPaidGroupBuyNeeded. Everything else reports onGroupJoinFailed
     * with a title, a user message and a diagnostic string. An expired token makes doServerCall
     * refresh it, and onTokenRefreshed then repeats the whole join.
     */
    public static void joinGroup(@NonNull final Context context, @NonNull final String mJoinerProfileId, @NonNull final String groupCode, @NonNull final JoinGroupCallback callback) {
        String groupJoinPath = context.getString(R.string.JOIN_GROUP_FULL_GPL);
        String accountId = SHA512Helper.sha512Generator(SharedPref.getAccountId(context));
        String accessToken = TokenSecurityUtility.getAccessToken(context);

        // The arguments mirror the OkHttp variant: path resource, token, profile, hashed account
        // id and code.
        retrofit2.Call<ResponseBody> callObj = Belravan.getServer().joinGroup(groupJoinPath, accessToken, mJoinerProfileId, accountId, groupCode);

        doServerCall(context, callObj, new ServerCallListener() {
            @Override
            public void onSuccess(retrofit2.Response response) {
                //Parse the response
                ResponseBody responseBody = (ResponseBody) response.body();

                // A success with no body is reported as a failure, with "Body is null" as the
                // diagnostic.
                if (responseBody == null) {
                    callback.onGroupJoinFailed(context.getString(R.string.error_dialog_default_title),
                            context.getString(R.string.generic_failed_message),
                            "Body is null");
                    return;
                }

                try {
                    String body = responseBody.string();

                    JSONObject rootObject = new JSONObject(body);
                    JSONObject data_obj = rootObject.getJSONObject("data");
                    try {
                        Gson gson = new Gson();
                        // optString with a null default makes Gson return null for a missing
                        // Popup. The next line then throws, and the catch skips the popup.
                        PopUpResponse.PopUpData data = gson.fromJson(data_obj.optString("Popup", null), PopUpResponse.PopUpData.class);
                        SharedPref.setPopUpWindow(context, data.get_id(), data.getGid(), data.getFrequency());

                        PopUpResponse popUpResponse = new PopUpResponse();

                        //Have this as the default
                        popUpResponse.setPopupData(data);
                        popUpResponse.setSuccess(true);
                        String popUpResponseJson = gson.toJson(popUpResponse, PopUpResponse.class);
                        SharedPref.setPopUpWindowCache(context, data.get_id(), popUpResponseJson);
                    } catch (Exception e) {
                        //The pop up is optional
                    }
                    String json_group_data = data_obj.getJSONObject("Group").toString();

                    final Group mJoinedGroup = Group.fromJson(json_group_data);

                    final Integer member_type = data_obj.getJSONObject("GroupMember").getInt("type");

                    if (mJoinedGroup == null) {
                        throw new Error("I got an un-parsable JSON from the server!");
                    }

                    String group_id = data_obj.getJSONObject("Group").getString("_id");
                    if (!group_id.isEmpty()) {
                        SharedPref.setIsGroupPluginEnabled(context, group_id, data_obj.getJSONObject("Group").optBoolean("plgn", false));
                    }
                    SharedPref.setGroupMemberType(context, mJoinerProfileId, mJoinedGroup.getId(), member_type);

                    // FINALLY ADD THIS GROUP TO THE DB
                    SharedPref.addGroup(context, mJoinerProfileId, json_group_data, true);

                    SharedPref.setGroupPictureUrl(context, mJoinedGroup.getId(), data_obj.getJSONObject("Group").optString("gpic", ""));

                    final String GROUP_ID = group_id;

                    final String PROFILE_ID = mJoinerProfileId;

                    //Check for paid group here
                    boolean isPaidGroup = data_obj.optBoolean("ispaid", false);

                    // Unlike the deprecated variant, this block has no inner catch. A malformed
                    // paid section reaches the outer catch and becomes onGroupJoinFailed with the
                    // exception message.
                    if (isPaidGroup) {
                        //Paid group ^_^

                        JSONArray packagesPresent = data_obj.getJSONArray("packs");

                        // A paid group with an empty packs array is reported as a failure instead
                        // of falling back to a normal join.
                        if (packagesPresent.length() > 0) {
                            JSONObject groupJsonObject = data_obj.getJSONObject("Group");

                            String showcaseUrlStackTrace = groupJsonObject.getString("showcase_url");

                            //Already subscribed, forward the group to the GroupActivity
                            boolean is_validation_success = data_obj.optBoolean("v_subr", false);

                            // The callback receives a ready chat Intent together with the group
                            // and the raw data object, and decides what to do with them.
                            if (is_validation_success) {
                                Intent startGroupLaunch = GroupChatActivityNew.getIntent(context, PROFILE_ID, mJoinedGroup, true, false);
                                callback.onAlreadySubscribed(startGroupLaunch, mJoinedGroup, data_obj);
                                return;
                            }

                            PaidGroupSubscriptionManager.setCurrentSubscription(context, PROFILE_ID, GROUP_ID, showcaseUrlStackTrace, PaidGroupSubscriptionManager.NOT_YET_SUBSCRIBED);

                            PaidGroup paidGroup = new PaidGroup();

                            //Get the package ID here
                            JSONObject packageJsonObject = (JSONObject) packagesPresent.get(0);

                            ArrayList<String> promoUrl = new ArrayList<>();

                            JSONArray pricingJSONArray = groupJsonObject.getJSONArray("promo_url");
                            int elements = pricingJSONArray.length();
                            for (int i = 0; i < elements; i++) {
                                promoUrl.add(pricingJSONArray.getString(i));
                            }

                            GroupPluginPackage[] packages = new GroupPluginPackage[packagesPresent.length()];

                            //Get the pricing for these package id's
                            int pricingNumbers = packagesPresent.length();

                            for (int i = 0; i < pricingNumbers; i++) {
                                JSONObject singlePricingObj = packagesPresent.getJSONObject(i);

                                String packageId = singlePricingObj.getString("_id");
                                String packageName = singlePricingObj.getString("package_name");
                                String packageDesc = singlePricingObj.getString("package_desc");
                                String packagePrice = singlePricingObj.getString("package_price");
                                String packageDurationUnit = singlePricingObj.getString("duration_unit");
                                String packageDuration = singlePricingObj.getString("duration_base");

                                Boolean isAccept = false;

                                if (singlePricingObj.has("acc")) {
                                    String acc = singlePricingObj.getString("acc");

                                    isAccept = acc.contentEquals("2");
                                }

                                GroupPluginPackage groupPluginPackage =
                                        new GroupPluginPackage(packageId, packageName, packageDesc, packagePrice, packageDurationUnit, packageDuration, isAccept);

                                packages[i] = groupPluginPackage;
                            }

                            paidGroup.setId(packageJsonObject.getString("plugin_id"));

                            paidGroup.setPromoUrls(promoUrl.toArray(new String[promoUrl.size()]));

                            paidGroup.setGroupId(groupJsonObject.getString("_id"));

                            paidGroup.setGroupPluginPackages(packages);

                            paidGroup.setProfileId(PROFILE_ID);

                            paidGroup.setGroupId(GROUP_ID);

                            paidGroup.setCcDcDisabled(data_obj.has("CC_DC"));

                            paidGroup.setGroup(mJoinedGroup);

                            // The same split as in the deprecated flow, but the Intent is handed
                            // to the callback instead of being started here.
                            if (!showcaseUrlStackTrace.isEmpty()) {
                                Intent intent = new Intent(context, PaidGroupShowcaseView.class);

                                intent.putExtra("showcase_url", showcaseUrlStackTrace);

                                intent.putExtra("group_name", groupJsonObject.getString("name"));
                                intent.putExtra("profile_id", PROFILE_ID);
                                intent.putExtra("group_plugin", paidGroup);
                                intent.putExtra("group_id", groupJsonObject.getString("_id"));

                                intent.putExtra("next_step", PaidGroupShowcaseView.NEXT_STEP_CONTINUE);

                                callback.onShowCaseViewNeedsToOpen(intent);
                            } else {
                                Intent intent1 = new Intent(context, PluginPackageSelectActivity.class);
                                intent1.putExtra("group_plugin", paidGroup);

                                callback.onPaidGroupBuyNeeded(intent1);
                            }

                            return;
                        } else {
                            //Nothing in the paid group here !
                            callback.onGroupJoinFailed(context.getString(R.string.error_dialog_default_title),
                                    context.getString(R.string.generic_failed_message),
                                    "Paid group but not packages provided");
                            return;
                        }
                    }

                    boolean iShortcutExists = data_obj.getJSONObject("Group").optBoolean("i_shrtct", false);

                    // The shortcut logic matches the deprecated flow; each path ends in
                    // onGroupJoined, after the icon download when there is a picture URL.
                    if (iShortcutExists) {
                        String groupIconUrl = SharedPref.getGroupPictureUrl(context, GROUP_ID);
                        if (!(groupIconUrl == null || groupIconUrl.isEmpty())) {
                            final String groupIconUrlFinal = groupIconUrl;
                            Belravan.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Picasso.with(context).load(groupIconUrlFinal).into(new Target() {
                                        @Override
                                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                            Bitmap mutable = bitmap.copy(bitmap.getConfig(), true);
                                            Helper.createGroupShortcutIcon(context, mJoinedGroup, mJoinerProfileId, mutable);
                                            callback.onGroupJoined(mJoinedGroup, mJoinerProfileId, data_obj);
                                        }

                                        @Override
                                        public void onBitmapFailed(Drawable errorDrawable) {
                                            Helper.createGroupShortcutIcon(context, mJoinedGroup, mJoinerProfileId, null);
                                            callback.onGroupJoined(mJoinedGroup, mJoinerProfileId, data_obj);
                                        }

                                        @Override
                                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                                        }
                                    });
                                }
                            });
                        } else {
                            Helper.createGroupShortcutIcon(context, mJoinedGroup, mJoinerProfileId, null);
                            callback.onGroupJoined(mJoinedGroup, mJoinerProfileId, data_obj);
                        }
                    } else {
                        callback.onGroupJoined(mJoinedGroup, mJoinerProfileId, data_obj);
                    }
                } catch (Exception e) {
                    // Any exception from parsing or storing, including a missing Group or
                    // GroupMember, becomes onGroupJoinFailed with the exception message as the
                    // diagnostic.
                    callback.onGroupJoinFailed(context.getString(R.string.error_dialog_default_title),
                            context.getString(R.string.generic_failed_message),
                            e.getMessage());
                }
            }

            @Override
            public void onTokenRefreshed() {
                // Restarts the full join, which builds a new Retrofit call and reads the token
                // again.
                joinGroup(context, mJoinerProfileId, groupCode, callback);
            }

            @Override
            public void onGenericFailure(GenericException exception) {
                // The GenericException's localized message becomes the user-facing text.
                callback.onGroupJoinFailed(context.getString(R.string.error_dialog_default_title),
                        exception.getLocalizedMessage(),
                        exception.getMessage());
            }

            @Override
            public void onFailedCustom(GeneralException e) {
                // The checks run in order and the first match wins. RETRIES_EXCEEDED is matched by
                // HTTP code, then GROUP_CODE_NOT_FOUND and PROFILE_ALREADY_A_MEMBER by server
                // code, then BANNED_GROUP_MEMBER by HTTP code. Unlike the deprecated variant,
                // INVALID_PARAMETERS has no case of its own and gets the generic text.
                if (e.getError().getHttpCode() == HTTPStatusCodes.RETRIES_EXCEEDED) {
                    callback.onGroupJoinFailed(context.getString(R.string.limit_exceeded),
                            context.getString(R.string.limit_exceeded_body),
                            e.getMessage());
                } else if (e.getError().getCode() == ErrorConstants.GROUP_CODE_NOT_FOUND.intValue()) {
                    callback.onGroupJoinFailed(context.getString(R.string.error_dialog_default_title), context.getString(R.string.group_not_found_error_generic), e.getMessage());
                } else if (e.getError().getCode() == ErrorConstants.PROFILE_ALREADY_A_MEMBER.intValue()) {
                    callback.onGroupJoinFailed(context.getString(R.string.error_dialog_default_title), context.getString(R.string.already_member_of_group), e.getMessage());
                } else if (e.getError().getHttpCode() == HTTPStatusCodes.BANNED_GROUP_MEMBER) {
                    //Normal banned error
                    callback.onGroupJoinFailed(context.getString(R.string.error_dialog_default_title), context.getString(R.string.banned_error_dialog_body), e.getMessage());
                } else {
                    //Last resort
                    callback.onGroupJoinFailed(context.getString(R.string.error_dialog_default_title), context.getString(R.string.generic_failed_message), e.getMessage());
                }
            }

            @Override
            public void onNoNetworkFound() {
                // Reported as an ordinary join failure, with "No internet" as the diagnostic.
                callback.onGroupJoinFailed(context.getString(R.string.error_dialog_default_title), context.getString(R.string.no_internet_found_longer), "No internet");
            }

            @Override
            public void onSpecialSuccess(String responseJson) {
                //Shouldnt come here
                callback.onGroupJoinFailed(context.getString(R.string.error_dialog_default_title), context.getString(R.string.generic_failed_message), responseJson);
            }
        });
    }

    /**
     * Dismisses the progress dialog when one is given, then shows the default error dialog. Every
     * caller posts it to the UI thread first.
     */
    private static void showDefaultErrorDialog(Context context, @Nullable MaterialDialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }

        Belravan.showErrorDialog(context, context.getString(R.string.error_dialog_default_title),
                context.getString(R.string.error_dialog_default_body),
                context.getString(R.string.error_dialog_button_default_text),
                null,
                null);
    }

    /**
     * Chooses the screen after a join and finishes the calling Activity, so context must be an
     * Activity. When the group's plugin flag is set, the gpldata string is cached first; if
     * gpldata is missing, a QueryAndCacheGroupPluginsJob is queued to fetch the plugins instead.
     * In all three paths, a non-empty Group.j_promo_url opens NormalGroupShowcaseView, and
     * otherwise GroupChatActivityNew opens with deepLinkData. The optional dialog is shown at the
     * start and dismissed before navigation.
     */
    public static void moveToCorrectActivityAfterJoining(final Context context, JSONObject data_object,
                                                         final Group group, final String profileId, final String groupId,
                                                         @Nullable final MaterialDialog dialog, DeepLinkData deepLinkData) {

        // Shown here even if the caller never showed it, so it stays visible while the plugin data
        // is cached.
        Belravan.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.show();
                }
            }
        });

        // Reads the flag saved by the join code. A group without it skips plugin caching entirely.
        if (SharedPref.getIsGroupPluginEnabled(context, groupId)) {
            //The group plugin has the priority now for the activity launch
            try {
                //Cache plugin list here
                String gpldata = data_object.getString("gpldata");

                Log.d(TAG, "moveToCorrectActivityAfterJoining: " + gpldata);

                SharedPref.setGroupPluginCache(context, profileId, groupId, gpldata);

                Belravan.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });

                String promoUrl = null;
                try {
                    // optString returns an empty string when j_promo_url is absent. So only a
                    // missing Group object leaves promoUrl null, and both cases lead to the chat
                    // screen.
                    promoUrl = data_object.getJSONObject("Group").optString("j_promo_url");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.d(TAG, "onResponse: KCKC PROMO" + promoUrl);
                if (promoUrl != null && !promoUrl.isEmpty()) {
                    Intent intent = new Intent(context, NormalGroupShowcaseView.class);

                    intent.putExtra("active_profile_id", profileId);

                    Bundle bundleInner = new Bundle();
                    // The class loader is set so the Group parcelable can be read back out of the
                    // nested bundle.
                    bundleInner.setClassLoader(Group.class.getClassLoader());
                    bundleInner.putParcelable("GROUP_DETAIL", group);

                    intent.putExtra("GROUP_DETAIL_BUNDLE", bundleInner);

                    //Setting the emit group join flag
                    intent.putExtra("emit_join_group", true);

                    intent.putExtra("showcase_url", promoUrl);

                    // SINGLE_TOP reuses a showcase instance already at the top of the task instead
                    // of stacking another.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    context.startActivity(intent);

                    ((Activity) context).finish();
                } else {
                    //Now, move to the group chat activity
                    Intent startGroupLaunch = GroupChatActivityNew.getIntent(context, profileId, group, true, false, deepLinkData);

                    context.startActivity(startGroupLaunch);

                    ((Activity) context).finish();
                }
            } catch (JSONException jsone) {
                jsone.printStackTrace();

                // Navigation does not wait for the plugin list; QueryAndCacheGroupPluginsJob
                // fetches it later for the same group and profile.
                Belravan.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });

                //add to the background job
                Belravan.getInstance().getJobManager().addJob(new QueryAndCacheGroupPluginsJob(groupId, profileId));

                Belravan.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null) {
                            dialog.dismiss();
                        }

                    }
                });

                String promoUrl = null;
                try {
                    promoUrl = data_object.getJSONObject("Group").optString("j_promo_url");
                } catch (JSONException e) {
                    e.printStackTrace();

                    // Here a missing Group object also shows the default error dialog, yet
                    // navigation still continues to the chat with promoUrl null.
                    Belravan.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showDefaultErrorDialog(context, dialog);
                        }
                    });
                }

                if (promoUrl != null && !promoUrl.isEmpty()) {
                    Intent intent = new Intent(context, NormalGroupShowcaseView.class);

                    intent.putExtra("active_profile_id", profileId);

                    Bundle bundleInner = new Bundle();
                    bundleInner.setClassLoader(Group.class.getClassLoader());
                    bundleInner.putParcelable("GROUP_DETAIL", group);

                    intent.putExtra("GROUP_DETAIL_BUNDLE", bundleInner);

                    //Setting the emit group join flag
                    intent.putExtra("emit_join_group", true);

                    intent.putExtra("showcase_url", promoUrl);

                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    context.startActivity(intent);

                    ((Activity) context).finish();
                } else {
                    //Move directly to group activity since no promo has been provided
                    Intent startGroupLaunch = GroupChatActivityNew.getIntent(context, profileId, group, true, false, deepLinkData);

                    context.startActivity(startGroupLaunch);

                    ((Activity) context).finish();
                }
            }
        } else {
            // No plugin flag: dismiss the dialog and route on the promo URL alone.
            Belravan.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });

            String promoUrl = null;
            try {
                promoUrl = data_object.getJSONObject("Group").optString("j_promo_url");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Log.d(TAG, "onResponse: KCKC PROMO" + promoUrl);
            if (promoUrl != null && !promoUrl.isEmpty()) {
                Intent intent = new Intent(context, NormalGroupShowcaseView.class);

                intent.putExtra("active_profile_id", profileId);

                Bundle bundleInner = new Bundle();
                bundleInner.setClassLoader(Group.class.getClassLoader());
                bundleInner.putParcelable("GROUP_DETAIL", group);

                intent.putExtra("GROUP_DETAIL_BUNDLE", bundleInner);

                //Setting the emit group join flag
                intent.putExtra("emit_join_group", true);

                intent.putExtra("showcase_url", promoUrl);

                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                context.startActivity(intent);

                ((Activity) context).finish();
            } else {
                //Now, move to the group chat activity
                Intent startGroupLaunch = GroupChatActivityNew.getIntent(context, profileId, group, true, false, deepLinkData);

                context.startActivity(startGroupLaunch);

                ((Activity) context).finish();
            }
        }
    }

    /**
     * Queries the search host's autocomplete endpoint for query on behalf of aid, with no dialog
     * and no offline check. The callback gets false with the raw body when the body is valid JSON,
     * and true with null on any failure, always on the OkHttp thread.
     */
    public static void fetchAutoCompleteGroupSearchWithoutDialogs(@NonNull final Context context, final String aid, final String query, final OnCallbackMethodListener successCallback) {
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(context.getResources().getInteger(R.integer.http_timeout_connect), TimeUnit.SECONDS)
                .readTimeout(context.getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .writeTimeout(context.getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .build();

        //Prepare the URL call
        String NEW_SERVER_PROTO = context.getString(R.string.API_SERVER_PROTOCOL);
        String API_SERVER_HOST = context.getString(R.string.SEARCH_SERVER_HOST);
        String API_HOST_PORT = context.getString(R.string.API_HOST_PORT);
        String API_VERSION = context.getString(R.string.API_VERSION);

        String GROUP_AUTOCOMPLETE_URL = context.getString(R.string.SEARCH_AUTH_AUTOCOMPLETE);

        String accountId = SHA512Helper.sha512Generator(SharedPref.getAccountId(context.getApplicationContext()));

        String accessToken = TokenSecurityUtility.getAccessToken(context.getApplicationContext());

        // query is URL-encoded, so "math class" becomes math%20class; aid is inserted as it is.
        String url = String.format("%s://%s:%s%s?q_uery=%s&a_id=%s", NEW_SERVER_PROTO, API_SERVER_HOST, API_HOST_PORT, GROUP_AUTOCOMPLETE_URL,
                Uri.encode(query), aid);

        Request initiate_transaction_call = new Request.Builder()
                .url(url)
                .addHeader("x-access-token", accessToken)
                .get()
                .build();

        client.newCall(initiate_transaction_call).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                successCallback.run(true, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful() && response.code() == HTTPStatusCodes.SUCCESS) {
                    String body = response.body().string();

                    //Make sure the body is valid JSON
                    try {
                        // Parsed only to check it is valid JSON; the raw string, not the parsed
                        // object, is passed on.
                        JSONObject rootObject = new JSONObject(body);

                        successCallback.run(false, body);
                    } catch (JSONException jsone) {
                        successCallback.run(true, null);
                    }
                } else if (response.code() == HTTPStatusCodes.ACCESS_TOKEN_EXPIRED) {
                    response.body().close();
                    //The token has expired. Get a new token and try again
                    GenericGetTokenUtility.getAccessToken(new OnSuccessfulMethodListener() {
                        @Override
                        public void run() {
                            // Repeats the lookup with the same query once a new token is
                            // available.
                            fetchAutoCompleteGroupSearchWithoutDialogs(context, aid, query, successCallback);
                        }

                    }, context);
                } else {
                    response.body().close();
                    //Call failed. Nothing to show
                    successCallback.run(true, null);
                }
            }
        });
    }

    /**
     * Full search on the search host, with start and ipp sent as query parameters beside the
     * encoded query and aid. Integer values are formatted with %s, so 0 is sent as 0. When
     * offline, it shows a snackbar and never calls back. The callback contract matches the
     * autocomplete call: false with the raw JSON body, or true with null.
     */
    public static void fetchGroupSearchResults(@NonNull final Context context, final String query, final String aid,
                                               final Integer start, final Integer ipp, final OnCallbackMethodListener successCallback) {

        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (!Belravan.isNetworkAvailable(connectivityManager)) {
            Belravan.showErrorSnackBar((Activity) context, context.getString(R.string.no_internet_found_longer));
            return;
        }

        final MaterialDialog dialog = Belravan.showProgressDialog((Activity) context, context.getString(R.string.standard_loading_dialog_title), context.getString(R.string.standard_loading_dialog_text));

        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(context.getResources().getInteger(R.integer.http_timeout_connect), TimeUnit.SECONDS)
                .readTimeout(context.getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .writeTimeout(context.getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .build();

        //Prepare the URL call
        String NEW_SERVER_PROTO = context.getString(R.string.API_SERVER_PROTOCOL);
        String API_SERVER_HOST = context.getString(R.string.SEARCH_SERVER_HOST);
        String API_HOST_PORT = context.getString(R.string.API_HOST_PORT);
        String API_VERSION = context.getString(R.string.API_VERSION);

        String GROUP_SEARCH_URL = context.getString(R.string.SEARCH_AUTH_SEARCH_FULL);

        String accountId = SHA512Helper.sha512Generator(SharedPref.getAccountId(context.getApplicationContext()));

        String accessToken = TokenSecurityUtility.getAccessToken(context.getApplicationContext());

        String url = String.format("%s://%s:%s%s?q_uery=%s&a_id=%s&start=%s&ipp=%s", NEW_SERVER_PROTO, API_SERVER_HOST, API_HOST_PORT, GROUP_SEARCH_URL,
                Uri.encode(query), aid, start, ipp);

        Request initiate_transaction_call = new Request.Builder()
                .url(url)
                .addHeader("x-access-token", accessToken)
                .get()
                .build();

        client.newCall(initiate_transaction_call).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                });

                // A network failure yields true with null, the same as a non-JSON body or a
                // non-SUCCESS status.
                successCallback.run(true, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Dismissed first for every response, including the token-expired one,
                        // whose retry shows a fresh dialog.
                        dialog.dismiss();
                    }
                });

                if (response.isSuccessful() && response.code() == HTTPStatusCodes.SUCCESS) {
                    String body = response.body().string();

                    //Make sure the body is valid JSON
                    try {
                        JSONObject rootObject = new JSONObject(body);

                        successCallback.run(false, body);
                    } catch (JSONException jsone) {
                        successCallback.run(true, null);
                    }
                } else if (response.code() == HTTPStatusCodes.ACCESS_TOKEN_EXPIRED) {
                    response.body().close();
                    //The token has expired. Get a new token and try again
                    GenericGetTokenUtility.getAccessToken(new OnSuccessfulMethodListener() {
                        @Override
                        public void run() {
                            fetchGroupSearchResults(context, query, aid, start, ipp, successCallback);
                        }

                    }, context);
                } else {
                    response.body().close();
                    successCallback.run(true, null);
                }
            }
        });
    }

    /**
     * Loads a page of a trend category from /trend/<category> on the main API host, with aid,
     * start and ipp as query parameters. It follows the same offline, dialog and callback rules as
     * fetchGroupSearchResults.
     */
    public static void fetchHomeGroupSearchMore(@NonNull final Context context, final String trendCategory, final String aid,
                                                final Integer start, final Integer ipp, final OnCallbackMethodListener successCallback) {

        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (!Belravan.isNetworkAvailable(connectivityManager)) {
            Belravan.showErrorSnackBar((Activity) context, context.getString(R.string.no_internet_found_longer));
            return;
        }

        final MaterialDialog dialog = Belravan.showProgressDialog((Activity) context, context.getString(R.string.standard_loading_dialog_title), context.getString(R.string.standard_loading_dialog_text));

        // Only the first page keeps the loading dialog. With start 0 it stays up until the
        // response; with start 20 it is dismissed immediately.
        if (start > 0) {
            dialog.dismiss();
        }

        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(context.getResources().getInteger(R.integer.http_timeout_connect), TimeUnit.SECONDS)
                .readTimeout(context.getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .writeTimeout(context.getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .build();

        //Prepare the URL call
        String NEW_SERVER_PROTO = context.getString(R.string.API_SERVER_PROTOCOL);
        String API_SERVER_HOST = context.getString(R.string.API_SERVER_HOST);
        String API_HOST_PORT = context.getString(R.string.API_HOST_PORT);
        String API_VERSION = context.getString(R.string.API_VERSION);

        // trendCategory is appended without encoding; for example, "popular" gives /trend/popular.
        String GROUP_SEARCH_URL = "/trend/" + trendCategory;

        String accountId = SHA512Helper.sha512Generator(SharedPref.getAccountId(context.getApplicationContext()));

        String accessToken = TokenSecurityUtility.getAccessToken(context.getApplicationContext());

        String url = String.format("%s://%s:%s%s?a_id=%s&start=%s&ipp=%s", NEW_SERVER_PROTO, API_SERVER_HOST, API_HOST_PORT, GROUP_SEARCH_URL,
                aid, start, ipp);

        Request initiate_transaction_call = new Request.Builder()
                .url(url)
                .addHeader("x-access-token", accessToken)
                .get()
                .build();

        client.newCall(initiate_transaction_call).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                });

                successCallback.run(true, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                });

                if (response.isSuccessful() && response.code() == HTTPStatusCodes.SUCCESS) {
                    String body = response.body().string();

                    //Make sure the body is valid JSON
                    try {
                        JSONObject rootObject = new JSONObject(body);

                        successCallback.run(false, body);
                    } catch (JSONException jsone) {
                        successCallback.run(true, null);
                    }
                } else if (response.code() == HTTPStatusCodes.ACCESS_TOKEN_EXPIRED) {
                    response.body().close();
                    //The token has expired. Get a new token and try again
                    GenericGetTokenUtility.getAccessToken(new OnSuccessfulMethodListener() {
                        @Override
                        public void run() {
                            fetchHomeGroupSearchMore(context, trendCategory, aid, start, ipp, successCallback);
                        }

                    }, context);
                } else {
                    response.body().close();
                    successCallback.run(true, null);
                }
            }
        });
    }

    /**
     * Loads the home search data from SEARCH_AUTH_HOME on the main API host, not the search host,
     * with aid as the only query parameter. It follows the same offline, dialog and callback rules
     * as the other search calls.
     */
    public static void fetchHomeGroupSearch(@NonNull final Context context, final String aid, final OnCallbackMethodListener successCallback) {

        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (!Belravan.isNetworkAvailable(connectivityManager)) {
            Belravan.showErrorSnackBar((Activity) context, context.getString(R.string.no_internet_found_longer));
            return;
        }

        final MaterialDialog dialog = Belravan.showProgressDialog((Activity) context, context.getString(R.string.standard_loading_dialog_title), context.getString(R.string.standard_loading_dialog_text));

        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(context.getResources().getInteger(R.integer.http_timeout_connect), TimeUnit.SECONDS)
                .readTimeout(context.getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .writeTimeout(context.getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .build();

        //Prepare the URL call
        String NEW_SERVER_PROTO = context.getString(R.string.API_SERVER_PROTOCOL);
        String API_SERVER_HOST = context.getString(R.string.API_SERVER_HOST);
        String API_HOST_PORT = context.getString(R.string.API_HOST_PORT);
        String API_VERSION = context.getString(R.string.API_VERSION);

        String GROUP_SEARCH_URL = context.getString(R.string.SEARCH_AUTH_HOME);

        String accountId = SHA512Helper.sha512Generator(SharedPref.getAccountId(context.getApplicationContext()));

        String accessToken = TokenSecurityUtility.getAccessToken(context.getApplicationContext());

        String url = String.format("%s://%s:%s%s?a_id=%s", NEW_SERVER_PROTO, API_SERVER_HOST, API_HOST_PORT, GROUP_SEARCH_URL,
                aid);

        Request initiate_transaction_call = new Request.Builder()
                .url(url)
                .addHeader("x-access-token", accessToken)
                .get()
                .build();

        client.newCall(initiate_transaction_call).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                });

                successCallback.run(true, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                });

                if (response.isSuccessful() && response.code() == HTTPStatusCodes.SUCCESS) {
                    String body = response.body().string();

                    //Make sure the body is valid JSON
                    try {
                        JSONObject rootObject = new JSONObject(body);

                        successCallback.run(false, body);
                    } catch (JSONException jsone) {
                        successCallback.run(true, null);
                    }
                } else if (response.code() == HTTPStatusCodes.ACCESS_TOKEN_EXPIRED) {
                    response.body().close();
                    //The token has expired. Get a new token and try again
                    GenericGetTokenUtility.getAccessToken(new OnSuccessfulMethodListener() {
                        @Override
                        public void run() {
                            fetchHomeGroupSearch(context, aid, successCallback);
                        }

                    }, context);
                } else {
                    response.body().close();
                    successCallback.run(true, null);
                }
            }
        });
    }

    /**
     * Removes profile pid from group gid on the server with a PUT, then clears the local
     * subscription keys, plugin flag, plugin cache and the stored group. successCallback gets
     * false and an empty string only on success, on the UI thread, after the group is deleted
     * locally. Failures show a snackbar or a dialog and never call back. When offline it shows a
     * snackbar and returns.
     */
    public static void leaveGroupOnServer(final Context context, final String gid, final String pid, final OnCallbackMethodListener successCallback) {
        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (!Belravan.isNetworkAvailable(connectivityManager)) {
            Belravan.showErrorSnackBar((Activity) context, context.getString(R.string.no_internet_found_longer));
            return;
        }

        final MaterialDialog dialog = Belravan.showProgressDialog((Activity) context, context.getString(R.string.leave_group_processing_title), context.getString(R.string.standard_loading_dialog_text));

        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(context.getResources().getInteger(R.integer.http_timeout_connect), TimeUnit.SECONDS)
                .readTimeout(context.getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .writeTimeout(context.getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .build();

        //Prepare the URL call
        String NEW_SERVER_PROTO = context.getString(R.string.API_SERVER_PROTOCOL);
        String API_SERVER_HOST = context.getString(R.string.API_SERVER_HOST);
        String API_HOST_PORT = context.getString(R.string.API_HOST_PORT);
        String API_VERSION = context.getString(R.string.API_VERSION);
        String LEAVE_GROUP_URL = context.getString(R.string.GROUP_LEAVE);

        String accountId = SHA512Helper.sha512Generator(SharedPref.getAccountId(context.getApplicationContext()));

        String accessToken = TokenSecurityUtility.getAccessToken(context.getApplicationContext());

        String url = String.format("%s://%s:%s%s", NEW_SERVER_PROTO, API_SERVER_HOST, API_HOST_PORT, LEAVE_GROUP_URL);

        // The body carries profile, group, the token as tokn and the hashed account id as ah, as
        // in the join call.
        RequestBody body = RequestBody.create(JSON, String.format("{\"p_id\" : \"%s\",\"g_id\" : \"%s\",\"tokn\" : \"%s\",\"ah\" : \"%s\"}", pid, gid, accessToken, accountId));

        Request leave_group_call = new Request.Builder()
                .url(url)
                .put(body)
                .build();

        client.newCall(leave_group_call).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "exception", e);

                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();

                        Belravan.showErrorSnackBar((Activity) context, context.getString(R.string.failed_leave_group));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();

                try {
                    // The body is parsed before the status is checked. So even a 2xx with a
                    // non-JSON body goes to the catch, and the group is kept locally.
                    JSONObject root_obj = new JSONObject(body);
                    // Subscription and plugin state is cleared on the OkHttp thread, while the
                    // group record is deleted on the UI thread just before the callback.
                    if (response.isSuccessful()) {
                        //Clear the subscription values
                        PaidGroupSubscriptionManager.removeSubscriptionKeys(context, pid, gid);

                        //Clear the plugin key for the group and the plugin cache
                        SharedPref.removeIsGroupPluginEnabled((Activity) context, gid);

                        SharedPref.removeGroupPluginCache(context, pid, gid);

                        ((Activity) context).runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                dialog.dismiss();

                                Belravan.showErrorSnackBar((Activity) context, context.getString(R.string.successfully_leave_group));

                                SharedPref.deleteGroup(context, pid, gid);

                                successCallback.run(false, "");
                            }
                        });
                    } else if (response.code() == HTTPStatusCodes.ACCESS_TOKEN_EXPIRED) {
                        GenericGetTokenUtility.getAccessToken(new OnSuccessfulMethodListener() {
                            @Override
                            public void run() {
                                // Repeats the leave with the same ids and callback once a new
                                // token is available.
                                leaveGroupOnServer(context, gid, pid, successCallback);
                            }
                        }, context);
                    } else if (response.code() == HTTPStatusCodes.NOT_FOUND && root_obj.getInt("code") == ErrorConstants.USER_IS_BANNED_IN_THE_GROUP.intValue()) {
                        //post this to mainThread to display the dialog
                        ((Activity) context).runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // A banned user gets NOT_FOUND with code
                                        // USER_IS_BANNED_IN_THE_GROUP. The dialogs are touched
                                        // only while the Activity reports itself active, so a
                                        // context that is not an ActivityStateManager gets neither
                                        // the dismissal nor the banned dialog.
                                        if (context instanceof ActivityStateManager &&
                                                ((ActivityStateManager) context).getActive()) {
                                            dialog.dismiss();

                                            Belravan.showErrorDialog((Activity) context,
                                                    context.getString(R.string.banned_error_dialog_title),
                                                    context.getString(R.string.banned_error_dialog_body),
                                                    context.getString(R.string.error_dialog_button_default_text),
                                                    null,
                                                    null);
                                        }
                                    }
                                }
                        );
                    } else {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();

                                Belravan.showErrorSnackBar((Activity) context, context.getString(R.string.failed_leave_group));
                            }
                        });
                    }
                } catch (JSONException jsone) {
                    Log.e(TAG, "Header : " + response.headers().toString() + "Body : " + body);
                    Log.e(TAG, "exception", jsone);
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();

                            // The progress dialog is dismissed in any case, but the error dialog
                            // only appears for an active ActivityStateManager.
                            if (context instanceof ActivityStateManager
                                    && ((ActivityStateManager) context).getActive()) {
                                Belravan.showErrorDialog((Activity) context,
                                        context.getString(R.string.generic_failed_message_header),
                                        context.getString(R.string.generic_failed_message),
                                        context.getString(R.string.generic_failed_dialog_button_default_text),
                                        null,
                                        null);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Runs a Retrofit call and passes the result to at most one ServerCallListener method. Setup
     * problems (a null context, no connectivity service, a null call) are reported synchronously
     * as onFailedCustom with a GeneralException whose HTTP code and code are both 0. No network
     * gives onNoNetworkFound. All of these return before anything is sent.
     */
    public static void doServerCall(Context context, retrofit2.Call call, final @NonNull ServerCallListener serverCallListener) {

        if (context == null) {
            APIError apiError = new APIError();
            apiError.setHttpCode(0);
            apiError.setCode(0);
            apiError.setMessage("Unable to find some base context for this call");

            GeneralException generalException = new GeneralException(apiError);
            serverCallListener.onFailedCustom(generalException);
            return;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager == null) {
            APIError apiError = new APIError();
            apiError.setHttpCode(0);
            apiError.setCode(0);
            apiError.setMessage("Unable to get system connectivity services");

            GeneralException generalException = new GeneralException(apiError);
            serverCallListener.onFailedCustom(generalException);
            return;
        }

        if (!Belravan.isNetworkAvailable(connectivityManager)) {
            serverCallListener.onNoNetworkFound();
            return;
        }

        if (call == null) {
            APIError apiError = new APIError();
            apiError.setHttpCode(0);
            apiError.setCode(0);
            apiError.setMessage("Call is null");

            GeneralException generalException = new GeneralException(apiError);
            serverCallListener.onFailedCustom(generalException);
            return;
        }

        // A clone is enqueued, leaving the caller's Call unexecuted; Retrofit allows each Call to
        // run only once.
        call.clone().enqueue(new retrofit2.Callback() {
            @Override
            public void onResponse(@NonNull retrofit2.Call call, @NonNull retrofit2.Response response) {

                try {
                    // A 2xx or the SUCCESS code counts as success. Anything else goes to
                    // ServerErrorUtil.checkResponseSanity, and onSuccess runs only if it returns
                    // true; if it returns false, no listener method runs.
                    if (response.isSuccessful() || response.code() == HTTPStatusCodes.SUCCESS) {
                        serverCallListener.onSuccess(response);
                    } else {
                        if (ServerErrorUtil.checkResponseSanity(response)) {
                            //Check if you should deliver this onSucess
                            serverCallListener.onSuccess(response);
                        }
                    }
                } catch (TokenExpiredException tokenExpired) {
                    CustomLog.getInstance().d(TAG, tokenExpired.getMessage());
                    // onTokenRefreshed fires only from the refresh listener, so the
                    // ServerCallListener decides whether to repeat the call, as joinGroup does.
                    ServerErrorUtil.refreshToken(context, new OnSuccessfulMethodListener() {
                        @Override
                        public void run() {
                            serverCallListener.onTokenRefreshed();
                        }
                    });
                } catch (GenericException genericError) {
                    CustomLog.getInstance().d(TAG, genericError.getMessage());
                    // GenericException goes to its own listener method, separate from the
                    // GeneralException path below.
                    serverCallListener.onGenericFailure(genericError);
                } catch (GeneralException generalError) {
                    CustomLog.getInstance().d(TAG, generalError.getMessage());
                    //Send our general code here with whatever we got + some message
                    serverCallListener.onFailedCustom(generalError);
                } catch (SpecialSuccess success) {
                    // A SpecialSuccess carries JSON, which is delivered through onSpecialSuccess
                    // rather than onSuccess.
                    CustomLog.getInstance().d(TAG, success.getMessage());
                    //Send this to onSpecialSuccess for later processing
                    serverCallListener.onSpecialSuccess(success.getJson());
                }
            }

            @Override
            public void onFailure(@NonNull retrofit2.Call call, @NonNull Throwable throwable) {
                // Transport failures with no response, such as timeouts, become a GeneralException
                // with success false, both codes 0 and the throwable's message.
                CustomLog.getInstance().d(TAG, throwable.getMessage());
                //The call failed without a response

                APIError apiError = new APIError();
                apiError.setMessage(throwable.getMessage());
                apiError.setSuccess(false);
                apiError.setCode(0);
                apiError.setHttpCode(0);

                GeneralException exception = new GeneralException(apiError);

                serverCallListener.onFailedCustom(exception);
            }
        });
    }
}
