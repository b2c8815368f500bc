/*
 * Collects a mobile number and a country code, validates them and asks the server to send an OTP,
 * then stores the returned account and opens the verification screen. The country code starts from
 * the SIM country, falling back to "+91", and can be replaced by the result of a country picker;
 * it is kept across recreation together with any deep link data through Icepick @State fields.
 * When a deep link is present, the logo gives way to a panel filled by a group-details request
 * whose endpoint and id argument depend on the link type, and paid quiz or video content is
 * refused. Errors go either to a top network banner or to an inline message, and network callbacks
 * from the base class show or hide that banner.
 */
package com.belravan.unnayan.activity.onboarding;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.BaseActivity;
import com.belravan.unnayan.controllers.ServerInterface;
import com.belravan.unnayan.exception.GeneralException;
import com.belravan.unnayan.exception.GenericException;
import com.belravan.unnayan.helper.glide.GlideApp;
import com.belravan.unnayan.interfaces.ServerCallListener;
import com.belravan.unnayan.model.Account;
import com.belravan.unnayan.model.SharedPref;
import com.belravan.unnayan.model.deeplink.DeepLinkData;
import com.belravan.unnayan.model.groups.GroupBase;
import com.belravan.unnayan.model.onboarding.OnboardingAccount;
import com.belravan.unnayan.model.onboarding.OnboardingAccountBase;
import com.belravan.unnayan.utility.Helper;
import com.belravan.unnayan.utility.network.SimpleServerCallListener;
import com.fastaccess.permission.base.callback.OnPermissionCallback;

