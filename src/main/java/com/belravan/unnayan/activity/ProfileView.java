/*
 * Shows and edits the signed-in user's current profile: its name, a child name for parent-role
 * profiles, its picture, and the options to delete it or switch to another profile. The profile
 * comes from an intent extra or from SharedPref, and onResume reloads it from SharedPref each
 * time. Name edits, picture removal and deletion each send one JSON request to the API server and,
 * on success, rewrite the account's stored profile array in SharedPref. A picture change runs as a
 * chain: gallery pick, square crop, downsample and JPEG compress into a temporary file on a worker
 * thread, fetch a signed upload URL, PUT the file there, then acknowledge the mask URL to the
 * server. Every network callback returns to the UI thread to dismiss its progress dialog and show
 * the result, and a 498 status makes that step fetch a new access token and run itself again.
 */
package com.belravan.unnayan.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.adapter.PictureUtils;
import com.belravan.unnayan.analytics.GoogleAnalytics;
import com.belravan.unnayan.eventbus.ProfileNameChangeEvent;
import com.belravan.unnayan.eventbus.ProfilePicChangeEvent;
import com.belravan.unnayan.fragments.Dialogs.EditProfilePic;
import com.belravan.unnayan.fragments.Dialogs.GenericDialog;
import com.belravan.unnayan.helper.glide.GlideApp;
import com.belravan.unnayan.model.Group;
import com.belravan.unnayan.model.HTTPStatusCodes;
import com.belravan.unnayan.model.Profile;
import com.belravan.unnayan.model.SharedPref;
import com.belravan.unnayan.tokenSecurity.GenericGetTokenUtility;
import com.belravan.unnayan.tokenSecurity.OnSuccessfulMethodListener;
import com.belravan.unnayan.tokenSecurity.TokenSecurityUtility;
import com.belravan.unnayan.utility.SHA512Helper;
import com.fastaccess.permission.base.PermissionHelper;
import com.fastaccess.permission.base.callback.OnPermissionCallback;
import com.google.gson.Gson;
import com.readystatesoftware.chuck.ChuckInterceptor;
import com.soundcloud.android.crop.Crop;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnPermissionCallback so the PermissionHelper created in onCreate can report
 * storage-permission results to the callbacks at the end of the class; the layout is supplied
 * through getLayout and the view fields are bound by ButterKnife in onCreate.
 */
public class ProfileView extends BaseActivity implements OnPermissionCallback {
    public static final String TAG = "ProfileView";
    /**
     * Set to 1 below API 23 and whenever storage permission is reported granted or pre-granted.
     * Because it is static, the value is shared by every instance of this activity and outlives
     * any one of them.
     */
    static int mIsPermissionGivenForMarshmallow;
    /**
     * Request code for the gallery pick, matched in onActivityResult to start cropping. It must
     * differ from Crop.REQUEST_CROP, because onActivityResult tests this code first and a clash
     * would send crop results back into beginCrop.
     */
    public static int REQUEST_IMAGE_FILE = 1;
    @BindView(R.id.imgProfilePic)
    ImageView mProfileImageView;
    @BindView(R.id.idChildName)
    EditText childName;
    @BindView(R.id.idProfileName)
    EditText profileName;
    @BindView(R.id.imgEditImage)
    ImageButton btnEditImage;
    @BindView(R.id.idSwitchProfile)
    FrameLayout switchProfile;
    @BindView(R.id.idEdit)
    TextView edit;
    @BindView(R.id.idChildNameLabel)
    TextView childNameLabel;
    @BindView(R.id.deleteProfileButton)
    Button deleteProfileButton;
    /**
     * Cache filled by getAllProfiles; if the account JSON cannot be parsed it keeps whatever it
     * held before, which is null at first.
     */
    Profile[] allProfiles;
    /**
     * One AlertDialog shared by both permission prompts. It is created lazily, and each prompt
     * overwrites its message and positive button before showing it.
     */
    AlertDialog mBuilder;
    /**
     * Flips the edit button between its Edit and Save roles; the click handler reads it to decide
     * whether to unlock the fields or validate and save them.
     */
    boolean modeEdit = false;
    /**
     * Trimmed names set in onResume and compared on save, so a name whose trimmed text has not
     * changed sends no request. They are not updated after a save; only onResume refreshes them.
     */
    String nameBeforeEdit = "";
    String childNameBeforeEdit = "";
    Typeface fontBold;
    /**
     * The profile on screen. onResume replaces it with the current profile stored in SharedPref,
     * so that stored profile wins over one passed in through the intent.
     */
    Profile mProfile;
    /**
     * Captured once in onCreate; the parent role turns on the child-name field, its label and the
     * check that it is not empty.
     */
    int role_type;
    /**
     * Path shared by the picture steps. It is set to the pick output file, then to the cropped
     * file, then to the temporary upload file. Upload and rename read it, so it must hold the
     * temporary file path by the time getPicUploadTokenAndProceedFurther runs.
     */
    String mSavedProfileImage;

