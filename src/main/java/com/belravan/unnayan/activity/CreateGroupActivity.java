/*
 * Runs the create-group screen. The user types a name, may pick and crop a square picture, and
 * sets the admin-only and public-visibility switches, and the group is then created by a JSON
 * POST. The create button stays disabled until the name is non-empty, and a guard flag lets only
 * one create request run at a time. On success the group is saved to SharedPref and mActiveGroup
 * is set, a worker thread compresses the chosen picture, and the chat screen opens. The picture
 * then goes through three chained requests (signed upload URL, PUT of the file, acknowledgement),
 * each started from the previous one's OkHttp callback, with token refresh and retry on
 * ACCESS_TOKEN_EXPIRED.
 */
package com.belravan.unnayan.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.chat.GroupChatActivityNew;
import com.belravan.unnayan.adapter.PictureUtils;
import com.belravan.unnayan.analytics.GoogleAnalytics;
import com.belravan.unnayan.fragments.Dialogs.EditProfilePic;
import com.belravan.unnayan.helper.glide.GlideApp;
import com.belravan.unnayan.model.Group;
import com.belravan.unnayan.model.HTTPStatusCodes;
import com.belravan.unnayan.model.SharedPref;
import com.belravan.unnayan.tokenSecurity.GenericGetTokenUtility;
import com.belravan.unnayan.tokenSecurity.OnSuccessfulMethodListener;
import com.belravan.unnayan.tokenSecurity.TokenSecurityUtility;
import com.belravan.unnayan.utility.Interceptors.HTTPInterceptor;
import com.belravan.unnayan.utility.SHA512Helper;
import com.fastaccess.permission.base.PermissionHelper;
import com.fastaccess.permission.base.callback.OnPermissionCallback;
import com.google.android.material.textfield.TextInputLayout;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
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
 * Implements OnPermissionCallback so PermissionHelper can report the storage permission result
 * back here. That result gates the image picker.
 */
