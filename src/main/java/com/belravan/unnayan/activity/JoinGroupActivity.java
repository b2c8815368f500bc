/*
 * Lets a profile join a group by typing its code, then saves what the server returns and opens the
 * right next screen. onCreate picks the joining profile, and a tap on the join button or the
 * keyboard's done key checks the code's length. joinGroupOnServer then posts the code, profile id,
 * access token and a digest of the account id, and handles the answer on OkHttp's background
 * thread. A success stores the popup, group, member type, plugin flag and picture URL in
 * SharedPref. Paid groups go to a showcase, package choice or chat screen; other groups may get a
 * home-screen shortcut before ServerInterface decides where to go. The joinGroupRequestCheck flag
 * stops a second request while one is in flight, and the active flag stops dialogs from being
 * shown after onStop.
 */
package com.belravan.unnayan.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.afollestad.materialdialogs.MaterialDialog;
import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.chat.GroupChatActivityNew;
import com.belravan.unnayan.controllers.ServerInterface;
import com.belravan.unnayan.model.ErrorConstants;
import com.belravan.unnayan.model.Group;
import com.belravan.unnayan.model.GroupPluginPackage;
import com.belravan.unnayan.model.HTTPStatusCodes;
import com.belravan.unnayan.model.PaidGroup;
import com.belravan.unnayan.model.PaidGroupSubscriptionManager;
import com.belravan.unnayan.model.PopUpResponse;
import com.belravan.unnayan.model.SharedPref;
import com.belravan.unnayan.tokenSecurity.GenericGetTokenUtility;
import com.belravan.unnayan.tokenSecurity.OnSuccessfulMethodListener;
import com.belravan.unnayan.tokenSecurity.TokenSecurityUtility;
import com.belravan.unnayan.utility.Helper;
import com.belravan.unnayan.utility.Interceptors.HTTPInterceptor;
import com.belravan.unnayan.utility.SHA512Helper;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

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

/**
 * The toolbar used in onCreate is inherited from BaseActivity, and this class overrides its
 * getLayout, doSomethingBeforeInflatingLayout and hideKeyboard hooks.
 */
public class JoinGroupActivity extends BaseActivity {


    /**
     * A tag for logging out from this component
     */
    public static final String TAG = JoinGroupActivity.class.getSimpleName();

    /**
     * Intent extra key for the profile that should join; without it the account's current profile
     * is used.
     */
    public static String PROFILE_ID = "profile_id";
    /**
     * Read from SharedPref in onCreate; its digest is sent as the "ah" field of the join request.
     */
    String account_id;
    /**
     * Profile that joins; it is sent to the server, used as the key for the SharedPref writes and
     * passed to every screen opened after joining.
     */
    String mJoinerProfileId;
    /**
     * True when no join request is pending. joinGroupOnServer clears it at its start and sets it
     * back on its early exits and in both network callbacks, and button clicks are ignored while
     * it is false.
     */
    boolean joinGroupRequestCheck = true;
    /**
     * Set in onStart and cleared in onStop; error dialogs posted from network callbacks check it
     * so they are not shown on a stopped activity.
     */
    boolean active;
    /**
     * Keeps the shortcut icon target reachable while Picasso loads it.
     */
    private Target mShortcutTarget;

    /**
     * Group code input; its text length must equal group_code_max_length before a request is sent.
     */
    @BindView(R.id.textiew_join_group_code)EditText mCodeEditTextView;

    /**
     * Root layout; touching it moves focus off the code field, and its window token is used to
     * hide the keyboard.
     */
    @BindView(R.id.join_group)LinearLayout baseLayout;

    @BindView(R.id.joinGroupButton)Button joinGroup;

    @BindView(R.id.textView16) TextView label;

    @BindView(R.id.button_search_in_join) Button searchButton;

