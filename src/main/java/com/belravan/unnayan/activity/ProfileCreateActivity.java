/*
 * Lets the user create a new profile under their account. The user picks one of three role tiles
 * (student, teacher or parent), enters a name and, for a parent, a child name, and the profile is
 * posted to the profile-create API. Each tile click runs setUpBeforeSelection, then sets
 * role_type, then runs setUpAfterSelection, so role_type is the shared selection that validation
 * and the request body both read. onClickDoneButton validates the fields and calls
 * createProfileOnServer. That method blocks overlapping requests with mCreateProfileButtonProcess,
 * stores the returned profile locally and opens GroupActivityMain as a fresh task.
 */
package com.belravan.unnayan.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.Belravan.USER_ROLE;
import com.belravan.unnayan.R;
import com.belravan.unnayan.model.ErrorConstants;
import com.belravan.unnayan.model.HTTPStatusCodes;
import com.belravan.unnayan.model.Profile;
import com.belravan.unnayan.model.SharedPref;
import com.belravan.unnayan.tokenSecurity.GenericGetTokenUtility;
import com.belravan.unnayan.tokenSecurity.OnSuccessfulMethodListener;
import com.belravan.unnayan.tokenSecurity.TokenSecurityUtility;
import com.belravan.unnayan.utility.SHA512Helper;
import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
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

public class ProfileCreateActivity extends BaseActivity {

    // Constants
    public static final String IS_MODE_ADD_PROFILE = "is_mode_add_profile";
    /**
     * Intent extra key for a Profile parcelable. When it is present, choosing the parent tile
     * prefills the primary name with that profile's name.
     */
    public static final String REFERENCE_PROFILE = "reference_profile";

    public static final String TAG = "ProfileCreateActivity";
    /**
     * Alpha for role tiles that are not selected; the selected tile gets BRIGHTEN_VIEW instead.
     */
    private final float DIM_VIEW = 0.5f;
    private final float BRIGHTEN_VIEW = 1f;
    /**
     * Selected role, one of the USER_ROLE values, or -1 before any tile is chosen. It is turned
     * into a string for createProfileOnServer and parsed back to an int in the JSON body.
     */
    Integer role_type = -1;
    @BindView(R.id.primaryNameTextView)
    EditText mPrimaryNameTextView;
    @BindView(R.id.secondaryNameTextView)
    EditText mSecondaryNameTextView;
    @BindView(R.id.idStudent)
    LinearLayout chooseStudent;
    @BindView(R.id.idTeacher)
    LinearLayout chooseTeacher;
    @BindView(R.id.idParent)
    LinearLayout chooseParent;
    
    /**
     * Kept from the launching intent so setUpAfterSelection can look for REFERENCE_PROFILE every
     * time the parent tile is chosen.
     */
    Bundle bundle;
    Intent intent;
    
    /**
     * True while no create request is in flight. createProfileOnServer clears it on entry and the
     * network callbacks set it back, so repeated taps on Done send only one request at a time.
     */
    private Boolean mCreateProfileButtonProcess = true;

    @Override
    protected void onResume() 
    {
        super.onResume();
    }

    @Override
    public void doSomethingBeforeInflatingLayout(Bundle savedInstanceState) {
    }

