/*
 * Shows a signup form where the user picks one of three role cards and enters a name, an optional
 * email and, for the parent role only, a child name, then posts a profile-create request. The
 * choice lives in currentRole: a card click dims the old card in setUpBeforeSelection, sets the
 * role, and setUpAfterSelection brightens the new card, shows or hides the child field and re-runs
 * checkCreateButtonState. Text watchers re-run that same check and clear the error banner on each
 * edit. On a successful response the returned profile is stored locally and made current unless
 * its id is already known, and the user moves to the interests screen with the deep-link data.
 */
package com.belravan.unnayan.activity.onboarding;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.BaseActivity;
import com.belravan.unnayan.controllers.ServerInterface;
import com.belravan.unnayan.exception.GeneralException;
import com.belravan.unnayan.exception.GenericException;
import com.belravan.unnayan.interfaces.ServerCallListener;
import com.belravan.unnayan.model.ErrorConstants;
import com.belravan.unnayan.model.SharedPref;
import com.belravan.unnayan.model.deeplink.DeepLinkData;
import com.belravan.unnayan.tokenSecurity.TokenSecurityUtility;
import com.belravan.unnayan.utility.CustomLog;
import com.belravan.unnayan.utility.Helper;
import com.belravan.unnayan.utility.SHA512Helper;
import com.google.android.material.textfield.TextInputLayout;

import java.util.List;

