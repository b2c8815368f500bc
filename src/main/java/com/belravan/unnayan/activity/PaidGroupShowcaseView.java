/*
 * Shows a paid group's showcase page with the stored subscription state appended as a query
 * parameter, under a button that either fetches the group's packages from the server or goes
 * straight to package selection with a plugin passed in. fetchGroupPackages posts the group ID,
 * profile ID and access token. On success it sends subscribed users to the group chat and others,
 * when packages exist, to PluginPackageSelectActivity, recording the state in
 * PaidGroupSubscriptionManager. A 498 response refreshes the token and repeats the request; other
 * failures show an error dialog whose retry button repeats the fetch with the IDs from the intent.
 */
package com.belravan.unnayan.activity;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.chat.GroupChatActivityNew;
import com.belravan.unnayan.interfaces.PaidGroupOrPlugin;
import com.belravan.unnayan.model.Group;
import com.belravan.unnayan.model.GroupPluginPackage;
import com.belravan.unnayan.model.HTTPStatusCodes;
import com.belravan.unnayan.model.PaidGroup;
import com.belravan.unnayan.model.PaidGroupSubscriptionManager;
import com.belravan.unnayan.model.SharedPref;
import com.belravan.unnayan.tokenSecurity.GenericGetTokenUtility;
import com.belravan.unnayan.tokenSecurity.OnSuccessfulMethodListener;
import com.belravan.unnayan.tokenSecurity.TokenSecurityUtility;
import com.belravan.unnayan.utility.Interceptors.HTTPInterceptor;
import com.belravan.unnayan.utility.SHA512Helper;

import java.io.IOException;
import java.util.ArrayList;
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

public class PaidGroupShowcaseView extends BaseActivity {

    public static final String PROFILE_ID = "profile_id";
    public static final String GROUP_ID = "group_id";
    public static final String GROUP_NAME = "group_name";
    public static final String SHOWCASE_URL = "showcase_url";
    public static final String NEXT_STEP_TYPE = "next_step";
    public static final String GROUP_PLUGIN = "group_plugin";
    public static final String TAG = PaidGroupShowcaseView.class.getSimpleName();

    /**
     * Values for the NEXT_STEP_TYPE extra; NEXT_STEP_FETCH is the default when the extra is
     * absent.
     */
    public static final Integer NEXT_STEP_CONTINUE = 0;
    public static final Integer NEXT_STEP_FETCH = 1;
    private WebView mWebView;
    private Toolbar mWebViewToolbar;
    private String mShowcaseUrl;
    private String mProfileId;
    private String mGroupName;
    private String mGroupId;

    private LinearLayout mNextButtonLinearLayout;
    private TextView mContinueToPaymentTextView;

    /**
     * Compared with == at click time; getIntExtra autoboxes through Integer.valueOf, and 0 and 1
     * come from Integer's cache, so they are the same objects as the constants.
     */
    private Integer mNextStepType;
    /**
     * Set only when the caller passes GROUP_PLUGIN; read only by the NEXT_STEP_CONTINUE path.
     */
    private PaidGroupOrPlugin mGroupPlugin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mWebViewToolbar = findViewById(R.id.web_toolbar);
        mWebView = findViewById(R.id.showcase_web_view);
        mNextButtonLinearLayout = findViewById(R.id.continueToPaymentButton);
        mContinueToPaymentTextView = findViewById(R.id.continueToPaymentTextView);
        final Intent mIntent = getIntent();
        mShowcaseUrl = mIntent.getStringExtra(SHOWCASE_URL);
        mGroupName = mIntent.getStringExtra(GROUP_NAME);
        // onCreateToolbar runs after GROUP_NAME is read because it uses mGroupName as the title.
        onCreateToolbar();
        mProfileId = mIntent.getStringExtra(PROFILE_ID);
        mGroupId = mIntent.getStringExtra(GROUP_ID);
        mNextStepType = mIntent.getIntExtra(NEXT_STEP_TYPE, NEXT_STEP_FETCH);