import icepick.State;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class OnboardingOtpActivity extends BaseActivity implements OnPermissionCallback {

    /**
     * Request code that onActivityResult uses to recognise results coming back from
     * CountryCodeActivity.
     */
    private static final int REQUEST_CODE_COUNTRY_CODE = 333;

    @BindView(R.id.onboarding_otp_country_code)
    TextView textViewCountry;

    @BindView(R.id.onboarding_mobile_edit)
    EditText editTextMobile;

    @BindView(R.id.onboarding_send_otp_button)
    TextView buttonSendOtp;

    @BindView(R.id.onboarding_otp_progress)
    ProgressBar progressBarOtp;

    @BindView(R.id.error_text_top)
    TextView textViewError;

    @BindView(R.id.onboarding_otp_error)
    TextView editorErrorText;

    @BindView(R.id.onboarding_belravan_logo)
    ImageView logoImage;

    @BindView(R.id.textView_join_description)
    TextView deepLinkDescription;

    @BindView(R.id.textView_join_group_name)
    TextView deepLinkTitle;

    @BindView(R.id.imageView_deep_sign_group)
    ImageView deepLinkGroupImage;

    @BindView(R.id.onboarding_deep_link_layout)
    LinearLayout deepLinkLayout;

    @BindView(R.id.onboarding_otp_label)
    TextView textViewHeading;
    /**
     * Holds the OTP request that is in flight so that a new request, or onStop, can cancel it
     * before it delivers callbacks to this screen.
     */
    private Call<OnboardingAccountBase> requestOtpCall;

    /**
     * Null when the screen was opened without a deep link; handleDeepLinkViews,
     * fetchGroupNameAndPhoto and the OTP request all branch on this.
     */
    @Nullable
    @State
    DeepLinkData mDeepLinkData;

    /**
     * Holds the code with its leading "+", for example "+91", because onSubmitMobileForOtpClick
     * strips the first character before sending it.
     */
    @State
    String defaultCountryCode;
    /**
     * Screen height in pixels, used as the reference for the logo-size thresholds in the layout
     * listener.
     */
    private int screenHeight;

    /**
     * Builds the launch intent; CLEAR_TASK together with NEW_TASK empties the existing task, so
     * this screen becomes its only activity and Back cannot return to earlier screens.
     */
    public static Intent getIntent(Context context, DeepLinkData deepLinkData) {
        Intent intent = new Intent(context, OnboardingOtpActivity.class);
        intent.putExtra("KEY_DEEP_LINK_DATA", deepLinkData);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    @Override
    public void doSomethingBeforeInflatingLayout(Bundle savedInstanceState) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views must be bound before anything below touches textViewCountry, editTextMobile or the
        // deep link views.
        ButterKnife.bind(this);

        // Getting the screen height
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;

        // Defaults are taken from the SIM and the intent only on a fresh start; on recreation both
        // fields keep the values saved in the state bundle.
        if (savedInstanceState == null) {
            defaultCountryCode = getCountryZipCode(this);
            mDeepLinkData = getIntent().getParcelableExtra("KEY_DEEP_LINK_DATA");
        }

        // On recreation this shows the saved code, which onActivityResult updates when a code is
        // picked in CountryCodeActivity.
        textViewCountry.setText(defaultCountryCode);

        initMobileEditText();

        // Prefills the number from a stored account, if one has a non-empty mobile.
        Account parsedAccount = SharedPref.getParsedAccount(this);

        if (parsedAccount != null && parsedAccount.getMobile() != null && !(parsedAccount.getMobile().isEmpty())) {
            editTextMobile.setText(parsedAccount.getMobile());
        }

        // Runs after the fields are set because it reads mDeepLinkData to decide whether to show
        // the deep link panel.
        handleDeepLinkViews();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            logoImage.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Chooses the logo asset from the space the layout gives it, relative to the
                    // screen: with a 2000 px screen, up to 100 px uses the text logo, up to 500 px
                    // the mipmap logo, and anything taller the drawable logo.
                    if (logoImage.getHeight() <= (screenHeight * 0.05))
                        logoImage.setImageResource(R.drawable.ic_belravan_text_logo);
                    else {
                        if (logoImage.getHeight() <= (screenHeight * 0.25))
                            logoImage.setImageResource(R.mipmap.ic_unnayan_bihar_logo);
                        else
                            logoImage.setImageResource(R.drawable.ic_unnayan_bihar_logo);
                    }
                }
            });
        }
    }

    /**
     * Shows the deep link panel in place of the logo and starts the group lookup; for type 2 it
     * also shows a placeholder title right away, which the lookup's onSuccess later replaces.
     */
    private void handleDeepLinkViews() {
        if (mDeepLinkData != null) {
            logoImage.setVisibility(View.GONE);
            deepLinkLayout.setVisibility(View.VISIBLE);
            fetchGroupNameAndPhoto();
        }

        if (mDeepLinkData != null && mDeepLinkData.getType() == 2) {
            String joiningText = "You are joining" + "\n" + mDeepLinkData.getDataId();
            SpannableString spanText = new SpannableString(joiningText);
            // "You are joining" is 15 characters, so index 15 is the newline; the bold and size
            // spans cover the newline and the data id, and the gray span covers only the leading
            // phrase.
            spanText.setSpan(new StyleSpan(Typeface.BOLD), 15, joiningText.length(), 0);
            spanText.setSpan(new RelativeSizeSpan(1.5f), 15, joiningText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanText.setSpan(new ForegroundColorSpan(Color.GRAY), 0, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            deepLinkTitle.setText(spanText);
        }
    }

    @Override
    public int getLayout() {
        return R.layout.activity_onboarding_otp;
    }

    /**
     * Wires validation and error clearing to the number field, and lets the keyboard's action key
     * submit the form.
     */
    private void initMobileEditText() {
        editTextMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The send button is enabled only while Helper.isValidPhone accepts the current
                // text, so a submit is possible only for text that passes this check.
                if (Helper.isValidPhone(s))
                    buttonSendOtp.setEnabled(true);
                else {
                    buttonSendOtp.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing clears the error state through hideError when the top banner is visible
                // or the inline error text is not null.
                if(textViewError.getVisibility() == View.VISIBLE || editorErrorText.getText() != null )
                    hideError();
            }
        });

        editTextMobile.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Every editor action, whatever its id, is routed through the send button's click
                // handler, so both paths share the same validation.
                buttonSendOtp.performClick();
                return true;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result that carries the "countryCodes" extra changes the code; a cancelled
        // picker leaves the current code unchanged.
        if (requestCode == REQUEST_CODE_COUNTRY_CODE && resultCode == RESULT_OK) {
            if (data.hasExtra("countryCodes")) {
                String countryNameAndCode = data.getStringExtra("countryCodes");
                String selectedCountryCode = getSelectedCountryCode(countryNameAndCode);
                // Storing the code in the @State field keeps the picked value when the activity is
                // recreated.
                defaultCountryCode = selectedCountryCode;
                textViewCountry.setText(selectedCountryCode);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Extracts the country-code enclosed in parentheses from the country name and code
     * returned by {@link CountryCodeActivity}.
     *
     * @param countryNameAndCode country-name and code returned by {@link CountryCodeActivity}
     * @return the text between the first "(" and ")".
     */
    @NonNull
    private String getSelectedCountryCode(@NonNull String countryNameAndCode) {
        // Expects a "(" before a ")" in the text; for "India (+91)" it returns "+91".
        return countryNameAndCode.substring(countryNameAndCode.indexOf("(") + 1, countryNameAndCode.indexOf(")"));
    }

    @OnClick(R.id.onboarding_otp_country_code)
    void onCountrySelectClick(View view) {
        Intent intent = new Intent(this, CountryCodeActivity.class);
        startActivityForResult(intent, REQUEST_CODE_COUNTRY_CODE);
    }

    @OnClick(R.id.onboarding_send_otp_button)
    void onSubmitMobileForOtpClick(View view) {
        // Drops the first character, the "+", so "+91" becomes "91", the form that
        // validateMobileAndGetError and the server call expect.
        String countryCode = textViewCountry.getText().toString().substring(1);
        String mobile = editTextMobile.getText().toString().trim();
        String validationString = validateMobileAndGetError(countryCode, mobile);
        if (validationString != null)
            showError(validationString);
        else {
            requestOtpFromServer(countryCode, mobile);
        }
    }

    /**
     * Cancels any earlier request, locks the button, clears errors and shows progress; each
     * failure callback undoes the lock and the progress, and success moves on to verification.
     */
    private void requestOtpFromServer(@NonNull final String countryCodeWithoutPlus, @NonNull final String mobileNumber) {
        cancelRequestOtpCall();

        buttonSendOtp.setEnabled(false);
        hideError();
        progressBarOtp.setVisibility(View.VISIBLE);
        String requestOtpPath = getString(R.string.REQUEST_OTP_PATH);
        String appVersion = Belravan.getVersionName();
        String mReferrer = SharedPref.getCampaignReferral(this);

        // A deep link's base link takes priority; without a deep link, the stored campaign
        // referral is sent instead, which may itself be null.
        String baseLink = null;
        if (mDeepLinkData != null) {
            baseLink = mDeepLinkData.getBaseLink();
        } else {
            baseLink = mReferrer;
        }

        this.requestOtpCall = Belravan.getServer().requestOtp(requestOtpPath, countryCodeWithoutPlus,
                mobileNumber, appVersion, "A", baseLink);
        ServerInterface.doServerCall(this, requestOtpCall, new SimpleServerCallListener<OnboardingAccountBase>(this) {
            @Override
            public void onTokenRefreshed() {
                // After a token refresh the same request is rebuilt and sent again with the
                // original arguments; the first line of this method cancels the old call.
                requestOtpFromServer(countryCodeWithoutPlus, mobileNumber);
            }

            @Override
            public void onError(String errorMessage, String errorTitle) {
                showError(errorMessage);
                buttonSendOtp.setEnabled(true);
                progressBarOtp.setVisibility(View.GONE);
            }

            @Override
            public void onNoNetworkFound() {
                showError(getString(R.string.no_internet_found_longer));
                buttonSendOtp.setEnabled(true);
                progressBarOtp.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(OnboardingAccountBase data) {
                progressBarOtp.setVisibility(View.GONE);
                @Nullable OnboardingAccount onboardingAccount = data.getData().getAccount();
                // With no account in the response the screen simply closes, without opening the
                // verification step.
                if (onboardingAccount == null) {
                    finish();
                    return;
                }
                openVerifyOtpActivity(onboardingAccount);
            }
        });
    }

    /**
     * The no-internet message is recognised by exact string match and goes to the top banner, with
     * a red status bar; every other message goes to the inline error under the input.
     */
    private void showError(String errorMessage) {
        String internetError = getString(R.string.no_internet_found_longer);
        if (errorMessage.equals(internetError)) {
            textViewError.setVisibility(View.VISIBLE);
            textViewError.setText(errorMessage);
            Helper.setStatusBarColor(this, ContextCompat.getColor(this, R.color.md_red_600));
        } else {
            editorErrorText.setVisibility(View.VISIBLE);
            editorErrorText.setText(errorMessage);
        }
    }

    /**
     * Resets both error views and restores the normal status bar color, whichever error was
     * showing.
     */
    private void hideError() {
        textViewError.setVisibility(View.GONE);
        textViewError.setText(null);
        Helper.setStatusBarColor(this, ContextCompat.getColor(this, R.color.colorPrimaryDarkNew));
        editorErrorText.setVisibility(View.GONE);
        editorErrorText.setText(null);

    }

    /**
     * Saves the account as JSON before launching verification, then finishes so that Back does not
     * return to number entry; the deep link data is passed on.
     */
    private void openVerifyOtpActivity(@NonNull OnboardingAccount onboardingAccount) {
        SharedPref.setAccount(this, onboardingAccount.toJson());
        Intent intent = OnboardingVerifyActivity.getIntent(this, onboardingAccount, mDeepLinkData);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling here stops an OTP response from arriving after the screen is no longer
        // visible.
        cancelRequestOtpCall();
    }

    private void cancelRequestOtpCall() {
        if (requestOtpCall != null) {
            requestOtpCall.cancel();
            requestOtpCall = null;
        }
    }

    /**
     * Returns a message to show, or null when the number may be sent; for code "91" the number
     * must be exactly 10 characters, so "98765" and an empty string both get the India message,
     * while other codes only reject an empty number.
     */
    @Nullable
    private String validateMobileAndGetError(String countryCode, String mobileNumber) {
        if (countryCode.contentEquals("91")) {
            if (mobileNumber.length() != 10) {
                return getResources().getString(R.string.indiaPhoneNumberNeedsToBeValid);
            }
        }
        if (mobileNumber.isEmpty()) {
            return getResources().getString(R.string.errorMobileCannotBeBlank);
        }
        return null;
    }

    @NonNull
    private String getCountryZipCode(@NonNull Context context) {
        String CountryID = "";
        String CountryZipCode = "+91";

        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager == null) {
            return CountryZipCode;
        }

        CountryID = manager.getSimCountryIso().toUpperCase();
        String countryName = new Locale("", CountryID).getDisplayCountry();
        String[] rl = context.getResources().getStringArray(R.array.CountryCodes);
        for (String g : rl) {
            // Splitting on either parenthesis turns an entry such as "India (+91)" into ["India ",
            // "+91"], so index 0 is the name and index 1 is the code.
            String[] country = g.split("[\\(\\)]");
            if (country[0].trim().equals(countryName.trim())) {
                CountryZipCode = country[1];
                break;
            }
        }
        return CountryZipCode;
    }

    @Override
    public void onPermissionGranted(@NonNull String[] permissionName) {

    }

    @Override
    public void onPermissionDeclined(@NonNull String[] permissionName) {

    }

    @Override
    public void onPermissionPreGranted(@NonNull String permissionsName) {

    }

    @Override
    public void onPermissionNeedExplanation(@NonNull String permissionName) {

    }

    @Override
    public void onPermissionReallyDeclined(@NonNull String permissionName) {

    }

    @Override
    public void onNoPermissionNeeded() {

    }

    /**
     * Removes the fragment tagged "permissiondialog" if it is attached, so it does not stay on
     * screen over the restricted-content error dialog; the transaction is committed even when
     * there is nothing to remove.
     */
    private static void hidePermissionDialog(AppCompatActivity appCompatActivity) {

        if (appCompatActivity == null) {
            return;
        }

        FragmentTransaction fragmentTransaction = appCompatActivity.getSupportFragmentManager().beginTransaction();

        Fragment previousPermissionDialogFragment = appCompatActivity.getSupportFragmentManager()
                .findFragmentByTag("permissiondialog");

        if (previousPermissionDialogFragment != null) {
            fragmentTransaction.remove(previousPermissionDialogFragment);
        }

        fragmentTransaction.commit();
    }

    /**
     * Shows a blocking progress dialog and fetches the group or content details for the deep link;
     * the result fills the panel, and every error path either retries or restarts this screen
     * without the deep link.
     */
    private void fetchGroupNameAndPhoto() {

        if (mDeepLinkData == null)
            return;

        final MaterialDialog dialog = Belravan.buildProgressDialogWithFinishActivity(this, "Loading", "Please wait");
        dialog.show();

        Call<GroupBase> groupDetailsShareLinkCall = null;

        // Which header values go into fieldsMap depends on whether the installed app has the
        // debuggable flag set.
        boolean IS_APP_DEBUGGABLE = (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        Map<String, String> fieldsMap = new HashMap<>();
        if (IS_APP_DEBUGGABLE) {

            fieldsMap.put("x-app-id", "DEBUG_APP_ID_PLACEHOLDER");
            fieldsMap.put("x-app-vrsn", "7.2.000");
            fieldsMap.put("x-app-sec", "DEBUG_APP_SECRET_PLACEHOLDER");

        } else {

            fieldsMap.put("x-app-id", "RELEASE_APP_ID_PLACEHOLDER");
            fieldsMap.put("x-app-vrsn", "7.4");
            fieldsMap.put("x-app-sec", "RELEASE_APP_SECRET_PLACEHOLDER");
        }

        // Types 1 and 2 use the same endpoint, but type 2 passes the data id as the first id
        // argument while every other type passes it as the second; each other type has its own
        // endpoint.
        if (mDeepLinkData.getType() == 2) {

            String url = getString(R.string.GROUP_SHARE_DETAIL_FROM_LINK);
            groupDetailsShareLinkCall = Belravan.getServer().groupDetailsShareLink(url, fieldsMap,
                    mDeepLinkData.getDataId(), null);

        } else if (mDeepLinkData.getType() == 1) {

            String url = getString(R.string.GROUP_SHARE_DETAIL_FROM_LINK);
            groupDetailsShareLinkCall = Belravan.getServer().groupDetailsShareLink(url, fieldsMap,
                    null, mDeepLinkData.getDataId());

        } else if (mDeepLinkData.getType() == 3) { // 3 is quiz

            String url = getString(R.string.GROUP_SHARE_DETAIL_QUIZ);
            groupDetailsShareLinkCall = Belravan.getServer().groupDetailsShareLink(url, fieldsMap,
                    null, mDeepLinkData.getDataId());

        } else if (mDeepLinkData.getType() == 4) { // 4 is video

            String url = getString(R.string.GROUP_SHARE_DETAIL_VIDEO);
            groupDetailsShareLinkCall = Belravan.getServer().groupDetailsShareLink(url, fieldsMap,
                    null, mDeepLinkData.getDataId());

        }else if (mDeepLinkData.getType() == 5) { // 5 is course

            String url = getString(R.string.GROUP_SHARE_DETAIL_COURSE);
            groupDetailsShareLinkCall = Belravan.getServer().groupDetailsShareLink(url, fieldsMap,
                    null, mDeepLinkData.getDataId());

        }else if (mDeepLinkData.getType() == 6) { // 6 is quiz chapter

            String url = getString(R.string.GROUP_SHARE_DETAIL_QUIZ_CHAPTER);
            groupDetailsShareLinkCall = Belravan.getServer().groupDetailsShareLink(url, fieldsMap,
                    null, mDeepLinkData.getDataId());

        }else if (mDeepLinkData.getType() == 7) { // 7 is video chapter

            String url = getString(R.string.GROUP_SHARE_DETAIL_VIDEO_CHAPTER);
            groupDetailsShareLinkCall = Belravan.getServer().groupDetailsShareLink(url, fieldsMap,
                    null, mDeepLinkData.getDataId());

        }

        ServerInterface.doServerCall(this, groupDetailsShareLinkCall, new ServerCallListener() {
            @Override
            public void onSpecialSuccess(String message) {

                Log.d(TAG, "onSpecialSuccess: " + message);

            }

            @Override
            public void onSuccess(Response response) {
                // The callback can arrive after the user has left, so it returns before touching
                // views or dialogs of a finishing or destroyed activity; isDestroyed exists only
                // from API 17.
                if (isFinishing())
                    return;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())
                    return;

                dialog.dismiss();

                GroupBase groupBase = (GroupBase) response.body();

                // With an empty body the progress dialog is already dismissed, and the panel keeps
                // whatever it showed before the request.
                if (groupBase == null) {
                    return;
                }

                String titleText = groupBase.getData().getGroup().getName();
                String groupCode = groupBase.getData().getGroup().getCode();
                String groupDescritpion = groupBase.getData().getGroup().getDesc();

                // Attaching the group data to mDeepLinkData lets getDataName and isPaid be read
                // below, and the data travels on with the deep link to later screens.
                mDeepLinkData.setGroupBaseData(groupBase.getData());

                // The stored group code is what closeActivityAndRemoveDeepLink clears again when
                // this deep link is abandoned.
                SharedPref.setDeepGroupCode(OnboardingOtpActivity.this, groupCode);
                titleText = "You are joining " + titleText.toUpperCase();

                // Groups (types 1 and 2) show the group's own description; content types fill a
                // type-specific template with the content name from the attached group data.
                if (mDeepLinkData.getType() == 2 || mDeepLinkData.getType() == 1) {
                    deepLinkDescription.setText(groupDescritpion);
                } else if (mDeepLinkData.getType() == 5) {
                    deepLinkDescription.setText(String.format(getString(R.string.course_join_deep_link), mDeepLinkData.getGroupBaseData().getDataName()));
                } else if (mDeepLinkData.getType() == 4) {
                    deepLinkDescription.setText(String.format(getString(R.string.video_deep_link_desc), mDeepLinkData.getGroupBaseData().getDataName()));
                } else if (mDeepLinkData.getType() == 3) {
                    deepLinkDescription.setText(String.format(getString(R.string.quiz_deep_link_desc), mDeepLinkData.getGroupBaseData().getDataName()));
                } else if (mDeepLinkData.getType() == 6) { // quizchapter
                    deepLinkDescription.setText(String.format(getString(R.string.quiz_chapter_deep_link_desc), mDeepLinkData.getGroupBaseData().getDataName()));
                } else if (mDeepLinkData.getType() == 7) { // videochapter
                    deepLinkDescription.setText(String.format(getString(R.string.video_chapter_deep_link_desc), mDeepLinkData.getGroupBaseData().getDataName()));
                }

                // Replaces the spannable placeholder that handleDeepLinkViews set for type 2.
                deepLinkTitle.setText(titleText);

                String imageUrl = groupBase.getData().getGroup().getGpic();
                if (imageUrl != null) {
                    GlideApp.with(OnboardingOtpActivity.this)
                            .load(imageUrl)
                            .circleCrop()
                            .into(deepLinkGroupImage);
                }

                // Only quiz, video and their chapter types are blocked when paid; courses (type 5)
                // and groups go ahead whatever their paid flag.
                if ((mDeepLinkData.getType() == 4 || mDeepLinkData.getType() == 3 || mDeepLinkData.getType() == 6
                        || mDeepLinkData.getType() == 7)
                        && mDeepLinkData.getGroupBaseData().isPaid()) {

                    // paid content cannot be opened from a deep link
                    hidePermissionDialog(OnboardingOtpActivity.this);
                    Belravan.showErrorDialog(OnboardingOtpActivity.this, "Error",
                            getString(R.string.restricted_content_deep_link, groupCode), "OK", null, new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    super.onPositive(dialog);
                                    closeActivityAndRemoveDeepLink();
                                }
                            }, new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialogInterface) {
                                    closeActivityAndRemoveDeepLink();
                                }
                            });
                }
            }

            @Override
            public void onTokenRefreshed() {
                // The old progress dialog is dismissed because the retry shows a new one.
                dialog.dismiss();
                fetchGroupNameAndPhoto();
            }

            @Override
            public void onGenericFailure(GenericException error) {
                if (isFinishing())
                    return;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())
                    return;

                // Any generic failure is final: the only options, OK or cancel, both restart the
                // screen without the deep link.
                Log.d(TAG, "onGenericFailure: " + error.getMessage());
                dialog.dismiss();
                Belravan.showErrorDialog(OnboardingOtpActivity.this, "Error", error.getMessage(),
                        "OK", null, new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                closeActivityAndRemoveDeepLink();
                            }
                        }, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                closeActivityAndRemoveDeepLink();
                            }
                        });
            }

            @Override
            public void onFailedCustom(GeneralException error) {
                if (isFinishing())
                    return;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())
                    return;
                dialog.dismiss();
                Log.d(TAG, "onFailedCustom: " + error.getMessage());
                Belravan.showErrorDialog(OnboardingOtpActivity.this, getString(R.string.generic_error_popup_title),
                        getString(R.string.generic_failed_message), "OK", null, new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                closeActivityAndRemoveDeepLink();

                            }
                        }, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                closeActivityAndRemoveDeepLink();
                            }
                        });

            }

            @Override
            public void onNoNetworkFound() {
                if (isFinishing())
                    return;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())
                    return;
                dialog.dismiss();
                // A network failure offers Retry, which runs the whole lookup again with a new
                // dialog, while Close or cancel drops the deep link.
                Belravan.showErrorDialog(OnboardingOtpActivity.this, "Error",
                        getString(R.string.no_internet_found_longer), "Retry", "Close",
                        new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                fetchGroupNameAndPhoto();
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                super.onNegative(dialog);
                                closeActivityAndRemoveDeepLink();
                            }
                        }, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                closeActivityAndRemoveDeepLink();
                            }
                        });
            }
        });
    }

    /**
     * Clears the stored deep-link group code and starts a fresh instance with no extra, so
     * mDeepLinkData is null there and the plain number-entry screen appears; this instance then
     * finishes.
     */
    private void closeActivityAndRemoveDeepLink() {
        SharedPref.removeDeepGroupCode(this);
        Intent intent = new Intent(this, OnboardingOtpActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void networkUnavailable() {
        super.networkUnavailable();
        // Shows the network banner only if the top banner is not already visible, so a message
        // already shown there is not replaced.
        boolean networkAlertVisible = textViewError.getVisibility() == View.VISIBLE;
        if (!networkAlertVisible) {
            showError(getString(R.string.no_internet_found_longer));
        }

    }

    @Override
    public void networkAvailable() {
        super.networkAvailable();
        String internetError = getString(R.string.no_internet_found_longer);
        // Hides errors only when the top banner shows exactly the no-internet message, so other
        // errors stay visible when the network returns.
        boolean internetErrorVisible = textViewError.getVisibility() == View.VISIBLE && (textViewError.getText().equals(internetError));
        if (internetErrorVisible) {
            hideError();
        }
    }

}