public class CreateGroupActivity extends BaseActivity implements OnPermissionCallback {
    /**
     * Request code for the gallery picker. onActivityResult uses it to tell the picker's result
     * apart from Crop.REQUEST_CROP.
     */
    private static int RESULT_LOAD_IMAGE = 1;
    public static final String TAG = CreateGroupActivity.class.getSimpleName();
    @BindView(R.id.profileImage)
    ImageView profileImage;
    @BindView(R.id.edit_text)
    EditText groupNameEditText;
    @BindView(R.id.text_input_layout)
    TextInputLayout textInputLayout;
    @BindView(R.id.groupImageUpdate)
    ImageButton groupImageButton;
    @BindView(R.id.createGroupButton)
    Button createGroupButton;
    /**
     * Absolute path of the chosen picture, or null when none is set. combinePicAndGroupCreation
     * later points it at the compressed temp file, and the upload, extension and rename steps all
     * read it from here.
     */
    String picturePath = null;
    public static final String GROUP_DETAIL = "group_detail";
    public static String PROFILE_ID = "profile_id";
    @BindView(R.id.adminOnlyCheckBox)
    Switch adminOnlyCheckBox;
    @BindView(R.id.publicVisibilityCheckBox)
    Switch publicVisibilityCheckBox;
    /**
     * Sent as gtyp: 0 when adminOnlyCheckBox is checked, 1 otherwise. It is recomputed on each
     * create attempt.
     */
    int mGroupType = 0;
    /**
     * Only filled when no PROFILE_ID extra was passed and the creator profile is looked up from
     * SharedPref.
     */
    String account_id = null;
    /**
     * Profile that creates the group. It is sent as p_id and used as the SharedPref key for the
     * new group.
     */
    private String mCreatorProfileId;
    /**
     * Set only after the server returns the new group. deleteIfExists and the compression thread
     * read its id, so they must not run before that point.
     */
    private Group mActiveGroup;
    /**
     * Path of the file handed to the picker as EXTRA_OUTPUT. onActivityResult falls back to it
     * when the cropped URI cannot be resolved to a path.
     */
    String mSavedProfileImage;
    /**
     * "2" when public visibility is on, "1" otherwise. It is sent as vsbl and also parsed to an
     * int for SharedPref.setGroupVisibility.
     */
    String publicVisiblity;
    /**
     * Guard for createGroupOnServer. It is false while a create request is pending, so repeated
     * taps or Enter presses return early.
     */
    private Boolean mCreateGroupButtonProcess = true;
    /**
     * File name returned by the upload-token call. The local temp file is renamed to this name
     * once the upload is acknowledged.
     */
    private String resFileName;
    /**
     * A single AlertDialog shared by getAlertDialog and onPermissionReallyDeclined. Each caller
     * overwrites its message and positive button before showing it.
     */
    private AlertDialog mBuilder;
    private PermissionHelper permissionHelper;
    /**
     * True once the storage permission is known to be granted. Below Android M it is set in
     * onCreate, because runtime permissions do not exist there.
     */
    private boolean mStoragePermissionForMarshmellow = false;
    /**
     * The only permission requested. The choosePhoto path asks for it before opening the gallery.
     */
    private String[] mRequiredPermission = {"android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * Turns a picked or cropped URI into a filesystem path. Document URIs are handled by provider
     * authority, plain content URIs are queried for _data, and file URIs return their path
     * directly.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String getRealPathFromURIAboveKitkat(Context context, Uri contentUri) {
        // Document URIs are resolved only inside this branch. A document from any other provider,
        // or an external-storage id whose type is not primary, falls through to the final return
        // null rather than to the content-scheme branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, contentUri)) {

            if (isExternalStorageDocument(contentUri)) {
                String docId = DocumentsContract.getDocumentId(contentUri);
                // Document ids have the form type:relative path. For example, "primary:DCIM/a.jpg"
                // splits into "primary" and "DCIM/a.jpg".
                String[] split = docId.split(":");
                String type = split[0];

                // Only the primary volume is mapped, by appending the relative part to the
                // external storage directory; "primary:DCIM/a.jpg" gives that directory plus
                // "/DCIM/a.jpg".
                if ("primary".equalsIgnoreCase(type)) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            }
            // DownloadsProvider
            else if (isDownloadsDocument(contentUri)) {

                final String id = DocumentsContract.getDocumentId(contentUri);
                // The downloads document id is parsed with Long.valueOf and appended to the public
                // downloads URI. A non-numeric id throws NumberFormatException here.
                final Uri contentUri1 = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));

                return getDataColumn(context, contentUri1, null, null);
            }
            // MediaProvider
            else if (isMediaDocument(contentUri)) {
                // Media document ids look like "image:42". The prefix chooses the MediaStore
                // table, and the number becomes the _id selection argument.
                final String docId = DocumentsContract.getDocumentId(contentUri);
                final String[] split = docId.split(":");
                final String type = split[0];

                // Stays null for any prefix other than image, video or audio, and that null is
                // then passed on to getDataColumn.
                Uri contentUri1 = null;
                if ("image" .equals(type)) {
                    contentUri1 = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri1 = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri1 = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }

                final String selection = "_id=?";
                final String[] selectionArgs = new String[]{
                        split[1]
                };

                return getDataColumn(context, contentUri1, selection, selectionArgs);
            }
        }

        // MediaStore (and general)
        else if ("content".equalsIgnoreCase(contentUri.getScheme())) {
            return getDataColumn(context, contentUri, null, null);
        }
        // File
        else if ("file".equalsIgnoreCase(contentUri.getScheme())) {
            return contentUri.getPath();
        }
        return null;
    }

    /**
     * Queries only the _data column and returns its value from the first row. It returns null when
     * the resolver gives no cursor or no rows, and the finally block closes the cursor even on the
     * early return.
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String column = "_data";
        String[] projection = {
                column
        };

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            // moveToFirst is false for an empty result, so an empty result yields null instead of
            // an error.
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }


    /**
     * Each of these three checks compares only the URI authority with a fixed provider name.
     */
    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * Binds views, sets up the toolbar and status bar, resolves the creator profile and wires the
     * name field, create button and picture button. The base class is expected to have set the
     * layout from getLayout before ButterKnife.bind runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        changeTitle("Create Group");
        toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.mipmap.ic_arrow_back_black_24dp));
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.black));
        // Back navigation explicitly opens GroupActivityMain with SINGLE_TOP and finishes this
        // screen. It also hides the keyboard first so it does not stay open over the next screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CreateGroupActivity.this, GroupActivityMain.class);
                hideKeyboard(groupNameEditText);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
            }
        });
        Intent mcreateGroupIntent = getIntent();
        // The button starts grey and disabled, and only the text watcher enables it once the name
        // has at least one character.
        createGroupButton.setBackgroundColor(getResources().getColor(R.color.warm_grey));
        createGroupButton.setEnabled(false);
        permissionHelper = PermissionHelper.getInstance(this);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

            mStoragePermissionForMarshmellow = true;
        }
        // A PROFILE_ID extra takes priority. Without it the current profile for the stored account
        // is looked up, and that lookup must return a profile because getId is called on it
        // directly.
        if (mcreateGroupIntent.getStringExtra(PROFILE_ID) != null) {
            mCreatorProfileId = mcreateGroupIntent.getStringExtra(PROFILE_ID);
        } else {
            account_id = SharedPref.getAccountId(this);
            final String profileId = SharedPref.getCurrentProfile(this);
            mCreatorProfileId = SharedPref.getParsedProfileById(this, account_id, profileId).getId();
        }
        // Status-bar colouring needs Lollipop. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set and
        // translucency cleared for setStatusBarColor to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));

        }
        // Both callbacks run on every edit. When the last character is deleted, onTextChanged
        // greys out the button, and afterTextChanged then shows the "enter a name" error.
        groupNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any non-empty name clears the error, tints the field with the active colour and
                // enables the create button. Whitespace-only names count as non-empty.
                if (groupNameEditText.getText().length() > 0) {
                    textInputLayout.setErrorEnabled(false);
                    (groupNameEditText.getBackground()).setColorFilter(ContextCompat.getColor(CreateGroupActivity.this, R.color.colorControlActivated), PorterDuff.Mode.SRC_ATOP);
                    createGroupButton.setBackgroundColor(ContextCompat.getColor(CreateGroupActivity.this, R.color.ivqTextColorCA));
                    createGroupButton.setEnabled(true);

                } else {
                    createGroupButton.setBackgroundColor(ContextCompat.getColor(CreateGroupActivity.this, R.color.warm_grey));
                    createGroupButton.setEnabled(false);
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (groupNameEditText.getText().length() == 0) {
                    textInputLayout.setErrorEnabled(true);
                    textInputLayout.setError("You need to enter a name");
                    (groupNameEditText.getBackground()).setColorFilter(getResources().getColor(R.color.accent), PorterDuff.Mode.SRC_ATOP);
                    createGroupButton.setBackgroundColor(getResources().getColor(R.color.warm_grey));
                    createGroupButton.setEnabled(false);

                }
            }
        });
        // Hides the keyboard whenever the name field loses focus.
        groupNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus)
                    hideKeyboard(view);
            }

        });
        // Focuses the name field on open and forces the soft keyboard up, so typing can start
        // right away.
        if (groupNameEditText.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
        // Lets the keyboard's Enter key or Done action submit the form through the same click
        // handler as the button.
        groupNameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                // A hardware Enter arrives with a KeyEvent, while the IME Done action arrives with
                // a null event and IME_ACTION_DONE. Either one submits.
                if ((keyEvent != null && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    createGroupButton.performClick();
                }
                // Returning false leaves the event unconsumed, so the default editor handling
                // still runs afterwards.
                return false;
            }
        });
        createGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The name is checked again here because the editor action reaches this handler
                // through performClick. An empty name only shows the error; a non-empty one starts
                // the server request.
                if (groupNameEditText.getText().length() == 0) {
                    textInputLayout.setErrorEnabled(true);
                    textInputLayout.setError("You need to enter a name");
                    (groupNameEditText.getBackground()).setColorFilter(getResources().getColor(R.color.accent), PorterDuff.Mode.SRC_ATOP);
                } else {
                    textInputLayout.setError("");
                    (groupNameEditText.getBackground()).setColorFilter(getResources().getColor(R.color.colorControlActivated), PorterDuff.Mode.SRC_ATOP);
                    createGroupOnServer(groupNameEditText.getText().toString());
                }
            }
        });
        // Opens the EditProfilePic dialog. It is built with true when no picture is chosen yet and
        // false otherwise, and its listener handles choose and remove.
        groupImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditProfilePic editProfilePic;
                if (picturePath == null) {
                    editProfilePic = new EditProfilePic(true);
                } else {
                    editProfilePic = new EditProfilePic(false);
                }
                editProfilePic.setOnPhotoEditListener(new EditProfilePic.EditPhotoListener() {
                    @Override
                    public void choosePhoto(Dialog dialog) {
                        // The permission request is made on every choose. If the flag is still
                        // false when request returns, this tap does not open the picker; the
                        // permission callbacks set the flag so a later tap can proceed.
                        permissionHelper.setForceAccepting(false).request(mRequiredPermission);
                        if (!mStoragePermissionForMarshmellow) {
                            return;
                        }
                        GoogleAnalytics.trackChangeProfilePicture(CreateGroupActivity.this);
                        // Gallery pick intent limited to images. The output size and aspect extras
                        // ask for a square of profile_pic_capture_size, and EXTRA_OUTPUT names a
                        // fresh timestamped file whose path is also kept in mSavedProfileImage.
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.setType("image/jpg");
                        intent.putExtra("outputX", getResources().getInteger(R.integer.profile_pic_capture_size));
                        intent.putExtra("outputY", getResources().getInteger(R.integer.profile_pic_capture_size));
                        intent.putExtra("aspectX", 1);
                        intent.putExtra("aspectY", 1);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, getOutputMediaFileUri());
                        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                        startActivityForResult(intent, RESULT_LOAD_IMAGE);
                        dialog.dismiss();
                    }

                    @Override
                    public void removePhoto(Dialog dialog) {
                        if (picturePath != null) {
                            picturePath = null;
                            profileImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_cr_group_new));
                        }
                        dialog.dismiss();
                    }

                });
                // The dialog is shown as a fragment under the tag "EPP".
                editProfilePic.show(getSupportFragmentManager(), "EPP");
            }
        });
        // The admin-only switch starts on, so by default gtyp is sent as 0.
        adminOnlyCheckBox.setChecked(true);

    }

    /**
     * Handles two results in turn. The gallery pick starts a crop, and the crop result is resolved
     * to a path, validated and shown in the round preview.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null intent, for example from a cancelled pick, ends handling here without touching
        // picturePath.
        if (data == null)
            return;
        Uri imageUri = data.getData();
        // The picked image is never used directly; it is always sent through the square crop
        // first.
        if (requestCode == RESULT_LOAD_IMAGE) {
            beginCrop(data.getData());
        } else if (requestCode == Crop.REQUEST_CROP) {
            // handleCrop returns the crop output only for RESULT_OK. Otherwise the URI carried in
            // the result intent is used instead.
            Uri finalUri = handleCrop(resultCode, data);
            if (finalUri == null)
                finalUri = imageUri;
            if (resultCode == RESULT_OK) {
                // Keeps the old path so that a rejected new image can restore it.
                String previousPath = picturePath;
                // The path lookup method depends on the API level: managedQuery below KitKat, and
                // the document-aware resolver from KitKat on.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                    picturePath = getRealPathFromURI(finalUri);
                else
                    picturePath = getRealPathFromURIAboveKitkat(this, finalUri);
                // When the URI cannot be resolved to a path, this falls back to the picker's
                // EXTRA_OUTPUT file, which may or may not exist.
                if (picturePath == null) {
                    picturePath = mSavedProfileImage;
                }
                if (picturePath != null) {
                    File file = new File(picturePath);
                    long length = file.length();
                    // An empty file, or one that does not exist (File.length returns 0 for both),
                    // is rejected. The previous picture is restored and an error dialog is shown.
                    if (length == 0) {
                        picturePath = previousPath;
                        Belravan.showErrorDialog(this, getString(R.string.empty_file_header), getString(R.string.empty_file_message), getString(R.string.empty_file_positive), null, null);
                        return;
                    }
                    // Paths ending in lowercase gif are rejected the same way; the suffix check is
                    // case-sensitive.
                    if (picturePath.endsWith("gif")) {
                        picturePath = previousPath;
                        Belravan.showErrorDialog(this, getString(R.string.empty_file_header), getString(R.string.gif_format_error), getString(R.string.empty_file_positive), null, null);
                        return;
                    }
                }
                // Shows the result as a circle in profileImage. The default group drawable is the
                // placeholder while the image loads.
                GlideApp.with(this).load(picturePath).circleCrop().placeholder(R.drawable.ic_cr_group_new).into(profileImage);
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void doSomethingBeforeInflatingLayout(Bundle bundle) {

    }

    /**
     * Layout resource the base activity inflates for this screen.
     */
    @Override
    public int getLayout() {
        return R.layout.create_group;
    }

    @Override
    public void onNoPermissionNeeded() {

    }

    /**
     * Sends the create request. The guard flag is cleared before any network work and set back on
     * failure or once the response is handled, and the loading dialog is dismissed on the UI
     * thread in every outcome.
     */
    private void createGroupOnServer(String group_name) {
        // While one request is pending the flag is false, so any further call returns immediately.
        // This includes the token-refresh retry if it arrives before the flag is reset.
        if (!mCreateGroupButtonProcess) {
            return;
        }
        mCreateGroupButtonProcess = false;
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        // Without a network connection the flag is restored right away, so the user can try again.
        if (!Belravan.isNetworkAvailable((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))) {
            Belravan.showErrorSnackBar(this,getString(R.string.no_internet_found));
            mCreateGroupButtonProcess = true;
            return;
        }
        final String profile_id = mCreatorProfileId;
        // A new client is built per call, with connect, read and write timeouts from integer
        // resources and HTTPInterceptor as a network interceptor.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(getResources().getInteger(R.integer.http_timeout_connect), TimeUnit.SECONDS)
                .addNetworkInterceptor(new HTTPInterceptor())
                .readTimeout(getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .writeTimeout(getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .build();
        if (adminOnlyCheckBox.isChecked()) {
            mGroupType = 0;
        } else {
            mGroupType = 1;
        }
        // The public switch maps to vsbl "2" and its off state to "1"; the same string is parsed
        // later for SharedPref.
        if (publicVisibilityCheckBox.isChecked()) {
            publicVisiblity = "2";
        } else {
            publicVisiblity = "1";
        }
        String apiServerProtocol = getString(R.string.API_SERVER_PROTOCOL);
        String apiServerHost = getString(R.string.API_SERVER_HOST);
        String apiHostPort = getString(R.string.API_HOST_PORT);
        String apiVersion = getString(R.string.API_VERSION);
        String groupCreatePath = getString(R.string.GROUP_CREATE_PATH);
        // ah is the SHA512Helper hash of the stored account id, and tokn is the current access
        // token. Both are read fresh on every call, so a retry after a refresh sends the new
        // token.
        String account_hash = SHA512Helper.sha512Generator(SharedPref.getAccountId(getApplicationContext()));
        String tokn = TokenSecurityUtility.getAccessToken(getApplicationContext());
        // The path resource is appended directly after the port, so it has to supply its own
        // leading slash. The API version string is not part of this URL.
        String url = String.format("%s://%s:%s%s", apiServerProtocol, apiServerHost, apiHostPort, groupCreatePath);
        // the group name is user input, so it is quoted and escaped as a JSON string
        String json = String.format("{\"name\":%s,\"p_id\":\"%s\",\"tokn\":\"%s\",\"gtyp\":\"%s\",\"ah\":\"%s\",\"vsbl\":\"%s\"}", JSONObject.quote(group_name), profile_id, tokn, mGroupType, account_hash, publicVisiblity);
        // Shown before the call is enqueued. It also closes the keyboard through
        // showLoadingNotification.
        final MaterialDialog dialog = showLoadingNotification();
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        // OkHttp runs these callbacks on a background thread, so every dialog or view change
        // inside them is posted with runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                Log.e(TAG, "exception", e);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        showErrorDialogDef();
                    }
                });
                // The guard is reset from the OkHttp thread after a transport failure such as a
                // timeout or no route.
                mCreateGroupButtonProcess = true;

            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read once into a string before branching, so the success parse and
                // every error log use the same text.
                final String responseText = response.body().string();
                response.body().close();
                try {
                    if (response.isSuccessful()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                            }
                        });
                        // Expects data.GroupMember.type and data.Group. A missing key throws
                        // JSONException, which falls through to the generic error dialog below.
                        JSONObject obj = new JSONObject(responseText);
                        JSONObject dataObj = obj.getJSONObject("data");
                        Integer memberType = dataObj.getJSONObject("GroupMember").getInt("type");
                        String groupJson = dataObj.getJSONObject("Group").toString();
                        Group newGroup = Group.fromJson(groupJson);
                        // Group.fromJson signals a parse failure with null, which is turned into a
                        // JSONException so it shares the catch path.
                        if (newGroup == null) {
                            Log.e(TAG, "So basically we have a problem here, is that, we got an invalid JSON from our servers!");
                            throw new JSONException("Unable to parse the group");
                        }
                        // The group is cached locally under the creator profile, together with the
                        // member type and visibility, before any screen uses it.
                        SharedPref.addGroup(CreateGroupActivity.this, mCreatorProfileId, groupJson, true);
                        SharedPref.setGroupMemberType(CreateGroupActivity.this, mCreatorProfileId, newGroup.getId(), memberType);
                        // Converts "1" or "2" back to an integer for storage.
                        SharedPref.setGroupVisibility(CreateGroupActivity.this, newGroup.getId(), Integer.valueOf(publicVisiblity));
                        // Must be set before combinePicAndGroupCreation starts, because that
                        // thread and deleteIfExists read mActiveGroup.getId().
                        mActiveGroup = newGroup;
                        // Starts the picture pipeline on its own thread, then opens the chat for
                        // the new group and finishes this activity. The upload chain can keep
                        // running after the screen is gone.
                        combinePicAndGroupCreation(newGroup.getId());
                        Intent intent = GroupChatActivityNew.getIntent(CreateGroupActivity.this, profile_id, newGroup, true, true);
                        startActivity(intent);
                        finish();
                    }
                    else {
                        // For the PROFILE_NOT_TEACHER status the response is logged and a specific
                        // dialog built from the create_group_only_teacher strings replaces the
                        // generic error.
                        if (response.code() == HTTPStatusCodes.PROFILE_NOT_TEACHER) {
                            Log.e(TAG, "Header : " + response.headers().toString() + "Body : " + responseText);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    Belravan.showErrorDialog(CreateGroupActivity.this,getString(R.string.create_group_only_teacher_create_group_error_dialog_title),getString(R.string.create_group_only_teacher_create_group_error_dialog_body),getString(R.string.error_dialog_button_default_text),null,null);
                                }
                            });
                        }
                        else if (response.code() == HTTPStatusCodes.ACCESS_TOKEN_EXPIRED) {
                            // On an expired token the loading dialog is closed first. After
                            // GenericGetTokenUtility obtains a new token, the whole create call is
                            // repeated with the same name.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                }
                            });
                            GenericGetTokenUtility.getAccessToken(new OnSuccessfulMethodListener() {
                                @Override
                                public void run() {
                                    createGroupOnServer(group_name);
                                }
                            },CreateGroupActivity.this);
                        } else {
                            // Any other non-success status is logged with headers and body and
                            // reported with the generic error dialog.
                            Log.e(TAG, "Header : " + response.headers().toString() + "Body : " + responseText);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    showErrorDialogDef();
                                }
                            });
                        }
                    }
                } catch (JSONException ex) {
                    // Reached for malformed JSON or the null group from fromJson. Headers and body
                    // are logged so the bad payload can be inspected.
                    Log.e(TAG, "Header : " + response.headers().toString() + "Body : " + responseText);
                    Log.e(TAG, "exception", ex);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            showErrorDialogDef();
                        }
                    });
                }
                // Reached after every branch of onResponse that does not throw, so a later create
                // attempt is allowed again.
                mCreateGroupButtonProcess = true;
            }
        });
    }

    /**
     * First step of the picture upload: asks the server for a signed upload URL, a mask URL and a
     * file name for this group. It expects picturePath to already point at the compressed temp
     * file.
     */
    private void getPicUploadTokenAndProceedFurther(final String group_id) {
        // With no network the chain stops here with a snackbar. The temp file is not deleted on
        // this path.
        if (!Belravan.isNetworkAvailable((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))) {
            Belravan.showErrorSnackBar(this,getString(R.string.no_internet_found_longer));
            return;
        }
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(getResources().getInteger(R.integer.http_timeout_connect), TimeUnit.SECONDS)
                .addNetworkInterceptor(new HTTPInterceptor())
                .readTimeout(getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .writeTimeout(getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .build();
        String apiServerProtocol = getString(R.string.API_SERVER_PROTOCOL);
        String apiServerHost = getString(R.string.API_SERVER_HOST);
        String apiHostPort = getString(R.string.API_HOST_PORT);
        String apiVersion = getString(R.string.API_VERSION);
        String grouppicUploadPath = getString(R.string.GROUPPIC_UPLOAD);
        final String profile_id = mCreatorProfileId;
        // The extension is taken from the last path segment after its last dot. For example,
        // "/a/b/tmp.jpg" gives "jpg", which Belravan.getMediaType maps to the upload content type.
        // A name with no dot yields the whole name.
        String[] split = picturePath.split("/");
        String fileName = split[split.length - 1];
        String[] splitExt = fileName.split("\\.");
        final String file_ext = splitExt[splitExt.length - 1];
        String account_hash = SHA512Helper.sha512Generator(SharedPref.getAccountId(getApplicationContext()));
        String tokn = TokenSecurityUtility.getAccessToken(getApplicationContext());
        // A GET with p_id, g_id, tokn and ah as query parameters. The values are inserted as they
        // are, without URL encoding.
        String url = String.format("%s://%s:%s%s?p_id=%s&g_id=%s&tokn=%s&ah=%s", apiServerProtocol, apiServerHost, apiHostPort, grouppicUploadPath, profile_id, group_id, tokn, account_hash);
        Request request = new Request.Builder()
                .url(url)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                Log.e(TAG, "exception", e);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A transport failure removes the temp picture file before showing the
                        // failure snackbar.
                        deleteIfExists();
                        Belravan.showErrorSnackBar(CreateGroupActivity.this,getString(R.string.failed_group_image_processing));

                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // Both the body read and the JSON parse sit inside this try, so either kind of
                // failure deletes the temp file and shows the same snackbar.
                try {
                    final String responseText = response.body().string();
                    response.body().close();
                    if (response.isSuccessful()) {
                        JSONObject obj = new JSONObject(responseText);
                        String signed_url = obj.getJSONObject("data").getString("signed_url");
                        String mask_url = obj.getJSONObject("data").getString("mask_url");
                        // Kept in a field as well as passed on; it is the name the local file will
                        // be renamed to after acknowledgement.
                        resFileName = obj.getJSONObject("data").getString("filename");
                        // Continues the chain directly from this callback thread. The mask URL is
                        // forwarded so it can be acknowledged and stored once the upload succeeds.
                        uploadPicToServerAndProceed(signed_url, profile_id, group_id, mask_url, resFileName, picturePath, Belravan.getMediaType(file_ext));
                    } else {
                        // An expired token triggers a refresh followed by a fresh token request
                        // for the same group. Any other status deletes the temp file and shows a
                        // snackbar.
                        if (response.code() == HTTPStatusCodes.ACCESS_TOKEN_EXPIRED) {
                            GenericGetTokenUtility.getAccessToken(new OnSuccessfulMethodListener() {
                                @Override
                                public void run() {
                                    getPicUploadTokenAndProceedFurther(group_id);
                                }
                            },CreateGroupActivity.this);
                        } else {
                            deleteIfExists();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Belravan.showErrorSnackBar(CreateGroupActivity.this,getString(R.string.failed_group_image_processing));
                                }
                            });
                        }
                    }
                } catch (IOException ex) {
                    Log.e(TAG, "exception", ex);
                    deleteIfExists();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Belravan.showErrorSnackBar(CreateGroupActivity.this,getString(R.string.failed_group_image_processing));
                        }
                    });
                } catch (JSONException ex) {
                    Log.e(TAG, "exception", ex);
                    deleteIfExists();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Belravan.showErrorSnackBar(CreateGroupActivity.this,getString(R.string.failed_group_image_processing));
                        }
                    });
                }
            }

        });
    }

    /**
     * Second step of the picture upload: PUTs the local file to the signed URL. On success it
     * hands off to the acknowledgement; on ACCESS_TOKEN_EXPIRED it refreshes the token and retries
     * with identical arguments.
     */
    private void uploadPicToServerAndProceed(final String upload_url, final String profile_id, final String group_id, final String mask_url, final String file_name, final String local_file_url, final MediaType content_type) {
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(getResources().getInteger(R.integer.http_timeout_connect), TimeUnit.SECONDS)
                .addNetworkInterceptor(new HTTPInterceptor())
                .readTimeout(getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .writeTimeout(getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .build();
        // The request body is the file itself, so the bytes are read from local_file_url when
        // OkHttp sends the request.
        RequestBody body = RequestBody.create(content_type, new File(local_file_url));
        Request request = new Request.Builder()
                .url(upload_url)
                .put(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "Failed to upload the media on media server", e);
                deleteIfExists();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Belravan.showErrorSnackBar(CreateGroupActivity.this,getString(R.string.failed_group_image_processing));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseText = response.body().string();
                response.body().close();
                // Only a successful upload leads to the acknowledgement, which carries the mask
                // URL and the server file name.
                if (response.isSuccessful()) {
                    sendUploadAcknowledgementToServer(profile_id, group_id, mask_url, file_name);
                } else {
                    if (response.code() == HTTPStatusCodes.ACCESS_TOKEN_EXPIRED) {
                        GenericGetTokenUtility.getAccessToken(new OnSuccessfulMethodListener() {
                            @Override
                            public void run() {
                                uploadPicToServerAndProceed(upload_url, profile_id, group_id, mask_url, file_name, local_file_url, content_type);
                            }
                        },CreateGroupActivity.this);
                    } else {
                        // A failed status other than token expiry logs the server text, deletes
                        // the temp file and shows the failure snackbar.
                        Log.e(TAG, "Failed to upload the media on media server" + responseText);
                        deleteIfExists();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Belravan.showErrorSnackBar(CreateGroupActivity.this,getString(R.string.failed_group_image_processing));
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Final step of the picture upload: tells the API server the upload is done. On success it
     * renames the local temp file to the server file name and stores gpic_url as the group's
     * picture URL.
     */
    private void sendUploadAcknowledgementToServer(final String profile_id, final String group_id, final String gpic_url, final String file_name) {
        // Unlike the other three clients in this activity, this one is built without
        // HTTPInterceptor.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(getResources().getInteger(R.integer.http_timeout_connect), TimeUnit.SECONDS)
                .readTimeout(getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .writeTimeout(getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .build();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        String apiServerProtocol = getString(R.string.API_SERVER_PROTOCOL);
        String apiServerHost = getString(R.string.API_SERVER_HOST);
        String apiHostPort = getString(R.string.API_HOST_PORT);
        String apiVersion = getString(R.string.API_VERSION);
        String acknowledgementPath = getString(R.string.GROUPPIC_UPLOAD_ACKNOWLEDGEMENT);
        String account_hash = SHA512Helper.sha512Generator(SharedPref.getAccountId(getApplicationContext()));
        String tokn = TokenSecurityUtility.getAccessToken(getApplicationContext());
        // The format string has only four %s slots, so String.format ignores the extra arguments
        // and the URL carries no query string. The ids, mask URL, token and hash travel in the
        // JSON body instead.
        String url = String.format("%s://%s:%s%s", apiServerProtocol, apiServerHost, apiHostPort, acknowledgementPath, profile_id, group_id, gpic_url, tokn);
        RequestBody body = RequestBody.create(JSON, String.format("{\"p_id\" : \"%s\",\"g_id\" : \"%s\",\"gpic\" : \"%s\",\"tokn\" : \"%s\",\"ah\" : \"%s\"}", profile_id, group_id, gpic_url, tokn, account_hash));
        Request request = new Request.Builder()
                .url(url)
                .put(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "Failed to send the upload acknowledgement", e);
                deleteIfExists();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Belravan.showErrorSnackBar(CreateGroupActivity.this,getString(R.string.failed_group_image_processing));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is closed without being read, since only the status code decides what
                // happens next.
                response.body().close();
                if (response.isSuccessful()) {
                    // picturePath here is the compressed temp file set in
                    // combinePicAndGroupCreation.
                    final File file = new File(picturePath);
                    String[] split = picturePath.split("/");
                    // Replaces only the last path segment. For example, "/x/tmp.jpg" with
                    // file_name "g1.jpg" becomes "/x/g1.jpg", so the file stays in the same
                    // directory.
                    split[split.length - 1] = file_name;
                    String newFilePath = TextUtils.join("/", split);
                    if (file.renameTo(new File(newFilePath))) {
                        // The picture URL is stored only when the rename succeeds. A failed rename
                        // deletes the temp file and reports failure instead.
                        SharedPref.setGroupPictureUrl(CreateGroupActivity.this, group_id, gpic_url);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                            }
                        });
                    } else {
                        deleteIfExists();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Belravan.showErrorSnackBar(CreateGroupActivity.this,getString(R.string.failed_group_image_processing));
                            }
                        });
                    }
                } else {
                    // On an expired token the acknowledgement is resent with the same arguments
                    // once a new token has been obtained.
                    if (response.code() == HTTPStatusCodes.ACCESS_TOKEN_EXPIRED) {
                        GenericGetTokenUtility.getAccessToken(new OnSuccessfulMethodListener() {
                            @Override
                            public void run() {
                                sendUploadAcknowledgementToServer(profile_id, group_id, gpic_url, file_name);
                            }
                        },CreateGroupActivity.this);
                    } else {
                        Log.e(TAG, "Failed to upload the media on media server");
                        deleteIfExists();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Belravan.showErrorSnackBar(CreateGroupActivity.this,getString(R.string.failed_group_image_processing));
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Removes this group's temporary picture file. It returns true when the file is absent or the
     * delete succeeds, and it needs mActiveGroup to be set.
     */
    private boolean deleteIfExists() {
        final File dest = Belravan.getTemporaryGroupPicFile(this, mActiveGroup.getId());
        return !dest.exists() || dest.delete();
    }

    /**
     * Hides the keyboard using the name field's window token, so it works even when another view
     * has focus.
     */
    private void closeKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(groupNameEditText.getWindowToken(), 0);
    }

    /**
     * Same as closeKeyboard but uses the given view's window token. The toolbar and focus
     * listeners call it with the name field.
     */
    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Closes the keyboard, then shows the standard progress dialog. The caller must keep and
     * dismiss the returned dialog.
     */
    public MaterialDialog showLoadingNotification() {
        closeKeyboard();
        return Belravan.showProgressDialog(this, getString(R.string.standard_loading_dialog_title),getString(R.string.standard_loading_dialog_text));
    }

    /**
     * Dismisses the given progress dialog, then shows the generic error dialog.
     */
    private void showDefaultErrorDialog(MaterialDialog dialog) {
        dialog.dismiss();
        Belravan.showErrorDialog(this, getString(R.string.error_dialog_default_title), getString(R.string.error_dialog_default_body), getString(R.string.error_dialog_button_default_text), null, null);
    }

    /**
     * Shows the generic error dialog without touching any progress dialog. Callers dismiss theirs
     * first.
     */
    private void showErrorDialogDef() {
        Belravan.showErrorDialog(this, getString(R.string.error_dialog_default_title), getString(R.string.error_dialog_default_body), getString(R.string.error_dialog_button_default_text), null, null);
    }

    /**
     * Progress dialog with the group-picture title; it closes the keyboard first, like
     * showLoadingNotification.
     */
    public MaterialDialog showGroupPicUploadingNotification() {
        closeKeyboard();
        return Belravan.showProgressDialog(this, getString(R.string.setting_group_pic), getString(R.string.standard_loading_dialog_text));
    }

    /**
     * Copies inputFile to outputFile in 1024-byte chunks and logs any I/O exception instead of
     * throwing it.
     */
    private void moveFile(String inputFile, String outputFile) {
        InputStream in;
        OutputStream out;
        try {
            in = new FileInputStream(inputFile);
            out = new FileOutputStream(outputFile);
            byte[] buffer = new byte[1024];
            int read;
            // read returns -1 at end of stream, and each write uses only the count actually read.
            // A 2500-byte file is written as 1024, 1024 and 452 bytes.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.flush();
            out.close();
        } catch (FileNotFoundException fnfe1) {
            Log.e("tag", fnfe1.getMessage());
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        }
    }

    /**
     * Wraps getOutputMediaFile in a file URI for the picker's EXTRA_OUTPUT extra.
     */
    private Uri getOutputMediaFileUri() {
        return Uri.fromFile(getOutputMediaFile());
    }

    /**
     * Returns null when the Pictures/Belravan directory cannot be created; getOutputMediaFileUri
     * then passes that null to Uri.fromFile.
     */
    private File getOutputMediaFile() {
        // The target directory is a Belravan folder under the shared Pictures directory, created
        // on first use.
        File mediaStorageDir = new File(
                Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES), "Belravan");
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.e("Belravan", "failed to create directory");
                return null;
            }
        }
        // Names are second-precision timestamps in the pattern IMG_yyyyMMdd_HHmmss.jpg, so two
        // calls within the same second produce the same name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile;
        mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
        // The same path is remembered so onActivityResult can fall back to it.
        mSavedProfileImage = mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg";
        return mediaFile;
    }

    /**
     * Runs on a new thread: downsamples and recompresses the chosen picture into the group's temp
     * file, then starts the upload chain. Nothing is uploaded when no picture was chosen.
     */
    public void combinePicAndGroupCreation(final String group_id) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {

                // The first decode reads only the image dimensions into bounds, without allocating
                // pixels.
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(picturePath, bounds);

                // Calculate inSampleSize
                bounds.inSampleSize = PictureUtils.calculateInSampleSize(bounds, getResources().getInteger(R.integer.profile_pic_capture_size),
                        getResources().getInteger(R.integer.profile_pic_capture_size));

                // Decode bitmap with inSampleSize set
                bounds.inJustDecodeBounds = false;
                // The second decode uses the inSampleSize from PictureUtils, so Android
                // downsamples the image toward profile_pic_capture_size while loading it.
                Bitmap bmp = BitmapFactory.decodeFile(picturePath, bounds);

                Log.e("temp file name", "" + picturePath);
                try {
                    // No picture chosen means no temp file and no upload; the group then keeps no
                    // picture.
                    if (picturePath != null) {
                        File tempProfilePicFile = Belravan.getTemporaryGroupPicFile(CreateGroupActivity.this, mActiveGroup.getId());
                        // The per-group temp file is deleted and recreated, so the compressed JPEG
                        // always starts from an empty file.
                        tempProfilePicFile.delete();
                        tempProfilePicFile.createNewFile();
                        // A null bitmap means decoding failed. Throwing here routes it to the
                        // catch block, which deletes the temp file and shows the snackbar.
                        if (bmp == null) {
                            throw new IOException("Unable to decode the chosen picture");
                        }
                        // The stream is closed in finally even if compression throws, and the JPEG
                        // quality comes from the jpeg_quality resource.
                        FileOutputStream out = new FileOutputStream(tempProfilePicFile);
                        try {
                            Log.e("tempname", "" + out);
                            bmp.compress(Bitmap.CompressFormat.JPEG, getResources().getInteger(R.integer.jpeg_quality), out);
                        } finally {
                            out.close();
                        }
                        // A bitmap with zero bytes per row gets the compressed-size error dialog;
                        // the code then still continues to the upload.
                        int rowbyte = bmp.getRowBytes();
                        if (rowbyte == 0) {
                            Belravan.showErrorDialog(CreateGroupActivity.this, getString(R.string.empty_file_header), getString(R.string.compressed_size_error), getString(R.string.empty_file_positive), null, null);
                        }
                        // From here on picturePath names the compressed temp file, which the
                        // upload, extension lookup and rename all use.
                        picturePath = Belravan.getTemporaryGroupPicFile(CreateGroupActivity.this, mActiveGroup.getId()).getAbsolutePath();
                        // Starts the token request on this worker thread. The OkHttp call is
                        // enqueued, so this thread ends shortly after.
                        getPicUploadTokenAndProceedFurther(group_id);
                    }
                } catch (IOException ex) {
                    // Covers failures while creating or writing the temp file, as well as the
                    // decode failure thrown above.
                    deleteIfExists();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Belravan.showErrorSnackBar(CreateGroupActivity.this,getString(R.string.failed_group_image_processing));
                        }
                    });
                }
            }
        });
        t.start();
    }

    /**
     * Crops the picked image to a square. The output always goes to the single cache file
     * "cropped", which each new crop overwrites.
     */
    public void beginCrop(Uri source) {
        Uri outputUri = Uri.fromFile(new File(getCacheDir(), "cropped"));
        Crop.of(source, outputUri).asSquare().start(this);
    }

    /**
     * Returns the crop output URI only for RESULT_OK, and null for a cancelled or failed crop.
     */
    private Uri handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            return Crop.getOutput(result);
        } else {
            return null;
        }
    }

    /**
     * Path lookup used below KitKat: reads MediaStore's DATA column from the first row. Returns
     * null for a null URI.
     */
    public String getRealPathFromURI(Uri contentUri) {
        if (contentUri != null) {
            String[] proj = {MediaStore.Images.Media.DATA};
            // managedQuery ties the cursor to this activity's lifecycle, so it is not closed here.
            Cursor cursor = managedQuery(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } else return null;
    }

    /**
     * Enables the picker for later choosePhoto calls. The permissions granted are only logged.
     */
    @Override
    public void onPermissionGranted(@NonNull String[] permissionName) {
        mStoragePermissionForMarshmellow = true;
        Log.i("onPermissionGranted", "Permission(s) " + Arrays.toString(permissionName) + " Granted");

    }

    @Override
    public void onPermissionDeclined(@NonNull String[] permissionName) {
        Log.i("onPermissionDeclined", "Permission(s) " + Arrays.toString(permissionName) + " Denied");

    }

    /**
     * An already-granted permission enables the picker the same way as a fresh grant.
     */
    @Override
    public void onPermissionPreGranted(@NonNull String permissionsName) {
        mStoragePermissionForMarshmellow = true;
        Log.i("onPermissionPreGranted", "Permission" + permissionsName + " Granted");

    }

    @Override
    public void onPermissionNeedExplanation(@NonNull String permissionName) {
        getAlertDialog(permissionName).show();


    }

    /**
     * After a permanent decline, the shared dialog's OK button sends the user to this app's system
     * settings page so storage can be enabled there.
     */
    @Override
    public void onPermissionReallyDeclined(@NonNull String permissionName) {
        Log.i("onPermReallyDeclined", "Permission" + permissionName + " Really Declined");
        // The dialog is created once with its title, and later calls only replace its message and
        // button.
        if (mBuilder == null) {
            mBuilder = new AlertDialog.Builder(this)
                    .setTitle("Permission Required")
                    .create();
        }
        mBuilder.setMessage("To upload image, select Permissions and enable Storage Permission");
        mBuilder.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {

                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // When no activity handles the app-details settings screen, the general
                    // manage-applications settings screen is opened instead.
                    Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                    startActivity(intent);
                }
            }
        });
        mBuilder.show();
    }

    /**
     * Configures and returns the shared dialog for the explanation case without showing it; the
     * caller shows it.
     */
    public AlertDialog getAlertDialog(final String permission) {
        if (mBuilder == null) {
            mBuilder = new AlertDialog.Builder(this)
                    .setTitle("Permission Required")
                    .create();
        }
        mBuilder.setButton(AlertDialog.BUTTON_POSITIVE, "Request", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                permissionHelper.requestAfterExplanation(permission);
            }
        });
        mBuilder.setMessage("Please enable 'Storage Permission' to upload your image");
        return mBuilder;
    }

    /**
     * Forwards the system permission result to PermissionHelper, which then calls back the
     * OnPermissionCallback methods above.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