    /**
     * This is the method which does the basic things (initializing / linking objects, setting listeners on
     * those objects) and calls other methods in proper order to make this activity responsive to user
     * interaction
     *
     *
     * @param savedInstanceState
     *
     * @see android.app.Activity#onCreate(Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ButterKnife.bind looks views up in the content view, so it must run after super.onCreate
        // has set the layout returned by getLayout.
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        // A null transformation method turns off the Button's default all-caps transformation, so
        // both button labels show exactly as written.
        searchButton.setTransformationMethod(null);
        joinGroup.setTransformationMethod(null);
        // The account id is needed first because the profile lookup below is keyed by it.
        account_id=SharedPref.getAccountId(this);
        // An explicit profile id from the intent wins; otherwise the current profile of this
        // account is loaded and its id is used.
        if(getIntent().getStringExtra(PROFILE_ID) != null){
            mJoinerProfileId = getIntent().getStringExtra(PROFILE_ID);
        } else {
            mJoinerProfileId = SharedPref.getParsedProfileById(this,account_id,SharedPref.getCurrentProfile(this)).getId();
        }
        // Typeface.createFromAsset throws if the font file is missing from assets.
        label.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/SourceSansPro_SemiBold.ttf"));
        // The keyboard is hidden first because onBackPressed here finishes the activity right
        // away.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                onBackPressed();
            }
        });
        // setStatusBarColor exists only from API 21. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set
        // and the translucent flag cleared, or the colour is not drawn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        // Returning false lets the IME go on with its default handling after the join click.
        mCodeEditTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter or "done" on the keyboard triggers the join button
                if ( (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE) ) {
                    // performClick sends the key through onJoinGroupButtonClick, so the same
                    // length check and pending-request gate apply as for a tap.
                    findViewById(R.id.joinGroupButton).performClick();
                }
                return false;
            }
        });
    }

    @Override
    public void doSomethingBeforeInflatingLayout(Bundle savedInstanceState) {

    }

    /**
     * Uses the code field's window token; hideKeyboard below does the same with the root layout's
     * token.
     */
    private void closeKeyboard(){
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mCodeEditTextView.getWindowToken(), 0);
    }

    /**
     * Returns false so the touch is not consumed and still reaches other handlers.
     */
    @OnTouch(R.id.join_group) public boolean baseTouch(){
        baseLayout.requestFocusFromTouch();
        return false;
    }

    @Override
    public int getLayout() {
        return R.layout.activity_join_group;
    }

    /**
     * Opens GroupActivityMain on its explore tab; the HANDLE_BACK extra is read by that screen.
     */
    @OnClick(R.id.button_search_in_join) void searchClick(View view){
        Intent intent = new Intent(this, GroupActivityMain.class);
        intent.putExtra("HANDLE_BACK", true);
        intent.putExtra("active_profile", "explore");
        startActivity(intent);
    }

    @Override
    protected void onStart() {
        active = true;
        super.onStart();
    }

    @Override
    protected void onStop() {
        active = false;
        super.onStop();
    }

    /**
     * Resets the request gate and finishes directly, without calling the superclass method.
     */
    @Override
    public void onBackPressed() {
        joinGroupRequestCheck = true;
        finish();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Sends a request to the API server to make the given profile a member of the group
     * associated with the given group code.
     *
     * @param pid {@code String} the profile id of the user
     * @param group_code {@code String} the group code for the group the user wants to join
     */
    @SuppressWarnings("unchecked")
    public void joinGroupOnServer(final String pid, final String group_code) {
        // Cleared before any other work so a second tap during this call or the request is
        // ignored.
        joinGroupRequestCheck=false;
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        // When offline nothing is sent and no loading dialog is created, so the gate is restored
        // here before returning.
        if (!Belravan.isNetworkAvailable((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)))
        {
            Belravan.showErrorSnackBar(this, getString(R.string.no_internet_found));
            joinGroupRequestCheck=true;
            return;
        }

        //building the HTTP client
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(getResources().getInteger(R.integer.http_timeout_connect), TimeUnit.SECONDS)
                .addNetworkInterceptor(new HTTPInterceptor())
                .readTimeout(getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .writeTimeout(getResources().getInteger(R.integer.http_timeout_read),TimeUnit.SECONDS)
                .build();

        String protocol = getString(R.string.API_SERVER_PROTOCOL);
        String host = getString(R.string.API_SERVER_HOST);
        String port = getString(R.string.API_HOST_PORT);
        getString(R.string.API_VERSION);
        String path = getString(R.string.JOIN_GROUP_FULL_GPL);
        String ah ;
        //building the HTTP request
        ah= SHA512Helper.sha512Generator(account_id);
        // The token is read at call time. If the server reports it expired, the token is refreshed
        // and this method runs again, which reads the new one.
        String tokn = TokenSecurityUtility.getAccessToken(this.getApplicationContext());
        String url=String.format("%s://%s:%s%s",protocol,host,port,path);

        // String.valueOf turns a null argument into the text "null", so every key is always
        // present in the body.
        JSONObject payload = new JSONObject();
        try {
            payload.put("code", String.valueOf(group_code));
            payload.put("p_id", String.valueOf(pid));
            payload.put("tokn", String.valueOf(tokn));
            payload.put("ah", String.valueOf(ah));
        } catch (JSONException e) {
            // The gate is restored because no request was sent and no dialog exists yet.
            Log.e(TAG, "exception", e);
            joinGroupRequestCheck = true;
            return;
        }
        RequestBody body = RequestBody.create(JSON, payload.toString());
        final Request request = new Request.Builder().url(url).post(body).build();
        // Also closes the keyboard. The returned dialog is handed to the callbacks, which dismiss
        // it or pass it on for later dismissal.
        final MaterialDialog dialog = showLoadingNotification();
        //Make an OK Http call which submits the aforementioned HTTP request
        client.newCall(request).enqueue(new Callback() {

            // OkHttp calls this on a background thread, so the dialog work is posted to the UI
            // thread.
            @Override
            public void onFailure(final Call call, IOException e) {
                // Fired when the network call fails, e.g. on a timeout
                Log.e(TAG, "exception", e);
                joinGroupRequestCheck = true;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        if(active)
                            showDefaultErrorDialog(dialog);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //Fired when we get a response from the API - this response could
                // lead to a 200/OK (success) or a 4/5XX (failure)
                final String string_response = response.body().string();
                // The gate is reopened once the body is read, before parsing and before any
                // follow-up screen opens.
                joinGroupRequestCheck = true;
                try {
                    // The body is parsed before the status is checked, so a non-JSON body on any
                    // status ends in the JSONException handler with the default error dialog.
                    JSONObject obj = new JSONObject(string_response);
                    if (response.isSuccessful()) {
                        // success case
                        JSONObject data_obj = obj.getJSONObject("data");

                        // The popup block has its own catch-all, so a missing or malformed "Popup"
                        // entry is skipped and the join goes on. It stores the popup's id, group
                        // id and frequency, plus a re-serialized PopUpResponse marked successful
                        // and keyed by the popup id.
                        try{
                            Gson gson = new Gson();
                            PopUpResponse.PopUpData res = gson.fromJson(data_obj.getString("Popup"),PopUpResponse.PopUpData.class);
                            SharedPref.setPopUpWindow(JoinGroupActivity.this.getApplicationContext(), res.get_id(), res.getGid(), res.getFrequency());

                            PopUpResponse popUpResponse = new PopUpResponse();
                            popUpResponse.setPopupData(res);
                            popUpResponse.setSuccess(true);
                            String rawJson = gson.toJson(popUpResponse,PopUpResponse.class);

                            SharedPref.setPopUpWindowCache(JoinGroupActivity.this.getApplicationContext(), res.get_id(), rawJson );

                        } catch (Exception ignored){}

                        // The raw Group JSON is kept as a string because SharedPref.addGroup
                        // stores that text, and a parsed Group is built from it for the screens
                        // opened later.
                        String res = data_obj.getJSONObject("Group").toString();
                        final Group mGroup = Group.fromJson(res);
                        // getInt throws if GroupMember or its type is missing, which leads to the
                        // default error dialog after nothing has been stored.
                        Integer member_type = data_obj.getJSONObject("GroupMember").getInt("type");
                        if(mGroup == null)
                            Log.e(TAG, "I got an un-parsable JSON from the server!");

                        // The plugin flag "plgn" is stored per group id only when the id is not
                        // empty, and it defaults to false.
                        String group_id = data_obj.getJSONObject("Group").getString("_id");
                        if (!group_id.isEmpty()) {
                            SharedPref.setIsGroupPluginEnabled(JoinGroupActivity.this, group_id, data_obj.getJSONObject("Group").optBoolean("plgn", false));
                        }
                        // The member type, the group and its picture URL are saved before any
                        // routing, so they stay saved even if the paid-group branch fails later.
                        SharedPref.setGroupMemberType(JoinGroupActivity.this, mJoinerProfileId,mGroup.getId(),member_type);
                        SharedPref.addGroup(JoinGroupActivity.this,mJoinerProfileId,res,true);
                        SharedPref.setGroupPictureUrl(JoinGroupActivity.this,mGroup.getId(),data_obj.getJSONObject("Group").optString("gpic", ""));

                        // The flag is read back from SharedPref. For groups without the plugin the
                        // dialog is closed here; otherwise it stays open and is passed on to the
                        // routing step.
                        if (!SharedPref.getIsGroupPluginEnabled(JoinGroupActivity.this, group_id)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                }
                            });
                        }

                        // The paid path runs only when "ispaid" is true and "packs" is not empty.
                        // Any exception inside shows the default error dialog and returns, so
                        // shortcut creation and routing are skipped.
                        try {
                            if (data_obj.optBoolean("ispaid", false)) {
                                JSONArray packs = data_obj.getJSONArray("packs");
                                if (packs.length() > 0) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dialog.dismiss();
                                        }
                                    });
                                    final JSONObject p1 = data_obj.getJSONObject("Group");
                                    final String showcaseUrl = p1.getString("showcase_url");

                                    // A true "v_subr" opens the group chat straight away and skips
                                    // the subscription screens.
                                    if (data_obj.optBoolean("v_subr", false)) {
                                        Intent intent = GroupChatActivityNew.getIntent(JoinGroupActivity.this,
                                                mJoinerProfileId, mGroup, true, false);
                                        startActivity(intent);
                                        JoinGroupActivity.this.finish();
                                        return;
                                    }

                                    // Records the subscription as not yet made, together with the
                                    // showcase URL, before the user is shown any packages.
                                    PaidGroupSubscriptionManager.setCurrentSubscription(JoinGroupActivity.this, mJoinerProfileId,
                                            group_id, showcaseUrl, PaidGroupSubscriptionManager.NOT_YET_SUBSCRIBED);

                                    PaidGroup paidGroup = new PaidGroup();

                                    // The first pack supplies the plugin id for the whole
                                    // PaidGroup.
                                    JSONObject p = (JSONObject) packs.get(0);
                                    ArrayList<String> promo_urls = new ArrayList<>();

                                    // Promo URLs are copied in server order; a missing "promo_url"
                                    // array throws into the catch above.
                                    JSONArray pr = p1.getJSONArray("promo_url");
                                    int length = pr.length();
                                    for (int i = 0; i < length; i++) {
                                        promo_urls.add(pr.getString(i));
                                    }

                                    GroupPluginPackage[] gpps = new GroupPluginPackage[packs.length()];
                                    boolean acc;

                                    // Builds one GroupPluginPackage per pack entry, in the same
                                    // order as in the response.
                                    int length1 = packs.length();
                                    for (int i = 0; i < length1; i++) {
                                        JSONObject jsonObject = packs.getJSONObject(i);

                                        // acc is true only when "acc" reads as the text "2";
                                        // org.json's getString also turns a numeric 2 into "2".
                                        // Values such as "1" or a missing key give false.
                                        if (jsonObject.has("acc"))
                                            acc = jsonObject.getString("acc").contentEquals("2");
                                        else
                                            acc = false;
                                        // All six fields are required; a missing key throws and
                                        // ends the paid flow with the default error dialog.
                                        gpps[i] = new GroupPluginPackage(
                                                jsonObject.getString("_id"),
                                                jsonObject.getString("package_name"),
                                                jsonObject.getString("package_desc"),
                                                jsonObject.getString("package_price"),
                                                jsonObject.getString("duration_unit"),
                                                jsonObject.getString("duration_base"),
                                                acc
                                        );
                                    }

                                    paidGroup.setId(p.getString("plugin_id"));
                                    paidGroup.setPromoUrls(promo_urls.toArray(new String[promo_urls.size()]));
                                    paidGroup.setGroupId(p1.getString("_id"));
                                    paidGroup.setGroupPluginPackages(gpps);
                                    paidGroup.setProfileId(mJoinerProfileId);
                                    paidGroup.setGroupId(group_id);
                                    // Only the presence of a "CC_DC" key matters here, not its
                                    // value.
                                    paidGroup.setCcDcDisabled(data_obj.has("CC_DC"));
                                    paidGroup.setGroup(mGroup);

                                    // A non-empty showcase URL opens the showcase screen first
                                    // with the continue step. An empty one goes straight to
                                    // package selection. This activity finishes in both cases.
                                    if (!showcaseUrl.isEmpty()) {
                                        Intent intent = new Intent(JoinGroupActivity.this, PaidGroupShowcaseView.class);
                                        intent.putExtra("showcase_url", showcaseUrl);
                                        intent.putExtra("group_name", p1.getString("name"));
                                        intent.putExtra("profile_id", mJoinerProfileId);
                                        intent.putExtra("group_plugin", paidGroup);
                                        intent.putExtra("group_id", p1.getString("_id"));
                                        intent.putExtra("next_step", PaidGroupShowcaseView.NEXT_STEP_CONTINUE);
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        Intent intent = new Intent(JoinGroupActivity.this, PluginPackageSelectActivity.class);
                                        intent.putExtra("group_plugin", paidGroup);
                                        startActivity(intent);
                                        finish();
                                    }

                                    // Stops here so the shortcut and default routing below do not
                                    // also run for a paid group.
                                    return;
                                }
                            }
                        } catch (Exception ignored) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (active)
                                        showDefaultErrorDialog(dialog);
                                }
                            });
                            return;
                        }

                        // "i_shrtct" asks for a home-screen shortcut. The picture URL is read back
                        // from SharedPref, where it was stored above with "" as the default when
                        // "gpic" is absent.
                        if(data_obj.getJSONObject("Group").optBoolean("i_shrtct", false)) {
                            final String imageUrl = SharedPref.getGroupPictureUrl(JoinGroupActivity.this, group_id);
                            if (imageUrl != null && !imageUrl.isEmpty()) {
                                // The Picasso load is started on the main thread, and routing
                                // happens only after the image loads or fails.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mShortcutTarget = new Target() {
                                            @Override
                                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                                // The loaded bitmap is copied to a mutable bitmap
                                                // with the same config before it is used for the
                                                // shortcut.
                                                bitmap = bitmap.copy(bitmap.getConfig(), true);

                                                Helper.createGroupShortcutIcon(JoinGroupActivity.this,
                                                        mGroup,
                                                        mJoinerProfileId,
                                                        bitmap);

                                                moveToCorrectActivityAfterJoining(data_obj, mGroup, group_id, dialog);
                                            }

                                            @Override
                                            public void onBitmapFailed(Drawable errorDrawable) {
                                                // If the image fails to load, the shortcut is still
                                                // created with no bitmap and routing still runs.
                                                Helper.createGroupShortcutIcon(JoinGroupActivity.this,
                                                        mGroup,
                                                        mJoinerProfileId,
                                                        null);

                                                moveToCorrectActivityAfterJoining(data_obj, mGroup, group_id, dialog);
                                            }

                                            @Override
                                            public void onPrepareLoad(Drawable placeHolderDrawable) {

                                            }
                                        };
                                        Picasso.with(JoinGroupActivity.this).load(imageUrl).into(mShortcutTarget);
                                    }
                                });
                            } else {
                                // Without a picture URL the shortcut is made without an image, and
                                // routing runs on this background thread.
                                Helper.createGroupShortcutIcon(JoinGroupActivity.this,
                                        mGroup,
                                        mJoinerProfileId,
                                        null);

                                moveToCorrectActivityAfterJoining(data_obj, mGroup, group_id, dialog);
                            }
                        } else {
                            // Groups that want no shortcut go straight to routing.
                            moveToCorrectActivityAfterJoining(data_obj, mGroup, group_id, dialog);
                        }
                    } else {
                        // 498 means the access token has expired,
                        // so refresh the token and try again
                        if(response.code()==HTTPStatusCodes.ACCESS_TOKEN_EXPIRED){

                            // For an expired token the dialog is closed, a new token is fetched,
                            // and the whole join runs again with the same arguments. The rerun
                            // checks the network again, opens a fresh loading dialog and clears
                            // the gate once more.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                }
                            });
                            GenericGetTokenUtility.getAccessToken(new OnSuccessfulMethodListener() {
                                @Override
                                public void run() {
                                    joinGroupOnServer(pid,group_code);
                                }
                            },JoinGroupActivity.this);
                        }else if(response.code() == HTTPStatusCodes.RETRIES_EXCEEDED) {
                            // The retry limit gets its own title and body, shown even if the
                            // activity has stopped.
                            joinGroupRequestCheck = true;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showErrorDialog(dialog,
                                            getString(R.string.limit_exceeded),
                                            getString(R.string.limit_exceeded_body));
                                }
                            });
                        } else { joinGroupRequestCheck = true;

                            // Headers and body are logged before the error code is inspected.
                            Log.e(TAG, "Header : " + response.headers().toString() + "Body : " + string_response);

                            // The error code comes from the JSON body and is checked before the
                            // HTTP status. A banned status is reached only when the body code is
                            // neither not-found, invalid-parameters nor already-a-member, and a
                            // missing "code" key leads to the JSONException handler.
                            if (obj.getInt("code") == ErrorConstants.GROUP_CODE_NOT_FOUND ||
                                    obj.getInt("code") == ErrorConstants.INVALID_PARAMETERS) {
                                // Unknown group code or invalid parameters: tell the user the group wasn't found
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run(){
                                        dialog.dismiss();
                                        Belravan.showErrorDialog(
                                                JoinGroupActivity.this,
                                                "Error",
                                                getString(R.string.group_not_found_error),
                                                "Ok");
                                    }
                                });
                            } else if (obj.getInt("code") == ErrorConstants.PROFILE_ALREADY_A_MEMBER) {
                                // Already being a member gets a snackbar instead of a dialog.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.dismiss();
                                        Belravan.showErrorSnackBar(
                                                JoinGroupActivity.this,
                                                "You are already a member of this group!"
                                        );
                                    }
                                });
                            } else if(response.code() == HTTPStatusCodes.BANNED_GROUP_MEMBER) {
                                // A banned member gets a dedicated dialog, shown only while the
                                // activity is active.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (active)
                                            showBannedErrorDialog(dialog);
                                    }
                                });

                            }

                            else {
                                // Any other error: show the default error dialog
                                runOnUiThread(new Runnable() {
                                    // Any other failure status falls back to the generic error
                                    // dialog.
                                    @Override
                                    public void run() {
                                        if(active)
                                            showDefaultErrorDialog(dialog);
                                    }
                                });
                            }
                        }
                    }



                } catch (JSONException e) {
                    // The response body could not be parsed as the expected JSON
                    Log.e(TAG, "Header : " + response.headers().toString() + "Body : " + string_response);
                    // The body is logged with the exception so the payload that failed to parse
                    // can be seen.
                    Log.e(TAG, "exception", e);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(active)
                                showDefaultErrorDialog(dialog);
                        }
                    });

                }
            }
        });
    }

    /**
     * Delegates to ServerInterface with this activity's joining profile and a null final argument,
     * passing the still-open dialog along.
     */
    private void moveToCorrectActivityAfterJoining(final JSONObject data_obj,
                                                   final Group mGroup,
                                                   String group_id,
                                                   final MaterialDialog dialog) {
        ServerInterface.moveToCorrectActivityAfterJoining(this,data_obj,mGroup,mJoinerProfileId,group_id,dialog,null);
    }

    /**
     * Closes the keyboard so it does not cover the progress dialog, then returns that dialog for
     * the request callbacks to dismiss.
     */
    public MaterialDialog showLoadingNotification(){
        closeKeyboard();
        return Belravan.showProgressDialog(
                this,
                getString(R.string.standard_loading_dialog_title),
                getString(R.string.standard_loading_dialog_text));
    }

    /**
     * The loading dialog is dismissed in every case; the error dialog is shown only while the
     * activity is active.
     */
    private void showDefaultErrorDialog(MaterialDialog dialog)
    {
        dialog.dismiss();
        if(active)
            Belravan.showErrorDialog(
                    JoinGroupActivity.this,
                    getString(R.string.error_dialog_default_title),
                    getString(R.string.error_dialog_default_body),
                    getString(R.string.error_dialog_button_default_text),
                    null,null);
    }
    /**
     * Works like the default error dialog but with the banned title and body.
     */
    private void showBannedErrorDialog(MaterialDialog dialog)
    {
        dialog.dismiss();
        if(active)
            Belravan.showErrorDialog(
                    JoinGroupActivity.this,
                    getString(R.string.banned_error_dialog_title),
                    getString(R.string.banned_error_dialog_body),
                    getString(R.string.error_dialog_button_default_text),
                    null,null);
    }

    /**
     * Acts only when no request is pending. The code must be exactly group_code_max_length
     * characters: if that length is 6, "AB12C" shows the too-short error and "AB12CD" is sent.
     */
    @OnClick(R.id.joinGroupButton)public void onJoinGroupButtonClick(View view){
        try {
            if(joinGroupRequestCheck){
                if(mCodeEditTextView.getText().length()==getResources().getInteger(R.integer.group_code_max_length)){
                    String groupCode=mCodeEditTextView.getText().toString();
                    String profileId = mJoinerProfileId;
                    joinGroupOnServer(profileId,groupCode);
                    closeKeyboard();
                }else{
                    mCodeEditTextView.setError(getString(R.string.group_code_length_too_short));
                }
            }
        }catch(IllegalArgumentException e){
            // An IllegalArgumentException from the click handling is printed, not rethrown.
            e.printStackTrace();
        }
    }

    /**
     * Uses the root layout's token; it is called by the toolbar's back arrow before the activity
     * finishes.
     */
    @Override
    public void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) this.getSystemService(JoinGroupActivity.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(baseLayout.getWindowToken(),0);
    }

    /**
     * Touches that no view consumes hide the keyboard for whatever has focus, and the event is
     * reported as handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event){
        InputMethodManager imm = (InputMethodManager)getSystemService(this.INPUT_METHOD_SERVICE);
        View focused = this.getCurrentFocus();
        if (focused != null)
            imm.hideSoftInputFromWindow(focused.getWindowToken(),0);
        return true;
    }

    /**
     * Used for the retry-limit case. Unlike the default and banned dialogs, it does not check
     * whether the activity is active.
     */
    private void showErrorDialog(MaterialDialog dialog, String title, String body){
        dialog.dismiss();
        Belravan.showErrorDialog(
                JoinGroupActivity.this,
                title,
                body,
                getString(R.string.error_dialog_button_default_text),
                null,null);
    }
}