    @Override
    public int getLayout() {
        return R.layout.activity_profile_add;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Fills the @BindView fields and the Done click handler; every view access below depends
        // on this call.
        ButterKnife.bind(this);
        
        changeTitle("Create Profile");
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorWhite));
        toolbar.setNavigationIcon(getResources().getDrawable(R.mipmap.ic_arrow_back_white_24dp));
        // The back arrow just finishes the screen without a result.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        intent = getIntent();
        // getExtras returns null when the activity was started without extras, which is why
        // setUpAfterSelection checks bundle before using it.
        bundle = intent.getExtras();

        // Update UI based on the status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Window window = getWindow();

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        
        // Initialize the values
        if (role_type == -1) {
            // Got an invalid role type, WTF?
            Log.e(TAG, "Got an invalid role type in the mProfile create activity");
        }
        
        // Dissect the view and build it
        chooseStudent.setAlpha(DIM_VIEW);
        chooseTeacher.setAlpha(DIM_VIEW);
        chooseParent.setAlpha(DIM_VIEW);

        mPrimaryNameTextView.setVisibility(View.GONE);
        mSecondaryNameTextView.setVisibility(View.GONE);

        // Student
        chooseStudent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Perform selection routine
                setUpBeforeSelection();
                role_type = USER_ROLE.STUDENT;

                // Perform routine required
                setUpAfterSelection();
            }
        });
        
        // Teacher
        chooseTeacher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Perform selection routine
                setUpBeforeSelection();
                role_type = USER_ROLE.TEACHER;

                // Perform routine required
                setUpAfterSelection();
            }
        });
        
        // Parent
        chooseParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Perform selection routine
                setUpBeforeSelection();
                role_type = USER_ROLE.PARENT;

                // Perform routine required
                setUpAfterSelection();
            }
        });

        // choose student by default on visit
        chooseStudent.performClick();
    }

    /**
     * Undoes the previous selection: it shows the primary name field and dims the tile that
     * matches the current role_type. It must run before role_type is overwritten, because it reads
     * the old value; with -1 no tile matches and nothing is dimmed.
     */
    public void setUpBeforeSelection() {
        // Show the name field and dim the previous selection
        mPrimaryNameTextView.setVisibility(View.VISIBLE);

        if (role_type == USER_ROLE.STUDENT) {
            chooseStudent.setAlpha(DIM_VIEW);
        } else if (role_type == USER_ROLE.TEACHER) {
            chooseTeacher.setAlpha(DIM_VIEW);
        } else if (role_type == USER_ROLE.PARENT) {
            chooseParent.setAlpha(DIM_VIEW);
        }
    }

    /**
     * Applies the new role_type after clearing stale validation errors on both fields, and
     * brightens the chosen tile. Student and teacher hide the child-name field and empty the
     * primary name. Parent shows the child-name field and fills the primary name from
     * REFERENCE_PROFILE when the intent carried one; otherwise the primary text is left as it was.
     */
    public void setUpAfterSelection() {
        // Remove errors
        mPrimaryNameTextView.setError(null);
        mSecondaryNameTextView.setError(null);

        if (role_type == USER_ROLE.STUDENT) {
            // Set alpha of the view to be BRIGHT
            chooseStudent.setAlpha(BRIGHTEN_VIEW);

            // Set required views GONE
            mSecondaryNameTextView.setVisibility(View.GONE);

            // Set blank text to all
            mPrimaryNameTextView.setText("");
        } else if (role_type == USER_ROLE.TEACHER) {
            // Set alpha of the view to be BRIGHT
            chooseTeacher.setAlpha(BRIGHTEN_VIEW);

            // Set required views GONE
            mSecondaryNameTextView.setVisibility(View.GONE);

            // Set blank text to all
            mPrimaryNameTextView.setText("");
        } else if (role_type == USER_ROLE.PARENT) {
            // Set alpha of the view to be BRIGHT
            chooseParent.setAlpha(BRIGHTEN_VIEW);
            
            // Show the child name field
            mSecondaryNameTextView.setVisibility(View.VISIBLE);

            // Prefill the name from the reference profile, if one was passed
            if(bundle != null && bundle.containsKey(REFERENCE_PROFILE)){
                // Read from the intent rather than the bundle; both hold the same extras, and
                // bundle was only used for the key check.
                Profile p = intent.getParcelableExtra(REFERENCE_PROFILE);
                mPrimaryNameTextView.setText(p.getProfileName());
            }
        }
    }

    /**
     * Hides the keyboard and shows the shared progress dialog, returning it so the request
     * callbacks can dismiss it.
     */
    public MaterialDialog showLoadingNotification() {
        this.closeKeyboard();
        return Belravan.showProgressDialog(this, getString(R.string.standard_loading_dialog_title), getString(R.string.standard_loading_dialog_text));
    }

    /**
     * Hides the soft keyboard using the primary name field's window token; both name fields live
     * in this activity's window.
     */
    private void closeKeyboard() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mPrimaryNameTextView.getWindowToken(), 0);
        if (mSecondaryNameTextView.getVisibility() == View.VISIBLE) {
            imm.hideSoftInputFromWindow(mPrimaryNameTextView.getWindowToken(), 0);
        }
    }

    /**
     * Posts the new profile as JSON and handles the reply on OkHttp's background thread. role
     * arrives as the decimal string of role_type. A successful reply stores the profile and
     * switches to GroupActivityMain. A 498 reply refreshes the access token and calls this method
     * again with the same arguments. Any other status shows a snackbar, with a dedicated message
     * when the server's code matches PROFILE_ALREADY_EXISTS.
     */
    private void createProfileOnServer(final String account_id, final String role, final String primary_name, final String secondary_name) {
        // prevent multiple process
        if (!mCreateProfileButtonProcess) {
            return;
        } else {
            mCreateProfileButtonProcess = false;
        }

        // Setup the request headers
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        // Setup the client request
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        // A new client is built on every call, with timeouts taken from integer resources and read
        // as seconds.
        OkHttpClient okHttpClient = builder
                .connectTimeout(getResources().getInteger(R.integer.http_timeout_connect), TimeUnit.SECONDS)
                .readTimeout(getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .writeTimeout(getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .build();

        /** Create the dialog for displaying loading progress */
        final MaterialDialog dialog = showLoadingNotification();
        
        // Setup the query URL Path
        String protocol = getString(R.string.API_SERVER_PROTOCOL);
        String host = getString(R.string.API_SERVER_HOST);
        String port = getString(R.string.API_HOST_PORT);
        getString(R.string.API_VERSION);
        String path = getString(R.string.PROFILE_CREATE_PATH);
        
        // Extract the Account ID hash and the access token
        String accountId = SharedPref.getAccountId(getApplicationContext());
        // The stored account id is sent hashed with SHA-512 as "ah", next to the stored access
        // token as "tokn", while the id passed in as an argument goes raw into "a_id".
        String accountIdHash = SHA512Helper.sha512Generator(accountId);
        String accessToken = TokenSecurityUtility.getAccessToken(getApplicationContext());
        
        // Build the URL
        String url = String.format("%s://%s:%s%s", protocol, host, port, path);
        // Generate the JSON
        String json = "";
        JSONObject request = new JSONObject();
        try {
            request.put("a_id", account_id);
            request.put("name", primary_name);
            // role is parsed back to an int, so "2" becomes 2 in the body. childname is added only
            // when role equals the parent role's string form.
            request.put("role", Integer.parseInt(role));
            if (role.contentEquals(USER_ROLE.PARENT.toString())) {
                request.put("childname", secondary_name);
            }
            request.put("tokn", accessToken);
            request.put("ah", accountIdHash);
            
            json = request.toString();
        } catch (JSONException e) {
            // Send an empty body
        }

        // Request the body
        RequestBody body = RequestBody.create(JSON, json);

        // Build and create the request
        Request request_create_profile = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        
        // Call the request
        okHttpClient.newCall(request_create_profile).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                closeKeyboard();
                Log.e(TAG, "exception", e);
                (ProfileCreateActivity.this).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                });
                Snackbar.make(getWindow().getDecorView(), "Uh ho! Network error. Please try again.", Snackbar.LENGTH_LONG).show();
                // Re-enables Done so the user can try again after a network failure.
                mCreateProfileButtonProcess = true;
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                (ProfileCreateActivity.this).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                });
                try {
                    // The body can be read only once, so it is saved as a string and closed. It is
                    // parsed as JSON before the status is checked, so a non-JSON reply of any
                    // status ends in the JSONException handler.
                    String responseString = response.body().string();
                    response.body().close();

                    // Extract the Body
                    JSONObject responseObject = new JSONObject(responseString);
                    if (response.isSuccessful()) {
                        // Close the loading screen dialog
                        (ProfileCreateActivity.this).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                            }
                        });

                        // Get the profile information
                        JSONObject dataObject = responseObject.getJSONObject("data").getJSONObject("Profile");
                        String profileId = dataObject.getString("_id");
                        JSONArray profileArray = new JSONArray();
                        profileArray.put(dataObject);

                        // Retrieve the existing account information
                        String existingAccountString = SharedPref.getAccount(ProfileCreateActivity.this);
                        JSONObject accountObject = new JSONObject(existingAccountString);
                        String accountObjectId = accountObject.getString("_id");
    
                        
                        // Check if profile with this id exists
                        if (!Belravan.fetchExistingProfileIds(ProfileCreateActivity.this).contains(profileId)) {
                            Boolean success_insertion = SharedPref.addProfile(ProfileCreateActivity.this, accountObjectId, profileArray.toString());
                            SharedPref.setCurrentProfile(ProfileCreateActivity.this, profileId);

                            // Error in inserting?
                            if (!success_insertion) {
                                Log.e(TAG, "Failed to insert the profile into the local shared preferences. What to do?");
                            }
                        } else {
                            Log.v(TAG, "fuck al!");
                        }
                        /** Continue with the execution */

                        Intent profileOptionChosenIntent = new Intent(ProfileCreateActivity.this, GroupActivityMain.class);
                        // CLEAR_TASK combined with NEW_TASK starts GroupActivityMain as the root
                        // of a new task, so back cannot return to this screen or to the screens
                        // before it.
                        profileOptionChosenIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(profileOptionChosenIntent);
                        finish();
                    } else if (response.code() == HTTPStatusCodes.ACCESS_TOKEN_EXPIRED) {
                        // On 498 the access token is refreshed first and the listener re-sends the
                        // same request; the flag is set back to true at the end of onResponse.
                        GenericGetTokenUtility.getAccessToken(new OnSuccessfulMethodListener() {
                            @Override
                            public void run() {
                                // Retry once the access token has been refreshed
                                createProfileOnServer(account_id, role, primary_name, secondary_name);
                            }
                        }, ProfileCreateActivity.this);
                    } else {
                        // Nah! Some shit happened in the server
                        // Close the keyboard to publicise the error message
                        closeKeyboard();
                        Log.e(TAG, "Header : " + response.headers().toString() + ", Body : " + responseString);

                        // Now come to the conclusion of the error
                        String error_code = responseObject.getString("code");
                        if (error_code.contentEquals(ErrorConstants.PROFILE_ALREADY_EXISTS.toString())) {
                            Snackbar.make(getWindow().getDecorView(), R.string.profile_already_exists, Snackbar.LENGTH_LONG).show();
                        } else {
                            // Might to give a snackbar with proper message that will help the User to understand
                            Snackbar.make(getWindow().getDecorView(), "Sorry, please try again.", Snackbar.LENGTH_LONG).show();
                        }
                    }
                } catch (IOException e) {
                    // This shouldn't happen
                    closeKeyboard();
                    Log.e(TAG, "exception", e);
                    Snackbar.make(getWindow().getDecorView(), "Sorry, there was an unexpected Error. Please try again.", Snackbar.LENGTH_LONG).show();
                } catch (JSONException e) {
                    // This shouldn't happen
                    closeKeyboard();
                    Log.e(TAG, "exception", e);
                    Snackbar.make(getWindow().getDecorView(), "Sorry, there was an unexpected Error. Please try again.", Snackbar.LENGTH_LONG).show();
                }
                // Runs after every handled branch, including the 498 path, so Done can be used
                // again.
                mCreateProfileButtonProcess = true;
            }
        });
    }

    @OnClick(R.id.doneButton)
    public void onClickDoneButton(View view) {
        // A null account id is only logged; it is still passed on to the request.
        String account_id = SharedPref.getAccountId(this);
        if (account_id == null) {
            Log.e(TAG, "Account Id found to be null?");
        }

        // Extract the role type
        String role = role_type.toString();
        if (role == null) {
            role = SharedPref.getSignupProfileRole(this);
        }
        if (role == null) {
            Log.e(TAG, "Signup mProfile role found to be null?");
        }

        // Fetch the primary and secondary names
        String primary_name = mPrimaryNameTextView.getText().toString().trim();
        String secondary_name = mSecondaryNameTextView.getText().toString().trim();

        // Check primary name length
        if (primary_name.length() <= 0) {
            mPrimaryNameTextView.setError(getResources().getString(R.string.errorMessageNameCannotBeBlank));
            return;
        } else if (primary_name.length() > getResources().getInteger(R.integer.profile_name_maximum_length)) {
            mPrimaryNameTextView.setError(getResources().getString(R.string.errorMessageNameTooLong));
            return;
        }

        // Check secondary name length
        if (role_type == USER_ROLE.PARENT) {
            if (secondary_name.length() <= 0) {
                mSecondaryNameTextView.setError(getResources().getString(R.string.errorMessageChildNameCannotBeBlank));
                return;
            } else if (secondary_name.length() > getResources().getInteger(R.integer.profile_name_maximum_length)) {
                mSecondaryNameTextView.setError(getResources().getString(R.string.errorMessageNameTooLong));
                return;
            }
        }

        // Create the profile on server with primary name and secondary name
        createProfileOnServer(account_id, role, primary_name, secondary_name);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item is handled; it finishes the activity and then still falls through to
        // the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