    /**
     * Created in onCreate; onActivityResult and onRequestPermissionsResult forward their events to
     * it so it can call the permission callbacks of this class.
     */
    private PermissionHelper permissionHelper;
    private String[] mRequiredPermission = {
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Binding must happen before any view field is used, such as the typeface calls in
        // setTypeFace a few lines below.
        ButterKnife.bind(this);

        changeTitle("Profile");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Keeps the soft keyboard closed when the screen opens, even though its first focusable
        // views are text fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        Bundle b = getIntent().getExtras();
        // The font must be loaded before setTypeFace, which applies it to both name fields and the
        // edit button.
        fontBold = Typeface.createFromAsset(getAssets(), "fonts/SourceSansPro_SemiBold.ttf");
        setTypeFace();

        Gson gson = new Gson();
        // The extra "gson" carries a Profile as JSON. When the bundle or that extra is missing,
        // mProfile stays null and the next check falls back to the current profile in SharedPref.
        if (b != null) {
            // Profile passed in as JSON.
            mProfile = gson.fromJson(b.getString("gson"), Profile.class);
        }

        if (mProfile == null) {
            mProfile = getProfile();
        }

        // With no profile at all, the method returns here and none of the click listeners below
        // are attached, so the buttons do nothing.
        if (mProfile == null) {
            return;
        }

        setPic();
        mProfileImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectImage();
            }
        });

        role_type = mProfile.getRoleType();
        // Only a parent-role profile gets the child-name field and its label made visible; for
        // other roles they keep the visibility set in the layout.
        if (role_type == Belravan.USER_ROLE.PARENT.intValue()) {
            childName.setText(mProfile.getChildName());
            childName.setVisibility(View.VISIBLE);
            childNameLabel.setVisibility(View.VISIBLE);
        }

        // The button works as a toggle. The first click unlocks both fields and opens the
        // keyboard. The second click validates and saves. For example, a parent profile with a
        // blank child name gets a toast and stays in edit mode with nothing sent, while a changed
        // child name is sent with caller "child" before the main name is checked.
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GoogleAnalytics.trackProfileNameEdit(ProfileView.this);

                if (modeEdit) {
                    // An empty trimmed main name blocks the whole save, including the child name,
                    // and leaves the fields editable.
                    if (!profileName.getText().toString().trim().isEmpty()) {
                        if (role_type == Belravan.USER_ROLE.PARENT.intValue()) {
                            if (childName.getText().toString().trim().isEmpty()) {
                                Belravan.showToast(ProfileView.this, "Child Name can not be empty");
                                return;
                            } else {
                                // A child name is sent only when its trimmed text differs from the
                                // snapshot. For example, snapshot "abc" and field text "abc " trim
                                // to the same value, so no request is made.
                                if (!childNameBeforeEdit.equals(childName.getText().toString().trim())) {
                                    changeProfileNameOnServer(mProfile.getAccountId(), mProfile.getId(), childName.getText().toString().trim(), "child");
                                }
                            }
                        }

                        // The fields are locked before any reply arrives, so on a failed request
                        // they stay locked and still show the typed text.
                        modeEdit = false;
                        edit.setText("Edit");
                        profileName.setEnabled(false);
                        childName.setEnabled(false);

                        // When both names changed, two separate requests run at the same time,
                        // each with its own progress dialog and its own rewrite of the stored
                        // profiles.
                        if (!nameBeforeEdit.equals(profileName.getText().toString().trim())) {
                            changeProfileNameOnServer(mProfile.getAccountId(), mProfile.getId(), profileName.getText().toString().trim(), "main");
                        }
                    } else {
                        Belravan.showToast(ProfileView.this, "Name can not be empty");
                    }
                } else {
                    modeEdit = true;
                    edit.setText("Save");
                    profileName.setEnabled(true);
                    profileName.requestFocus();
                    childName.setEnabled(true);
                    openKeyboard();
                }
            }
        });

        permissionHelper = PermissionHelper.getInstance(this);

        // Below API 23 storage permission is granted at install time, so the flag is set at once
        // without asking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mIsPermissionGivenForMarshmallow = 1;
        }

        btnEditImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectImage();
            }
        });


        // checkIfCanDeleteProfile shows its own explanation dialog and returns false when deletion
        // is blocked. Only when it returns true does the confirmation appear, where the right
        // button, "Delete", calls deleteProfileOnServer and the left one just closes the dialog.
        deleteProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Boolean deleteProfile = checkIfCanDeleteProfile(mProfile.getId());
                if (deleteProfile) {
                    final GenericDialog dialog = GenericDialog.newDoubleButtonDialog("Delete Profile?",
                            getResources().getString(R.string.profile_delete_msg),
                            "Cancel", "Delete");
                    dialog.setButtonClickListener(new GenericDialog.OnDualButtonClickListener() {
                        @Override
                        public void genericRightButtonClick(Dialog dialog1) {
                            deleteProfileOnServer(mProfile.getAccountId(), mProfile.getId());
                        }

                        @Override
                        public void genericLeftButtonClick(Dialog dialog) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show(getSupportFragmentManager(), "DELETE_PROFILE");
                }
            }
        });

        // This activity is not finished here, so returning from the profile list runs onResume,
        // which loads whichever profile is now current.
        switchProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ProfileView.this, ProfileListActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Looks up the current account id and current profile id in SharedPref and returns the
     * matching parsed profile. It may return null, which onCreate handles by stopping early.
     */
    private Profile getProfile() {
        String account_id = SharedPref.getAccountId(ProfileView.this);
        String currentProfileId = SharedPref.getCurrentProfile(ProfileView.this);
        return SharedPref.getParsedProfileById(this, account_id, currentProfileId);
    }

    private void setTypeFace() {
        profileName.setTypeface(fontBold);
        childName.setTypeface(fontBold);
        edit.setTypeface(fontBold);
    }

    /**
     * Loads the profile's picture URL with Glide, cropped to a circle, and shows ic_empty_profile
     * while loading and when the load fails.
     */
    private void setPic() {
        if(mProfile != null) {
            String url = mProfile.getPic();
            GlideApp.with(this)
                    .load(url)
                    .placeholder(R.drawable.ic_empty_profile)
                    .error(R.drawable.ic_empty_profile)
                    .circleCrop()
                    .into(mProfileImageView);
        }
    }

    /**
     * EventBus handler for picture changes. It reacts only to events for the profile shown here,
     * updating the local copy and reloading the image.
     */
    public void onEvent(ProfilePicChangeEvent event) {
        if(event.getPid().equals(mProfile.getId())) {
            mProfile.setPic(event.getPicUrl());
            setPic();
        }
    }

    /**
     * caller "main" selects the PROFILE_NAME_EDIT path and a "name" field; any other value selects
     * PROFILE_NAME_CHILD_EDIT and a "childname" field. With no network it shows a snackbar and
     * returns before any dialog appears. On success it rewrites the stored profiles with the new
     * name.
     */
    public void changeProfileNameOnServer(final String account_id, final String profile_id, final String name, final String caller) {
        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if (!Belravan.isNetworkAvailable(connMgr)) {
            Belravan.showErrorSnackBar(this, "No connection!");
            return;
        }

        // Timeouts come from integer resources in seconds, and the write timeout reuses the read
        // value. The Chuck interceptor records the HTTP traffic of this client.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(getResources().getInteger(R.integer.http_timeout_connect), TimeUnit.SECONDS)
                .addInterceptor(new ChuckInterceptor(this))
                .readTimeout(getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .writeTimeout(getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .build();

        String API_SERVER_PROTOCOL = ProfileView.this.getString(R.string.API_SERVER_PROTOCOL);
        String API_SERVER_HOST = ProfileView.this.getString(R.string.API_SERVER_HOST);
        String API_SERVER_HOST_PORT = ProfileView.this.getString(R.string.API_HOST_PORT);
        String API_VERSION = ProfileView.this.getString(R.string.API_VERSION);

        String PROFILE_NAME_EDIT = caller.equals("main") ? ProfileView.this.getString(R.string.PROFILE_NAME_EDIT) :
                ProfileView.this.getString(R.string.PROFILE_NAME_CHILD_EDIT);
        String ah = SHA512Helper.sha512Generator(SharedPref.getAccountId(getApplicationContext()));
        String tokn = TokenSecurityUtility.getAccessToken(getApplicationContext());

        String url = String.format("%s://%s:%s%s", API_SERVER_PROTOCOL, API_SERVER_HOST,
                API_SERVER_HOST_PORT, PROFILE_NAME_EDIT);

        // the name is user input, so it is quoted and escaped as a JSON string
        String json = caller.equals("main") ?
                String.format("{\"p_id\" : \"%s\",\"a_id\" : \"%s\",\"name\" : %s,\"tokn\" : \"%s\"}", profile_id, account_id, JSONObject.quote(name), tokn) :
                String.format("{\"p_id\" : \"%s\",\"a_id\" : \"%s\",\"childname\" : %s,\"tokn\" : \"%s\"}", profile_id, account_id, JSONObject.quote(name), tokn);

        RequestBody body = RequestBody.create(JSON, json);
        final MaterialDialog dialog = showLoadingNotification();

        // The stored profiles are read now, before the request, and the callback edits this
        // snapshot; a null result ends the method with an error snackbar and no request.
        Profile profiles[] = SharedPref.getParsedProfiles(ProfileView.this, account_id);
        if (profiles == null) {
            dialog.dismiss();
            Belravan.showErrorSnackBar(this, getString(R.string.profile_name_change_error));
            return;
        }

        Request request = new Request.Builder()
                .url(url)
                .put(body)
                .build();
        // enqueue runs the call asynchronously and calls back on an OkHttp worker thread, which is
        // why every UI change below goes through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(ProfileView.TAG, "exception", e);
                ProfileView.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        Belravan.showErrorSnackBar(ProfileView.this, getString(R.string.profile_name_change_error));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The body is read into a string once, because an OkHttp response body can be
                    // consumed only once.
                    String responseData = response.body().string();
                    Log.i("responseData", responseData);
                    response.body().close();
                    if (response.isSuccessful()) {
                        JSONObject obj = new JSONObject(responseData);
                        // A reply without a boolean "success" field throws JSONException, which
                        // the last catch reports as a name-change error.
                        Boolean success = obj.getBoolean("success");

                        if (success) {
                            // Now the name is changed on servers, update the local database.
                            // get all profiles, get the current profile, modify this profile
                            // name, save, it will replace in shared prefs automatically.
                            for (int i = 0; i < profiles.length; i++) {
                                // A stored profile matches when its id contains the shown
                                // profile's id. The "main" branch sets the name and posts a sticky
                                // ProfileNameChangeEvent; the child branch sets the child name. Each
                                // also copies the other field's trimmed text, so the two replies of
                                // one save leave both names, in either order, and updates its own
                                // name's snapshot, which the next save compares against.
                                if (profiles[i].getId().contains(mProfile.getId())) {
                                    if (caller.equals("main")) {
                                        nameBeforeEdit = name;
                                        profiles[i].setProfileName(name);
                                        profiles[i].setChildName(childName.getText().toString().trim());
                                        EventBus.getDefault().postSticky(new ProfileNameChangeEvent(mProfile.getId(), name));
                                    } else {
                                        profiles[i].setProfileName(profileName.getText().toString().trim());
                                        profiles[i].setChildName(name);
                                        childNameBeforeEdit = name;
                                    }
                                }
                            }

                            // The whole edited array is written back, replacing the account's
                            // stored profiles.
                            SharedPref.setProfile(ProfileView.this, account_id, Profile.arrayToJson(profiles));

                            ProfileView.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    // Success is reported through showErrorSnackBar too, using the
                                    // profile_name_success text.
                                    Belravan.showErrorSnackBar(ProfileView.this, getString(R.string.profile_name_success));
                                }
                            });
                        } else {
                            ProfileView.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    Belravan.showErrorSnackBar(ProfileView.this, getString(R.string.profile_name_change_error));


                                }
                            });
                        }
                    }
                    // Access token expired, generate new one.
                    else if (response.code() == HTTPStatusCodes.ACCESS_TOKEN_EXPIRED) {
                        // A 498 status makes GenericGetTokenUtility fetch a new access token and
                        // then rerun the whole method with the same name and caller, taking the
                        // ids from mProfile; the rerun shows its own progress dialog.
                        GenericGetTokenUtility.getAccessToken(new OnSuccessfulMethodListener() {
                            @Override
                            public void run() {
                                changeProfileNameOnServer(mProfile.getAccountId(), mProfile.getId(), name, caller);
                            }
                        }, ProfileView.this);
                    } else {
                        ProfileView.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                Belravan.showErrorSnackBar(ProfileView.this, getString(R.string.profile_name_change_error));

                            }
                        });
                    }
                } catch (IOException e) {
                    // An IOException here comes from reading the response body.
                    Log.e(ProfileView.TAG, "exception", e);
                    // this error may be from reading in which case connection error occured
                    ProfileView.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            Belravan.showErrorSnackBar(ProfileView.this, getString(R.string.profile_name_change_error));

                        }
                    });
                } catch (JSONException e) {
                    Log.e(ProfileView.TAG, "exception", e);
                    // the response could not be interpreted as json
                    ProfileView.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            Belravan.showErrorSnackBar(ProfileView.this, getString(R.string.profile_name_change_error));

                        }
                    });
                }
            }
        });
    }

    /**
     * Hides the keyboard before showing the modal progress dialog and returns the dialog so the
     * network callbacks can dismiss it.
     */
    private MaterialDialog showLoadingNotification() {
        closeKeyboard();
        return Belravan.showProgressDialog(ProfileView.this,
                getString(R.string.standard_loading_dialog_title),
                getString(R.string.standard_loading_dialog_text));
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onResume() {
        // Runs on every return to this screen, for example after switching profiles, and reloads
        // the current profile from SharedPref; any unsaved text typed in the fields is replaced.
        super.onResume();

        String account_id = SharedPref.getAccountId(ProfileView.this);
        String currentProfileId = SharedPref.getCurrentProfile(ProfileView.this);
        mProfile = SharedPref.getParsedProfileById(this, account_id, currentProfileId);
        if (mProfile == null) {
            return;
        }

        // The snapshots are refreshed together with the fields so that the next save compares
        // against what is now stored. The profile name must not be null, since it is trimmed
        // without a check.
        profileName.setText(mProfile.getProfileName().trim());
        nameBeforeEdit = mProfile.getProfileName().trim();
        // Only a parent-role profile refreshes the child field and its snapshot; for other roles
        // both keep their old values.
        if (mProfile.getRoleType() == Belravan.USER_ROLE.PARENT.intValue()) {
            childName.setText(mProfile.getChildName().trim());
            childNameBeforeEdit = mProfile.getChildName().trim();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's home arrow behaves the same as the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * BaseActivity hook run before the layout is inflated; this screen needs nothing there.
     */
    @Override
    public void doSomethingBeforeInflatingLayout(Bundle savedInstanceState) {

    }

    @Override
    public int getLayout() {
        return R.layout.actvity_profile_view_internal;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the current picture path under the key "filename".
        outState.putString("filename", mSavedProfileImage);
    }

    /**
     * Get the uri of the file for saving the picked image
     */
    private Uri getOutputMediaFileUri() {
        // Wraps the output file as a file Uri for the picker's "output" extra; calling it also
        // overwrites mSavedProfileImage through getOutputMediaFile.
        return Uri.fromFile(getOutputMediaFile());
    }

    /**
     * Create a File for saving the picked image
     */
    private File getOutputMediaFile() {
        // Create storage directory if it does not exist
        File mediaStorageDir = new File(this.getCacheDir(), "Belravan");
        // The "Belravan" directory lives in the app's cache directory; if it is missing and
        // cannot be created, the method logs and returns null.
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.e("Belravan", "failed to create directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
        // Builds the same path string as the file above and stores it in the shared field, so
        // later steps can find the picked image by path.
        mSavedProfileImage = mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg";
        return mediaFile;
    }

    /**
     * Uses the name field's window token, which belongs to the same window as the child field, so
     * it hides the keyboard whichever field has focus.
     */
    public void closeKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(profileName.getWindowToken(), 0);
    }

    public void openKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Shows the keyboard for the name field and leaves it shown when already visible.
        imm.showSoftInput(profileName, InputMethodManager.SHOW_FORCED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard whenever the screen is paused so it does not stay open over the next
        // screen.
        closeKeyboard();
    }

    //============================================  PROFILE PIC UPDATE =========================================================

    public MaterialDialog showProfilePicRemovingDialog() {
        // Hides the keyboard and shows the progress dialog titled with removing_profile_pic,
        // returned so the removal callbacks can dismiss it.
        closeKeyboard();
        return Belravan.showProgressDialog(ProfileView.this,
                getString(R.string.removing_profile_pic),
                getString(R.string.standard_loading_dialog_text));
    }

    public MaterialDialog showProfilePicUploadingDialog() {
        // Same as the removal dialog but titled with setting_profile_pic; the upload chain passes
        // the returned dialog through each step until one dismisses it.
        closeKeyboard();
        return Belravan.showProgressDialog(ProfileView.this,
                getString(R.string.setting_profile_pic),
                getString(R.string.standard_loading_dialog_text));
    }

    /**
     * Image select from gallery
     */
    private void selectImage() {
        // With no profile loaded there is nothing to edit, so no picture dialog is shown.
        if (mProfile == null) {
            return;
        }

        EditProfilePic editProfilePic;
        // The dialog is built with true when the profile has no picture, meaning the URL is null,
        // empty or the literal text "null", and with false otherwise.
        if (mProfile.getPic() != null && !mProfile.getPic().isEmpty() && !mProfile.getPic().equals("null"))
            editProfilePic = new EditProfilePic(false);
        else
            editProfilePic = new EditProfilePic(true);

        // choosePhoto opens the gallery with ACTION_PICK and returns under REQUEST_IMAGE_FILE. The
        // size, aspect, output and format extras are only hints to the picker; cropping is done
        // afterwards by beginCrop either way.
        editProfilePic.setOnPhotoEditListener(new EditProfilePic.EditPhotoListener() {
            @Override
            public void choosePhoto(Dialog dialog) {
                GoogleAnalytics.trackChangeProfilePicture(ProfileView.this);
                Intent captureIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                captureIntent.setType("image/jpg");
                captureIntent.putExtra("outputX", ProfileView.this.getResources().getInteger(R.integer.profile_pic_capture_size));
                captureIntent.putExtra("outputY", ProfileView.this.getResources().getInteger(R.integer.profile_pic_capture_size));
                captureIntent.putExtra("aspectX", 1);
                captureIntent.putExtra("aspectY", 1);
                // Building this Uri calls getOutputMediaFile, which also sets mSavedProfileImage
                // to the new timestamped path.
                captureIntent.putExtra("output", getOutputMediaFileUri());
                captureIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                ProfileView.this.startActivityForResult(captureIntent, REQUEST_IMAGE_FILE);
                dialog.dismiss();
            }

            @Override
            public void removePhoto(Dialog dialog) {
                // Removal goes straight to the server with no confirmation, and the picture dialog
                // closes at once while the removal dialog takes over.
                removeProfilePicFromServer(mProfile.getAccountId(), mProfile.getId());
                dialog.dismiss();
            }
        });

        editProfilePic.show(getSupportFragmentManager(), "EPP");
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent captureIntent) {
        super.onActivityResult(requestCode, resultCode, captureIntent);
        // The permission helper sees every result first, including ones with no intent data.
        permissionHelper.onActivityForResult(requestCode);

        // A cancelled pick or crop usually returns no intent, so nothing more happens.
        if (captureIntent == null) {
            return;
        }

        Uri uri = captureIntent.getData();

        // Results come in two rounds: the gallery pick starts the crop, and the crop result,
        // arriving with Crop.REQUEST_CROP, starts the upload.
        if (requestCode == REQUEST_IMAGE_FILE) {
            beginCrop(captureIntent.getData());
        } else if (requestCode == Crop.REQUEST_CROP) {
            // handleCrop gives the crop output only for RESULT_OK; otherwise uri stays the
            // intent's own data.
            Uri output = handleCrop(resultCode, captureIntent);
            if (output != null) {
                uri = output;
            }
            if (resultCode == RESULT_OK) {
                // This path will show the profile picture
                mSavedProfileImage = uri.getPath();
                if (null == mSavedProfileImage) {
                    // no profile picture copied. Do nothing.
                } else {
                    File file = new File(mSavedProfileImage);
                    // File.length returns 0 both for an empty file and for one that does not
                    // exist, so both show the empty-file dialog and stop.
                    if(file.length() == 0){
                        //File is empty
                        Belravan.showErrorDialog(this,
                                getString(R.string.empty_file_header),
                                getString(R.string.empty_file_message),
                                getString(R.string.empty_file_positive), null, null);
                        return;
                    } else {
                        //File is having some content
                        if(mSavedProfileImage.endsWith("gif")) {
                            Belravan.showErrorDialog(this,
                                    getString(R.string.empty_file_header),
                                    getString(R.string.gif_format_error),
                                    getString(R.string.empty_file_positive), null, null);
                            return;
                        }
                    }

                }

                // The dialog appears before the network check, and the offline branch dismisses it
                // before returning.
                final MaterialDialog dialog = showProfilePicUploadingDialog();
                ConnectivityManager connMgr = (ConnectivityManager)
                        getSystemService(Context.CONNECTIVITY_SERVICE);
                if (!Belravan.isNetworkAvailable(connMgr)) {
                    dialog.dismiss();
                    Belravan.showErrorSnackBar(this, getString(R.string.no_internet_found_longer));
                    return;
                }
                // Decoding, compressing and the upload request start on a new thread so the UI
                // thread is not blocked by file work.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Decode the image downsampled to the profile picture size.
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // Two-pass decode: with inJustDecodeBounds set, the first call reads only
                        // the image size into options, and calculateInSampleSize turns that size
                        // into a divisor for the second, real decode. For example, a 2000x2000
                        // image decoded with inSampleSize 4 comes back as 500x500.
                        options.inJustDecodeBounds = true;
                        Bitmap capturedBitmap = BitmapFactory.decodeFile(mSavedProfileImage, options);
                        options.inSampleSize = PictureUtils.calculateInSampleSize(options,
                                getResources().getInteger(R.integer.profile_pic_capture_size),
                                getResources().getInteger(R.integer.profile_pic_capture_size));
                        options.inJustDecodeBounds = false;
                        capturedBitmap = BitmapFactory.decodeFile(mSavedProfileImage, options);

                        // write resized image to a temp folder and start uploading from there
                        try {
                            // The temporary file is deleted and created again so the JPEG is
                            // written into an empty file.
                            File tempFile = Belravan.getTemporaryProfilePicFile(
                                    ProfileView.this, mProfile.getId());
                            tempFile.delete();
                            tempFile.createNewFile();

                            FileOutputStream out = new FileOutputStream(tempFile);
                            capturedBitmap.compress(
                                    Bitmap.CompressFormat.JPEG,
                                    getResources().getInteger(R.integer.jpeg_quality), out);
                            out.close();
                            // bitmap.compress does not report every error, so an empty bitmap
                            // is reported here as a compression error

                            if (0 == capturedBitmap.getRowBytes()) {
                                Belravan.showErrorDialog(ProfileView.this,
                                        getString(R.string.empty_file_header),
                                        getString(R.string.compressed_size_error),
                                        getString(R.string.empty_file_positive), null, null);
                            }
                            // From here on mSavedProfileImage names the temporary upload file; the
                            // next step reads its extension and the upload reads its bytes.
                            mSavedProfileImage = Belravan.getTemporaryProfilePicFile(
                                    ProfileView.this, mProfile.getId()).getAbsolutePath();

                            getPicUploadTokenAndProceedFurther(mProfile.getId(), dialog);
                        } catch (Exception e) {
                            deleteIfExists();
                            ProfileView.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    Belravan.showErrorSnackBar(ProfileView.this, getString(R.string.failed_profile_image_processing));
                                }
                            });
                        }
                    }
                }).start();
            }
        }
    }

    private boolean deleteIfExists() {
        // Returns the result of deleting the file from Belravan.getTemporaryProfilePicFile for
        // this profile id, or true when no such file exists.
        File tempFile = Belravan.getTemporaryProfilePicFile(ProfileView.this, mProfile.getId());
        if (tempFile.exists()) {
            return tempFile.delete();
        }
        return true;
     }

    private void removeProfilePicFromServer(final String account_id, final String profile_id) {
        // Sends a PUT with a_id, p_id, tokn and ah, where ah comes from
        // SHA512Helper.sha512Generator over the stored account id. It has no network check and no
        // 498 retry, so any status other than 2xx is shown as a removal failure.
        final MaterialDialog dialog = showProfilePicRemovingDialog();
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(getResources().getInteger(R.integer.http_timeout_connect), TimeUnit.SECONDS)
                .readTimeout(getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .writeTimeout(getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .build();
        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        String API_SERVER_PROTOCOL = ProfileView.this.getString(R.string.API_SERVER_PROTOCOL);
        String API_SERVER_HOST = ProfileView.this.getString(R.string.API_SERVER_HOST);
        String API_SERVER_HOST_PORT = ProfileView.this.getString(R.string.API_HOST_PORT);
        String API_VERSION = ProfileView.this.getString(R.string.API_VERSION);

        String PROFILEPIC_REMOVE = ProfileView.this.getString(R.string.PROFILEPIC_REMOVE);
        String ah = SHA512Helper.sha512Generator(SharedPref.getAccountId(getApplicationContext()));
        String tokn = TokenSecurityUtility.getAccessToken(getApplicationContext());

        String url = String.format("%s://%s:%s%s", API_SERVER_PROTOCOL, API_SERVER_HOST, API_SERVER_HOST_PORT, PROFILEPIC_REMOVE);
        String json = String.format("{\"a_id\" : \"%s\",\"p_id\" : \"%s\",\"tokn\" : \"%s\",\"ah\":\"%s\"}", account_id, profile_id, tokn, ah);
        RequestBody body = RequestBody.create(JSON, json);

        Request request = new Request.Builder()
                .url(url)
                .put(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ProfileView.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        Belravan.showErrorSnackBar(ProfileView.this, getString(R.string.failed_profile_image_removal));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.body().close();
                if (response.isSuccessful()) {
                    // Rewrites the stored copy of this profile with an empty picture, using the
                    // account id of mProfile rather than the account_id argument.
                    Profile[] profilesOfAccount = SharedPref.getParsedProfiles(ProfileView.this, mProfile.getAccountId());
                    if (profilesOfAccount != null) {
                        for (Profile profile : profilesOfAccount) {
                            if (profile.getId().equals(mProfile.getId()))
                                profile.setPic("");
                        }

                        SharedPref.setProfile(ProfileView.this, mProfile.getAccountId(), Profile.arrayToJson(profilesOfAccount));
                    }
                    ProfileView.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProfile.setPic("");
                            // Posted sticky, so an EventBus subscriber that registers later still
                            // receives the latest picture change.
                            EventBus.getDefault().postSticky(new ProfilePicChangeEvent(mProfile.getId(), mProfile.getPic()));
                            setPic();
                            dialog.dismiss();
                        }
                    });
                } else {
                    Log.e(ProfileView.TAG, "Failed to remove the media from profile on server");
                    ProfileView.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            Belravan.showErrorSnackBar(ProfileView.this, getString(R.string.failed_profile_image_removal));
                        }
                    });
                }
            }
        });
    }

    /**
     * Called from the worker thread started in onActivityResult. It sends a GET whose query string
     * carries p_id, tokn and ah without URL encoding, so those values must contain no characters
     * that need escaping. The reply's "data" object must hold signed_url, mask_url and filename.
     */
    private void getPicUploadTokenAndProceedFurther(final String pid, final MaterialDialog dialog) {
        ConnectivityManager connMgr = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!Belravan.isNetworkAvailable(connMgr)) {
            deleteIfExists();
            ProfileView.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                    Belravan.showErrorSnackBar(ProfileView.this, getString(R.string.no_internet_found_longer));
                }
            });
            return;
        }
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(getResources().getInteger(R.integer.http_timeout_connect), TimeUnit.SECONDS)
                .readTimeout(getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .writeTimeout(getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .build();

        String API_SERVER_PROTOCOL = ProfileView.this.getString(R.string.API_SERVER_PROTOCOL);
        String API_SERVER_HOST = ProfileView.this.getString(R.string.API_SERVER_HOST);
        String API_SERVER_HOST_PORT = ProfileView.this.getString(R.string.API_HOST_PORT);
        String API_VERSION = ProfileView.this.getString(R.string.API_VERSION);

        String PROFILEPIC_UPLOAD = ProfileView.this.getString(R.string.PROFILEPIC_UPLOAD);

        // ah comes from SHA512Helper.sha512Generator over the stored account id.
        String ah = SHA512Helper.sha512Generator(SharedPref.getAccountId(getApplicationContext()));// Hashing
        String url = String.format("%s://%s:%s%s?p_id=%s&tokn=%s&ah=%s", API_SERVER_PROTOCOL, API_SERVER_HOST, API_SERVER_HOST_PORT, PROFILEPIC_UPLOAD, pid, TokenSecurityUtility.getAccessToken(getApplicationContext()), ah);

        // No method is set on the builder, so OkHttp sends a GET.
        Request request = new Request.Builder()
                .url(url)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(ProfileView.TAG, "exception", e);
                ProfileView.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        deleteIfExists();
                        Belravan.showErrorSnackBar(ProfileView.this, getString(R.string.failed_profile_image_processing));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String responseData = response.body().string();
                    response.body().close();
                    if (response.isSuccessful()) {
                        JSONObject obj = new JSONObject(responseData);
                        final String signedUrl = obj.getJSONObject("data").getString("signed_url");
                        final String maskUrl = obj.getJSONObject("data").getString("mask_url");

                        String filename = obj.getJSONObject("data").getString("filename");
                        // The extension is the text after the last dot of the temporary file path;
                        // for example "/c/tmp/p1.jpg" splits into "/c/tmp/p1" and "jpg", which
                        // Belravan.getMediaType maps to the upload's media type. A path with no
                        // dot yields the whole path.
                        String[] fileExploded = mSavedProfileImage.split("\\.");
                        String extensionFile = fileExploded[fileExploded.length - 1];
                        uploadPicToServerAndProceed(mProfile.getAccountId(), mProfile.getId(), maskUrl, filename, signedUrl, mSavedProfileImage, dialog, Belravan.getMediaType(extensionFile));
                    } else if (response.code() == HTTPStatusCodes.ACCESS_TOKEN_EXPIRED) {
                        // A 498 status fetches a new token and retries this step with the same
                        // profile id and the same progress dialog.
                        GenericGetTokenUtility.getAccessToken(new OnSuccessfulMethodListener() {
                            @Override
                            public void run() {
                                getPicUploadTokenAndProceedFurther(pid, dialog);
                            }
                        }, ProfileView.this);
                    } else {
                        deleteIfExists();
                        ProfileView.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                Belravan.showErrorSnackBar(ProfileView.this, getString(R.string.failed_profile_image_processing));
                            }
                        });
                    }
                } catch (IOException e) {
                    Log.e(ProfileView.TAG, "exception", e);
                    deleteIfExists();
                    ProfileView.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            Belravan.showErrorSnackBar(ProfileView.this, getString(R.string.failed_profile_image_processing));
                        }
                    });
                } catch (JSONException e) {
                    Log.e(ProfileView.TAG, "exception", e);
                    deleteIfExists();
                    ProfileView.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            Belravan.showErrorSnackBar(ProfileView.this, getString(R.string.failed_profile_image_processing));
                        }
                    });
                }
            }
        });
    }

    /**
     * Sends the file's bytes with a plain PUT straight to the signed URL, using a client with
     * OkHttp's default timeouts and no access token. On success it passes the mask URL on as the
     * picture URL to sendUploadAcknowledgementToServer.
     */
    private void uploadPicToServerAndProceed(final String account_id, final String profile_id, final String mask_url, final String file_name, String signedUrl, String filePath, final MaterialDialog dialog, MediaType mediaType) {
        OkHttpClient client = new OkHttpClient();
        RequestBody body = RequestBody.create(mediaType, new File(filePath));
        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(signedUrl)
                .put(body)
                .build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(ProfileView.TAG, "Failed to upload the media on media server", e);
                deleteIfExists();
                ProfileView.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        Belravan.showErrorSnackBar(ProfileView.this, getString(R.string.failed_profile_image_processing));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the status is checked so that it can be included in the
                // failure log.
                String responseBody = response.body().string();
                response.body().close();
                if (response.isSuccessful() == true) {
                    sendUploadAcknowledgementToServer(account_id, profile_id, file_name, mask_url, dialog);
                } else {
                    Log.e(ProfileView.TAG, "Failed to upload the media on media server" + responseBody);
                    deleteIfExists();
                    ProfileView.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            Belravan.showErrorSnackBar(ProfileView.this, getString(R.string.failed_profile_image_processing));
                        }
                    });
                }
            }
        });
    }

    /**
     * Tells the API server that the upload is done, sending the mask URL as "ppic". On success it
     * renames the temporary file to the server's file name and only then updates the stored
     * profiles, mProfile and the shown picture, posting a sticky ProfilePicChangeEvent.
     */
    private void sendUploadAcknowledgementToServer(final String account_id, final String profile_id, final String file_name, final String ppic_url, final MaterialDialog dialog) {
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(getResources().getInteger(R.integer.http_timeout_connect), TimeUnit.SECONDS)
                .readTimeout(getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .writeTimeout(getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .build();

        String API_SERVER_PROTOCOL = ProfileView.this.getString(R.string.API_SERVER_PROTOCOL);
        String API_SERVER_HOST = ProfileView.this.getString(R.string.API_SERVER_HOST);
        String API_SERVER_HOST_PORT = ProfileView.this.getString(R.string.API_HOST_PORT);
        String API_VERSION = ProfileView.this.getString(R.string.API_VERSION);

        String PROFILEPIC_UPLOAD_ACKNOWLEDGEMENT = ProfileView.this.getString(R.string.PROFILEPIC_UPLOAD_ACKNOWLEDGEMENT);
        String ah = SHA512Helper.sha512Generator(SharedPref.getAccountId(getApplicationContext()));// Hashing
        String tokn = TokenSecurityUtility.getAccessToken(getApplicationContext());

        String url = String.format("%s://%s:%s%s", API_SERVER_PROTOCOL, API_SERVER_HOST, API_SERVER_HOST_PORT, PROFILEPIC_UPLOAD_ACKNOWLEDGEMENT);
        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        String json = String.format("{\"a_id\" : \"%s\",\"p_id\" : \"%s\",\"ppic\" : \"%s\",\"tokn\" : \"%s\",\"ah\":\"%s\"}", account_id, profile_id, ppic_url, tokn, ah);
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(url)
                .put(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deleteIfExists();
                ProfileView.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        Belravan.showErrorSnackBar(ProfileView.this, getString(R.string.failed_profile_image_processing));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.body().close();
                if (response.isSuccessful()) {
                    // rename the temp image to correct name
                    File orig = new File(mSavedProfileImage);
                    // Swaps the last path segment for the server's file name; for example
                    // "/c/tmp/p1.jpg" with file_name "x.jpg" becomes "/c/tmp/x.jpg". Splitting on
                    // "/" leaves an empty first element, which join turns back into the leading
                    // slash.
                    String[] pathContent = mSavedProfileImage.split("/");
                    pathContent[pathContent.length - 1] = file_name;
                    String newPath = TextUtils.join("/", pathContent);
                    File newFile = new File(newPath);
                    // When the rename fails, the stored profile is not updated and a processing
                    // failure is shown, even though the server has already accepted the picture.
                    if (orig.renameTo(newFile)) {
                        // change local object for instant update
                        Profile[] profilesOfAccount = SharedPref.getParsedProfiles(ProfileView.this, mProfile.getAccountId());
                        if (profilesOfAccount != null) {
                            for (int i = 0; i < profilesOfAccount.length; i++) {
                                if (profilesOfAccount[i].getId().equals(mProfile.getId())) {
                                    profilesOfAccount[i].setPic(ppic_url);
                                }
                            }
                            // save the modified object to shared prefs
                            SharedPref.setProfile(ProfileView.this, mProfile.getAccountId(), Profile.arrayToJson(profilesOfAccount));
                        }
                        // The local copy is set before the UI runnable so that setPic and the
                        // posted event both read the new URL.
                        mProfile.setPic(ppic_url);
                        ProfileView.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // update the shown picture
                                dialog.dismiss();
                                setPic();
                                EventBus.getDefault().postSticky(new ProfilePicChangeEvent(mProfile.getId(), mProfile.getPic()));
                            }
                        });
                    } else {
                        deleteIfExists();
                        ProfileView.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                Belravan.showErrorSnackBar(ProfileView.this, getString(R.string.failed_profile_image_processing));
                            }
                        });
                    }
                } else if (response.code() == HTTPStatusCodes.ACCESS_TOKEN_EXPIRED) {
                    // A 498 status fetches a new token and resends the acknowledgement with the
                    // same arguments.
                    GenericGetTokenUtility.getAccessToken(new OnSuccessfulMethodListener() {
                        @Override
                        public void run() {
                            sendUploadAcknowledgementToServer(account_id, profile_id, file_name, ppic_url, dialog);
                        }
                    }, ProfileView.this);
                } else {
                    Log.e(ProfileView.TAG, "Failed to upload the media on media server");
                    deleteIfExists();
                    ProfileView.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            Belravan.showErrorSnackBar(ProfileView.this, getString(R.string.failed_profile_image_processing));
                        }
                    });
                }
            }
        });
    }

    /**
     * Applies two rules, each with its own explanation dialog: the account's only profile cannot
     * be deleted, and neither can a profile that has joined any group. It is called from a click,
     * so runOnUiThread runs the dialogs at once on the UI thread.
     */
    public Boolean checkIfCanDeleteProfile(String profile_id) {
        //1st check -> can't delete if it was the last profile
        Profile[] profilesOfAccount = SharedPref.getParsedProfiles(ProfileView.this,
                SharedPref.getAccountId(ProfileView.this));
        // The block applies only when exactly one profile is stored; a null array does not block
        // deletion here.
        if (profilesOfAccount != null && profilesOfAccount.length == 1) {
            ProfileView.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GenericDialog dialog = GenericDialog.newSingleButtonDialog(
                            getString(R.string.cannot_delete_profile_title),
                            getString(R.string.last_profile_cannot_delete_body),
                            getString(R.string.dialog_ok_button_text));

                    dialog.setButtonClickListener(new GenericDialog.OnButtonClickListener() {
                        @Override
                        public void genericButtonClick(Dialog dialog) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show(getSupportFragmentManager(), "CDP");
                }
            });
            return false;
        }
        //2nd check --> can't delete if it has already some group joined with this profile
        Group groups[] = SharedPref.getParsedGroupsOnly(ProfileView.this, profile_id);
        if (groups != null && groups.length != 0) {
            ProfileView.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GenericDialog dialog = GenericDialog.newSingleButtonDialog(
                            getString(R.string.cannot_delete_profile_title),
                            getString(R.string.group_already_joined_body),
                            getString(R.string.dialog_ok_button_text));

                    dialog.setButtonClickListener(new GenericDialog.OnButtonClickListener() {
                        @Override
                        public void genericButtonClick(Dialog dialog) {
                            dialog.dismiss();
                        }
                    });

                    dialog.show(getSupportFragmentManager(), "CDP");
                }
            });
            return false;
        }


        return true;

    }


    /**
     * Unlike the other requests of this class, deletion is sent as a POST. With no network it
     * shows a snackbar and returns before any dialog. On success it removes the profile from
     * SharedPref, makes another profile current and opens GroupActivityMain in place of this
     * screen.
     */
    public void deleteProfileOnServer(final String account_id, final String profile_id) {

        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        ConnectivityManager connMgr = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!Belravan.isNetworkAvailable(connMgr)) {
            Belravan.showErrorSnackBar(this, "No connection!");
            return;
        }

        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(getResources().getInteger(R.integer.http_timeout_connect), TimeUnit.SECONDS)
                .readTimeout(getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .writeTimeout(getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .build();

        String API_SERVER_PROTOCOL = getString(R.string.API_SERVER_PROTOCOL);
        String API_SERVER_HOST = getString(R.string.API_SERVER_HOST);
        String API_SERVER_HOST_PORT = getString(R.string.API_HOST_PORT);
        String API_VERSION = getString(R.string.API_VERSION);

        String PROFILE_DELETE = getString(R.string.PROFILE_DELETE);

        String ah = SHA512Helper.sha512Generator(SharedPref.getAccountId(getApplicationContext()));// Hashing
        String tokn = TokenSecurityUtility.getAccessToken(getApplicationContext());

        String url = String.format("%s://%s:%s%s", API_SERVER_PROTOCOL, API_SERVER_HOST, API_SERVER_HOST_PORT, PROFILE_DELETE);

        String json = String.format("{\"a_id\" : \"%s\",\"p_id\" : \"%s\",\"tokn\" : \"%s\",\"ah\":\"%s\"}", account_id, profile_id, tokn, ah);
        RequestBody body = RequestBody.create(JSON, json);
        final MaterialDialog dialog = Belravan.showProgressDialog(ProfileView.this,
                getString(R.string.standard_loading_dialog_title),
                getString(R.string.standard_loading_dialog_text));
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(ProfileView.TAG, "exception", e);
                ProfileView.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        Belravan.showErrorSnackBar(ProfileView.this, getString(R.string.profile_delete_error));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String responseData = response.body().string();
                    response.body().close();
                    if (response.isSuccessful()) {
                        JSONObject obj = new JSONObject(responseData);
                        Boolean success = obj.getBoolean("success");

                        if (success) {
                            ProfileView.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                }
                            });
                            // profile should be deleted from shared prefs too
                            if (SharedPref.deleteProfile(ProfileView.this, account_id, profile_id)) {
                                // The last profile still stored becomes current; for example, with
                                // [A, B] remaining, B is chosen. The last-profile rule in
                                // checkIfCanDeleteProfile is what keeps this list from being
                                // empty.
                                Profile[] profiles = getAllProfiles();
                                // This local shadows the profile_id argument inside this block, so
                                // here it names the newly chosen current profile and not the
                                // deleted one.
                                String profile_id = profiles[profiles.length - 1].getId();
                                SharedPref.setCurrentProfile(ProfileView.this, profile_id);

                                Intent intent = new Intent(ProfileView.this, GroupActivityMain.class);
                                startActivity(intent);
                                // Finishing removes this screen, which still showed the deleted
                                // profile, from the back stack.
                                finish();
                            }
                        } else {
                            ProfileView.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    Belravan.showErrorSnackBar(ProfileView.this, getString(R.string.profile_delete_error));
                                }
                            });
                        }
                    }
                    // Access token expired, generate new one.
                    else if (response.code() == HTTPStatusCodes.ACCESS_TOKEN_EXPIRED) {
                        // A 498 status fetches a new token and repeats the deletion with the same
                        // ids, showing a new progress dialog.
                        GenericGetTokenUtility.getAccessToken(new OnSuccessfulMethodListener() {
                            @Override
                            public void run() {
                                deleteProfileOnServer(account_id, profile_id);
                            }
                        }, ProfileView.this);
                    } else {
                        ProfileView.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                Belravan.showErrorSnackBar(ProfileView.this, getString(R.string.profile_delete_error));

                            }
                        });
                    }
                } catch (IOException e) {
                    Log.e(ProfileView.TAG, "exception", e);
                    // this error may be from reading in which case connection error occurred
                    ProfileView.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            Belravan.showErrorSnackBar(ProfileView.this, getString(R.string.profile_delete_error));
                        }
                    });
                } catch (JSONException e) {
                    Log.e(ProfileView.TAG, "exception", e);
                    // the response could not be interpreted as json
                    ProfileView.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            Belravan.showErrorSnackBar(ProfileView.this, getString(R.string.profile_delete_error));
                        }
                    });
                }
            }
        });

    }

    public Profile[] getAllProfiles() {
        // Parses the stored account JSON for its "_id", loads that account's profiles into
        // allProfiles and returns them; on a JSONException it logs and returns the previous value.
        String account_in_json = SharedPref.getAccount(this);
        try {
            JSONObject jAccount = new JSONObject(account_in_json);
            String account_id = jAccount.getString("_id");
            allProfiles = SharedPref.getParsedProfiles(this, account_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return allProfiles;
    }

    /*
    CROP WHEN GIVEN IMAGE
     */
    public void beginCrop(Uri source) {
        // The crop always writes to the same "cropped" file in the cache directory, so each crop
        // replaces the last one. asSquare forces a 1:1 crop, and the result comes back in
        // onActivityResult under Crop.REQUEST_CROP.
        Uri outputUri = Uri.fromFile(new File(getCacheDir(), "cropped"));
        Crop.of(source, outputUri).asSquare().start(this);
    }

    private Uri handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            // Crop.getOutput takes the output Uri from the crop result intent.
            return Crop.getOutput(result);
        } else {
            return null;
        }
    }

    //=============================================  PROFILE PIC UPDATE ==========================================================

    @Override
    public void onPermissionGranted(@NonNull String[] strings) {
        // permission(s) granted, try again
        mIsPermissionGivenForMarshmallow = 1;
        // Both the granted and the pre-granted callbacks set the static flag to 1; this one also
        // logs every permission granted.
        Log.i("onPermissionGranted", "Permission(s) " + Arrays.toString(strings) + " Granted");
    }

    @Override
    public void onPermissionDeclined(@NonNull String[] strings) {
        // A decline is only logged, and the flag keeps its previous value.
        Log.i("onPermissionDeclined", "Permission(s) " + Arrays.toString(strings) + " Denied");
    }

    @Override
    public void onPermissionPreGranted(@NonNull String s) {
        // permission was pre granted yet lets try again
        mIsPermissionGivenForMarshmallow = 1;
        // Reached when storage permission was already granted before any request.
        Log.i("onPermissionPreGranted", "Permission" + s + " Granted");
    }

    @Override
    public void onPermissionNeedExplanation(@NonNull String permissionName) {
        // Shows the shared dialog whose "Request" button asks for the permission again through the
        // helper.
        getAlertDialog(permissionName).show();
    }

    @Override
    public void onPermissionReallyDeclined(@NonNull String permission) {
        // Reached when the user has declined for good, so the dialog sends them to the system
        // settings to enable storage instead of asking again.
        Log.i("onPermReallyDeclined", "Permission" + permission + " Really Declined");
        // The dialog is created lazily and shared with getAlertDialog; this method overwrites its
        // message and button, so whichever prompt ran last decides what it shows.
        if (mBuilder == null) {
            mBuilder = new AlertDialog.Builder(this)
                    .setTitle("Permission Required")
                    .create();
        }
        mBuilder.setMessage("To upload image, select Permissions and enable Storage Permission");
        mBuilder.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // The "package:" Uri opens this app's own details page; if no activity handles
                    // that, the catch opens the general applications settings.
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                    startActivity(intent);
                }
            }
        });
        mBuilder.show();
    }

    @Override
    public void onNoPermissionNeeded() {
        // Reached when every requested permission is already held, so nothing needs to be asked.
        Log.i("onNoPermissionNeeded", "Got All Permissions");
    }

    public AlertDialog getAlertDialog(final String permission) {
        // The same lazy creation as in onPermissionReallyDeclined, so both prompts reuse one
        // dialog object and overwrite its content.
        if (mBuilder == null) {
            mBuilder = new AlertDialog.Builder(this)
                    .setTitle("Permission Required")
                    .create();
        }
        mBuilder.setButton(DialogInterface.BUTTON_POSITIVE, "Request", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // requestAfterExplanation lets the helper show the system permission request again
                // after the explanation.
                permissionHelper.requestAfterExplanation(permission);
            }
        });
        mBuilder.setMessage("Please enable 'Storage Permission' to upload your image");
        return mBuilder;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwards the system result so the helper can call the matching callback of this class.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
