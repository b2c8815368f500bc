/*
 * Drives the phone verification step of onboarding: the user types the six-digit code or receives
 * it by SMS, and it is sent to the server as soon as six characters are present. A successful
 * reply is parsed into stored tokens, profiles, groups and subscription states. The screen then
 * routes to signup, interest selection or the main group screen, depending on the profile count
 * and whether any interests exist. Two countdown timers govern the UI: a five-minute code expiry
 * display, and a thirty-second delay before the call-me and resend buttons unlock.
 * numberOfProfiles doubles as the verified flag, and shouldHandleOtp defers unlocking the buttons
 * while a request is in flight.
 */
package com.belravan.unnayan.activity.onboarding;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.BaseActivity;
import com.belravan.unnayan.activity.GroupActivityMain;
import com.belravan.unnayan.controllers.ServerInterface;
import com.belravan.unnayan.exception.GeneralException;
import com.belravan.unnayan.exception.GenericException;
import com.belravan.unnayan.interfaces.ServerCallListener;
import com.belravan.unnayan.jobs.RegisterGCMTokenAndAID;
import com.belravan.unnayan.model.ErrorConstants;
import com.belravan.unnayan.model.HTTPStatusCodes;
import com.belravan.unnayan.model.PaidGroupSubscriptionManager;
import com.belravan.unnayan.model.Profile;
import com.belravan.unnayan.model.SharedPref;
import com.belravan.unnayan.model.deeplink.DeepLinkData;
import com.belravan.unnayan.model.onboarding.OnboardingAccount;
import com.belravan.unnayan.model.onboarding.OnboardingAccountBase;
import com.belravan.unnayan.model.onboarding.UserInterestBase;
import com.belravan.unnayan.tokenSecurity.GCMAndAIDLinker;
import com.belravan.unnayan.tokenSecurity.TokenSecurityUtility;
import com.belravan.unnayan.utility.Helper;
import com.belravan.unnayan.utility.SMSReceiver;
import com.belravan.unnayan.utility.network.SimpleServerCallListener;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;