import icepick.State;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class OnboardingSignupActivity extends BaseActivity {

    /**
     * Names must trim to fewer than this many characters and to at least one; see
     * isEditTextOutsideBounds.
     */
    private static final int MAX_LENGTH_NAMES = 50;
    @BindView(R.id.onboarding_signup_layout_container)
    NestedScrollView layoutContainer;
    @BindView(R.id.error_text_top)
    TextView textViewError;
    @BindView(R.id.onboarding_otp_signup_progress)
    ProgressBar loader;
    @BindView(R.id.onboarding_signup_create_profile_button)
    TextView buttonCreateProfile;
    @BindView(R.id.onboarding_signup_child_name_container)
    TextInputLayout textInputLayoutChild;
    @BindView(R.id.onboarding_signup_name)
    EditText editTextName;
    @BindView(R.id.onboarding_signup_child_name)
    EditText editTextChildName;
    @BindView(R.id.onboarding_signup_email)
    EditText editTextEmail;

    /**
     * Alpha for unselected role cards; BRIGHTEN_VIEW marks the selected one.
     */
    private final float DIM_VIEW = (float) 0.5;
    private final float BRIGHTEN_VIEW = (float) 1.0;

    /**
     * -1 means no role is chosen yet. Icepick restores it after recreation, and both
     * checkCreateButtonState and onCreateProfileClick refuse to go on while it is -1.
     */
    @State
    int currentRole = -1;

    @BindView(R.id.idStudent)
    LinearLayout chooseStudent;
    @BindView(R.id.idTeacher)
    LinearLayout chooseTeacher;
    @BindView(R.id.idParent)
    LinearLayout chooseParent;


    /**
     * Kept so onDestroy can cancel a request that is still pending.
     */
    private Call<ResponseBody> createProfileCall;

    /**
     * Taken from the launching intent and handed on to the next onboarding screen; null when none
     * was passed.
     */
    @Nullable
    @State
    DeepLinkData mDeepLinkData;

    /**
     * Builds the launch intent; onCreate reads the extra back under the same key, but only on a
     * fresh start.
     */
    public static Intent getIntent(Context context, DeepLinkData deepLinkData) {
        Intent intent = new Intent(context, OnboardingSignupActivity.class);
        intent.putExtra("KEY_DEEP_LINK_DATA", deepLinkData);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        // On recreation the value comes from the saved state instead, so the intent is read only
        // when there is no saved bundle.
        if (savedInstanceState == null) {
            mDeepLinkData = getIntent().getParcelableExtra("KEY_DEEP_LINK_DATA");
        }

        // All cards start dimmed; the selection below brightens exactly one of them.
        chooseStudent.setAlpha(DIM_VIEW);
        chooseTeacher.setAlpha(DIM_VIEW);
        chooseParent.setAlpha(DIM_VIEW);

        chooseStudent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dims the previous card while currentRole still holds the old role, so the old
                // card does not stay bright after the switch.
                setUpBeforeSelection();
                currentRole = Belravan.USER_ROLE.STUDENT;
                setUpAfterSelection();
            }
        });
        chooseTeacher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setUpBeforeSelection();
                currentRole = Belravan.USER_ROLE.TEACHER;
                setUpAfterSelection();
            }
        });
        chooseParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setUpBeforeSelection();
                currentRole = Belravan.USER_ROLE.PARENT;
                setUpAfterSelection();
            }
        });

        // Selects student by default, which brightens that card and runs the button-state check
        // once the listeners are in place; a restored role is shown again instead.
        if (currentRole == -1) {
            chooseStudent.performClick();
        } else {
            setUpAfterSelection();
        }

        addListeners();

        // Prefill the name from the device owner's profile, if available
        try{
            // Reads the display name from the device owner's profile. Any exception here, such as
            // no row or a denied read, is swallowed and the name field is left as it was.
            Cursor cur = getContentResolver().query(ContactsContract.Profile.CONTENT_URI, null, null, null, null);
            String userName;
            try {
                cur.moveToFirst();
                userName = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            } finally {
                cur.close();
            }

            // Only a non-empty name is written. Because addListeners already ran, setText fires
            // the text watcher and so re-checks the button.
            if(!userName.isEmpty()){
                editTextName.setText(userName);
            }
        }catch(Exception e){

        }

        Helper.closeKeyboard(this,editTextName);
    }

    @Override
    public void doSomethingBeforeInflatingLayout(Bundle savedInstanceState) {
    }

    @Override
    public int getLayout() {
        return R.layout.activity_onboarding_signup;
    }


    /**
     * Dims only the card that matches the current role. With role -1, as on the first default
     * click, nothing changes.
     */
    public void setUpBeforeSelection(){
        if(currentRole == Belravan.USER_ROLE.STUDENT){
            chooseStudent.setAlpha(DIM_VIEW);
        }
        else if(currentRole == Belravan.USER_ROLE.TEACHER) {
            chooseTeacher.setAlpha(DIM_VIEW);
        }
        else if(currentRole == Belravan.USER_ROLE.PARENT){
            chooseParent.setAlpha(DIM_VIEW);
        }
    }


    /**
     * The button check must run after the field visibility changes, because the child name is
     * required only for a parent. For example, switching from parent to teacher with a blank child
     * name can enable the button if the name is valid.
     */
    public void setUpAfterSelection(){
        if(currentRole == Belravan.USER_ROLE.STUDENT){
            chooseStudent.setAlpha(BRIGHTEN_VIEW);
            textInputLayoutChild.setVisibility(View.GONE);
        }
        else if(currentRole == Belravan.USER_ROLE.TEACHER){
            chooseTeacher.setAlpha(BRIGHTEN_VIEW);
            textInputLayoutChild.setVisibility(View.GONE);
        }
        else if(currentRole == Belravan.USER_ROLE.PARENT){
            chooseParent.setAlpha(BRIGHTEN_VIEW);
            textInputLayoutChild.setVisibility(View.VISIBLE);
        }
        checkCreateButtonState();
    }

    /**
     * Each field gets the same watcher and focus handler, so any edit re-validates the form and
     * focusing a field scrolls it toward the bottom.
     */
    private void addListeners() {
        addTextWatcher(editTextName);
        addTextWatcher(editTextChildName);
        addTextWatcher(editTextEmail);

        addFocusListener(editTextName);
        addFocusListener(editTextChildName);
        addFocusListener(editTextEmail);

        //add editor auto click
        editTextEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (buttonCreateProfile.isClickable()) {
                    buttonCreateProfile.performClick();
                }
                return true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a pending request so it does not go on once the screen is destroyed.
        if (createProfileCall != null) {
            createProfileCall.cancel();
        }
    }

    /**
     * Called from the button, the keyboard action and the token-refresh replay. It re-checks the
     * same rules as checkCreateButtonState before sending.
     */
    @OnClick(R.id.onboarding_signup_create_profile_button)
    void onCreateProfileClick() {

        String accountId = SharedPref.getAccountId(getApplicationContext());

        // Without a stored account id nothing is sent and no message is shown.
        if(accountId == null){
            return;
        }

        // The hash of the account id is sent alongside the raw id.
        String accountIdHash = SHA512Helper.sha512Generator(accountId);

        // Access token for the request header
        String oauth = TokenSecurityUtility.getAccessToken(getApplicationContext());

        String baseUrl = getString(R.string.PROFILE_CREATE_PATH);

        String name = editTextName.getText().toString().trim();
        String child_name = editTextChildName.getText().toString().trim();
        String email = editTextEmail.getText().toString().trim();

        // Checks run in this order: role, name, child name (parent only), then email. The first
        // failure sets an inline error on that field, focuses it and stops.
        if(currentRole==-1) return;
        if (isEditTextOutsideBounds(editTextName,MAX_LENGTH_NAMES)) {
            editTextName.setError(getString(R.string.errorMessageNameCannotBeBlank));
            editTextName.requestFocus();
            return;
        }
        if (currentRole == Belravan.USER_ROLE.PARENT) {
            if (isEditTextOutsideBounds(editTextChildName, MAX_LENGTH_NAMES)) {
                editTextChildName.setError(getString(R.string.errorMessageChildNameCannotBeBlank));
                editTextChildName.requestFocus();
                return;
            }
        }

        // Email is optional: an empty value passes, and a non-empty value must be valid.
        if (!email.isEmpty() && !Helper.isValidEmailAddress(email)) {
            editTextEmail.setError(getString(R.string.please_provide_a_vaild_email_id));
            editTextEmail.requestFocus();
            return;
        }

         // Blocks further taps before the call is made, so repeated taps cannot start a second
         // request.
         startLoading();

         createProfileCall = Belravan.getServer().createProfile(
                                                        baseUrl,
                                                        oauth,
                                                        accountId,
                                                        accountIdHash,
                                                        name,
                                                        currentRole,
                                                         child_name,
                                                        email);

        // Each callback path ends with stopLoading, except onSpecialSuccess and onTokenRefreshed,
        // which replays the click and so starts loading again.
        ServerInterface.doServerCall(this, createProfileCall, new ServerCallListener() {
            @Override
            public void onSuccess(Response response) {
                try {
                    // Expects a response shaped as {"data":{"Profile":{"_id":...}}}. A missing key
                    // or a parse error falls to the catch, which shows the profile-create failure
                    // message.
                    ResponseBody responseBody = (ResponseBody) response.body();
                    String responseBodyString = responseBody.string();
                    JSONObject fullResponseBodyJSON = new JSONObject(responseBodyString);
                    JSONObject dataBody = fullResponseBodyJSON.getJSONObject("data");
                    JSONObject profileBody = dataBody.getJSONObject("Profile");  // 'Profile' is capitalized

                    String mProfileId = profileBody.getString("_id");

                    // Wraps the single returned profile in an array, the shape that addProfile
                    // receives.
                    JSONArray profileBodyArray = new JSONArray();
                    profileBodyArray.put(profileBody);

                    String mAccount = SharedPref.getAccount(OnboardingSignupActivity.this);
                    // The account id used for storage is read from the stored account JSON, not
                    // from the getAccountId value sent in the request.
                    String accountId = new JSONObject(mAccount).getString("_id");
                    List<String> mProfileIdArray = Belravan.fetchExistingProfileIds(OnboardingSignupActivity.this);
                    // The profile is added and made current only if its id is not stored yet; in
                    // either case the flow moves on.
                    if(!mProfileIdArray.contains(mProfileId)) {
                        Boolean profileAdded = SharedPref.addProfile(OnboardingSignupActivity.this, accountId, profileBodyArray.toString());
                        SharedPref.setCurrentProfile(OnboardingSignupActivity.this,mProfileId);

                        if (!profileAdded) {
                            Log.e(TAG, "Failed to insert the profile into the local shared preferences. What to do?");
                        }
                    } else {
                        Log.v(TAG, "fuck al!");
                    }
                    // Runs even when adding the profile returned false; the finally block then
                    // stops loading.
                    moveToInterestsActivity();

                } catch (Exception e) {
                    CustomLog.getInstance().d(TAG, e.getLocalizedMessage());
                    String error = getString(R.string.failed_profile_create);
                    showErrorMessage(error);
                } finally {
                    stopLoading();
                }
            }

            @Override
            public void onSpecialSuccess(String message) { }

            @Override
            public void onTokenRefreshed() {
                // Replays the whole click after a token refresh, so the new token and the current
                // field values are read again.
                onCreateProfileClick();
            }

            @Override
            public void onGenericFailure(GenericException genericException) {
                stopLoading();
                showErrorMessage(genericException.getLocalizedMessage());
            }

            @Override
            public void onFailedCustom(GeneralException generalException) {
                String errorToBeDisplayed;
                stopLoading();
                // A PROFILE_ALREADY_EXISTS code gets its own message; every other code gets the
                // generic failure message.
                if (generalException.getError().getCode() == ErrorConstants.PROFILE_ALREADY_EXISTS) {
                    errorToBeDisplayed = getString(R.string.profile_already_exists);
                } else {
                    errorToBeDisplayed = getString(R.string.generic_failed_message);
                }
                showErrorMessage(errorToBeDisplayed);
            }

            @Override
            public void onNoNetworkFound() {
                stopLoading();
                String error = getString(R.string.no_internet_found_longer);
                showErrorMessage(error);
            }
        });
    }

    /**
     * Blocks clicks by making the button unclickable and leaves its enabled state to
     * checkCreateButtonState. It also hides any earlier error.
     */
    private void startLoading() {
        buttonCreateProfile.setClickable(false);
        buttonCreateProfile.setText("");
        loader.setVisibility(View.VISIBLE);
        textViewError.setVisibility(View.GONE);
    }

    private void stopLoading() {
        // Enables the button even if the fields have become invalid; the next edit re-runs the
        // check, and a tap re-validates anyway.
        buttonCreateProfile.setEnabled(true);
        buttonCreateProfile.setClickable(true);
        loader.setVisibility(View.GONE);
        buttonCreateProfile.setText(R.string.sign_up);
    }

    /**
     * Also turns the status bar red; hideError restores the normal colour.
     */
    private void showErrorMessage(String message) {
        textViewError.setVisibility(View.VISIBLE);
        textViewError.setText(message);
        Helper.setStatusBarColor(this, ContextCompat.getColor(this, R.color.md_red_600));
    }

    private void hideError() {
        textViewError.setVisibility(View.GONE);
        textViewError.setText(null);
        Helper.setStatusBarColor(this, ContextCompat.getColor(this, R.color.colorPrimaryDarkNew));
    }

    private void moveToInterestsActivity() {
        TokenSecurityUtility.setTokenExpiredTrigger(this, "1");
        SharedPref.setIsAccountVerified(this, true);
        Intent intent = OnboardingInterestsActivity.getIntent(this, mDeepLinkData);
        intent.putExtra("KEY_DEEP_LINK_DATA", mDeepLinkData);
        startActivity(intent);
        finish();
    }

    /**
     * Forwards only onTextChanged to doOnTextChange, so each watcher needs just one method.
     */
    private abstract static class TextListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            doOnTextChange();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

        abstract void doOnTextChange();
    }


    private void addTextWatcher(@NonNull EditText editText) {
        editText.addTextChangedListener(new TextListener() {
            @Override
            void doOnTextChange() {
                checkCreateButtonState();
                // Any edit clears a visible error, including the no-internet banner.
                if (textViewError.getVisibility() == View.VISIBLE) {
                    hideError();
                }
            }
        });
    }

    private void addFocusListener(@NonNull EditText editText) {
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                scrollToBottom(layoutContainer);
            }
        });
    }

    /**
     * After a 300 ms delay, scrolls by the distance from the bottom of the visible area to the
     * bottom of the last child plus the bottom padding.
     */
    private void scrollToBottom(NestedScrollView scrollLayout) {
        scrollLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Scroll so the bottom of the last child becomes visible
                View lastView = scrollLayout.getChildAt(scrollLayout.getChildCount() - 1);
                int bottom = lastView.getBottom() + scrollLayout.getPaddingBottom();
                int sy = scrollLayout.getScrollY();
                int sh = scrollLayout.getHeight();
                // Example: bottom 1800, scrollY 200 and height 1200 give a delta of 400, so the
                // view scrolls down 400; a negative delta scrolls up.
                int delta = bottom - (sy + sh);

                scrollLayout.smoothScrollBy(0, delta);
            }
        }, 300);
    }

    /**
     * Shared by the button check and the click handler, so both apply the same length rule.
     */
    private boolean isEditTextOutsideBounds(EditText editText, int n) {
        // True when empty or at least n characters after trimming; with n = 50, lengths 1 to 49 pass.
        return editText.getText().toString().trim().length() <= 0 || editText.getText().toString().trim().length() >= n;
    }


    /**
     * Enables the button only when a role is chosen, the name is 1 to 49 trimmed characters, the
     * child name is too for a parent, and the email is empty or valid. The first failing rule
     * disables the button and returns.
     */
    private void checkCreateButtonState() {
        if(currentRole==-1){
            buttonCreateProfile.setEnabled(false);
            return;
        }
        if (isEditTextOutsideBounds(editTextName, MAX_LENGTH_NAMES)) {
            buttonCreateProfile.setEnabled(false);
            return;
        }
        if (currentRole == Belravan.USER_ROLE.PARENT) {
            if ((isEditTextOutsideBounds(editTextChildName, MAX_LENGTH_NAMES))) {
                buttonCreateProfile.setEnabled(false);
                return;
            }
        }
        // These cases are handled by the onCreateProfileClick()
        String email = editTextEmail.getText().toString().trim();
        boolean isValidEmail = Helper.isValidEmailAddress(email);
        if (!email.isEmpty() && !isValidEmail) {
            buttonCreateProfile.setEnabled(false);
            return;
        }
        buttonCreateProfile.setEnabled(true);
    }

    @Override
    public void networkUnavailable() {
        super.networkUnavailable();
        // Shows the no-internet banner only when no other error is visible, so an existing message
        // is not replaced.
        if (textViewError.getVisibility() != View.VISIBLE) {
            String error = getString(R.string.no_internet_found_longer);
            showErrorMessage(error);
        }
    }

    @Override
    public void networkAvailable() {
        super.networkAvailable();
        // This is the same string resource that networkUnavailable and onNoNetworkFound display.
        String error = getString(R.string.no_internet_found_longer);
        if (textViewError.getVisibility() == View.VISIBLE && textViewError.getText().equals(error)) {   // only perform if network error is being displayed
            hideError();
        }
    }
}
