/*
 * Collects a name, phone number, optional email and, for the parent role, a child's name, then
 * posts them as JSON to a one-time-password endpoint and opens the verification screen on success.
 * onCreate reads the stored signup role, pre-fills fields from device accounts, the owner's
 * profile contact and the phone line, and wires the country-code picker, the button highlight and
 * submit validation. The submit handler calls requestOtpFromServer, which builds the body and
 * enqueues an OkHttp call whose callback runs off the UI thread and posts every dialog change back
 * to it. The country picker answers through onActivityResult with request code 1, and typed fields
 * survive recreation through the save and restore pair.
 */
package com.belravan.unnayan.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.onboarding.CountryCodeActivity;
import com.belravan.unnayan.model.ErrorConstants;
import com.belravan.unnayan.model.HTTPStatusCodes;
import com.belravan.unnayan.model.RequestPermissionForMarshmallow;
import com.belravan.unnayan.model.SharedPref;
import com.belravan.unnayan.utility.Interceptors.HTTPInterceptor;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends BaseActivity{
    public static final String TAG = SignUpActivity.class.getSimpleName();
    /**
     * SDK level parsed from the string form in onCreate; it gates the status bar colour and the
     * profile query.
     */
    int sdk;

    EditText userName;
    EditText emailId;
    EditText contactNumberEditText;
    TextView otpMessage;
    ImageButton signUpButton;
    /**
     * Last request body built by requestOtpFromServer; the response callback reads this field
     * again when logging an unexpected status, so it holds whatever the latest submit wrote.
     */
    String json="";
    /**
     * These snapshots are taken once at the end of onCreate; the submit handler reads the widgets
     * directly rather than these fields.
     */
    String usrName;
    String eMail;
    String contactNumber;
    String countryCode;
    String name="";
    String possibleEmail;
    boolean spinnner=false;
    /**
     * Holds the SIM-derived country code last written by onActivityResult.
     */
    String final_string=null;
    EditText childEditText;
    EditText countryCodeText;
    /**
     * Signup role from SharedPref; "Student", "Teacher" and "Parent" each select their own JSON
     * templates and "Parent" also shows the child name field.
     */
    private String role;

    public static boolean isValidEmailAddress(String email){
        Pattern pattern;
        Matcher matcher;
        String EMAIL_PATTERN = "^[A-Za-z0-9._%+\\-]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,}$";
        // The pattern is compiled again on every call; callers pass trimmed widget text, so the
        // argument is never null.
        pattern = Pattern.compile(EMAIL_PATTERN);
        matcher = pattern.matcher(email);
        if(matcher.find()){
            return true;
        }else{
            return false;
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("Sign up here");
        // A null role makes onCreate return before any view is looked up, which is why the save
        // and restore methods check each view for null.
        role = SharedPref.getSignupProfileRole(this);

        if(role == null){
            Belravan.showErrorDialog(this, "Error", "Please select a role before signin up", "Select Role", null, new MaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(MaterialDialog dialog) {
                    super.onPositive(dialog);
                    // The dialog's positive button restarts MainActivity with the task cleared and
                    // closes this screen, so the user cannot come back here without a role.
                    Intent homeActivity = new Intent(SignUpActivity.this, MainActivity.class);
                    homeActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(homeActivity);
                    finish();
                }
            });
            return;
        }

        int sdkVersion = Build.VERSION.SDK_INT;
        // Constructed only for what its constructor does with the SDK level and this activity; the
        // instance is not kept.
        new RequestPermissionForMarshmallow(sdkVersion,this);

        // Same value as SDK_INT, read through the string field and parsed.
        sdk = new Integer(Build.VERSION.SDK).intValue();
        // setStatusBarColor exists only from Lollipop on, hence the guard.
        if(sdk>= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorblack));
        }

        userName = (EditText) findViewById(R.id.userName);
        emailId = (EditText) findViewById(R.id.editText);

        otpMessage = (TextView) findViewById(R.id.otpMessage);
        contactNumberEditText = (EditText) findViewById(R.id.contactNumber);
        signUpButton = (ImageButton) findViewById(R.id.signUpButton);
        countryCodeText = (EditText) findViewById(R.id.countryCode);
        childEditText = (EditText) findViewById(R.id.edittextChildName);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.arrow_back);

        countryCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(SignUpActivity.this,CountryCodeActivity.class);
                startActivityForResult(i,1);
            }
        });

        userName.setTextColor(getResources().getColor(R.color.userNameFontColor));

        // Role is known to be non-null here because of the early return; only "Parent" shows the
        // child name field.
        if (role!=null && role.contentEquals("Parent")) {
            childEditText.setVisibility(View.VISIBLE);
        } else {
            childEditText.setVisibility(View.GONE);
        }

        emailId.setTextColor(getResources().getColor(R.color.emailAddressFontColor));
        otpMessage.setTextColor(getResources().getColor(R.color.otpMessageFontColor));

        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        AccountManager accountManager = AccountManager.get(getApplicationContext());
        Account[] accounts = accountManager.getAccounts();

        // Takes the first device account whose name matches the platform email pattern; if none
        // does, possibleEmail stays null and the email field is left empty.
        for (Account account: accounts){
            if (emailPattern.matcher(account.name).matches()){
                possibleEmail = account.name;
                break;
            }
        }

        if(sdk >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            try{
                // Reads the device owner's display name. A null cursor or an empty one makes the
                // calls below throw, and the outer catch then leaves the name field untouched.
                Cursor c = getContentResolver().query(ContactsContract.Profile.CONTENT_URI, null, null, null, null);
                try {
                    c.moveToFirst();
                    name = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                } finally {
                    c.close();
                }
                // The name is written only when the profile gave a non-empty value, so a blank
                // profile never clears what the layout holds.
                if (!name.isEmpty()) {
                    userName.setText(name);
                }
            }catch(Exception e){
                // can be ignored. continue
            }
        }

        try{
            TelephonyManager tManager = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            // getLine1Number can return null or throw when the number is unavailable or not
            // permitted; the trim then fails and the catch leaves the phone field blank.
            String contactNumber = tManager.getLine1Number();
            Log.d("Phone",contactNumber+" ");
            contactNumberEditText.setText(contactNumber.trim());
        }catch (Exception e){
            e.printStackTrace();
        }
        emailId.setText(possibleEmail);
        // Snapshots of the pre-filled values; later edits do not update these fields.
        usrName=userName.getText().toString().trim();
        eMail=emailId.getText().toString().trim();

        contactNumber=contactNumberEditText.getText().toString().trim();
        countryCode=countryCodeText.toString();
        contactNumberEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Purely visual: more than 8 characters (for example 9 digits) shows the
                // highlighted circle and white arrow, 8 or fewer restores the plain one; the
                // button stays clickable either way.
                if(contactNumberEditText.getText().length()>8) {
                    signUpButton.setBackgroundResource(R.drawable.circleselect);
                    signUpButton.setImageResource(R.mipmap.arrow_right_white);
                }else{
                    signUpButton.setBackgroundResource(R.drawable.circle);
                    signUpButton.setImageResource(R.mipmap.sign_up_arrow_button);
                }
            }
        });

        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String countryCode = countryCodeText.getText().toString();
                // Drops the first character of the shown code, so "+91" becomes "91" before it is
                // compared and sent.
                countryCode= countryCode.substring(1,countryCode.length());

                // Checks run in order and only the first failure is reported. For code 91 the
                // number must be exactly 10 characters, so 9 digits shows both a dialog and a
                // field error; other codes get no length check.
                if(countryCode.contentEquals("91") && contactNumberEditText.getText().length() != 10){
                    Belravan.showErrorDialog(SignUpActivity.this,"Error","Please enter a valid 10 digit mobile number",getString(R.string.error_dialog_button_default_text),null,null);
                    contactNumberEditText.setError(getResources().getString(R.string.indiaPhoneNumberNeedsToBeValid));
                } else if(userName.getText().toString().trim().length()==0){
                    userName.setError(getResources().getString(R.string.errorMessageNameCannotBeBlank));
                }else if(role.contentEquals("Parent")){
                    if(childEditText.getText().length() == 0){
                        childEditText.setError(getResources().getString(R.string.errorMessageCannotBeBlank));
                    } else if(contactNumberEditText.getText().length() == 0){
                        contactNumberEditText.setError(getResources().getString(R.string.errorMessageCannotBeBlank));
                    } else if(!(emailId.getText().length()==0)){

                        if(!isValidEmailAddress(emailId.getText().toString().trim())){
                            emailId.setError(getResources().getString(R.string.errorMeesageBlankEmailAddress));
                        }else {
                            requestOtpFromServer(countryCode, contactNumberEditText.getText().toString().trim(), emailId.getText().toString().trim(), userName.getText().toString().trim());
                        }
                        } else{
                            requestOtpFromServer(countryCode,contactNumberEditText.getText().toString(),emailId.getText().toString(),userName.getText().toString());

                            }
                } else {
                    // Student, Teacher and any other role need only a phone number, plus a
                    // well-formed email when the field is not empty.
                    if(contactNumberEditText.getText().length() == 0){
                        contactNumberEditText.setError(getResources().getString(R.string.errorMessageCannotBeBlank));
                    } else if(!(emailId.getText().length()==0)) {

                        if(!isValidEmailAddress(emailId.getText().toString().trim())){
                            emailId.setError(getResources().getString(R.string.errorMeesageBlankEmailAddress));
                        }else {
                            requestOtpFromServer(countryCode,contactNumberEditText.getText().toString(),emailId.getText().toString(),userName.getText().toString());
                        }
                        } else{
                            requestOtpFromServer(countryCode,contactNumberEditText.getText().toString(),emailId.getText().toString(),userName.getText().toString());
                            }
                }


            }
        });
        // If the profile pre-filled the name, focus goes straight to the phone number field.
        if(userName.getText().length()>0) {
            contactNumberEditText.requestFocus();
        }else{
            userName.requestFocus();
        }
    }

    @Override
    public void doSomethingBeforeInflatingLayout(Bundle savedInstanceState) {}

    @Override
    public int getLayout() {
        return R.layout.sign_up;
    }

    // Escapes a value so it can be placed between quotes in a JSON string literal.
    private static String jsonEscape(String value) {
        if (value == null) {
            return null;
        }
        // JSONObject.quote escapes the value and wraps it in double quotes; the substring strips
        // those two quotes. For example the input a"b is quoted as "a\"b" and returned as a\"b. A
        // null input stays null, so the referral null check below still works.
        String quoted = JSONObject.quote(value);
        return quoted.substring(1, quoted.length() - 1);
    }

    private void requestOtpFromServer(String countryCodeValue, String contactNumber, String emailID, String name){
        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        String versionName = Belravan.getVersionName();

        // Network availability is checked before the progress dialog opens, so an offline tap
        // leaves no dialog behind, only a snack bar.
        if (!Belravan.isNetworkAvailable((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))) {
            Belravan.showErrorSnackBar(this, getString(R.string.no_internet_found));
            return;
        }
        // This dialog is captured by every callback path, and each of them dismisses it.
        final MaterialDialog dialog = showLoadingNotification();

        // Create a new OkHttpClient
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(getResources().getInteger(R.integer.http_timeout_connect), TimeUnit.SECONDS)
                .addNetworkInterceptor(new HTTPInterceptor())
                .readTimeout(getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .writeTimeout(getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .build();

        // URL parts come from string resources and are joined further down.
        String protocol = getString(R.string.API_SERVER_PROTOCOL);
        String host = getString(R.string.API_SERVER_HOST);
        String port = getString(R.string.API_HOST_PORT);
        String version = getString(R.string.API_VERSION);
        String path = getString(R.string.REQUEST_OTP_PATH_OLD);

        // A null referral means the body omits the rf_link key entirely.
        String campaignReferral = SharedPref.getCampaignReferral(this);

        // Escape user-supplied values before embedding them in the JSON template
        countryCodeValue = jsonEscape(countryCodeValue);
        contactNumber = jsonEscape(contactNumber);
        emailID = jsonEscape(emailID);
        name = jsonEscape(name);
        campaignReferral = jsonEscape(campaignReferral);

        // Three roles times email present or empty times referral present or absent gives twelve
        // templates: "email" appears only when non-empty, "rf_link" only when a referral exists,
        // and Parent adds "childname". A role matching none of the three leaves json at its
        // previous value. The "tokn" and "client" values are fixed in every template.
        if (role.contentEquals("Student")){
            if (emailID.equals("")){
                if (campaignReferral==null){
                    json = String.format("{\"c_code\":\"%s\",\"p_no\":\"%s\",\"tokn\":\"5\",\"client\":\"%s\",\"vrsn\":\"%s\",\"role\":\"%s\",\"name\":\"%s\"}",countryCodeValue,contactNumber,"A",versionName,Belravan.USER_ROLE.STUDENT,name);
                } else {
                    json = String.format("{\"c_code\":\"%s\",\"p_no\":\"%s\",\"tokn\":\"5\",\"client\":\"%s\",\"vrsn\":\"%s\",\"role\":\"%s\",\"name\":\"%s\",\"rf_link\":\"%s\"}",countryCodeValue,contactNumber,"A",versionName,Belravan.USER_ROLE.STUDENT,name,campaignReferral);
                }
            } else {
                if (campaignReferral==null){
                    json = String.format("{\"c_code\":\"%s\",\"p_no\":\"%s\",\"tokn\":\"5\",\"client\":\"%s\",\"vrsn\":\"%s\",\"email\":\"%s\",\"role\":\"%s\",\"name\":\"%s\"}",countryCodeValue,contactNumber,"A",versionName,emailID,Belravan.USER_ROLE.STUDENT,name);
                } else {
                    json = String.format("{\"c_code\":\"%s\",\"p_no\":\"%s\",\"tokn\":\"5\",\"client\":\"%s\",\"vrsn\":\"%s\",\"email\":\"%s\",\"role\":\"%s\",\"name\":\"%s\",\"rf_link\":\"%s\"}",countryCodeValue,contactNumber,"A",versionName,emailID,Belravan.USER_ROLE.STUDENT,name,campaignReferral);
                }
            }
        }else if(role.contentEquals("Teacher")){
            if (emailID.equals("")){
                if (campaignReferral==null){
                    json = String.format("{\"c_code\":\"%s\",\"p_no\":\"%s\",\"tokn\":\"5\",\"client\":\"%s\",\"vrsn\":\"%s\",\"role\":\"%s\",\"name\":\"%s\"}",countryCodeValue,contactNumber,"A",versionName,Belravan.USER_ROLE.TEACHER,name);
                } else {
                    json = String.format("{\"c_code\":\"%s\",\"p_no\":\"%s\",\"tokn\":\"5\",\"client\":\"%s\",\"vrsn\":\"%s\",\"role\":\"%s\",\"name\":\"%s\",\"rf_link\":\"%s\"}",countryCodeValue,contactNumber,"A",versionName,Belravan.USER_ROLE.TEACHER,name,campaignReferral);
                }
            } else {
                if (campaignReferral==null){
                    json = String.format("{\"c_code\":\"%s\",\"p_no\":\"%s\",\"tokn\":\"5\",\"client\":\"%s\",\"vrsn\":\"%s\",\"email\":\"%s\",\"role\":\"%s\",\"name\":\"%s\"}",countryCodeValue,contactNumber,"A",versionName,emailID,Belravan.USER_ROLE.TEACHER,name);
                } else {
                    json = String.format("{\"c_code\":\"%s\",\"p_no\":\"%s\",\"tokn\":\"5\",\"client\":\"%s\",\"vrsn\":\"%s\",\"email\":\"%s\",\"role\":\"%s\",\"name\":\"%s\",\"rf_link\":\"%s\"}",countryCodeValue,contactNumber,"A",versionName,emailID,Belravan.USER_ROLE.TEACHER,name,campaignReferral);
                }
            }
        }else if (role.contentEquals("Parent")){
            // The child name is escaped the same way as the other user values.
            String childName = jsonEscape(childEditText.getText().toString());

            if (emailID.equals("")){
                if (campaignReferral==null){
                    json = String.format("{\"c_code\":\"%s\",\"p_no\":\"%s\",\"tokn\":\"5\",\"client\":\"%s\",\"vrsn\":\"%s\",\"role\":\"%s\",\"name\":\"%s\",\"childname\":\"%s\"}",
                            countryCodeValue,contactNumber,"A",versionName,Belravan.USER_ROLE.PARENT,name,childName);
                } else {
                    json = String.format("{\"c_code\":\"%s\",\"p_no\":\"%s\",\"tokn\":\"5\",\"client\":\"%s\",\"vrsn\":\"%s\",\"role\":\"%s\",\"name\":\"%s\",\"childname\":\"%s\",\"rf_link\":\"%s\"}",
                            countryCodeValue,contactNumber,"A",versionName,Belravan.USER_ROLE.PARENT,name,childName,campaignReferral);
                }
            } else {
                if (campaignReferral==null){
                    json = String.format("{\"c_code\":\"%s\",\"p_no\":\"%s\",\"tokn\":\"5\",\"client\":\"%s\",\"vrsn\":\"%s\",\"email\":\"%s\",\"role\":\"%s\",\"name\":\"%s\",\"childname\":\"%s\"}",
                            countryCodeValue,contactNumber,"A",versionName,emailID,Belravan.USER_ROLE.PARENT,name,childName);
                } else {
                    json = String.format("{\"c_code\":\"%s\",\"p_no\":\"%s\",\"tokn\":\"5\",\"client\":\"%s\",\"vrsn\":\"%s\",\"email\":\"%s\",\"role\":\"%s\",\"name\":\"%s\",\"childname\":\"%s\",\"rf_link\":\"%s\"}",
                            countryCodeValue,contactNumber,"A",versionName,emailID,Belravan.USER_ROLE.PARENT,name,childName,campaignReferral);
                }
            }
        }

        final String url = String.format("%s://%s:%s%s",protocol,host,port,path);

        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        // enqueue returns at once and OkHttp runs both callbacks on its own thread, hence every
        // dialog change is wrapped in runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                // Reached for connection failures and timeouts; the loading dialog is replaced by
                // the generic error.
                Log.e(TAG, "exception", e);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDefaultErrorDialog(dialog);
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {

                try {
                    // The body can be read only once, so it is kept as a string. It is parsed as
                    // JSON before the status check, so a non-JSON error body lands in the
                    // JSONException branch and shows the generic error.
                    final String responseString = response.body().string();
                    response.body().close();
                    final JSONObject body = new JSONObject(responseString);
                    if(response.isSuccessful()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                            }
                        });

                        // Get account object from the response.
                        String strAccount = body.getJSONObject("data").getJSONObject("Account").toString();
                        // The account JSON is stored as text for the following screens.
                        SharedPref.setAccount(SignUpActivity.this, strAccount);

                        // Call Intent for otp verification
                        Intent intent = new Intent(SignUpActivity.this, OtpVerificationActivity.class);
                        Bundle bundle = new Bundle();
                        // The verification screen gets the code as displayed, including its
                        // leading "+", unlike the request body, which had it removed.
                        bundle.putString("countryCode", countryCodeText.getText().toString());
                        bundle.putString("contactNumber", contactNumberEditText.getText().toString().trim());
                        intent.putExtras(bundle);
                        startActivity(intent);

                    } else {

                        // A 400 status with the invalid-parameters error code is shown as an
                        // invalid phone number.
                        if (response.code() == HTTPStatusCodes.BAD_REQUEST && body.get("code") == ErrorConstants.INVALID_PARAMETERS) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showErrorDialog(dialog, "Error", getString(R.string.invalid_phone_dialog_body));
                                }
                            });
                        } else if(response.code() == HTTPStatusCodes.RETRIES_EXCEEDED) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showErrorDialog(dialog, getString(R.string.limit_exceeded), getString(R.string.limit_exceeded_body));
                                }
                            });
                        } else {
                            // Any other status logs the request URL and body together with the
                            // response headers and body before the generic error dialog.
                            Log.e(TAG, "Request : "+ url +" Body: " + json);
                            Log.e(TAG, "Response : "+ response.headers().toString()  + responseString);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showDefaultErrorDialog(dialog);
                                }
                            });
                        }
                    }
                }catch (IOException e) {
                    // Reading the response body failed after the call itself had succeeded.
                    Log.e(TAG, "exception", e);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showDefaultErrorDialog(dialog);
                        }
                    });
                }catch (JSONException e) {
                    // The body was not valid JSON or lacked an expected key.
                    Log.e(TAG, "exception", e);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showDefaultErrorDialog(dialog);
                        }
                    });
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action bar's up arrow behaves as the back button; the superclass still sees the item
        // afterwards.
        if(id == android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private MaterialDialog showLoadingNotification(){
        // The keyboard is hidden first so it does not cover the progress dialog; the caller owns
        // the returned dialog and must dismiss it.
        closeKeyboard();
        MaterialDialog dialog = Belravan.showProgressDialog(this, getString(R.string.standard_loading_dialog_title), getString(R.string.standard_loading_dialog_text));
        return dialog;
    }

    private void showErrorDialog(MaterialDialog dialog, String title, String dialogText) {
        // Dismisses the loading dialog before the error appears; callers reach this from
        // runOnUiThread because both dialogs touch views.
        dialog.dismiss();
        Belravan.showErrorDialog(SignUpActivity.this, title, dialogText, getString(R.string.error_dialog_button_default_text), null, null);
    }

    private void showDefaultErrorDialog(MaterialDialog dialog) {
        // Same sequence as showErrorDialog, with a fixed generic title and message.
        dialog.dismiss();
        Belravan.showErrorDialog(SignUpActivity.this, "Error", "Sorry! There was an unexpected error, please try again later.", getString(R.string.error_dialog_button_default_text), null, null);
    }

    private void closeKeyboard(){
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // The phone field's window token identifies this activity's window to the input method
        // manager.
        imm.hideSoftInputFromWindow(contactNumberEditText.getWindowToken(),0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // A press outside the focused text field clears its focus and hides the keyboard; the
        // event is still passed on to the superclass, so the tap also reaches whatever was
        // touched.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                // Raw screen coordinates are compared with the field's global visible rectangle,
                // both in screen space.
                if (!outRect.contains((int)event.getRawX(), (int)event.getRawY())) {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        return super.dispatchTouchEvent( event );
    }

    public String getCountryZipCode(){
        String CountryID="";
        String CountryZipCode="+91";

        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM country ISO is uppercased and turned into a display name in the device's
        // language, so a match needs the array's names in that same language.
        CountryID= manager.getSimCountryIso().toUpperCase();
        String Country= new Locale("",CountryID).getDisplayCountry();
        String CountryIDWithName=CountryID+" ("+Country+")";
        String[] rl=this.getResources().getStringArray(R.array.CountryCodes);
        for(int i=0;i<rl.length;i++){
            // Splitting on either parenthesis turns an entry of the form "Name (code)" into "Name
            // " and "code"; the trimmed name is compared and the code returned. With no match the
            // default "+91" is returned.
            String[] g=rl[i].split("[\\(\\)]");
            if(g[0].trim().equals(Country.trim())){
                CountryZipCode=g[1];
                break;
            }
        }
        return CountryZipCode;
    }
    public String getSelectedCountryCode(String code){
        // Returns the text between the first "(" and the first ")", so "India (+91)" gives "+91".
        code= code.substring(code.indexOf("(")+1,code.indexOf(")"));
        return code;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the country picker started from the country code field. With no
        // "countryCodes" extra, the SIM-based code is used instead.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                if(data.getStringExtra("countryCodes")!=null) {
                    String pickedCountry=data.getStringExtra("countryCodes");
                    countryCodeText.setText(getSelectedCountryCode(pickedCountry));
                } else {
                    // The SIM-derived code also goes into final_string.
                    final_string = getCountryZipCode();
                    countryCodeText.setText(final_string);
                }
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (userName!=null) {
            // Restore runs after onCreate, so saved text replaces any values pre-filled from
            // accounts, the profile or the phone line.
            userName.setText(savedInstanceState.getCharSequence("userName"));
        }
        if (emailId!=null) {
            emailId.setText(savedInstanceState.getCharSequence("email"));
        }
        if (contactNumberEditText!=null) {
            contactNumberEditText.setText(savedInstanceState.getCharSequence("contact"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (userName!=null) {
            // Only the name, email and phone fields are stored, under the keys that
            // onRestoreInstanceState reads back.
            outState.putCharSequence("userName", userName.getText());
        }
        if (emailId!=null) {
            outState.putCharSequence("email", emailId.getText());
        }
        if (contactNumberEditText!=null) {
            outState.putCharSequence("contact", contactNumberEditText.getText());
        }
    }
}