        Integer status;
        // A non-null but empty showcase URL means there is no page to show: packages are fetched
        // straight away and the rest of onCreate is skipped, so on this path the WebView never
        // loads and the button gets no listener.
        if (mShowcaseUrl != null && mShowcaseUrl.isEmpty()) {
            fetchGroupPackages(mProfileId, mGroupId);
            return;
        } else {
            // Get the current subscription status for this group and profile using PaidGroupSubscriptionManager
            status = PaidGroupSubscriptionManager.getCurrentSubscriptionStatus(PaidGroupShowcaseView.this, mProfileId, mGroupId);
            // Pass the subscription status to the showcase page as a query parameter
            if (status == PaidGroupSubscriptionManager.SUBSCRIBED) {
                mShowcaseUrl = mShowcaseUrl + "?subscription=subscribed";
            } else if (status == PaidGroupSubscriptionManager.EXPIRED) {
                mShowcaseUrl = mShowcaseUrl + "?subscription=expired";
            } else if (status == PaidGroupSubscriptionManager.NOT_YET_SUBSCRIBED) {
                mShowcaseUrl = mShowcaseUrl + "?subscription=notyet";
            }
        }


        mWebView.loadUrl(mShowcaseUrl);

        if (mIntent.getParcelableExtra(GROUP_PLUGIN) != null)
            mGroupPlugin = (PaidGroupOrPlugin) mIntent.getParcelableExtra(GROUP_PLUGIN);

        if (savedInstanceState != null)
            mWebView.restoreState(savedInstanceState);

        mNextButtonLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // FETCH asks the server which packages apply; CONTINUE reuses the plugin from the
                // intent and finishes this screen.
                if (mNextStepType == NEXT_STEP_FETCH) {

                    // Fetch group packages for the current group and profile
                    fetchGroupPackages(mProfileId, mGroupId);

                }
                else if (mNextStepType == NEXT_STEP_CONTINUE) {

                    // Go straight to package selection with the plugin passed in
                    Intent selectGroupIntent = new Intent(PaidGroupShowcaseView.this, PluginPackageSelectActivity.class);
                    selectGroupIntent.putExtra(GROUP_PLUGIN, mGroupPlugin);
                    startActivity(selectGroupIntent);
                    finish();
                }
            }
        });


        // Not-yet-subscribed and expired users get "Continue" and "Renew"; any other status keeps
        // the label from the layout.
        if(status == PaidGroupSubscriptionManager.NOT_YET_SUBSCRIBED) {
            mContinueToPaymentTextView.setText("Continue");
        } else if(status == PaidGroupSubscriptionManager.EXPIRED) {
            mContinueToPaymentTextView.setText("Renew");
        }
    }


    /**
     * Runs on the UI thread when first called; the OkHttp callback runs on a background thread, so
     * UI work there goes through runOnUiThread. The method calls itself again after a token
     * refresh and from the error dialog's retry button.
     */
    private void fetchGroupPackages(final String profileId, final String groupId) {

        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        // To check whether networkAvailable or not
        if (!Belravan.isNetworkAvailable((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE))) {
            Belravan.showErrorSnackBar(PaidGroupShowcaseView.this, getString(R.string.no_internet_found));
            return;
        }

        // The timeouts come from integer resources and are read as seconds; the write timeout
        // reuses the read value.
        OkHttpClient client = new OkHttpClient().newBuilder().connectTimeout(getResources().getInteger(R.integer.http_timeout_connect), TimeUnit.SECONDS)
                .addNetworkInterceptor(new HTTPInterceptor())
                .readTimeout(getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS).writeTimeout(getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS).build();

        String apiProtocol = getString(R.string.API_SERVER_PROTOCOL);
        String apiHost = getString(R.string.API_SERVER_HOST);
        String apiPort = getString(R.string.API_HOST_PORT);
        String versionSuffix = getString(R.string.API_VERSION);
        String groupDetailSuffix = getString(R.string.GROUP_PACKAGES);

        final String accountIdHash = SHA512Helper.sha512Generator((SharedPref.getAccountId(getApplicationContext())));
        // The token is read on each call, so a repeat after a 498 response sends the refreshed
        // token.
        final String authToken = TokenSecurityUtility.getAccessToken(getApplicationContext());

        String url = String.format("%s://%s:%s%s", apiProtocol, apiHost, apiPort, groupDetailSuffix);

        // JSONObject.quote escapes each value and wraps it in double quotes, so a group ID abc
        // gives "g_id":"abc" and the body stays valid JSON.
        RequestBody body = RequestBody.create(JSON, String.format("{\"g_id\":%s,\"p_id\":%s,\"tokn\":%s}",
                JSONObject.quote(groupId), JSONObject.quote(profileId), JSONObject.quote(authToken), accountIdHash));


        Request groupRequest = new Request.Builder().url(url).post(body).build();

        // This dialog must be dismissed on every path. Each branch below dismisses it before
        // moving on.
        final MaterialDialog isLoading = showLoadingNotification();

        //Async Call
        client.newCall(groupRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                Log.e(TAG, "exception", e);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isLoading.dismiss();
                        showDefaultErrorDialog();
                    }
                });
            }


            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body can be consumed only once, so it is read fully into a string and closed
                // before parsing.
                String responseString = response.body().string();
                response.body().close();

                try {
                    // A body that is not JSON, such as an HTML error page, throws here and reaches
                    // the JSONException handler, which dismisses the dialog and shows the error.
                    JSONObject responseJSON = new JSONObject(responseString);

                    // Success needs both a 2xx response and a code equal to
                    // HTTPStatusCodes.SUCCESS.
                    if (response.isSuccessful() && response.code() == HTTPStatusCodes.SUCCESS) {

                        JSONObject groupPackagesData = responseJSON.getJSONObject("data");

                        // The same "Group" object is read again below for the ID, the showcase URL
                        // and the promo URLs.
                        Group group = Group.fromJson(groupPackagesData.getJSONObject("Group").toString());

                        JSONObject groupJsonObject = groupPackagesData.getJSONObject("Group");
                        final String responseGroupId = groupJsonObject.getString("_id");
                        String showcaseUrl = groupJsonObject.optString("showcase_url","");
                        // A missing "v_subr" counts as not subscribed.
                        boolean isSubscribed = groupPackagesData.optBoolean("v_subr", false);

                        // A subscribed user is stored as SUBSCRIBED along with the returned
                        // showcase URL and goes straight to the group chat, skipping package
                        // selection.
                        if(isSubscribed) {
                            PaidGroupSubscriptionManager.setCurrentSubscription(PaidGroupShowcaseView.this, profileId, groupId, showcaseUrl, PaidGroupSubscriptionManager.SUBSCRIBED);
                            // startActivity and finish are called through runOnUiThread, not
                            // from OkHttp's callback thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    isLoading.dismiss();
                                    Intent intent = GroupChatActivityNew.getIntent(PaidGroupShowcaseView.this, profileId, group, true, false);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                            return ;
                        }
                        // The dialog is dismissed before the packages are parsed, so the error
                        // paths below show the dialog without dismissing it again.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                isLoading.dismiss();
                            }
                        });


                        try {

                            // A missing or false "ispaid" leads to the error dialog; this screen
                            // has no flow for free groups.
                            boolean isPaid = groupPackagesData.optBoolean("ispaid", false);
                            if (isPaid) {
                                String groupPackagesString = "packs";

                                JSONArray jsonArray = groupPackagesData.getJSONArray(groupPackagesString);

                                // An empty "packs" array also leads to the error dialog.
                                if (jsonArray.length() > 0) {

                                    PaidGroupSubscriptionManager.setCurrentSubscription(PaidGroupShowcaseView.this, mProfileId, responseGroupId, showcaseUrl, PaidGroupSubscriptionManager.NOT_YET_SUBSCRIBED);

                                    // So we have received all the data for this particular groupId to begin
                                    PaidGroup paidGroup = new PaidGroup();

                                    // The first pack alone supplies plugin_id for the whole
                                    // PaidGroup.
                                    JSONObject jsonObject = (JSONObject) jsonArray.get(0);
                                    ArrayList<String> promoURLList = new ArrayList<>();

                                    JSONArray arr = groupJsonObject.getJSONArray("promo_url");
                                    for (int i = 0; i < arr.length(); i++) {
                                        promoURLList.add(arr.getString(i));
                                    }

                                    GroupPluginPackage[] groupPluginPackages = new GroupPluginPackage[jsonArray.length()];
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject singlePack = jsonArray.getJSONObject(i);

                                        // Only an "acc" value of exactly "2" sets the flag; an
                                        // absent key or any other value leaves it false.
                                        Boolean accType = false;
                                        if (singlePack.has("acc")) {
                                            accType = singlePack.getString("acc").contentEquals("2");
                                        }

                                        // getString throws when any field is missing; the catch
                                        // below turns that into the error dialog.
                                        groupPluginPackages[i] = new GroupPluginPackage(singlePack.getString("_id"), singlePack.getString("package_name"), singlePack.getString("package_desc"), singlePack.getString("package_price"), singlePack.getString("duration_unit"), singlePack.getString("duration_base"), accType);
                                    }

                                    String plugin_id = jsonObject.getString("plugin_id");
                                    paidGroup.setId(plugin_id);
                                    paidGroup.setPromoUrls(promoURLList.toArray(new String[promoURLList.size()]));
                                    paidGroup.setGroupId(groupJsonObject.getString("_id"));
                                    paidGroup.setGroupPluginPackages(groupPluginPackages);

                                    paidGroup.setProfileId(mProfileId);
                                    paidGroup.setGroupId(responseGroupId);
                                    // Only the presence of "CC_DC" matters, whatever its value.
                                    paidGroup.setCcDcDisabled(groupPackagesData.has("CC_DC"));

                                    paidGroup.setGroup(group);

                                    Intent intent = new Intent(PaidGroupShowcaseView.this, PluginPackageSelectActivity.class);
                                    intent.putExtra(GROUP_PLUGIN, paidGroup);
                                    startActivity(intent);
                                    finish();
                                }
                                else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showDefaultErrorDialog();
                                        }
                                    });
                                }

                            }
                            else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showDefaultErrorDialog();
                                    }
                                });
                            }

                        } catch (final Exception e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showDefaultErrorDialog();
                                }
                            });
                        }
                    }
                    else if (response.code() == 498) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                isLoading.dismiss();
                            }
                        });
                        //get new access token, and call this method again
                        GenericGetTokenUtility.getAccessToken(new OnSuccessfulMethodListener() {
                            @Override
                            public void run() {
                                fetchGroupPackages(profileId, groupId);
                            }
                        }, PaidGroupShowcaseView.this);
                        return;

                    } else {
                        // Any other status, successful or not, only dismisses the dialog and shows
                        // the error.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                isLoading.dismiss();
                                showDefaultErrorDialog();
                            }
                        });
                    }

                } catch (final JSONException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isLoading.dismiss();
                            showDefaultErrorDialog();
                        }
                    });
                }

            }
        });
    }

    /**
     * Retry uses mProfileId and mGroupId from the intent, not the arguments of the call that
     * failed.
     */
    private void showDefaultErrorDialog() {
        Belravan.showErrorDialog(PaidGroupShowcaseView.this, getString(R.string.generic_failed_message_header), getString(R.string.generic_failed_message), getString(R.string.error_dialog_button_retry), getString(R.string.error_dialog_button_cancel),

                new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        fetchGroupPackages(mProfileId, mGroupId);
                    }
                });
    }


    /**
     * This screen requests no window features before inflation.
     */
    @Override
    public void doSomethingBeforeInflatingLayout(Bundle savedInstanceState) {

    }


    /**
     * Returns the shown loading dialog; fetchGroupPackages keeps it and dismisses it on each
     * outcome of the request.
     */
    public MaterialDialog showLoadingNotification() {
        return Belravan.showProgressDialog(PaidGroupShowcaseView.this, getString(R.string.standard_loading_dialog_title), getString(R.string.standard_loading_dialog_text));
    }


    private void onCreateToolbar() {
        // Setting the actual toolbar to be displayed
        mWebViewToolbar.hideOverflowMenu();
        mWebViewToolbar.setTitle(mGroupName);
        setSupportActionBar(mWebViewToolbar);
        mWebViewToolbar.setNavigationIcon(getResources().getDrawable(R.mipmap.ic_arrow_back_white_24dp_compressed));
        mWebViewToolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));
        mWebViewToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        // Check if the Android Version is at least Lollipop
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            // Draw the system bar background instead of a translucent status bar
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // Status bar color
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
    }


    @Override
    public void onBackPressed() {
        // After the default handling, GroupActivityMain is started explicitly, so back always
        // leads to the group list.
        super.onBackPressed();
        Intent intent = new Intent(PaidGroupShowcaseView.this, GroupActivityMain.class);
        startActivity(intent);
        finish();
        return;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed along with the activity; on the empty-URL path it was found but
        // never loaded.
        mWebView.destroy();
    }

    @Override
    public int getLayout() {
        return R.layout.paidgroup_showcase_view;
    }

}