import icepick.State;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class OnboardingVerifyActivity extends BaseActivity {
    public static final String ARG_ACCOUNT = "arg_account";

    /**
     * Delay of 30 s after the screen opens before the call-me and resend buttons can be enabled.
     */
    private static final int CALL_COUNTDOWN = 30 * 1000;
    /**
     * Length of the on-screen code expiry countdown, 300 s or five minutes; it only drives the
     * timer text.
     */
    private static final int MAX_OTP_WAIT_TIME = 300 * 1000;

    /**
     * Read from ARG_ACCOUNT only on a fresh start, otherwise kept through saved state; replaced by
     * the server's copy after a resend.
     */
    @State
    OnboardingAccount account;

    @Nullable
    @State
    DeepLinkData mDeepLinkData;

    @BindView(R.id.onboarding_otp_verify_timer)
    TextView timerText;

    @BindView(R.id.onboarding_otp_verify_on_call)
    TextView buttonVerifyOnCall;

    @BindView(R.id.onboarding_otp_verify_resend_otp)
    TextView buttonResendOtp;

    @BindView(R.id.onboarding_otp_verify_error_text)
    TextView errorText;

    @BindView(R.id.onboarding_otp_verify_label)
    TextView label;

    @BindView(R.id.onboarding_verify_otp_edit)
    EditText editTextOtp;

    @BindView(R.id.onboarding_verify_otp_edit_layout)
    TextInputLayout editTextOtpLayout;

    @BindView(R.id.onboarding_otp_verify_progress)
    ProgressBar loader;

    @BindView(R.id.error_text_top)
    TextView textViewError;

    @BindView(R.id.onboarding_belravan_logo)
    ImageView logo;

    @BindView(R.id.onboarding_otp_verify_icon)
    ImageView notifyIcon;

    /**
     * Both icons are loaded once in onCreate; verifiedIcon is shown after a successful
     * verification.
     */
    private Drawable errorIcon;
    private Drawable verifiedIcon;

    /**
     * The calls are kept so that onDestroy can cancel any request still in flight; verifyOtpCall
     * also acts as the re-entry guard in verifyOtpOnServer.
     */
    private Call<OnboardingAccountBase> resendOtpCall = null;
    private Call<ResponseBody> verifyOtpCall = null;
    private Call<ResponseBody> callMeCall = null;

    private CountDownTimer resendCountdown;
    private CountDownTimer callCountdown;

    private int screenHeight;

    @BindView(R.id.goBackButton)
    ImageView backButton;

    private SMSReceiver mSMSReceiver;

    /**
     * Set when the call countdown finishes while a request is loading. From then on, showLoader
     * and hideLoader also disable and re-enable the call-me and resend buttons, so unlocking waits
     * for the request to end.
     */
    boolean shouldHandleOtp = false;

    /**
     * Builds the launch intent; the deep-link data travels under the same key that onCreate reads
     * and that later screens receive.
     */
    public static Intent getIntent(Context context, OnboardingAccount account, DeepLinkData deepLinkData) {
        Intent i = new Intent(context, OnboardingVerifyActivity.class);
        i.putExtra(ARG_ACCOUNT, account);
        i.putExtra("KEY_DEEP_LINK_DATA", deepLinkData);
        return i;
    }

    /**
     * A value of -1 means no verify reply has been parsed yet. parseResponseData sets it to the
     * profile count, 0 or more, which then blocks further verify attempts and freezes the expiry
     * timer.
     */
    private int numberOfProfiles = -1;

    @Override
    public void doSomethingBeforeInflatingLayout(Bundle savedInstanceState) {
    }

    @Override
    public int getLayout() {
        return R.layout.activity_onboarding_otp_verify;
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        // Extras are read only on a fresh start; after recreation the @State fields keep the
        // values saved earlier.
        if (savedInstanceState == null) {
            account = getIntent().getParcelableExtra(ARG_ACCOUNT);
            mDeepLinkData = getIntent().getParcelableExtra("KEY_DEEP_LINK_DATA");
        }

        // Without an account there is no id to verify against, so the screen closes.
        if (account == null) {
            finish();
            return;
        }


        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;

        verifiedIcon = ContextCompat.getDrawable(this, R.drawable.ic_tick_filled_green);
        errorIcon = ContextCompat.getDrawable(this, R.drawable.ic_error_red);
        // Both buttons start disabled; activateCalMe unlocks them after CALL_COUNTDOWN.
        buttonResendOtp.setEnabled(false);
        buttonVerifyOnCall.setEnabled(false);
        initializeCountdownTimer();
        activateCalMe();
        initEditText();

        label.setText(getString(R.string.otp_sent_success_label, account.getCountryCode(), account.getMobile()));
        logo.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                // Picks the logo by the vertical room the layout gives it, as a share of screen
                // height. On a 2000 px screen, a height up to 100 px hides the logo and the back
                // button. Up to 200 px uses the vector drawable, up to 300 px the mipmap bitmap,
                // and anything taller the vector drawable again.
                if (logo.getHeight() <= screenHeight * 0.05) {
                    logo.setImageDrawable(null);
                    backButton.setVisibility(View.GONE);
                } else if (logo.getHeight() <= screenHeight * 0.1) {
                    logo.setImageResource(R.drawable.ic_unnayan_bihar_logo);
                    backButton.setVisibility(View.VISIBLE);
                } else if (logo.getHeight() <= screenHeight * 0.15) {
                    logo.setImageResource(R.mipmap.ic_unnayan_bihar_logo);
                    backButton.setVisibility(View.VISIBLE);
                } else {
                    logo.setImageResource(R.drawable.ic_unnayan_bihar_logo);
                    backButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Registers a receiver for the SMS_RETRIEVED broadcast and starts the Play services SMS
     * retriever. A received code is written into the edit field, whose text watcher submits it
     * once it has six characters. Success and failure of starting the client are only logged.
     */
    private void setUpSMSListener() {
        mSMSReceiver = new SMSReceiver(new SMSReceiver.OtpListener() {
            @Override
            public void onOtpReceived(String otp) {
                Log.d("SMSListener", "onOtpReceived");

                editTextOtp.setText(otp);
            }

            @Override
            public void onOtpTimeOut() {
                Belravan.showErrorSnackBar(OnboardingVerifyActivity.this, "Otp Time out");
            }

            @Override
            public void onOTPReceivedError(String error) {
                Belravan.showErrorSnackBar(OnboardingVerifyActivity.this, error);
            }
        });

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.google.android.gms.auth.api.phone.SMS_RETRIEVED");

        registerReceiver(mSMSReceiver, filter);

        SmsRetrieverClient client = SmsRetriever.getClient(this);
        // The retrieved SMS is delivered to mSMSReceiver through the SMS_RETRIEVED broadcast
        Task<Void> task = client.startSmsRetriever();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.d("SMSListener", "Client Startted");

            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.d("SMSListener", "Client Failed");
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered on every resume and unregistered in onPause, so it is active
        // only while the screen is in front.
        setUpSMSListener();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mSMSReceiver != null) {
            unregisterReceiver(mSMSReceiver);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops both timers, then cancels each outstanding request and clears its reference.
        cancelCallCountdown();
        cancelResendCountdown();

        if (verifyOtpCall != null) {
            verifyOtpCall.cancel();
            verifyOtpCall = null;
        }
        if (callMeCall != null) {
            callMeCall.cancel();
            callMeCall = null;
        }
        if (resendOtpCall != null) {
            resendOtpCall.cancel();
            resendOtpCall = null;
        }
    }

    @OnClick(R.id.goBackButton)
    void onBackIconClick() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back always returns to the phone entry screen with the deep-link data, replacing this
        // screen instead of popping the back stack.
        startActivity(OnboardingOtpActivity.getIntent(this, mDeepLinkData));
        finish();
    }


    /**
     * Sends the typed code for verification. It does nothing if the stored verify call has already
     * been executed, if verification already succeeded (numberOfProfiles is 0 or more), or if the
     * field does not hold exactly six characters. While the request runs, the field is locked,
     * errors are cleared and the loader is shown. Each failure path undoes this so the user can
     * try again.
     */
    void verifyOtpOnServer() {
        if (verifyOtpCall != null) {
            if (verifyOtpCall.isExecuted()) return;
        }
        if (numberOfProfiles >= 0) return;

        final String path = getString(R.string.VERIFY_OTP_PATH_V16);

        final String id = account.getId();
        final String deviceId = Belravan.getInstance().getDeviceUniqueId(id);
        final String appVersion = Belravan.getVersionName();
        final String otpString = editTextOtp.getText().toString().trim();

        if (!validateOtpTextField(otpString)) return;

        disableEdittext();
        setErrorMessage(null);
        showLoader();
        notifyIcon.setImageDrawable(null);

        // Sends the code together with the account id, a device id derived from that id, and the
        // Android and app version details.
        verifyOtpCall = Belravan.getServer().verifyOtp(path, otpString, id, deviceId, "A", Belravan.getAndroidVersion(), appVersion);

        ServerInterface.doServerCall(this, verifyOtpCall, new ServerCallListener() {
            @Override
            public void onSuccess(Response response) {
                ResponseBody data = (ResponseBody) response.body();
                // An empty body shows the generic error and lets the user enter the code again.
                if (data == null) {
                    hideLoader();
                    enableEdittext();
                    setErrorMessage(getString(R.string.generic_failed_message));
                    return;
                }

                // Any parse or storage failure, including a missing JSON key or a failed token
                // save, lands here and is shown as the generic error with the field unlocked
                // again.
                try {
                    parseResponseData(data);
                } catch (Exception e) {
                    e.printStackTrace();
                    hideLoader();
                    enableEdittext();
                    setErrorMessage(getString(R.string.generic_failed_message));
                }
            }

            @Override
            public void onSpecialSuccess(String urlNotification) {

            }

            @Override
            public void onTokenRefreshed() {
                // After a token refresh the same verification is attempted again, through the same
                // guards.
                verifyOtpOnServer();
            }

            @Override
            public void onGenericFailure(GenericException e) {
                hideLoader();
                enableEdittext();
                String message = e.getLocalizedMessage();
                setErrorMessage(message);
            }

            @Override
            public void onNoNetworkFound() {
                hideLoader();
                enableEdittext();
                setErrorMessage(getString(R.string.no_internet_found_longer));
            }

            @Override
            public void onFailedCustom(GeneralException e) {
                hideLoader();
                enableEdittext();
                // Chooses the message by priority: an HTTP status of RETRIES_EXCEEDED wins, then
                // the error code for an expired code, then the code for an invalid one; anything
                // else keeps the generic text. For example, status RETRIES_EXCEEDED with code
                // OTP_INVALID still shows the limit message.
                int status = e.getError().getHttpCode();
                int errorCode = e.getError().getCode();

                String message = getString(R.string.generic_failed_message);

                if (status == HTTPStatusCodes.RETRIES_EXCEEDED) {
                    message = getString(R.string.limit_exceeded_body);
                } else if (errorCode == ErrorConstants.OTP_EXPIRED) {
                    // show otp expired message
                    message = getString(R.string.otp_expired);
                } else if (errorCode == ErrorConstants.OTP_INVALID) {
                    message = getString(R.string.invalid_otp_error);
                }
                setErrorMessage(message);
            }
        });
    }

    /**
     * Asks the server to deliver the code by phone call, with the language fixed to English. The
     * button stays disabled until a reply arrives, and every outcome re-enables it.
     */
    @OnClick(R.id.onboarding_otp_verify_on_call)
    void onCallMeClick() {
        showLoader();
        buttonVerifyOnCall.setEnabled(false);
        setErrorMessage(null);

        final String path = getString(R.string.CALL_OTP_PATH);
        final String id = account.getId();
        final String deviceId = Belravan.getInstance().getDeviceUniqueId(id);
        final String appVersion = Belravan.getVersionName();
        final String lang = "en";
        callMeCall = Belravan.getServer().requestOtpOnCall(path, id, deviceId, appVersion, "A", lang);

        ServerInterface.doServerCall(OnboardingVerifyActivity.this, callMeCall, new ServerCallListener() {
            @Override
            public void onSuccess(Response response) {
                buttonVerifyOnCall.setEnabled(true);
                hideLoader();

                Toast.makeText(OnboardingVerifyActivity.this, getString(R.string.otp_sent_on_call), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSpecialSuccess(String urlNotification) {

            }

            @Override
            public void onTokenRefreshed() {
                onCallMeClick();
            }

            @Override
            public void onGenericFailure(GenericException e) {
                buttonVerifyOnCall.setEnabled(true);
                hideLoader();
                setErrorMessage(e.getMessage());
            }

            @Override
            public void onNoNetworkFound() {
                buttonVerifyOnCall.setEnabled(true);
                hideLoader();
                setErrorMessage(getString(R.string.no_internet_found_longer));
            }

            @Override
            public void onFailedCustom(GeneralException e) {
                buttonVerifyOnCall.setEnabled(true);
                hideLoader();
                int status = e.getError().getHttpCode();
                String message = getString(R.string.generic_failed_message);
                if (status == HTTPStatusCodes.RETRIES_EXCEEDED) {
                    message = getString(R.string.limit_exceeded_body);
                } else if (status == HTTPStatusCodes.CALL_ME_REJECTED_RESPONSE) {
                    message = e.getError().getMessage();
                }
                setErrorMessage(message);
            }
        });
    }

    /**
     * Asks the server to send a new code by SMS. On success the returned account replaces the
     * current one, both in memory and in shared preferences, so later requests use the server's
     * copy.
     */
    @OnClick(R.id.onboarding_otp_verify_resend_otp)
    void onResendClick() {
        showLoader();
        buttonResendOtp.setEnabled(false);
        setErrorMessage(null);

        final String path = getString(R.string.RESEND_OTP_PATH);
        final String id = account.getId();
        final String task = "5";

        resendOtpCall = Belravan.getServer().resendOtp(path, task, id);

        ServerInterface.doServerCall(OnboardingVerifyActivity.this, resendOtpCall, new ServerCallListener() {
            @Override
            public void onSuccess(Response response) {
                hideLoader();
                buttonResendOtp.setEnabled(true);

                OnboardingAccountBase data = (OnboardingAccountBase) response.body();
                if (data == null) {
                    setErrorMessage(getString(R.string.generic_failed_message));
                } else {
                    account = data.getData().getAccount();
                    SharedPref.setAccount(OnboardingVerifyActivity.this, account.toJson());
                    Toast.makeText(OnboardingVerifyActivity.this, getString(R.string.otp_resent_success), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSpecialSuccess(String urlNotification) {

            }

            @Override
            public void onTokenRefreshed() {
                onResendClick();
            }

            @Override
            public void onGenericFailure(GenericException e) {
                hideLoader();
                buttonResendOtp.setEnabled(true);
                setErrorMessage(e.getMessage());
            }

            @Override
            public void onNoNetworkFound() {
                hideLoader();
                buttonResendOtp.setEnabled(true);
                setErrorMessage(getString(R.string.no_internet_found_longer));
            }

            @Override
            public void onFailedCustom(GeneralException e) {
                hideLoader();
                buttonResendOtp.setEnabled(true);
                int status = e.getError().getHttpCode();
                // Failures default to the invalid-code text, or to the limit message when retries
                // are exceeded.
                String message = getString(R.string.invalid_otp_error);
                if (status == HTTPStatusCodes.RETRIES_EXCEEDED) {
                    message = getString(R.string.limit_exceeded_body);
                }
                setErrorMessage(message);
            }
        });
    }

    /**
     * Hiding the loader also enables both buttons, but only once the call countdown has deferred
     * unlocking them.
     */
    private void hideLoader() {
        if (shouldHandleOtp) {
            buttonVerifyOnCall.setEnabled(true);
            buttonResendOtp.setEnabled(true);
        }
        loader.setVisibility(View.GONE);
    }

    private void showLoader() {
        if (shouldHandleOtp) {
            buttonVerifyOnCall.setEnabled(false);
            buttonResendOtp.setEnabled(false);
        }
        loader.setVisibility(View.VISIBLE);
    }

    /**
     * Reads the verify reply once as a string and stores everything it carries. That covers the
     * refresh token, access token and secret, the new-profile flag and the profile list. It also
     * covers each group's picture and plugin flag, and each membership's type and subscription
     * state. The last profile in the stored list becomes the current one. Finally it marks the
     * screen verified, locks the inputs, may queue the push-token link job and routes onward.
     */
    private void parseResponseData(ResponseBody data) throws Exception {
        String response = data.string();
        JSONObject jsonObject = new JSONObject(response);
        String id = SharedPref.getAccountId(this);

        // PARSE PROFILE DATA
        JSONArray profileArray = jsonObject.getJSONObject("data").getJSONArray("Profile");
        JSONArray groupMembersArray = jsonObject.getJSONObject("data").getJSONArray("GroupMember");
        JSONArray groupArray = jsonObject.getJSONObject("data").getJSONArray("Group");
        String refreshToken = jsonObject.getJSONObject("data").getString("rt");
        String accessToken = jsonObject.getJSONObject("data").getString("at");
        String secret = jsonObject.getJSONObject("data").getString("secret");
        int if_new_prof = jsonObject.getJSONObject("data").getInt("if_new_prof");


        Boolean refreshTokenSave = TokenSecurityUtility.setRefreshToken(this, refreshToken);
        Boolean accessTokenSave = TokenSecurityUtility.setAccessToken(this, accessToken);
        Boolean secretSave = TokenSecurityUtility.setSecret(this, secret);

        // The token saves are checked before profiles or groups are written, so a failed save
        // aborts the rest.
        if (!refreshTokenSave || !accessTokenSave || !secretSave)
            throw new Exception("failed to save tokens into shared preferences!");
        Log.d("if_new_prof", Integer.toString(if_new_prof));
        TokenSecurityUtility.setIfNewProf(this, Integer.toString(if_new_prof));
        String profileData = profileArray.toString();
        Log.d("Profile List", profileData);
        SharedPref.setProfile(this, id, profileData);
        Profile[] profiles = SharedPref.getParsedProfiles(this, id);
        if (profiles != null && profiles.length > 0) {
            // The last array entry is chosen as the current profile; with a single profile that is
            // simply the one stored.
            SharedPref.setCurrentProfile(this, profiles[profiles.length - 1].getId());
        }

        // PARSE GROUP DATA
        HashMap<String, String> groupMap = new HashMap<>();
        HashMap<String, JSONObject> tempGroupObjectMap = new HashMap<>();// need not to use shared preferences for this group map
        // Groups are indexed by _id so that the membership loop below can look up each member's
        // group JSON by gid.
        for (int i = 0; i < groupArray.length(); i++) {
            String groupId = groupArray.getJSONObject(i).getString("_id");
            tempGroupObjectMap.put(groupId, groupArray.getJSONObject(i));
            groupMap.put(groupId, groupArray.getJSONObject(i).toString());
            SharedPref.setGroupPictureUrl(this, groupId, groupArray.getJSONObject(i).getString("gpic"));
            SharedPref.setIsGroupPluginEnabled(this, groupId, groupArray.getJSONObject(i).optBoolean("plgn", false));
        }

        // PARSE GROUP MEMBER DATA
        for (int i = 0; i < groupMembersArray.length(); i++) {
            String groupId = groupMembersArray.getJSONObject(i).getString("gid");
            String profileId = groupMembersArray.getJSONObject(i).getString("pid");
            Integer type = groupMembersArray.getJSONObject(i).getInt("type");
            // The stored group JSON string from groupMap is attached to the member's profile.
            SharedPref.addGroup(this, profileId, groupMap.get(groupId), true);
            SharedPref.setGroupMemberType(this, profileId, groupId, type);

            //setting current subscription status
            //get group json object
            boolean requiresSubscription = tempGroupObjectMap.get(groupMembersArray.getJSONObject(i).getString("gid")).optBoolean("req_sub", false);
            // Only groups flagged req_sub get a subscription state. The member's sub_ed is
            // compared with the server time tim, and a missing sub_ed (-1) means not yet
            // subscribed. With tim 1500, a sub_ed of 1000 means expired and a sub_ed of 2000 means
            // subscribed. If tim is absent it defaults to 0, so any positive sub_ed counts as
            // subscribed.
            if (requiresSubscription) {
                String showcaseUrl = tempGroupObjectMap.get(groupMembersArray.getJSONObject(i).getString("gid")).optString("showcase_url", "");
                long subscriptionedtime = groupMembersArray.getJSONObject(i).optLong("sub_ed", -1);
                long currentTimeStamp = jsonObject.getJSONObject("data").optLong("tim", 0);
                if (subscriptionedtime == -1) {
                    PaidGroupSubscriptionManager.setCurrentSubscription(this, profileId, groupId, showcaseUrl, PaidGroupSubscriptionManager.NOT_YET_SUBSCRIBED);
                } else if ((subscriptionedtime <= currentTimeStamp)) {
                    PaidGroupSubscriptionManager.setCurrentSubscription(this, profileId, groupId, showcaseUrl, PaidGroupSubscriptionManager.EXPIRED);
                } else if ((subscriptionedtime > currentTimeStamp)) {
                    PaidGroupSubscriptionManager.setCurrentSubscription(this, profileId, groupId, showcaseUrl, PaidGroupSubscriptionManager.SUBSCRIBED);
                }
            }
        }


        notifyIcon.setVisibility(View.VISIBLE);
        notifyIcon.setImageDrawable(verifiedIcon);
        // Setting the count marks verification as done. verifyOtpOnServer now returns early, the
        // expiry timer stops and the call countdown no longer unlocks the buttons.
        numberOfProfiles = profileArray.length();
        editTextOtp.setEnabled(false);
        editTextOtp.clearFocus();
        buttonResendOtp.setEnabled(false);
        buttonVerifyOnCall.setEnabled(false);

        // The push-token link job is queued in the background only when GCMAndAIDLinker allows it.
        if (GCMAndAIDLinker.canLinkGCMAndAID(this)) {
            Belravan.getInstance().getJobManager().addJobInBackground(new RegisterGCMTokenAndAID());
        }
        if (numberOfProfiles != -1) {
            moveToProperActivity(numberOfProfiles);
        }
    }

    /**
     * Records the phone and account as verified and sets the token-expired trigger. Users with at
     * least one profile go on to the interest check, and users with none go to signup.
     */
    private void moveToProperActivity(int numberOfProfiles) {
        SharedPref.setIsPhoneNumberVerified(this, true);
        TokenSecurityUtility.setTokenExpiredTrigger(this, String.valueOf(1));
        SharedPref.setIsAccountVerified(this,true);
        if (numberOfProfiles > 0) {
            fetchInterests(0);
        } else {
            finish();
            startActivity(OnboardingSignupActivity.getIntent(this,mDeepLinkData));
        }
    }

    /**
     * Fetches one page of the user's interests, up to 50 from offset, to choose the next screen.
     * Any interest leads to the main group screen as a fresh task, and none leads to interest
     * selection. It returns silently if no account id is stored. The loader is hidden on both
     * outcomes, and after a token refresh the same offset is requested again.
     */
    private void fetchInterests(final int offset) {
        final String accountId = SharedPref.getAccountId(getApplicationContext());
        if (accountId == null) return;
        String accessToken = TokenSecurityUtility.getAccessToken(getApplicationContext());
        final int limit = 50;
        final double time_zone = Helper.getTimeZoneOffset();
        final String lang = Locale.getDefault().getLanguage();
        String path = getString(R.string.USER_INTEREST_FETCH);
        Call<UserInterestBase> userInterestBaseCall = Belravan.getServer().fetchUserInterests(path, accessToken, accountId, offset, limit, time_zone, lang);

        ServerInterface.doServerCall(this, userInterestBaseCall, new SimpleServerCallListener<UserInterestBase>(this) {
            @Override
            public void onTokenRefreshed() {
                fetchInterests(offset);
            }

            @Override
            public void onError(String message, String exceptionDetails) {
                Log.d(TAG, "onError: "+exceptionDetails);
                Belravan.showToast(OnboardingVerifyActivity.this, message);
                hideLoader();
            }

            @Override
            public void onSuccess(UserInterestBase data) {
                hideLoader();
                List<String> interests = data.getData().getUserInterests();
                if (interests != null && interests.size() > 0) {
                    SharedPref.setIsInterestTaken(OnboardingVerifyActivity.this, true);
                    finish();
                    Intent i = new Intent(OnboardingVerifyActivity.this, GroupActivityMain.class);
                    i.putExtra("KEY_DEEP_LINK_DATA",mDeepLinkData);
                    // Clearing the task removes the onboarding screens, so back does not return to
                    // them.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                } else {
                    SharedPref.setIsInterestTaken(OnboardingVerifyActivity.this, false);
                    finish();
                    Intent i = OnboardingInterestsActivity.getIntent(OnboardingVerifyActivity.this,mDeepLinkData);
                    i.putExtra("KEY_DEEP_LINK_DATA",mDeepLinkData);
                    OnboardingVerifyActivity.this.startActivity(i);
                }
            }
        });
    }

    /**
     * Routes a message to one of two places. The exact no-internet string goes to the top banner
     * and turns the status bar red; any other text becomes the field's error. Matching is by
     * string equality, so callers must pass that resource text unchanged. Null clears both and
     * restores the normal status bar colour.
     */
    private void setErrorMessage(@Nullable String message) {
        if (message != null) {
            if (message.equals(getString(R.string.no_internet_found_longer))) {
                textViewError.setVisibility(View.VISIBLE);
                textViewError.setText(message);
                Helper.setStatusBarColor(this, ContextCompat.getColor(this, R.color.md_red_600));
            } else {
                editTextOtpLayout.requestFocus();
                editTextOtpLayout.setError(message);
            }
        } else {
            textViewError.setVisibility(View.GONE);
            textViewError.setText(null);
            editTextOtpLayout.setError(null);
            Helper.setStatusBarColor(this, ContextCompat.getColor(this, R.color.colorPrimaryDarkNew));
        }
    }

    /**
     * Accepts exactly six characters after trimming, so "12345" and "1234567" both fail; the
     * characters are not checked for digits here.
     */
    private boolean validateOtpTextField(@NonNull String text) {
        return !text.isEmpty() && text.length() == 6;
    }

    private void initEditText() {
        editTextOtp.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reaching six characters, by typing or by SMS fill, submits at once. Edits at
                // other lengths clear any visible error so it does not linger while the user
                // corrects the code.
                if (s.length() == 6) {
                    verifyOtpOnServer();
                } else if ((textViewError.getVisibility() == View.VISIBLE) || editTextOtpLayout.getError() != null) {
                    setErrorMessage(null);
                }
            }
        });
        // Returning true consumes every keyboard action, so pressing done or enter does nothing;
        // submission relies only on the length check above.
        editTextOtp.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return true;
            }
        });
    }

    /**
     * Runs the five-minute expiry display, ticking once a second; once verification has succeeded
     * it shows 00:00 and stops itself.
     */
    private void initializeCountdownTimer() {
        cancelResendCountdown();

        resendCountdown = new CountDownTimer(MAX_OTP_WAIT_TIME, 1000) {
            public void onTick(long millisUntilFinished) {

                if (numberOfProfiles < 0) {
                    // Integer division truncates: 125000 ms left gives min 2 and sec 125 % 60 = 5,
                    // shown as "02:05".
                    long min = Math.round(Math.floor(millisUntilFinished / 60000));
                    long sec = Math.round(Math.floor(millisUntilFinished / 1000)) % 60;
                    timerText.setText(String.format(Locale.getDefault(), "%02d:%02d", min, sec));
                } else {
                    timerText.setText("00:00");
                    resendCountdown.cancel();
                }
            }

            public void onFinish() {
                timerText.setText(R.string.otp_expired_small);
            }

        }.start();
    }

    private void cancelResendCountdown() {
        if (resendCountdown != null) {
            resendCountdown.cancel();
            resendCountdown = null;
        }
    }

    /**
     * After thirty seconds, if the screen is still unverified, it enables the call-me and resend
     * buttons straight away when nothing is loading. Otherwise it sets shouldHandleOtp so that
     * hideLoader enables them when the pending request ends.
     */
    private void activateCalMe() {
        cancelCallCountdown();

        callCountdown = new CountDownTimer(CALL_COUNTDOWN, 1000) {

            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                if (numberOfProfiles < 0) {
                    if (loader.getVisibility() == View.GONE) {
                        buttonVerifyOnCall.setEnabled(true);
                        buttonResendOtp.setEnabled(true);
                    } else {
                        shouldHandleOtp = true;
                    }
                }
            }
        }.start();
    }

    private void cancelCallCountdown() {
        if (callCountdown != null) {
            callCountdown.cancel();
            callCountdown = null;
        }
    }

    /**
     * Restores touch focus after a failed attempt; it pairs with disableEdittext, which
     * verifyOtpOnServer calls before sending.
     */
    private void enableEdittext() {
        editTextOtp.setClickable(true);
        editTextOtp.setFocusableInTouchMode(true);
        editTextOtp.requestFocus();
    }

    private void disableEdittext() {
        editTextOtp.setClickable(false);
        editTextOtp.setFocusable(false);
    }

    @Override
    public void networkUnavailable() {
        super.networkUnavailable();
        // Avoids overwriting a banner that is already visible.
        if (textViewError.getVisibility() != View.VISIBLE) {
            setErrorMessage(getString(R.string.no_internet_found_longer));
        }
    }

    @Override
    public void networkAvailable() {
        super.networkAvailable();
        String message = getString(R.string.no_internet_found_longer);
        // Clears the banner only if it shows the no-internet text, leaving other errors alone. It
        // then retries verification, which returns early unless its guards pass.
        if (textViewError.getVisibility() == View.VISIBLE && textViewError.getText().equals(message)) {
            setErrorMessage(null);
        }
        verifyOtpOnServer();
    }
}
