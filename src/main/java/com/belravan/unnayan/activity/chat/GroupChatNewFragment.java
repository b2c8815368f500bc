/*
 * Runs one group's chat screen. It loads stored messages, fetches more from the server, and shows
 * them in a list whose newest item sits at position 0. It sends text, recorded audio, camera and
 * gallery images, shared content and documents as new messages. Results from the load-and-seen
 * helper, the socket handlers and the upload and download jobs arrive as EventBus events while the
 * fragment is started, and are merged into the adapter. The adapter calls back through
 * ChatListener for selection, playback, download, upload and cancel actions, and one MediaPlayer
 * is shared across all audio rows. Admin actions go to the server as JSON PUT requests, and their
 * replies are posted back to the UI thread.
 */
package com.belravan.unnayan.activity.chat;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContentResolverCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;
import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.ImageSwipeActivity;
import com.belravan.unnayan.activity.ScrollMultipleImagePreviewActivity;
import com.belravan.unnayan.activity.SeenListActivity;
import com.belravan.unnayan.adapter.chat.ChatAttachmentAdapter;
import com.belravan.unnayan.adapter.chat.ChatNewAdapter;
import com.belravan.unnayan.analytics.GoogleAnalytics;
import com.belravan.unnayan.contract.GroupMemberContract;
import com.belravan.unnayan.contract.GroupMessageContract;
import com.belravan.unnayan.contract.MediaDownloadContract;
import com.belravan.unnayan.contract.MediaUploadContract;
import com.belravan.unnayan.controllers.ServerInterface;
import com.belravan.unnayan.eventbus.GroupMessageContentUpdatedEvent;
import com.belravan.unnayan.eventbus.GroupMessageMediaUpdated;
import com.belravan.unnayan.eventbus.GroupPermissionChangeEvent;
import com.belravan.unnayan.eventbus.GroupTypeChangeEvent;
import com.belravan.unnayan.eventbus.MediaDownloadProgressEvent;
import com.belravan.unnayan.eventbus.MediaStatusUpdateEvent;
import com.belravan.unnayan.eventbus.MessageMediaUploadedEvent;
import com.belravan.unnayan.eventbus.MessageSentStatusEvent;
import com.belravan.unnayan.eventbus.MessageViewCountUpdatedEvent;
import com.belravan.unnayan.eventbus.NewGroupMessageEvent;
import com.belravan.unnayan.eventbus.PermissionEvent;
import com.belravan.unnayan.eventbus.ReceiveAdditionaDownwardsFetchedMessages;
import com.belravan.unnayan.eventbus.ReceiveAdditionalMessagesForTop;
import com.belravan.unnayan.eventbus.ReceiveLocallyFetchedMessagesEvent;
import com.belravan.unnayan.eventbus.ShowNotificationToUser;
import com.belravan.unnayan.fragments.BaseFragment;
import com.belravan.unnayan.fragments.ChatAttachmentSheet;
import com.belravan.unnayan.helper.DbHelperFunctions;
import com.belravan.unnayan.helper.MessageDbHelper;
import com.belravan.unnayan.helper.MimeHelper;
import com.belravan.unnayan.interfaces.ChatListener;
import com.belravan.unnayan.interfaces.MediaObserver;
import com.belravan.unnayan.jobs.CompressImageFileJob;
import com.belravan.unnayan.jobs.DownloadSingleDocument;
import com.belravan.unnayan.jobs.DownloadSingleFileJob;
import com.belravan.unnayan.jobs.UploadAndSendSingleDocumentJob;
import com.belravan.unnayan.jobs.UploadAndSendSingleImageOrAudioJob;
import com.belravan.unnayan.model.Audio;
import com.belravan.unnayan.model.ErrorConstants;
import com.belravan.unnayan.model.Group;
import com.belravan.unnayan.model.GroupChat;
import com.belravan.unnayan.model.GroupChatFileDetail;
import com.belravan.unnayan.model.HTTPStatusCodes;
import com.belravan.unnayan.model.Photo;
import com.belravan.unnayan.model.Profile;
import com.belravan.unnayan.model.SharedPref;
import com.belravan.unnayan.model.share.ShareReceivedData;
import com.belravan.unnayan.sockethandlers.GroupMessageHandler;
import com.belravan.unnayan.tokenSecurity.GenericGetTokenUtility;
import com.belravan.unnayan.tokenSecurity.OnSuccessfulMethodListener;
import com.belravan.unnayan.tokenSecurity.TokenSecurityUtility;
import com.belravan.unnayan.utility.CustomLog;
import com.belravan.unnayan.utility.DownloadCallHolder;
import com.belravan.unnayan.utility.EndlessRecyclerViewScrollListener;
import com.belravan.unnayan.utility.GenericMethodCallback;
import com.belravan.unnayan.utility.GroupChatUtility.GroupChatActivityUtility;
import com.belravan.unnayan.utility.GroupChatUtility.GroupMessageLoadAndSeenHandler;
import com.belravan.unnayan.utility.Helper;
import com.belravan.unnayan.utility.Interceptors.HTTPInterceptor;
import com.belravan.unnayan.utility.NetworkStateReceiver;
import com.belravan.unnayan.utility.SHA512Helper;
import com.belravan.unnayan.utility.UploadCallHolder;
import com.belravan.unnayan.views.RecordCircleBeatsView;
import com.fastaccess.permission.base.PermissionFragmentHelper;
import com.fastaccess.permission.base.PermissionHelper;
import com.google.android.exoplayer2.util.Util;
import com.path.android.jobqueue.TagConstraint;

import de.greenrobot.event.EventBus;

import icepick.State;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.internal.schedulers.IoScheduler;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the adapter's ChatListener, the MediaPlayer prepared, completion and error callbacks,
 * audio focus changes, the attachment sheet listener and network state changes. Every row action,
 * playback step and connectivity change therefore arrives in this one class and works on the same
 * adapter and player fields.
 */
public class GroupChatNewFragment extends BaseFragment implements ChatListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        AudioManager.OnAudioFocusChangeListener, ChatAttachmentAdapter.ChatAttachmentListener, NetworkStateReceiver.NetworkStateReceiverListener {

    /**
     * A single banner reused by all four showAlert overloads. Each call sets the banner's text and
     * colour and posts its own delayed hide. A hide posted by an earlier alert still runs on
     * schedule and clears whatever text is showing at that moment.
     */
    @BindView(R.id.chat_error_text)
    TextView alertTextView;

    /**
     * The sender picture and name stamped onto every outgoing message. initVariables refreshes
     * them from the profile, and without a profile it falls back to the name "You" and no picture.
     */
    @Nullable
    @State
    String mActiveProfilePicUrl;
    @State
    String mActiveProfileName;
    @State
    String mActiveAccountId;

    @BindView(R.id.chat_editText)
    EditText mChatMessageEditText;

    @Nullable
    @State
    Profile profile;
    @Nullable
    @State
    Group group;

    /**
     * Bundle keys shared by newInstance and onCreate. Renaming one side alone would make onCreate
     * read null objects or a false popup flag.
     */
    public static final String GROUP = "GROUP_DETAIL";
    public static final String PROFILE = "profile";
    public static final String SHOW_CREATED_POPUP = "show_created_popup";
    public static final String SHARE_DATA_EXTRA = "share_data_extra";
    public static final String EMIT_JOIN_GROUP = "emit_join_group";

    /**
     * Request codes compared in onActivityResult. REQUEST_CAMERA has no initializer, so it holds
     * 0. REQUEST_IMAGE_FILES is the code used to start the multi-image preview.
     */
    public static int REQUEST_CAMERA;
    public static int REQUEST_IMAGE_FILE = -1;
    public static int REQUEST_IMAGE_FILES = 1;

    /**
     * Checked by the one-by-one delete chain in tryToDeleteSelectedMessages before it sends its
     * next request. onPause and cancelling the delete progress dialog set it to true, and starting
     * a new delete resets it to false.
     */
    public boolean mIsDeleteMessageCallCancelled = false;

    public static final int REQUEST_CODE_SETTINGS = 98; //Any random value
    /**
     * When true, initRecyclerView hides the loading view and stores the group's fetch state as
     * complete. As a result, onResume does not start the first-time network fetch for a group that
     * was just created.
     */
    @State
    boolean mShowCreatedPopup;
    /**
     * Content shared into the app from elsewhere. fillSharedDataReceived handles it by type, both
     * at view creation and when setShareDataExtra replaces it.
     */
    @State
    ShareReceivedData mShareDataExtra;
    /**
     * Loaded by initVariables from the stored mute setting for this profile and group.
     */
    @State
    boolean mIsMute;

    @BindView(R.id.loading_view)
    LinearLayout mMessageLoadingView;

    /**
     * Created in initRecyclerView during onViewCreated. It holds the sorted messages, the map of
     * known message ids and the map of selected messages, and this class reads and changes all
     * three directly.
     */
    @NonNull
    private ChatNewAdapter mChatAdapter;
    /**
     * The current profile's role in this group. It is refreshed from SharedPref by initVariables
     * and setVisibilityTextChatControls and passed to the adapter with every added message. It
     * decides the admin menus, which messages can be selected, and whether the input row is shown.
     */
    @State
    @SuppressWarnings("WeakerAccess")
    int mCurrentMemberType;
    @BindView(R.id.groupChatRecyclerView)
    RecyclerView mGroupChatRecyclerView;

    @BindView(R.id.send_chat)
    ImageButton mSendChatButton;

    @BindView(R.id.attach_button)
    ImageButton mAttachButton;


    @BindView(R.id.activity_group_chat_box)
    LinearLayout mChatBoxLayout;

    /**
     * A floating counter shown when messages arrive while the list is scrolled away from position
     * 0. Tapping it clears the count and scrolls back to the newest item.
     */
    @BindView(R.id.newMessageAlert)
    AppCompatTextView newMessageAlert;

    /**
     * The host context captured in onAttach. The group-type response handler uses it for its first
     * SharedPref write.
     */
    private Context context;
    /**
     * The number of messages that arrived while the user was away from the bottom of the list.
     * moveChatToProperPosition increments it. Reaching position 0 or tapping the alert resets it
     * to 0.
     */
    @State
    int messageCount = 0;
    /**
     * A reverse-ordered vertical manager built in initRecyclerView. Scroll checks, new-message
     * placement and the playing-row lookup all read visible positions from it.
     */
    private LinearLayoutManager layoutManager;
    /**
     * The absolute path the camera was told to write to. getOutputMediaFile sets it just before
     * launch, and handleCameraResult reads it when the result comes back.
     */
    private String mCurrentPhotoFileName;
    /**
     * The FileProvider URI for the camera output, passed as EXTRA_OUTPUT and granted write access.
     */
    private Uri fileUri;
    /**
     * The document types offered by startDocumentChooser. From KitKat on, the whole array is
     * passed as EXTRA_MIME_TYPES. Earlier versions get the entries joined with pipes into a single
     * type string.
     */
    private static final String[] DOCS_MIME_TYPES = new String[]{
            "application/msword", // .doc
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document", // .docx
            "application/vnd.ms-powerpoint",  // .ppt, .pps
            "application/vnd.openxmlformats-officedocument.presentationml.presentation", //.pptx
            "application/vnd.ms-excel",   // .xls, .xlt, .xla
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", //.xlsx
            "text/plain", // .txt
            "application/pdf" //.pdf
    };

    /**
     * The chat box hint saved when recording starts, so switchViewsBackToChat can restore it.
     */
    private CharSequence chatEditHint;
    /**
     * Set by a successful startRecording and cleared by switchViewsBackToChat. While audioFilename
     * is non-null, the send button sends the recording instead of the typed text.
     */
    private String audioFilepath;
    private String audioFilename;
    /**
     * Exists only between startRecording and stopRecording. A failed prepare and stopRecording
     * both release it and set it back to null.
     */
    private MediaRecorder mRecorder = null;
    /**
     * One player shared by all audio rows. onAudioPlayClick releases it and replaces it with a
     * fresh instance for each new clip. onCompletion and onDestroy release it.
     */
    private MediaPlayer player = new MediaPlayer();
    /**
     * Audio focus parts. am is fetched in onViewCreated. playerAttr (Lollipop and later) and
     * focusRequest (O and later) are built in onAudioPlayClick before requestFocus reads them.
     */
    private AudioManager am;
    private AudioFocusRequest focusRequest;
    private AudioAttributes playerAttr;
    /**
     * Runs the current MediaObserver. startAudioPlayer starts a new thread on every start or
     * resume.
     */
    private Thread audioThread;


    @BindView(R.id.stopRecording)
    ImageView mStopSendRecordingButton;

    @BindView(R.id.dontsend)
    ImageView mDontSendAudioButton;

    @BindView(R.id.record_voice)
    ImageButton mRecordVoiceImageButton;

    @BindView(R.id.record_circle_beats)
    RecordCircleBeatsView mRecordCircleBeats;

    @BindView(R.id.recordingTimer)
    TextView mRecordingTimerTextView;

    /**
     * Drives the mm:ss recording clock. It is built with a Long.MAX_VALUE duration, so it stops
     * only when stopRecordingClick cancels it.
     */
    private CountDownTimer recordingCountDowntimer;


    @BindView(R.id.recordingDisplay)
    TextView mRecordingDisplayTextView;

    /**
     * Starts the database and network message fetches and the seen updates. Its results come back
     * as the Receive* EventBus events handled further down.
     */
    private GroupMessageLoadAndSeenHandler mGroupMessageLoadAndSeenHandler = new GroupMessageLoadAndSeenHandler();
    /**
     * The request code for the document chooser result handled in onActivityResult.
     */
    private static final int REQUEST_CODE_OPEN_DIRECTORY = 6564;
    private EventBus mEventBus = EventBus.getDefault();
    /**
     * The id of the message whose audio the player holds, or null when nothing is loaded.
     * onAudioPlayClick compares a row's id with it to tell a new clip from a resume. The playing
     * row is found on screen by this id.
     */
    @Nullable
    private String currentChatId = null;
    /**
     * The progress observer for the clip now playing. It is stopped on pause, at the start of a
     * seek, on completion and when a new clip is chosen, and startAudioPlayer replaces it.
     */
    private MediaObserver observer = null;
    /**
     * Created and registered in onResume, then unregistered and set to null in onPause, so
     * connectivity callbacks reach this fragment only while it is resumed.
     */
    @Nullable
    private NetworkStateReceiver networkStateReceiver;

    /**
     * Packs the profile, group, popup flag and shared data into the arguments bundle so they
     * survive fragment recreation. onCreate unpacks them with the same keys.
     */
    public static GroupChatNewFragment newInstance(Profile profile, Group group, boolean showCreatedPopup, ShareReceivedData shareReceivedData) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(PROFILE, profile);
        bundle.putParcelable(GROUP, group);
        bundle.putBoolean(SHOW_CREATED_POPUP, showCreatedPopup);
        bundle.putParcelable(SHARE_DATA_EXTRA, shareReceivedData);
        GroupChatNewFragment fragment = new GroupChatNewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Returns at once for a null activity. The permissions are requested through the fragment
     * permission helper only when the host is an AppCompatActivity, so any other host gets no
     * request.
     */
    private void showPermissionDialog(Activity context, String permissions[], String permissionDescription[]) {
        if (context == null) return;


        if (context instanceof AppCompatActivity) {
            PermissionFragmentHelper.getInstance(this, null)
                    .request(permissions);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is assumed non-null because instances are built by newInstance. A missing
        // key yields a null object or a false popup flag.
        Bundle arguments = getArguments();
        //noinspection ConstantConditions
        profile = arguments.getParcelable(PROFILE);
        group = arguments.getParcelable(GROUP);
        mShowCreatedPopup = arguments.getBoolean(SHOW_CREATED_POPUP, false);
        mShareDataExtra = arguments.getParcelable(SHARE_DATA_EXTRA);
        // Needed for onPrepareOptionsMenu and onOptionsItemSelected to be called for this
        // fragment.
        setHasOptionsMenu(true);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group_chat, container, false);
        CustomLog.getInstance().v("SpecialLog", System.currentTimeMillis() + " GroupChatNewFragment onCreateView");
        return view;
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must come before initVariables and initRecyclerView, because both touch the
        // bound views.
        ButterKnife.bind(this, view);

        // initVariables runs here so the adapter gets a member type, and runs again in every
        // onResume.
        initVariables();
        setBackgroundForChat(view);
        initRecyclerView();


        // The hint is built from the first word of the profile name with its first letter
        // upper-cased. A null name becomes "User", giving "Hi User, " followed by the hint
        // resource. An empty name makes setCharAt throw inside the try, which leaves "Hi , ".
        if (profile != null) {
            String profileName = profile.getProfileName();
            if (profileName == null) profileName = "User";
            String[] nameParts = profileName.split(" ", 2);
            String firstName = nameParts.length > 0 ? nameParts[0] : profileName;
            StringBuilder capitalizedFname = new StringBuilder(firstName);
            try {
                capitalizedFname.setCharAt(0, Character.toUpperCase(capitalizedFname.charAt(0)));
            } catch (Exception e) {
                Log.d(TAG, "onViewCreated: " + e.getLocalizedMessage());
            }
            String hint_text = "Hi " + capitalizedFname.toString() + ", " + getString(R.string.chat_box_hint_text);
            mChatMessageEditText.setHint(hint_text);
        }
        //Initial 4dp elevation of the chat box
        ViewCompat.setElevation(mChatBoxLayout, 4f);

        /**
         *Audio Focus
         * */
        am = (AudioManager) getActivity().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

        // Installed once per view. It swaps the mic and send buttons as text appears or is
        // cleared.
        setTextChangeListener();

        // The static isChatAttachmentSheetOpen flag stops a second tap from opening another sheet
        // on top of the first. onAttachmentClick and onChatAttachmentDismiss clear it again.
        mAttachButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKeyboard();
                if (!isChatAttachmentSheetOpen) {
                    ChatAttachmentSheet.openSheet(getActivity().getSupportFragmentManager(), GroupChatNewFragment.this, "attachFragment");
                    isChatAttachmentSheetOpen = true;
                }
            }
        });

        ViewCompat.setElevation(newMessageAlert, 12f);

        // Tapping the alert hides it, clears its text, resets the pending count to 0 and jumps to
        // the newest message.
        newMessageAlert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newMessageAlert.setVisibility(View.GONE);

                newMessageAlert.setText("");
                messageCount = 0;
                goToLastMessageInRecyclerView();
            }
        });

        //Send the shared message
        fillSharedDataReceived();
    }

    /**
     * Static, so every instance of this fragment shares it and it outlives any single instance.
     */
    static boolean isChatAttachmentSheetOpen = false;

    /**
     * Stores the context for the group-type response handler before the usual lifecycle callbacks
     * run.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }


    /**
     * Lets the host hand new shared content to a fragment that already exists. The content is
     * processed immediately under the same rules as at view creation.
     */
    public void setShareDataExtra(ShareReceivedData data) {
        this.mShareDataExtra = data;
        //send the shared message
        fillSharedDataReceived();

    }

    /**
     * If the data type is Text type then put it in the chat box
     * If it is an image then send it
     * If it is a document then ask to send it
     */
    private void fillSharedDataReceived() {


        // Posting rights are checked before the share is touched. A member who may not post sees a
        // ten-second red alert and nothing is filled in or sent.
        if (mShareDataExtra == null) return;


        if (!isAllowedToPost()) {
            showAlert("You are not allowed to post in this group",
                    R.color.md_red_400, 10000);
            return;
        }

        // Type 1 fills the chat box without sending. Type 2 sends the image immediately. Type 3
        // goes through the same checks and confirmation as a document chosen in the picker. Any
        // other value does nothing.
        switch (mShareDataExtra.getType()) {
            case 1: //Text
                mChatMessageEditText.setText(mShareDataExtra.getData());
                break;
            case 2: //Image
                sendSharedImage(mShareDataExtra);
                break;
            case 3: //Document
                Intent result = new Intent();
                result.setData(Uri.parse(mShareDataExtra.getData()));
                handleDocumentChooserResult(result);
                break;
        }
    }

    /**
     * Validates a shared image URI and sends it as an image message. The name, extension and size
     * come from the provider, a local copy is made, and the copy is sent through the single-image
     * path.
     */
    private void sendSharedImage(ShareReceivedData rawImageUriPath) {

        // Stops once the fragment is detached, because the metadata query and the local copy both
        // need the activity.
        if (!isAdded()) return;
        Uri imageUri = Uri.parse(rawImageUriPath.getData());

        //Get the actual file name
        Pair<String, Long> fileNameAndSize = dumpImageMetaData(imageUri);


        // A null name means dumpImageMetaData could neither read a file: URI directly nor get a
        // row from the provider.
        if (fileNameAndSize.first == null) {
            showAlert(R.string.error_file_read, R.color.md_red_400, 5000);
            return;
        }

        // Taken from the last dot segment in lower case. For example, "Photo.PNG" gives "png" and
        // passes the format check.
        String fileExtension = getFileExtension(fileNameAndSize);

        // check the image type
        if (checkValidImageFormat(fileExtension)) {
            // checkValidImageFormat returns true for an extension it rejects, so this branch is
            // the failure path.
            showAlert(R.string.image_format_error, R.color.md_red_400, 5000);
            return;
        }

        //Check the file size
        long fileSize = fileNameAndSize.second;
        //File size is zero
        if (fileSize <= 0) {
            showAlert(R.string.compressed_size_error, R.color.md_red_400, 5000);
            return;
        }

        try {

            //Create a local copy of the image
            File outputFile = createLocalCopy(imageUri, fileNameAndSize, false);

            Intent result = new Intent();
            // The extra key must match the one handleSelectedSingleImage reads, or the path
            // arrives as null.
            result.putExtra("com.belravan.unnayan.IMAGE_FULL_SCREEN_SHOW", outputFile.getPath());
            handleSelectedSingleImage(result);


        } catch (Exception e) {
            // A failed copy is only printed. No alert is shown and no message is created.
            e.printStackTrace();
        }
        return;
    }

    /**
     * helper to retrieve the path of an image URI
     */
    public String getPath(Uri uri, Activity activity) {
        String result;
        Cursor cursor = activity.managedQuery(uri, new String[]{MediaStore.Files.FileColumns.DATA}, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
        cursor.moveToFirst();
        result = cursor.getString(column_index);
        return result;
    }

    private void setTextChangeListener() {
        mChatMessageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Text made only of whitespace counts as empty, matching the trim check in
            // onSendButtonClick. Clearing the box therefore brings the mic button back and hides
            // send.
            @Override
            public void afterTextChanged(Editable s) {
                //Show the send button only while there is text to send
                if (mChatMessageEditText.getText().toString().trim().length() > 0) {
                    mRecordVoiceImageButton.setVisibility(View.GONE);

                    mSendChatButton.setVisibility(View.VISIBLE);
                } else {
                    mRecordVoiceImageButton.setVisibility(View.VISIBLE);

                    mSendChatButton.setVisibility(View.GONE);
                }
            }

        });
    }

    /**
     * Choose background image
     */
    private void setBackgroundForChat(View view) {
        // Chooses a separate background drawable for landscape. The view is recreated on rotation,
        // so the choice is made again each time.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            view.setBackgroundResource(R.drawable.chat_bck_landscape);
        } else {
            view.setBackgroundResource(R.drawable.chat_bck);
        }
    }

    /**
     * Initialize Recycler view all related UI setup
     */
    private void initRecyclerView() {

        // mCurrentMemberType at this point is the value initVariables has just loaded. The adapter
        // also receives this fragment as its listener.
        mChatAdapter = new ChatNewAdapter(getActivity(), profile, mCurrentMemberType, this);
        // Stable ids let RecyclerView keep row identity when the sorted list reorders or changes
        // items.
        mChatAdapter.setHasStableIds(true);
        // With reverse layout, adapter position 0 is drawn at the bottom. Scrolling to 0 shows the
        // newest end of the list, and higher positions extend upward.
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, true);

        // Returning true makes change animations reuse the same ViewHolder. Payload-based updates,
        // such as audio progress or selection, then redraw in place instead of cross-fading two
        // holders.
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator() {
            @Override
            public boolean canReuseUpdatedViewHolder(@NonNull RecyclerView.ViewHolder viewHolder) {
                return true;
            }
        };

        mGroupChatRecyclerView.setItemAnimator(itemAnimator);
        layoutManager.setSmoothScrollbarEnabled(true);
        mGroupChatRecyclerView.setLayoutManager(layoutManager);

        // Built with the layout manager and the value 10. onLoadMore passes the adapter's current
        // item count to loadMoreMessages.
        EndlessRecyclerViewScrollListener scrollListener = new EndlessRecyclerViewScrollListener(layoutManager, 10) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                loadMoreMessages(totalItemsCount);
            }

            @Override
            public void onScrollChange(RecyclerView recyclerView, int newState) {


                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();


                // With the first visible position above 50, the alert is shown even when no
                // messages are pending. Between 1 and 9 it hides only if no messages are counted,
                // and at 0 it hides and the count resets. For example, with messageCount at 2 and
                // the first visible item at 5, the alert stays up.
                if(newMessageAlert.getVisibility() != View.VISIBLE && firstVisibleItemPosition > 50) {
                    newMessageAlert.setVisibility(View.VISIBLE);
                }
                else if (layoutManager.findFirstVisibleItemPosition() < 10 && layoutManager.findFirstVisibleItemPosition() > 0 && messageCount <=0) {

                    newMessageAlert.setVisibility(View.GONE);
                }else if (layoutManager.findFirstVisibleItemPosition() == 0) {
                    newMessageAlert.setVisibility(View.GONE);
                    newMessageAlert.setText("");
                    messageCount = 0;
                }


                // Reaching the highest adapter position, which is the top of the reversed list,
                // triggers a connectivity check and a red warning when offline.
                if (layoutManager.findLastVisibleItemPosition() == mChatAdapter.getItemCount() - 1) {

                    if (getActivity() != null) {
                        if (!Belravan.isNetworkAvailable(
                                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE))) {

                            //Show a error alert
                            showAlert("No Internet available. Check your wifi or mobile data",
                                    R.color.md_red_400, 5000);

                        }
                    }

                }

            }

        };

        // Adds the overscroll bounce effect to the list on Ice Cream Sandwich and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            OverScrollDecoratorHelper.setUpOverScroll(mGroupChatRecyclerView, OverScrollDecoratorHelper.ORIENTATION_VERTICAL);
        }

        // The scroll listener is attached before the adapter is set. The initial scroll to 0
        // starts the view at the newest end.
        mGroupChatRecyclerView.addOnScrollListener(scrollListener);
        mGroupChatRecyclerView.setAdapter(mChatAdapter);
        mGroupChatRecyclerView.scrollToPosition(0);

        // Everything below needs a group id. Without one, the list stays empty until events
        // arrive.
        if (group == null) {
            return;
        }
        // A group that was just created has no history on the server, so its stored fetch state is
        // set to complete here.
        if (mShowCreatedPopup) {
            mMessageLoadingView.setVisibility(View.GONE);
            SharedPref.setFetchUpdate(getActivity(), group.getId(), GroupMessageLoadAndSeenHandler.PREVIOUS_MESSAGE_NETWORK_FETCH_COMPLETE);
        }

    }

    /**
     * Uses the item at the highest loaded index as the reference for the next page. That item, the
     * count, the group id and the profile id go to the hybrid fetch. Nothing happens for an empty
     * list or when the group or profile is missing.
     */
    private void loadMoreMessages(int totalItemsCount) {
        if (group != null && profile != null && totalItemsCount > 0) {
            GroupChat messageDefaultObject = mChatAdapter.getSortedChat().get(totalItemsCount - 1);
            //Call the Messages Fetch Async
            mGroupMessageLoadAndSeenHandler.fetchAdditionalMessagesOnScrollHybridAsync(group.getId(), profile.getId(), totalItemsCount, messageDefaultObject);
            // The fetch runs asynchronously, so the state read right after it is whatever
            // SharedPref holds at that moment. The visibility change is posted to the list's
            // message queue instead of being applied inline.
            if (!isAdded()) return;
            int progressState = SharedPref.getFetchUpdate(getActivity(), group.getId());
            mGroupChatRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    // The not-yet and still-present fetch states keep the loading view up; any other
                    // stored state hides it.
                    if (progressState == GroupMessageLoadAndSeenHandler.PREVIOUS_MESSAGE_NETWORK_FETCH_NOT_YET
                            || progressState == GroupMessageLoadAndSeenHandler.PREVIOUS_MESSAGE_NETWORK_FETCH_STILL_PRESENT) {
                        mMessageLoadingView.setVisibility(View.VISIBLE);
                    } else {
                        mMessageLoadingView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered until onStop, so events posted while the fragment is stopped are not
        // delivered to these handlers.
        mEventBus.register(this);
        CustomLog.getInstance().v("SpecialLog", System.currentTimeMillis() + " GroupChatNewFragment onStart");
    }

    @Override
    public void onResume() {
        super.onResume();


        // A fresh receiver is created on each resume, paired with the unregister in onPause, which
        // also sets the field back to null.
        networkStateReceiver = new NetworkStateReceiver();
        networkStateReceiver.addListener(this);
        getActivity().registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));


        CustomLog.getInstance().v("SpecialLog", System.currentTimeMillis() + " GroupChatNewFragment onResume");
        // Rebuilds the menu so any selection and role changes made while away take effect.
        resetOptionsMenu();
        // Reloads the name, mute flag and member type on each resume, because roles can change
        // while the screen is not showing.
        initVariables();
        if (group == null || !isAdded() || profile == null) return;
        // Stores this group as the active one in SharedPref. onPause and onStop clear it back to
        // null.
        setActiveGid(group.getId());
        // This local count shadows the messageCount field. It only chooses between a full database
        // load and an incremental one.
        int messageCount = mChatAdapter.getSortedChat().size();

        if (messageCount == 0) {
            /*Fetch normally the messages if list is empty*/
            mGroupMessageLoadAndSeenHandler.fetchMessagesFromDB(group.getId());
        } else {

            //Fetch the messages from DB that are newer than the last message
            //Get the last message
            SortedList<GroupChat> mGroupList = mChatAdapter.getSortedChat();
            // Passes the message time of the item at the highest index as the bound for the
            // incremental database read.
            double mLastChatMessageTime = mGroupList.get(messageCount - 1).getMessageTime();
            //Pass the last group's message time to it
            mGroupMessageLoadAndSeenHandler.fetchDownwardsAdditionalMessagesFromDB(group.getId(), mLastChatMessageTime);
        }

        // Only the NOT_YET state starts the first network fetch, and only when a network is
        // available. The loading view is hidden in both branches.
        int messageFetchProgressState = SharedPref.getFetchUpdate(getActivity(), group.getId());
        if (messageFetchProgressState == GroupMessageLoadAndSeenHandler.PREVIOUS_MESSAGE_NETWORK_FETCH_NOT_YET) {
            mMessageLoadingView.setVisibility(View.GONE);

            if (Belravan.isNetworkAvailable(
                    (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE))) {
                mGroupMessageLoadAndSeenHandler.fetchMessagesFirstTime(group.getId(), profile.getId());
            }

        } else {
            mMessageLoadingView.setVisibility(View.GONE);
        }

        //Send Seen
        mGroupMessageLoadAndSeenHandler.updateAndSendSeenForGroup(group.getId(), profile.getId());

        //Reset the notification time
        SharedPref.setLastNotificationTime(getActivity(), 0L);

    }

    /**
     * Returns when detached, because the SharedPref reads and the mute lookup need the activity.
     */
    private void initVariables() {
        if (!isAdded()) return;

        if (profile != null) {
            mActiveProfileName = profile.getProfileName();
            mActiveProfilePicUrl = profile.getPic();


        } else {
            // Without a profile, outgoing messages would carry the name "You" and no picture.
            // Role-dependent state is left unchanged.
            Log.e(TAG, "ProfileName Bug :: Failed to fetch the mProfile, from Shared Preferences");
            mActiveProfileName = "You";
            mActiveProfilePicUrl = null;
        }

        // Role and mute flag are per profile and group, so both are needed before the input row
        // visibility can be decided.
        if (group != null && profile != null) {
            mIsMute = Belravan.isGroupMute(
                    getActivity(), profile.getId(), group.getId());
            mCurrentMemberType = SharedPref.getGroupMemberType(getActivity(), profile.getId(), group.getId());
            setVisibilityTextChatControls();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the active group as soon as the screen is no longer in front.
        setActiveGid(null);


        // Both checks guard against a second unregister or a detached fragment. After the first
        // cleanup the field is null.
        if (networkStateReceiver != null && getActivity() != null) {
            networkStateReceiver.removeListener(this);
            getActivity().unregisterReceiver(networkStateReceiver);
            networkStateReceiver = null;
        }

        // Any delete chain still running stops at its next step instead of sending further
        // requests.
        mIsDeleteMessageCallCancelled = true;

        CustomLog.getInstance().v("SpecialLog", System.currentTimeMillis() + " GroupChatNewFragment onPause");

        // On M and earlier, audio pauses here. Later platforms wait until onStop, so playback
        // continues while the fragment is paused but still visible. The catch covers isPlaying on
        // a player that has already been released, for example after onCompletion.
        if (Util.SDK_INT <= Build.VERSION_CODES.M) {
            try {
                pauseAudioPlayer();
            } catch (IllegalStateException e) {
                Log.d(TAG, "onPause: " + e.getLocalizedMessage());
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cleared again here as well as in onPause. The EventBus registration from onStart ends
        // here.
        setActiveGid(null);
        mEventBus.unregister(this);

        CustomLog.getInstance().v("SpecialLog", System.currentTimeMillis() + " GroupChatNewFragment onStop");

        // The later-platform half of the split in onPause. Audio is paused once the fragment is no
        // longer visible.
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            try {
                pauseAudioPlayer();
            } catch (IllegalStateException e) {
                Log.d(TAG, "onPause: " + e.getLocalizedMessage());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the shared player when the fragment is destroyed.
        player.release();

    }

    /**
     * Asks the host to rebuild its menu, which runs onPrepareOptionsMenu below again with the
     * current selection.
     */
    @SuppressWarnings("WeakerAccess")
    public void resetOptionsMenu() {
        if (!isAdded()) return;
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Without a group there is no title or group-specific menu to show, so the menu is left as
        // it is.
        if (group == null) return;
        MenuItem selectedItemMenu = menu.findItem(R.id.message_copy);
        MenuItem emptyListMenu = menu.findItem(R.id.clear_chat);
        // Each branch inflates only when its marker item is missing, because onPrepareOptionsMenu
        // runs on every invalidate and a second inflate would add duplicate items. With messages
        // selected, the title becomes the group name followed by the count, for example "Team(3)".
        if (mChatAdapter.getSelectedMessages().size() > 0 &&
                selectedItemMenu == null) {
            if (mCurrentMemberType == Belravan.GROUP_MEMBER_TYPE.ADMIN) {
                getActivity().getMenuInflater().inflate(R.menu.menu_messages_selected_admin, menu);
                // Admins get a menu with a copy item, which is hidden when any selected message is
                // not plain text.
                iterateAndHideCopyMenu(menu.findItem(R.id.message_copy));
            } else {
                getActivity().getMenuInflater().inflate(R.menu.menu_messages_selected, menu);
            }
            getActivity().setTitle(group.getName() + "(" + mChatAdapter.getSelectedMessages().size() + ")");
        } else if (emptyListMenu == null) {
            getActivity().getMenuInflater().inflate(R.menu.menu_group_chat, menu);
            // Only admins see the one-way and two-way switch items.
            if (mCurrentMemberType == Belravan.GROUP_MEMBER_TYPE.ADMIN) {
                handleOneWayTwoWay(menu);
            }
            getActivity().setTitle(group.getName());
            super.onPrepareOptionsMenu(menu);
        }
    }

    /**
     * Shows only the switch to the other posting mode. A ONE_WAY group offers two-way, and any
     * other type offers one-way. Without a group, both are hidden.
     */
    private void handleOneWayTwoWay(Menu menu) {
        if (group == null) {
            menu.findItem(R.id.make_1_way).setVisible(false);
            menu.findItem(R.id.make_2_way).setVisible(false);
            return;
        }
        if (group.getGroupType() == Group.GROUP_TYPE.ONE_WAY) {
            menu.findItem(R.id.make_1_way).setVisible(false);
            menu.findItem(R.id.make_2_way).setVisible(true);
        } else {
            menu.findItem(R.id.make_1_way).setVisible(true);
            menu.findItem(R.id.make_2_way).setVisible(false);
        }
    }

    /*Iterate over selected messages and hide the copy menu
    * if any of them is not a plain text message*/
    private void iterateAndHideCopyMenu(MenuItem copyMenuItem) {
        // Stops at the first selected message that has a content type other than 1 or carries a
        // file, since one such message is enough to hide copy.
        for (HashMap.Entry<String, GroupChat> entryGroupChat : mChatAdapter.getSelectedMessages().entrySet()) {
            if (entryGroupChat.getValue().getMessageContentType() != 1 || entryGroupChat.getValue().doesMessageContainAFile()) {
                copyMenuItem.setVisible(false);
                return;
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Closes the keyboard before any item action, so dialogs and alerts are not covered by it.
        closeKeyboard();
        switch (item.getItemId()) {
            case R.id.clear_chat:
                clearAllChat();
                return true;
            case R.id.message_delete:
                showDeleteMessagePopUp();
                return true;
            // Copy writes only the plain text messages to the clipboard, confirms with a short
            // alert, then clears the selection and falls back to the normal menu.
            case R.id.message_copy:
                copySelectedMessagesToClipboard();
                // The alert and refresh need an attached fragment. When detached, false is
                // returned and the selection is kept.
                if (!isAdded()) return false;
                showAlert(R.string.copied_clipboard);
                mChatAdapter.getSelectedMessages().clear();
                refreshCompleteData();
                return true;
            case R.id.make_1_way:
                convertGroupToOneWay();
                return true;
            case R.id.make_2_way:
                convertGroupToTwoWay();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears the on-screen list first. Only when the host is GroupChatActivityNew does it ask the
     * host to wipe the group's stored messages and media. Under any other host only the screen is
     * cleared.
     */
    private void clearAllChat() {

        if (!isAdded() || group == null) return;

        new MaterialDialog.Builder(getActivity())
                .title(getString(R.string.confirm))
                .content("Are you sure you want to clear all chat for this group?")
                .positiveText(getString(R.string.leave_group_agree_text))
                .negativeText(getString(R.string.leave_group_disagree_text))
                .onPositive(new MaterialDialog.SingleButtonCallback() {

                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        mChatAdapter.clearAdapter();
                           //clean all data from database too
                        FragmentActivity activity = getActivity();

                        if (activity instanceof GroupChatActivityNew) {
                            GroupChatActivityNew groupChatActivitynew = (GroupChatActivityNew)activity;
                            groupChatActivitynew.leaveGroupDataClear(group.getId());
                            groupChatActivitynew.mediaDataClear(group.getId());

                        }
                        dialog.dismiss();
                    }
                })
                .show();

    }



    /**
     * Asks for confirmation before deleting. Only the positive button starts
     * tryToDeleteSelectedMessages, and the negative handler does nothing beyond the dialog's own
     * dismissal.
     */
    private void showDeleteMessagePopUp() {
        new MaterialDialog.Builder(getActivity())
                .title(getString(R.string.delete_message_title))
                .content(getString(R.string.delete_message_admin_confirmation))
                .positiveText(getString(R.string.grant_admin_agree_text))
                .negativeText(getString(R.string.grant_admin_disagree_text))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        tryToDeleteSelectedMessages();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    }
                })
                .show();

    }

    /**
     * Redraws every row and rebuilds the menu. This is used after the selection has been cleared
     * in bulk.
     */
    private void refreshCompleteData() {
        mChatAdapter.notifyDataSetChanged();
        resetOptionsMenu();
    }

    /**
     * Writes the active group id to SharedPref, or null to clear it. Nothing is written when
     * detached.
     */
    private void setActiveGid(String activeGroupId) {

        if (!isAdded()) return;
        SharedPref.setActiveGid(getActivity(), activeGroupId);

    }

    @OnClick(R.id.record_voice)
    void onRecordVoiceClick(View view) {

        // Every audio permission must be granted. If any one is missing, a request starts and
        // recording waits for another tap.
        boolean isAPermissionMissing = false;
        for (String permission : PermissionEvent.AUDIO_PERMISSION) {
            if (!PermissionHelper.isPermissionGranted(getActivity(), permission)) isAPermissionMissing = true;
        }

        if (isAPermissionMissing) {
            showPermissionDialog(getActivity(), PermissionEvent.AUDIO_PERMISSION, PermissionEvent.AUDIO_PERMISSION_TEXT);
            return;
        }

        // Counts ticks instead of reading the remaining time. After 75 ticks, m is 1 and s is 15,
        // shown as "01:15".
        recordingCountDowntimer = new CountDownTimer(Long.MAX_VALUE, 1000) {
            int cnt = 0;

            @Override
            public void onTick(long l) {
                cnt++;
                int m = (int) ((cnt) / 60L);
                long s = (cnt % 60);
                mRecordingTimerTextView.setText(String.format(Locale.getDefault(), "%02d:%02d", m, s));
            }

            @Override
            public void onFinish() {

            }
        };

        // If startRecording throws, the timer is never started and the chat controls stay as they
        // were. The red alert is the only sign of the failure.
        try {
            String[] pathAndFileName = startRecording();
            audioFilepath = pathAndFileName[0];
            audioFilename = pathAndFileName[1];

            // The hint is saved before it is blanked, so switchViewsBackToChat can restore it
            // exactly.
            chatEditHint = mChatMessageEditText.getHint();

            mChatMessageEditText.setHint("");

            mRecordCircleBeats.setVisibility(View.VISIBLE);
            mRecordingDisplayTextView.setVisibility(View.VISIBLE);
            mRecordingTimerTextView.setVisibility(View.VISIBLE);
            mStopSendRecordingButton.setVisibility(View.VISIBLE);

            // INVISIBLE instead of GONE keeps the text box's space in the layout while it is
            // hidden.
            mChatMessageEditText.setVisibility(View.INVISIBLE);
            mAttachButton.setVisibility(View.GONE);
            mRecordVoiceImageButton.setVisibility(View.GONE);

            mRecordCircleBeats.animateView();

            recordingCountDowntimer.start();

        } catch (Exception e) {
            Log.e(TAG, "error", e);
            showAlert("Failed to save audio!", R.color.md_red_400, 5000);

        }
    }

    @OnClick(R.id.stopRecording)
    void stopRecordingClick() {

        // Cancelling and setting the timer to null stops the clock, and a second stop tap finds no
        // timer to cancel.
        if (recordingCountDowntimer != null) {
            recordingCountDowntimer.cancel();
            recordingCountDowntimer = null;
        }

        // The recorder is stopped before the file name is shown, so the file is finished by the
        // time it can be sent.
        stopRecording();
        if (audioFilename != null) {
            // The file name replaces the "recording" label. switchViewsBackToChat puts the label
            // back later.
            mRecordingDisplayTextView.setText(audioFilename);
        }
        mRecordCircleBeats.cancelAnimation();

        mRecordingDisplayTextView.setVisibility(View.VISIBLE);
        mRecordingTimerTextView.setVisibility(View.VISIBLE);
        mStopSendRecordingButton.setVisibility(View.GONE);

        // The text box is hidden completely while reviewing. The send button now sends the audio,
        // because audioFilename is still set.
        mChatMessageEditText.setVisibility(View.GONE);

        mAttachButton.setVisibility(View.GONE);
        mRecordVoiceImageButton.setVisibility(View.GONE);

        mSendChatButton.setVisibility(View.VISIBLE);
        mDontSendAudioButton.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.dontsend)
    void dontSendRecordingClick() {
        // Discarding only clears the audio fields and restores the normal chat controls.
        switchViewsBackToChat();
    }

    /**
     * Records 3GP/AMR-NB into the audio folder. Returns {full path, file name}. A failed prepare
     * or start throws, so no path is returned for a file that is never written.
     */
    public String[] startRecording() {

        String fileName = null;
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        // The name is "Audio_" plus a yyyyMMdd_HHmmss stamp and a trailing underscore. ".3gp" is
        // appended both to the full path and to the returned file name.
        fileName = "Audio_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()) + "_";
        String dirPath = Belravan.getAudioStorageDirectory().getAbsolutePath() + "/" + fileName + ".3gp";
        mRecorder.setOutputFile(dirPath);

        // prepare and start run together. An IOException releases the recorder, sets it to null
        // and is rethrown unchecked, so the catch in onRecordVoiceClick reports it.
        try {
            mRecorder.prepare();
            mRecorder.start();
        } catch (IOException e) {
            Log.e(TAG, "io problems while preparing [" + dirPath + "]: " + e.getMessage(), e);
            mRecorder.release();
            mRecorder = null;
            throw new IllegalStateException(e);
        }

        return new String[]{dirPath, fileName + ".3gp"};
    }

    public void stopRecording() {
        // stop() throws when the recording holds no usable data, or when there is no recorder at
        // all. In either case the finally block releases the recorder and sets it to null, so the
        // next start begins clean.
        try {
            mRecorder.stop();
        } catch (Exception e) {
            Log.d(TAG, "stopRecording: " + e.getMessage());
        } finally {
            if (mRecorder != null) mRecorder.release();
            mRecorder = null;
        }
    }

    private void switchViewsBackToChat() {

        // Clearing both audio fields first is what returns the send button to text mode.
        audioFilepath = null;
        audioFilename = null;
        mChatMessageEditText.setHint(chatEditHint);
        mRecordingDisplayTextView.setText(R.string.recording);
        mRecordingTimerTextView.setText(R.string.zero_time);
        mRecordCircleBeats.setVisibility(View.GONE);
        mRecordingDisplayTextView.setVisibility(View.GONE);
        mRecordingTimerTextView.setVisibility(View.GONE);
        mStopSendRecordingButton.setVisibility(View.GONE);

        mChatMessageEditText.setVisibility(View.VISIBLE);

        mAttachButton.setVisibility(View.VISIBLE);
        mRecordVoiceImageButton.setVisibility(View.VISIBLE);

        mSendChatButton.setVisibility(View.GONE);
        mDontSendAudioButton.setVisibility(View.GONE);

        // Focus goes back to the text box so the user can type right after leaving audio mode.
        mChatMessageEditText.requestFocus();

    }

    /**
     * Re-reads the role from SharedPref. The whole input row is hidden for deleted or banned
     * members, and for non-admins when the group is not TWO_WAY. For example, a regular member of
     * a one-way group sees no chat box, while an admin of the same group does.
     */
    public void setVisibilityTextChatControls() {
        if (profile == null || group == null || !isAdded()) return;
        setCurrentMemberType(SharedPref.getGroupMemberType(getActivity(), profile.getId(), group.getId()));

        if (
                getCurrentMemberType() == Belravan.GROUP_MEMBER_TYPE.DELETED ||
                        getCurrentMemberType() == Belravan.GROUP_MEMBER_TYPE.BANNED ||
                        (getCurrentMemberType() != Belravan.GROUP_MEMBER_TYPE.ADMIN &&
                                group.getGroupType() != Group.GROUP_TYPE.TWO_WAY)) {
            mChatBoxLayout.setVisibility(View.GONE);
            hideKeyboard();
        } else {
            mChatBoxLayout.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.send_chat)
    void onSendButtonClick() {
        //Disable the newMessageAlert Button
        newMessageAlert.setVisibility(View.GONE);

        // A user who has lost posting rights, or a missing group or profile, restarts the host
        // activity with its original intent. The screen is then rebuilt from fresh state instead
        // of sending.
        if (!isAllowedToPost() || group == null || profile == null) {
            Intent intent = getActivity().getIntent();

            getActivity().finish();
            startActivity(intent);
            return;
        }

        // A pending recording takes priority over typed text. Text made only of whitespace sends
        // nothing.
        if (audioFilename != null) {
            createAndSendAudioMessage();
        } else if (mChatMessageEditText.getText().toString().trim().length() == 0) {
            return;
        } else {
            createAndSendTextMessage();
        }
    }

    private void createAndSendTextMessage() {
        // create a chat object
        Photo photo = new Photo(null);
        Audio audio = new Audio(null);
        int MSG_TYPE = 1;
        //Included Message type in constructor
        GroupChat chat = new GroupChat(R.drawable.ic_cr_group_new, MSG_TYPE,
                1,
                mChatMessageEditText.getText().toString().trim(), photo, audio, 0.0,
                0, 0, 0, false, null);

        // The current time in milliseconds, kept as a double. It is used both for the message time
        // and as input to the id.
        double timestamp = System.currentTimeMillis();
        String messageUID = generateMid(timestamp);

        chat.setGroupId(group.getId());
        chat.setProfileId(profile.getId());
        chat.setProfileName(mActiveProfileName);
        chat.setRoleType(profile.getRoleType());
        chat.setId(messageUID);
        //Set the message time in unix timestamp
        chat.setMessageTime(timestamp);

        chat.setSenderProfilePictureUrl(mActiveProfilePicUrl);

        // The same media check used for incoming messages. A stored progress is fetched only for
        // types 2 or 4 or when the chat reports a file.
        if (chat.getMessageContentType() == 2 ||
                chat.getMessageContentType() == 4 ||
                chat.doesMessageContainAFile()) {
            int downloadProgress = DbHelperFunctions.fetchMediaProgress(chat);
            chat.setDownloadProgress(downloadProgress);
        }

        // The message is handed off for sending before it is added to the adapter. The box is then
        // cleared and the list scrolls to the new message at position 0.
        GroupMessageHandler.sendGroupMessage(chat, true, true);
        mChatAdapter.addNewMessage(chat, mCurrentMemberType);
        mChatMessageEditText.setText("");
        goToLastMessageInRecyclerView();
    }

    private void createAndSendAudioMessage() {
        // Sending needs both the recorded path and name, plus a group and profile. Without them
        // the recording UI stays as it is.
        if (audioFilename == null || audioFilepath == null || group == null || profile == null)
            return;
        // create a chat object
        Photo photo = new Photo(null);
        Audio audio = new Audio(audioFilename);
        // Type 4 is the audio type used throughout this class. The local path points at the
        // recorded file, and the Audio object holds its file name.
        int MSG_TYPE = 4;
        //Included Message type in constructor
        int image = R.drawable.avatar_profile;
        GroupChat chat = new GroupChat(image, MSG_TYPE,
                1,
                null,
                photo, audio, 0.0, 0, 0, 0, false, null);

        double timestamp = System.currentTimeMillis();
        String messageUID = generateMid(timestamp);

        chat.setLocalMediaPath(audioFilepath);
        chat.setGroupId(group.getId());
        chat.setProfileId(profile.getId());
        chat.setProfileName(mActiveProfileName);
        chat.setRoleType(profile.getRoleType());
        chat.setId(messageUID);
        //Set the message time in unix timestamp
        chat.setMessageTime(timestamp);

        chat.setSenderProfilePictureUrl(mActiveProfilePicUrl);
        GroupMessageHandler.sendGroupMessage(chat, true, true);
        mChatAdapter.addNewMessage(chat, mCurrentMemberType);
        goToLastMessageInRecyclerView();
        // The recording UI is reset after sending, which also clears the audio fields for the next
        // message.
        switchViewsBackToChat();
    }

    private String generateMid(double timestamp) {

        // Without a profile or group, the two doubles are added, not concatenated. For example,
        // 1.0E12 plus 4821.0 gives "1.000000004821E12". Otherwise the profile id, group id,
        // timestamp and random part are concatenated as text and hashed, so the double values
        // appear in E notation inside the hashed string.
        if (profile == null || group == null) {
            return String.valueOf(timestamp + Math.floor(Math.random() * 10000));
        } else {
            return Helper.computeHash(profile.getId() +
                    group.getId() + timestamp +
                    Math.floor(Math.random() * 10000));

        }
    }

    private boolean isAllowedToPost() {
        // The same rule as setVisibilityTextChatControls, but the group type comes from SharedPref
        // instead of the in-memory group, and the member type is read again for each test. Returns
        // false when detached or when the group or profile is null.
        if (isAdded() && profile != null && group != null) {
            return !((SharedPref.getGroupMemberType(getActivity(), profile.getId(), group.getId()) == Belravan.GROUP_MEMBER_TYPE.DELETED) ||
                    SharedPref.getGroupMemberType(getActivity(), profile.getId(), group.getId()) == Belravan.GROUP_MEMBER_TYPE.BANNED ||
                    (((SharedPref.getGroupType(getActivity(), profile.getId(), group.getId()) != Group.GROUP_TYPE.TWO_WAY) &&
                            (SharedPref.getGroupMemberType(getActivity(), profile.getId(), group.getId()) != Belravan.GROUP_MEMBER_TYPE.ADMIN))));

        } else return false;
    }

    /**
     * The getter and setter let setVisibilityTextChatControls write the freshly read role and read
     * it back.
     */
    protected int getCurrentMemberType() {
        return mCurrentMemberType;
    }


    protected void setCurrentMemberType(int currentMemberType) {
        mCurrentMemberType = currentMemberType;
    }

    @SuppressWarnings("unused")
    public boolean onBackPressed() {
        // Returns true when the press was used to clear a selection, which also redraws rows and
        // restores the normal menu. A false return leaves the press unhandled here.
        if (!isAdded()) return false;
        if (mChatAdapter != null && mChatAdapter.getSelectedMessages().size() > 0) {
            mChatAdapter.getSelectedMessages().clear();
            resetOptionsMenu();
            mChatAdapter.notifyDataSetChanged();
            return true;
        }
        return false;
    }

    public void onEventMainThread(GroupTypeChangeEvent groupTypeChangeEvent) {
        if (group == null) return;
        // Only this group's type change updates the menu, the cached group type and the input row.
        // Events for other groups are ignored.
        if (groupTypeChangeEvent.getGid().equals(group.getId())) {
            resetOptionsMenu();
            boolean groupType = groupTypeChangeEvent.getType();
            group.setGroupType(groupType);
            setVisibilityTextChatControls();//On registration of GroupData Change the visibility of chat box accordingly
        }
    }


    public void onEventMainThread(ShowNotificationToUser showNotificationToUser) {
        if (group == null || profile == null) return;

        if (!isAdded()) return;
        // Acts only for this group and profile. A bottom-toast type shows the banner. A
        // material-dialog type shows a dialog whose OK button finishes the host activity. Other
        // types are ignored.
        if (showNotificationToUser.getGroupId().equals(group.getId())) {
            if (showNotificationToUser.getProfileId().equals(profile.getId())) {
                if (showNotificationToUser.getNotificationType().
                        contentEquals(ShowNotificationToUser.bottomToast)) {
                    //Show a bottom alert
                    showAlert(showNotificationToUser.getMessage());

                } else if (showNotificationToUser.getNotificationType().
                        contentEquals(ShowNotificationToUser.materialDialog)) {
                    new MaterialDialog.Builder(getActivity())
                            .title(showNotificationToUser.getTitle())
                            .content(showNotificationToUser.getMessage())
                            .cancelable(showNotificationToUser.getIsCancelable())
                            .positiveText("Ok")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    getActivity().finish();
                                }
                            })
                            .show();
                }

            }
        }
    }


    public void onEventMainThread(ReceiveAdditionalMessagesForTop receiveAdditionalMessagesForTop) {
        Log.d(TAG, "onEventMainThread:ReceiveAdditionalMessagesForTop ");

        // Older messages for this group and profile end the loading state and are merged into the
        // list.
        if (group == null || profile == null) return;
        if (receiveAdditionalMessagesForTop.getGroupId().equals(group.getId())) {
            if (receiveAdditionalMessagesForTop.getProfileId().equals(profile.getId())) {
                mMessageLoadingView.setVisibility(View.GONE);
                renderAdditionalMessages(receiveAdditionalMessagesForTop.getGroupChats());
            }
        }
    }

    public void onEventMainThread(ReceiveAdditionaDownwardsFetchedMessages receiveAdditionaDownwardsFetchedMessages) {
        Log.d(TAG, "onEventMainThread: ReceiveAdditionaDownwardsFetchedMessages");
        // Only this group's downward results are merged. There is no profile check on this path.
        if (group == null || !group.getId().contentEquals(receiveAdditionaDownwardsFetchedMessages.getGroupId())) {
            return;
        }

        mMessageLoadingView.setVisibility(View.GONE);
        renderAdditionalMessages(receiveAdditionaDownwardsFetchedMessages.getGroupChats());

    }


    public void onEventMainThread(ReceiveLocallyFetchedMessagesEvent
                                          receiveLocallyFetchedMessagesEvent) {
        Log.d(TAG, "onEventMainThread() called: ReceiveLocallyFetchedMessagesEvent");
        // The loading view is hidden before the group check, so an event for another group also
        // hides it.
        mMessageLoadingView.setVisibility(View.GONE);

        if (group == null || !group.getId().contentEquals(receiveLocallyFetchedMessagesEvent.getGroupId())) {
            return;
        }

        GroupChat[] messages = receiveLocallyFetchedMessagesEvent
                .getGroupChats();

        //Clean the adapter
        mChatAdapter.getSortedChat().clear();
        renderAdditionalMessages(messages);
    }

    public void onEventMainThread(final NewGroupMessageEvent newGroupMessageEvent) {
        Log.d(TAG, "onEventMainThread() called: NewGroupMessageEvent");
        // Messages for other groups are ignored. The rest is parsed together with the role and
        // member type that came with the event.
        if (profile == null || group == null || !group.getId().contentEquals(newGroupMessageEvent.getGroupId())) return;

        String messageInInsecureFormat = newGroupMessageEvent.getGroupMessageContent();
        String mSenderProfilePictureUrl = newGroupMessageEvent.getMessageSenderPicture();
        Integer roleType = newGroupMessageEvent.getRoleType();
        Integer memberType = newGroupMessageEvent.getMemberType();

        // fromJson returns null for content it cannot parse. The message is then dropped and only
        // an error is logged.
        final GroupChat insecureGroupMessage = GroupChat.fromJson(messageInInsecureFormat, roleType, memberType);
        if (insecureGroupMessage == null) {
            Log.e(TAG, "Fatal Error! Failed to parse the group chat content!");
            return;
        }
        Log.d(TAG, "onEventMainThread: NewGroupMessageEvent" + insecureGroupMessage.getMessageContentType());
        buildNewMessageChat(mSenderProfilePictureUrl, roleType, insecureGroupMessage);

        // Placed after the add, so the scroll or the new-message counter reflects a list that
        // already contains the message.
        moveChatToProperPosition();

        // Sends seen again right away, because the user is looking at this group when the message
        // arrives.
        mGroupMessageLoadAndSeenHandler.updateAndSendSeenForGroup(group.getId(), profile.getId());
    }

    public void onEventMainThread(MessageViewCountUpdatedEvent messageViewCountUpdated) {
        Log.d(TAG, "onEventMainThread: MessageViewCountUpdatedEvent " + messageViewCountUpdated.getMid() + " has "
                + messageViewCountUpdated.getViewCount() + " counts");
        // The key-map lookup filters out unknown ids before the slower positional search in
        // updateViewCount.
        if (mChatAdapter.getMessageKeys().containsKey(messageViewCountUpdated.getMid())) {
            updateViewCount(messageViewCountUpdated.getMid(), messageViewCountUpdated.getViewCount());
        }
    }

    public void onEventMainThread(GroupPermissionChangeEvent event) {
        if (profile == null || group == null || !isAdded()) return;

        //Reload the screen when the own permission in this group changed
        if (event.getGid().equals(group.getId())) {
            // Only a change to this user's own permission in this group restarts the activity, so
            // the menus and input row are rebuilt for the new role.
            if (event.getPid().equals(profile.getId())) { //Changing its own permission
                Intent intent = getActivity().getIntent();

                getActivity().finish();
                startActivity(intent);
            }
        }
    }

    public void onEventMainThread(MediaDownloadProgressEvent mediaDownloadProgressEvent) {
        // Progress for other groups, or for a detached fragment, is ignored.
        if (profile == null || group == null || !isAdded())return;
        if (!group.getId().contentEquals(mediaDownloadProgressEvent.getGid())) {
            return;
        }
        GroupChat chat = mediaDownloadProgressEvent.getChat();
        int progressState = mediaDownloadProgressEvent.getDownloadProgress();
        Log.d(TAG, "progressState = onEventMainThread: " + progressState);
        updateDownloadProgress(chat, progressState);
    }

    public void onEventMainThread(MediaStatusUpdateEvent mediaStatusUpdateEvent) {
        if (profile == null || group == null || !isAdded()) return;

        // Status updates for other groups are ignored. The event's chat object is applied as is.
        if (!group.getId().contentEquals(mediaStatusUpdateEvent.getGid())) {
            return;
        }

        GroupChat chat = mediaStatusUpdateEvent.getChat();
        int state = mediaStatusUpdateEvent.getStatusUpdate();
        Log.d(TAG, "onEventMainThread: MediaStatusUpdateEvent status = " + mediaStatusUpdateEvent.getStatusUpdate());
        updateDownloadStatus(chat, state);
    }


    public void onEventMainThread(MessageSentStatusEvent messageSentStatusEvent) {
        if (group == null || !isAdded()) return;
        // Also receives the event that cancelUpload posts after marking an upload as failed.
        if (messageSentStatusEvent.getGid().equals(group.getId())) {
            updateSentStatus(messageSentStatusEvent.getChat(), messageSentStatusEvent.getSentStatus());
        }
    }

    public void onEventMainThread(MessageMediaUploadedEvent messageMediaUploadedEvent) {
        // Marks the upload as done only for this group and only when the message is in the
        // adapter.
        if (profile == null || group == null || !isAdded())return;
        if (!group.getId().contentEquals(messageMediaUploadedEvent.getGid())) {
            return;
        }
        GroupChat groupChatObject = messageMediaUploadedEvent.getChat();
        updateUploadedStatus(groupChatObject);

    }

    public void onEventMainThread(GroupMessageMediaUpdated groupMessageMediaUpdated) {
        GroupChat groupChatObject = groupMessageMediaUpdated.getGroupChat();
        // Has no group filter. It relies on getChatPosition finding the message in this adapter
        // and ignores messages that are not type 2, type 4 or file messages.
        if (groupChatObject.getMessageContentType() == 2 ||
                groupChatObject.getMessageContentType() == 4 ||
                groupChatObject.doesMessageContainAFile()) {
            int position = mChatAdapter.getChatPosition(groupChatObject);
            Log.d(TAG, "onEventMainThread: GroupMessageMediaUpdated at " + position);
            if (position == -1) return;
            mChatAdapter.updateGroupChatAt(position, groupChatObject);
        }
    }


    //Replace the content of an existing message and drop its file details

    public void onEventMainThread(GroupMessageContentUpdatedEvent groupMessageContentUpdatedEvent) {
        Log.d(TAG, "onEventMainThread: GroupMessageContentUpdatedEvent");
        if (profile == null || group == null || !isAdded()) return;

        if (!group.getId().contentEquals(groupMessageContentUpdatedEvent.getGid())) {
            return;
        }

        // Finds the message by id with a linear search. The event's body and type replace the
        // content, and clearing the file detail and its present flag turns the message into a
        // plain message of the new type.
        int sortedIndex = mChatAdapter.getChatPositionInefficient(groupMessageContentUpdatedEvent.getMid());
        if (sortedIndex == -1) return;
        GroupChat chat = mChatAdapter.getSortedChat().get(sortedIndex);
        chat.setTextMessage(groupMessageContentUpdatedEvent.getBody());
        chat.setMessageContentType(groupMessageContentUpdatedEvent.getType());
        chat.setGroupChatFileDetail(null);
        chat.setIsFilesObjectPresent(false);
        mChatAdapter.updateGroupChatAt(sortedIndex, chat);
    }


    /**
     * Marks the event's object as uploaded and puts it in place of the adapter's copy at the found
     * position.
     */
    public void updateUploadedStatus(GroupChat groupChatObject) {
        int position = mChatAdapter.getChatPosition(groupChatObject);
        if (position == -1) return;
        groupChatObject.setIsImageUploaded(1);
        mChatAdapter.updateGroupChatAt(position, groupChatObject);
    }

    private void updateViewCount(String mid, int viewCount) {
        // Changes the adapter's own object and swaps it back in, so only that row redraws.
        int sortedIndex = mChatAdapter.getChatPositionInefficient(mid);
        if (sortedIndex != -1) {
            GroupChat chat = mChatAdapter.getSortedChat().get(sortedIndex);
            chat.setTotalViewCount(viewCount);
            mChatAdapter.updateGroupChatAt(sortedIndex, chat);
        }
    }

    public void updateSentStatus(GroupChat groupChat, int sentStatus) {
        // Changes the adapter's copy, not the event's object, and redraws that single row.
        int position = mChatAdapter.getChatPosition(groupChat);
        if (position == -1) return;
        GroupChat chat = mChatAdapter.getSortedChat().get(position);
        chat.setSentStatus(sentStatus);
        mChatAdapter.notifyItemChanged(position);
    }

    /**
     * The "complete" check reads the event's chat, while the new progress is written to the
     * adapter's copy. At 100 the status moves to 4 through updateDownloadStatus. Any other value
     * just redraws the row.
     */
    private void updateDownloadProgress(GroupChat chat, int progressState) {

        int position = mChatAdapter.getChatPosition(chat);
        if (position == -1) return;

        //Download already complete
        if (chat.getDownloadStatus() == 4)
            return;

        GroupChat groupChat = mChatAdapter.getSortedChat().get(position);
        groupChat.setDownloadProgress(progressState);
        if (progressState == 100) updateDownloadStatus(chat, 4);
        else mChatAdapter.notifyItemChanged(position);
    }

    private void updateDownloadStatus(GroupChat chat, int status) {

        // Sets the status on the object that was passed in and replaces the adapter item with it.
        int position = mChatAdapter.getChatPosition(chat);
        if (position == -1) return;
        Log.d(TAG, "renderAdditionalMessages: changing:" + chat.getDownloadStatus() + " id= " + chat.getId());
        chat.setDownloadStatus(status);
        mChatAdapter.updateGroupChatAt(position, chat);

    }


    private void moveChatToProperPosition() {

        // If the user is at or next to the newest item (first fully visible position 0 or 1), the
        // list scrolls to the new message. Otherwise the counter grows and the alert shows, for
        // example "1 new message" and then "2 new messages". NO_POSITION, as with an empty or
        // unlaid list, also takes the counter branch.
        int firstVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
        if(firstVisibleItemPosition != RecyclerView.NO_POSITION && firstVisibleItemPosition <= 1){
            goToLastMessageInRecyclerView();

        }else {
            messageCount++;
            newMessageAlert.setVisibility(View.VISIBLE);
            if (messageCount > 1) {
                newMessageAlert.setText(String.format("%s new messages", Integer.toString(messageCount)));
            } else {
                newMessageAlert.setText(String.format("%s new message", Integer.toString(messageCount)));
            }

        }
    }

    /**
     * Fills in the display fields that an incoming message does not carry. Precondition: profile
     * is non-null, because its id is read without a check.
     */
    private void buildNewMessageChat(String mSenderProfilePictureUrl, Integer roleType, GroupChat insecureGroupMessage) {
        Photo photo = new Photo(null);

        insecureGroupMessage.setSenderProfilePictureUrl(mSenderProfilePictureUrl);
        insecureGroupMessage.setSenderProfileImage(R.drawable.avatar_profile);

        // Direction 1 marks the user's own messages and 2 marks everyone else's. An echo of the
        // user's own message from another device is therefore drawn as sent.
        if (profile.getId().contentEquals(insecureGroupMessage.getProfileId())) {
            insecureGroupMessage.setMessageDirectionType(1);
        } else {
            insecureGroupMessage.setMessageDirectionType(2);
        }

        //Mark the message as sent
        insecureGroupMessage.setSentStatus(2);
        //Set Like to default
        insecureGroupMessage.setIsLiked(0);


        insecureGroupMessage.setRemoteMediaPath(photo.getFilename());
        insecureGroupMessage.setRoleType(roleType);

        insecureGroupMessage.setTotalLikes(0);

        if (insecureGroupMessage.getMessageContentType() == 2 ||
                insecureGroupMessage.getMessageContentType() == 4 ||
                insecureGroupMessage.doesMessageContainAFile()) {
            // Media messages get their stored progress, so a partly downloaded file resumes with
            // the right indicator.
            int downloadProgress = DbHelperFunctions.fetchMediaProgress(insecureGroupMessage);
            insecureGroupMessage.setDownloadProgress(downloadProgress);
        }
        mChatAdapter.addNewMessage(insecureGroupMessage, mCurrentMemberType);
    }

    private void goToLastMessageInRecyclerView() {
        // With reverse layout, position 0 is the newest message at the bottom.
        mGroupChatRecyclerView.scrollToPosition(0);
    }

    /**
     * Merges a batch into the adapter and skips ids it already knows, so overlapping database and
     * network pages do not duplicate rows. Precondition: profile is non-null, because its id is
     * read directly.
     */
    public void renderAdditionalMessages(GroupChat[] messages) {
        for (final GroupChat groupChat : messages) {
            if (!mChatAdapter.getMessageKeys().containsKey(groupChat.getId())) {

                if (!groupChat.getProfileId().contentEquals(profile.getId())) {
                    groupChat.setMessageDirectionType(2);
                } else {
                    groupChat.setMessageDirectionType(1);
                }


                if (groupChat.getMessageContentType() == 2 ||
                        groupChat.getMessageContentType() == 4) {

                    // An image or audio message with no local file gets its remote URL refreshed.
                    // One that already has a local file is marked with download status 4.
                    if (groupChat.getLocalMediaPath() == null) {
                        GroupMessageHandler.checkConnectivityAndRefreshImageOrAudioRemoteUrl(groupChat, profile.getId());
                    } else {
                        groupChat.setDownloadStatus(4);
                    }

                }

                // A document with no local URL gets its remote URL refreshed.
                if (groupChat.doesMessageContainAFile() &&
                        groupChat.getGroupChatFileDetail().getURLLocal() == null) {

                    GroupMessageHandler.checkConnectivityAndRefreshDocumentRemoteUrl(groupChat, profile.getId());
                }

                // Avatar and like fields are reset to defaults for every message merged here.
                groupChat.setSenderProfileImage(R.drawable.avatar_profile);
                groupChat.setIsLiked(0);
                groupChat.setTotalLikes(0);

                if (groupChat.getMessageContentType() == 2 ||
                        groupChat.getMessageContentType() == 4 ||
                        groupChat.doesMessageContainAFile()) {
                    int downloadProgress = DbHelperFunctions.fetchMediaProgress(groupChat);
                    groupChat.setDownloadProgress(downloadProgress);
                }
                mChatAdapter.addNewMessage(groupChat, mCurrentMemberType);
            }
        }
    }


    @Override
    public void onItemClick(int position, View view, GroupChat groupChat) {
        // Messages that cannot be selected ignore taps entirely.
        if (isMessageNotSelectable(groupChat)) return;


        boolean isItemSelected = mChatAdapter.getSelectedMessages().containsKey(groupChat.getId());
        // This only edits an existing selection. With nothing selected, a tap does nothing here,
        // because selection starts with a long press. Tapping a selected row removes it, and
        // tapping another row adds it, up to ten.
        if (mChatAdapter.getSelectedMessages().size() > 0 && isItemSelected) {
            mChatAdapter.getSelectedMessages().remove(groupChat.getId());
            mChatAdapter.notifyItemChanged(position);
        } else if (mChatAdapter.getSelectedMessages().size() > 0) {
            if (mChatAdapter.getSelectedMessages().size() >= 10) {
                showAlert(R.string.only_ten_messages);
                return;
            }
            mChatAdapter.getSelectedMessages().put(groupChat.getId(), groupChat);
            // Payload 399 redraws only the row's selection state instead of rebinding the whole
            // row.
            mChatAdapter.notifyItemChanged(position, new int[]{399});
        }
        resetOptionsMenu();
    }

    @Override
    public void onItemLongClick(int position, View view, GroupChat groupChat) {
        if (isMessageNotSelectable(groupChat)) return;
        // A long press adds the message if fewer than ten are selected and it is not already
        // selected. Otherwise the ten-message alert shows, or nothing happens.
        if (mChatAdapter.getSelectedMessages().size() >= 10) {
            showAlert(R.string.only_ten_messages);
            return;
        } else if (mChatAdapter.getSelectedMessages().containsKey(groupChat.getId())) {
            return;
        } else {

            mChatAdapter.getSelectedMessages().put(groupChat.getId(), groupChat);
            mChatAdapter.notifyItemChanged(position, new int[]{399});
            resetOptionsMenu();

        }

    }

    @Override
    public void onItemSeenClick(int groupChatPosition, View v, GroupChat groupChat) {
        // Opens the seen list, identified by the profile, group and message ids passed as extras.
        if (!isAdded() || profile == null || group == null || groupChat == null)
            return;
        Intent intent = new Intent(getActivity(), SeenListActivity.class);
        intent.putExtra("seen_pid", profile.getId());
        intent.putExtra("seen_gid", group.getId());
        intent.putExtra("seen_mid", groupChat.getId());
        startActivity(intent);
    }

    @Override
    public void onTextLinkButtonClick(int groupChatPosition, View v, GroupChat groupChat) {
        String url = groupChat.getRemoteMediaPath();
        if (url == null) return;
        if (!url.startsWith("http://") && !url.startsWith("https://"))
            url = "http://" + url;

        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            showAlert("Failed to open link", R.color.md_red_400, 5000);
        }
    }

    @Override
    public void onTextReadMoreClick(int groupChatPosition, View v, GroupChat groupChat) {
        // Payloads 405 and 406 redraw only the row's text, expanded or collapsed, without a full
        // rebind.
        mChatAdapter.notifyItemChanged(groupChatPosition, new int[]{405});
    }

    @Override
    public void onTextReadLessClick(int groupChatPosition, View v, GroupChat groupChat) {
        mChatAdapter.notifyItemChanged(groupChatPosition, new int[]{406});
    }

    @Override
    public void onProfileNameClick(int groupChatPosition, View v, GroupChat groupChat) {


    }

    /**
     * Removed messages can never be selected; admins can select everything except
     * content types 5 and 8, members only plain text messages
     */
    private boolean isMessageNotSelectable(GroupChat chat) {
        // For example, a member long-pressing an image (type 2) gets true here and nothing is
        // selected. An admin can select the same image, because only types 5 and 8 are blocked for
        // admins.
        int contentType = chat.getMessageContentType();
        if (contentType == 1) {
            String textMessage = chat.getTextMessage();
            if (textMessage != null && textMessage.equals("**Message Removed**")) return true;
        }
        if (mCurrentMemberType == Belravan.GROUP_MEMBER_TYPE.ADMIN) {
            return contentType == 5 || contentType == 8;
        }
        return contentType != 1 || chat.doesMessageContainAFile();
    }

    private void closeKeyboard() {
        // Hides the soft keyboard using the chat box's window token. A null InputMethodManager is
        // skipped.
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(mChatMessageEditText.getWindowToken(), 0);
        }
    }

    @Override
    public void onImageClick(int position, View view, GroupChat chat) {

        if (!isAdded()) {
            return;
        }
        // While a selection is active, taps toggle selection instead of opening media.
        if (mChatAdapter.getSelectedMessages().size() > 0) {
            onItemClick(position, view, chat);
            return;
        }

        // Three cases follow. A received image not yet downloaded, or an own image whose send
        // failed or is still pending, goes to the download or upload action. A positive download
        // status with no local file means the transfer is in progress and offers cancel. A local
        // file opens the full-screen viewer.
        closeKeyboard();

        //Received and not downloaded, or sent and not uploaded
        if ((chat.getMessageDirectionType() == 2 &&
                (chat.getDownloadStatus() == 0 ||
                        chat.getDownloadStatus() == -1)) ||
                (chat.getMessageDirectionType() == 1 &&
                        (chat.getSentStatus() == -1 ||
                                chat.getSentStatus() == 0))) {

            onImageDownloadUploadClick(position, view, chat);

        } else if (chat.getDownloadStatus() > 0 && chat.getLocalMediaPath() == null) {
            onImageCancelClick(position, view, chat);
        } else if (chat.getLocalMediaPath() != null && group != null && getActivity() != null) {
            //Show the image full screen if the local path is not null
            Pair<ArrayList<String>, ArrayList<String>> imagesAlreadyLoaded =
                    mChatAdapter.getImagesAlreadyLoaded();
            // The adapter supplies the image paths it has already loaded, so the viewer can swipe
            // between them, starting at this message's file.
            Intent intent = ImageSwipeActivity.getIntent(getActivity(),
                    chat.getLocalMediaPath(),
                    imagesAlreadyLoaded.second,
                    group.getName(), imagesAlreadyLoaded.first
            );

            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                    getActivity(), view, "fullImage" + chat.getId());
            startActivity(intent);
        }
    }

    @Override
    public void onDocsClick(final int position, final View view, final GroupChat chat) {

        // Check if the detail is null does not open then
        GroupChatFileDetail fileDetail = chat.getGroupChatFileDetail();
        // A message without a file detail cannot be opened. Detached fragments are also ignored.
        if (fileDetail == null || !isAdded()) return;

        String filePath = fileDetail.getURLLocal();

        // Check the permission
        if (checkStoragePermission()) return;

        // Selection mode is checked after the permission check, so a missing permission prompts
        // for it even while messages are selected.
        if (mChatAdapter.getSelectedMessages().size() > 0) {
            onItemClick(position, view, chat);
            return;
        }
        closeKeyboard();

        //If message is received and download is not yet started or failed
        if (chat.getMessageDirectionType() == 2) {

            // For a received document, the stored state decides what happens. State -1 or 0 resets
            // the stored download and starts it again. States 1 to 3 offer cancel. Any other state
            // falls through to opening the file.
            int mediaState = DbHelperFunctions.fetchMediaState(chat);
            boolean showStop = mediaState == 1 ||
                    mediaState == 2 ||
                    mediaState == 3;
            if (mediaState == -1 ||
                    mediaState == 0) {

                resetChatDownload(chat);

                onDocsDownloadUploadClick(position, view, chat);
                return;
            } else if (showStop) {
                onDocsCancelClick(position, view, chat);
                return;
            }

        } else {
            //Message is left which means message is being sent
            int uploadState = DbHelperFunctions.fetchUploadMediaState(chat);

            // For an own document, upload state -1 resends it. Any state other than -1 and 3
            // offers cancel. State 3 falls through to opening the local file.
            boolean showStop = uploadState != -1
                    && uploadState != 3;
            if (uploadState == -1) {
                onDocsDownloadUploadClick(position, view, chat);
                return;
            } else if (showStop) {
                onDocsCancelClick(position, view, chat);
                return;
            }
        }

        try {

            // A local file that has gone missing is downloaded again for received messages, after
            // resetting its stored state. For an own message, the upload action runs again.
            File documentFile = new File(filePath);

            if (!documentFile.exists()) {
                //Try downloading it
                if (chat.getMessageDirectionType() == 2) {
                    resetChatDownload(chat);
                }
                onDocsDownloadUploadClick(position, view, chat);
                return;
            }

            String docFileName = documentFile.getName();


            Intent intent = new Intent(Intent.ACTION_VIEW);

            Uri uri = FileProvider.getUriForFile(getActivity(),
                    "com.belravan.unnayan.provider",
                    documentFile);


            // The mime type comes from the text after the last dot. For example,
            // "report.final.pdf" gives "pdf".
            String[] fileExtension = docFileName.split("\\.");
            String mimeType = MimeHelper.parseMime(fileExtension[fileExtension.length - 1]).toString();
            intent.setDataAndType(uri, mimeType);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            }
            // The viewer starts only when some app can handle the type. Otherwise nothing happens
            // and no alert is shown.
            if (intent.resolveActivity(getActivity().getPackageManager()) != null)
                startActivity(intent);


        } catch (Exception e) {
            CustomLog.getInstance().d(TAG, e.getLocalizedMessage());
            showAlert("Failed to open document");
        }
    }

    /**
     * Writes to the database on the calling thread. It clears the stored local URI, records the
     * download with state -1 and progress 0, and resets the in-memory path and progress.
     */
    private void resetChatDownload(GroupChat chat) {
        SQLiteDatabase db = MessageDbHelper.getInstance().getMyWritableDataBase();
        GroupMessageContract.updateMessageLocalUri(db, chat.getId(), null);
        chat.getGroupChatFileDetail().setURLLocal("");
        MediaDownloadContract.updateOrInsert(db, chat.getId(),
                chat.getGroupChatFileDetail().getFileType(),
                -1,
                0,
                chat.getGroupChatFileDetail().getFileSize(), chat.getGroupId());
        chat.setDownloadProgress(0);
        chat.setLocalMediaPath(null);
    }

    /**
     * Returns true when any storage permission is missing and a request was started. Callers treat
     * true as "stop here".
     */
    private boolean checkStoragePermission() {
        boolean isAnyStoragePermissionMissing = false;
        for (String permission : PermissionEvent.STORAGE_PERMISSION) {
            if (!PermissionHelper.isPermissionGranted(getActivity(), permission))
                isAnyStoragePermissionMissing = true;
        }
        if (isAnyStoragePermissionMissing) {
            showPermissionDialog(getActivity(), PermissionEvent.STORAGE_PERMISSION, PermissionEvent.STORAGE_PERMISSION_TEXTS);
            return true;
        }
        return false;
    }

    /**
     * Long presses on images and documents use the same selection rules as text rows.
     */
    @Override
    public void onImageLongClick(int position, View view, GroupChat chat) {

        onItemLongClick(position, view, chat);
    }

    @Override
    public void onDocsLongClick(int position, View view, GroupChat chat) {
        onItemLongClick(position, view, chat);
    }

    @Override
    public void onImageDownloadUploadClick(int position, View view, GroupChat chat) {

        // Sent status -1 marks a failed own send. It is set back to 0 in the database and on
        // screen, then compression restarts with the extension from the local path, for example
        // "jpg" from "IMG_x.jpg". Anything else queues a download for this profile.
        if (checkStoragePermission()) return;

        if (profile == null) return;

        if (chat.getSentStatus() == -1) {
            GroupMessageContract.updateMessageSentStatus(
                    MessageDbHelper.getInstance().getMyReadableDataBase(),
                    chat.getId(), 0);
            updateSentStatus(chat, 0);
            Belravan.getInstance().getJobManager().addJobInBackground(new CompressImageFileJob(chat,
                    chat.getLocalMediaPath(),
                    chat.getLocalMediaPath().split("\\.")[chat.getLocalMediaPath().split("\\.").length - 1]));
        } else
            Belravan.getInstance().getJobManager().addJobInBackground(new DownloadSingleFileJob(chat, profile.getId()));
    }

    @Override
    public void onAudioDownloadUploadClick(int position, View view, GroupChat chat) {

        // The same retry-or-download logic as for images, but gated by the audio permissions
        // instead of storage.
        boolean isAPermissionMissing = false;
        for (String permission : PermissionEvent.AUDIO_PERMISSION) {
            if (!PermissionHelper.isPermissionGranted(getActivity(), permission)) isAPermissionMissing = true;
        }

        if (isAPermissionMissing) {
            showPermissionDialog(getActivity(), PermissionEvent.AUDIO_PERMISSION, PermissionEvent.AUDIO_PERMISSION_TEXT);
            return;
        }
        if (profile == null) return;
        if (chat.getSentStatus() == -1) {
            GroupMessageContract.updateMessageSentStatus(
                    MessageDbHelper.getInstance().getMyReadableDataBase(),
                    chat.getId(), 0);
            updateSentStatus(chat, 0);
            Belravan.getInstance().getJobManager().addJobInBackground(new CompressImageFileJob(chat,
                    chat.getLocalMediaPath(),
                    chat.getLocalMediaPath().split("\\.")[chat.getLocalMediaPath().split("\\.").length - 1]));
        } else
            Belravan.getInstance().getJobManager().addJobInBackground(new DownloadSingleFileJob(chat, profile.getId()));
    }


    @Override
    public void onDocsDownloadUploadClick(int position, View view, GroupChat chat) {

        // A failed own document is handed straight back to GroupMessageHandler with no compression
        // step. Otherwise a document download job is queued for this profile.
        if (checkStoragePermission()) return;

        if (profile == null) return;

        if (chat.getSentStatus() == -1) {
            GroupMessageContract.updateMessageSentStatus(
                    MessageDbHelper.getInstance().getMyReadableDataBase(),
                    chat.getId(), 0);

            updateSentStatus(chat, 0);

            GroupMessageHandler.sendGroupMessage(chat, false, false);
        } else
            Belravan.getInstance().getJobManager().addJobInBackground(new DownloadSingleDocument(chat, profile.getId()));
    }

    @Override
    public void onImageCancelClick(final int position, View view, final GroupChat chat) {
        // All three cancel taps share one confirmation dialog. The message's direction decides
        // whether a download or an upload is cancelled.
        showDownloadOrUploadCancelDialog(position, chat);
    }

    @Override
    public void onAudioCancelClick(int position, View view, GroupChat chat) {
        showDownloadOrUploadCancelDialog(position, chat);
    }

    @Override
    public void onDocsCancelClick(int position, View view, GroupChat chat) {
        showDownloadOrUploadCancelDialog(position, chat);
    }

    @Override
    public void onAudioPlayClick(int position, SeekBar audioSeekbar, GroupChat chat) {

        // Needs a local file and an attached fragment. Otherwise only a log line is written.
        if (chat.getLocalMediaPath() != null && isAdded()) {

            // A row other than the loaded one gets a new player. The old observer stops, the old
            // player is released, and the new one is wired to this class for prepared, completion
            // and error callbacks. Tapping the loaded row again resumes through startAudioPlayer
            // instead.
            if (!chat.getId().equals(currentChatId)) {

                GoogleAnalytics.trackAudioPlay(getActivity());
                if (observer != null) observer.stop();
                player.release();
                player = new MediaPlayer();
                player.setOnPreparedListener(this);
                player.setScreenOnWhilePlaying(true);
                player.setOnCompletionListener(this);
                player.setOnErrorListener(this);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    playerAttr = new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .build();

                }
                // On O and later, the focus request built here is the one requestFocus later
                // submits, so this must run before the first start.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    focusRequest =
                            new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                                    .setAudioAttributes(playerAttr)
                                    .setAcceptsDelayedFocusGain(true)
                                    .setOnAudioFocusChangeListener(this)
                                    .build();

                }
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        player.setAudioAttributes(playerAttr);
                    } else {
                        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    }
                    player.setDataSource(chat.getLocalMediaPath());
                    // Preparation is asynchronous. Playback begins in onPrepared, not here.
                    player.prepareAsync();
                } catch (IOException e) {
                    e.printStackTrace();
                }


                // The previous row is reset with payload 403 before currentChatId changes, because
                // the lookup finds that row by the old id.
                int previousPosition = mChatAdapter.getChatPositionInVisiblePart(currentChatId, layoutManager);
                if (previousPosition != -1)
                    mChatAdapter.notifyItemChanged(previousPosition, new int[]{403});
                currentChatId = chat.getId();

            } else
                startAudioPlayer();

        } else
            Log.d(TAG, "onAudioPlayClick: Something null or session id same: " + player.getAudioSessionId() + "  Chat Id:" +
                    chat.getId().hashCode());


    }

    @Override
    public void onAudioPauseClick(int position, SeekBar audioSeekbar, GroupChat chat) {

        // Pause is ignored for any row other than the loaded one.
        if (chat.getId().equals(currentChatId))
            pauseAudioPlayer();
    }


    @Override
    public void onAudioSeekBarChanged(int position, GroupChat chat, SeekBar seekBar, int progress, boolean fromUser) {

        if (!chat.getId().equals(currentChatId)) return;

        if (!fromUser) return;
        // Maps the 0 to 100 seek bar value to milliseconds. For example, progress 25 on an 80,000
        // ms clip seeks to 20,000. Only user drags on the loaded row seek.
        int toSeekTime = (progress * player.getDuration()) / 100;


        player.seekTo(toSeekTime);
    }

    @Override
    public void onAudioSeekBarStartTouch(int position, GroupChat chat, SeekBar seekBar) {
        // Playback and the observer stop while the thumb is held, so progress updates do not move
        // the bar under the user's finger.
        if (!chat.getId().equals(currentChatId)) return;

        //Pause it
        if (player.isPlaying()) player.pause();
        if (observer != null) observer.stop();


    }

    @Override
    public void onAudioSeekBarEndTouch(int position, GroupChat chat, SeekBar seekBar) {
        if (!chat.getId().equals(currentChatId)) return;

        //Resume playback and update the seek bar
        try {
            // Derives the bar value from the player's position. For example, 20,000 of 80,000 ms
            // gives 25. Playback resumes if it was paused, and payload 404 redraws the row with
            // progress, position and duration.
            int currPosition = player.getCurrentPosition();
            int totalDuration = player.getDuration();
            int progress = (int) (currPosition / (double) totalDuration * 100);

            if (!player.isPlaying())
                startAudioPlayer();

            mChatAdapter.notifyItemChanged(position, new int[]{404, progress, player.getCurrentPosition(), player.getDuration()});
        } catch (IllegalStateException e) {
            Log.d(TAG, "onAudioSeekBarChanged: " + e.getLocalizedMessage());
        }
    }

    @Override
    public void onAudioMediaProgressChange(int progress) {

        // The playing row is redrawn only when it is on screen. Payload 404 carries the progress
        // plus the position and duration in milliseconds.
        int previousPosition = mChatAdapter.getChatPositionInVisiblePart(currentChatId, layoutManager);
        if (previousPosition != -1) {
            mChatAdapter.notifyItemChanged(previousPosition,
                    new int[]{404, progress, player.getCurrentPosition(), player.getDuration()});
        }
    }


    /**
     * On O and later, the focusRequest from onAudioPlayClick is submitted. Earlier versions
     * request gain on the music stream with this class as listener. Returns true only when focus
     * was granted.
     */
    public boolean requestFocus() {
        int requestFocus;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            requestFocus = am.requestAudioFocus(focusRequest);
        } else {
            requestFocus = am.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == requestFocus;
    }


    /**
     * Called when MediaPlayer is ready
     */
    @Override
    public void onPrepared(MediaPlayer player) {
        // Preparation can finish after the fragment has been detached, and in that case playback
        // does not start.
        if (!isAdded()) return;
        startAudioPlayer();

    }


    @Override
    public void onCompletion(MediaPlayer mp) {
        // The player is released once a clip ends. Setting currentChatId to null makes the next
        // tap on any row build a new player.
        if (observer != null) observer.stop();
        player.release();


        int previousPosition = mChatAdapter.getChatPositionInVisiblePart(currentChatId, layoutManager);

        if (previousPosition != -1)
            mChatAdapter.notifyItemChanged(previousPosition, new int[]{403});

        currentChatId = null;
    }

    @Override
    public boolean onError(final MediaPlayer mp, final int what, final int extra) {
        // Returning false makes MediaPlayer call onCompletion next, which releases the player and
        // clears currentChatId.
        int previousPosition = mChatAdapter.getChatPositionInVisiblePart(currentChatId, layoutManager);
        if (previousPosition != -1)
            mChatAdapter.notifyItemChanged(previousPosition, new int[]{403});
        return false;
    }


    private void showDownloadOrUploadCancelDialog(int position, GroupChat chat) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setMessage("Are you sure you want to cancel it?");
        dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only images (2), audio (4) and type 1 file messages have a transfer to cancel.
                // Any other type just closes the dialog.
                if (chat.getMessageContentType() == 2 ||
                        chat.getMessageContentType() == 4 ||
                        (chat.getMessageContentType() == 1
                                && chat.doesMessageContainAFile())) {

                    if (chat.getMessageDirectionType() == 2) {
                        cancelDownload(chat, position);
                    } else {
                        cancelUpload(chat, position);
                    }
                } else {
                    dialog.dismiss();
                }
            }
        });
        dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.create().show();

    }


    /**
     * Runs on the io scheduler. A tracked call is cancelled and its download job removed by id.
     * With no tracked call, the stored download state is set to -1 with zero progress instead. The
     * row redraw happens in the completion action on the main thread, so an error skips it.
     */
    private void cancelDownload(final GroupChat chat, final int position) {
        Observable.just(chat)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<GroupChat>() {
                    @Override
                    public void accept(@NonNull GroupChat groupChat) throws Exception {
                        final DownloadCallHolder downloadCallHolder = DownloadCallHolder.getInstance();
                        if (downloadCallHolder.getDownloadCallByTag(chat.getId()) != null) {
                            downloadCallHolder.getDownloadCallByTag(chat.getId()).cancel();
                            if (chat.getMessageContentType() == 1 &&
                                    chat.doesMessageContainAFile()) {
                                Belravan.getInstance().getJobManager().cancelJobs(TagConstraint.ANY, DownloadSingleDocument.getJobId(chat));
                            } else {
                                Belravan.getInstance().getJobManager().cancelJobs(TagConstraint.ANY, DownloadSingleFileJob.getJobId(chat));
                            }
                        } else {
                            SQLiteDatabase db = MessageDbHelper.getInstance().getMyWritableDataBase();
                            MediaDownloadContract.updateOrInsert(db, chat.getId(),
                                    chat.getMessageContentType(),
                                    -1,
                                    0,
                                    0.0,
                                    chat.getGroupId()
                            );
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {

                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        mChatAdapter.notifyItemChanged(position);
                    }
                });
    }

    /**
     * The same shape as cancelDownload. A tracked upload call is cancelled and its job removed.
     * Otherwise the stored upload state and sent status become -1, and a MessageSentStatusEvent is
     * posted so updateSentStatus redraws the row.
     */
    private void cancelUpload(final GroupChat chat, final int position) {
        Observable.just(chat)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<GroupChat>() {
                    @Override
                    public void accept(GroupChat groupChat) throws Exception {

                        final UploadCallHolder uploadCallHolder = UploadCallHolder.getInstance();
                        if (uploadCallHolder.getChatMediaTokenByTag(chat.getId()) != null) {
                            uploadCallHolder.getChatMediaTokenByTag(chat.getId()).cancel();
                            if (chat.getMessageContentType() == 1 &&
                                    chat.doesMessageContainAFile()) {
                                Belravan.getInstance().getJobManager().cancelJobs(TagConstraint.ANY,
                                        UploadAndSendSingleDocumentJob.getJobId(chat)
                                );
                            } else {
                                Belravan.getInstance().getJobManager().cancelJobs(TagConstraint.ANY,
                                        UploadAndSendSingleImageOrAudioJob.getJobId(chat)
                                );
                            }
                        } else {
                            SQLiteDatabase db = MessageDbHelper.getInstance().getMyWritableDataBase();
                            MediaUploadContract.updateOrInsert(db, chat.getId(),
                                    chat.getMessageContentType(),
                                    -1,
                                    chat.getGroupId()
                            );
                            GroupMessageContract.updateMessageSentStatus(db,
                                    chat.getId(),
                                    -1);

                            EventBus.getDefault().post(new MessageSentStatusEvent(chat, -1));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.d(TAG, "accept: error: " + throwable);
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        mChatAdapter.notifyItemChanged(position);
                    }
                });
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Only a permanent loss of focus pauses playback. Transient losses and focus gains are
        // ignored.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            try {
                pauseAudioPlayer();
            } catch (Exception e) {
                CustomLog.getInstance().d(TAG, e.getMessage());
            }
        }
    }

    private void startAudioPlayer() {
        // Starts playback before requesting focus, then starts a new observer thread that holds
        // this player and this listener. Payload 401 goes to the playing row when it is on screen.
        player.start();
        requestFocus();
        audioThread = null;
        observer = new MediaObserver(getActivity(), player, this);
        audioThread = new Thread(observer);
        audioThread.start();
        int previousPosition = mChatAdapter.getChatPositionInVisiblePart(currentChatId, layoutManager);
        if (previousPosition != -1) {
            mChatAdapter.notifyItemChanged(previousPosition,
                    new int[]{401});
        }

    }

    private void pauseAudioPlayer() {
        // Nothing happens when the player is not playing. isPlaying throws on a released player,
        // which is why onPause, onStop and onAudioFocusChange wrap this call.
        if (!player.isPlaying()) return;
        if (observer != null) observer.stop();
        player.pause();

        int previousPosition = mChatAdapter.getChatPositionInVisiblePart(currentChatId, layoutManager);
        if (previousPosition != -1) {
            mChatAdapter.notifyItemChanged(previousPosition,
                    new int[]{402});
        }

    }

    @Override
    public void onAttachmentClick(int optionSelected, View view) {
        Log.d(TAG, "onAttachmentClick: " + optionSelected);
        // Choosing any option closes the sheet. The flag is reset and the sheet fragment is
        // removed by its tag.
        isChatAttachmentSheetOpen = false;
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag("attachFragment");

        if (fragment != null) {
            getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }



        // Option 0 is the camera, gated by camera permissions. Option 1 is the gallery and option
        // 2 is documents, both gated by storage permission. Any other value does nothing.
        switch (optionSelected) {
            case 0://Camera

                boolean isCameraPermissionMissing = false;
                for (String permission : PermissionEvent.CAMERA_PERMISSION) {
                    if (!PermissionHelper.isPermissionGranted(getActivity(), permission)) isCameraPermissionMissing = true;
                }
                if (isCameraPermissionMissing) {
                    showPermissionDialog(getActivity(), PermissionEvent.CAMERA_PERMISSION, PermissionEvent.CAMERA_PERMISSION_TEXTS);
                    return;
                }
                startCamera();
                break;
            case 1://Gallery

                if (checkStoragePermission()) return;
                startGallery();
                break;
            case 2: //Documents
                if (checkStoragePermission()) return;
                startDocumentChooser();
                break;

        }
    }


    @Override
    public void onChatAttachmentDismiss() {
        // Clears the open flag, so the attach button can open the sheet again.
        isChatAttachmentSheetOpen = false;
    }


    private void startCamera() {
        if (!isAdded()) return;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Creates the output file before launching, which also records its path for
        // handleCameraResult. If no file can be created, a toast is shown and the camera is not
        // opened.
        fileUri = getOutputMediaFileUri();
        if (fileUri == null) {
            Toast.makeText(getActivity(), "Error opening Camera !!!", Toast.LENGTH_LONG).show();
            return;
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

        // From Lollipop on, the grant flag on the intent is enough. Earlier versions grant write
        // access to every app that can handle the capture intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            List<ResolveInfo> resInfoList = getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                getActivity().grantUriPermission(packageName, fileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        }

        // start the image capture Intent
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    private void startGallery() {
        // The album picker is capped at ten images, and its result comes back under request code
        // 2000.
        Intent intent = new Intent(getActivity(), AlbumSelectActivity.class);
        //set limit on number of images that can be selected
        intent.putExtra("limit", 10);
        startActivityForResult(intent, 2000);
    }

    private void startDocumentChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent.setType(DOCS_MIME_TYPES.length == 1 ? DOCS_MIME_TYPES[0] : "*/*");
            if (DOCS_MIME_TYPES.length > 0) {
                intent.putExtra(Intent.EXTRA_MIME_TYPES, DOCS_MIME_TYPES);
            }
        } else {
            StringBuilder mimeTypes = new StringBuilder();
            for (String mimeType : DOCS_MIME_TYPES) {
                mimeTypes.append(mimeType).append("|");
            }
            intent.setType(mimeTypes.substring(0, mimeTypes.length() - 1));
        }
        startActivityForResult(Intent.createChooser(intent, "Choose Document"), REQUEST_CODE_OPEN_DIRECTORY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All results are dropped when the group or profile is missing or the fragment is
        // detached. The camera branch needs no data, because the file path was fixed before
        // launch.
        if (group == null || profile == null || !isAdded()) return;

        if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
            handleCameraResult();
        } else if (requestCode == 2000 && resultCode == Activity.RESULT_OK && data != null) {
            handleGalleryToPreviewResult(data);
        } else if (requestCode == GroupChatNewFragment.REQUEST_IMAGE_FILE && resultCode == Activity.RESULT_OK) {
            handleSelectedSingleImage(data);
        } else if (requestCode == GroupChatNewFragment.REQUEST_IMAGE_FILES && resultCode == Activity.RESULT_OK && data != null) {
            handleSelectedMultipleImages(data);
        } else if (requestCode == REQUEST_CODE_OPEN_DIRECTORY && resultCode == Activity.RESULT_OK) {
            handleDocumentChooserResult(data);
        }

    }


    /**
     * Validates a picked document by name, extension and size, then asks for confirmation before
     * copying and sending it. A null intent or URI does nothing.
     */
    private void handleDocumentChooserResult(Intent data) {
        if (data != null) {
            Uri uri = data.getData();
            if (uri != null) {
                //Read the name of the file and display it

                Log.i(TAG, "Uri: " + uri.toString());

                //Get the actual file name
                Pair<String, Long> fileNameAndSize = dumpImageMetaData(uri);

                if (fileNameAndSize.first == null) {
                    showAlert(R.string.error_file_read, R.color.md_red_400, 5000);
                    return;
                }

                // A name the provider returns without a dot yields the whole name in lower case,
                // which the document check then rejects.
                String fileExtension = getFileExtension(fileNameAndSize);

                // check the doc type
                if (checkValidDocFormat(fileExtension)) return;
                //Check the file size
                if (checkValidDocSize(fileNameAndSize)) return;
                //Show Alert to confirm file
                showDocSendConfirmationPopUp(uri, fileNameAndSize, fileExtension);
            }
        }
    }

    @NonNull
    private String getFileExtension(Pair<String, Long> fileNameAndSize) {
        // Returns the last dot segment in lower case. "Photo.JPG" gives "jpg", and "README" gives
        // "readme". A null name throws inside the try and gives "undefined".
        try {
            String[] splitFilenames = fileNameAndSize.first.split("\\.");
            return splitFilenames[splitFilenames.length - 1].toLowerCase();
        } catch (Exception e) {
            return "undefined";
        }
    }


    private void handleSelectedMultipleImages(Intent data) {
        ArrayList<String> filePaths = data
                .getStringArrayListExtra("imagePaths");

        // Each image is checked and sent in order, and the first invalid one stops the loop. For
        // example, with three paths where the second is invalid, the first is already sent, an
        // alert shows, and the third is not sent.
        for (String imagePath : filePaths) {
            if (!GroupChatActivityUtility.isValidUploadImageFileExtension(imagePath)) {
                showAlert("Please upload a valid image file!",
                        R.color.md_red_400, 5000);
                return;
            }

            // A missing file has length 0, so it is rejected the same way as an empty one.
            if (new File(imagePath).length() <= 0) {
                showAlert("Please upload a valid image file!",
                        R.color.md_red_400, 5000);
                return;
            }

            Photo photo = new Photo(imagePath);
            Audio audio = new Audio(null);
            int MSG_TYPE = 2;
            //Included Message type in constructor
            GroupChat chat = new GroupChat(R.drawable.ic_cr_group_new, MSG_TYPE,
                    1,
                    null, photo, audio, 0.0, 0, 0, 0, false, null);

            double timestamp = System.currentTimeMillis();
            // Each image gets its own id and timestamp, so several images sent in one pass still
            // have distinct ids.
            String messageUID = generateMid(timestamp);

            chat.setGroupId(group.getId());
            chat.setProfileId(profile.getId());
            chat.setProfileName(mActiveProfileName);
            chat.setRoleType(profile.getRoleType());
            chat.setId(messageUID);
            //Set the message time in unix timestamp
            chat.setMessageTime(timestamp);

            chat.setSenderProfilePictureUrl(mActiveProfilePicUrl);

            GroupMessageHandler.sendGroupMessage(chat, true, true);
            mChatAdapter.addNewMessage(chat, mCurrentMemberType);
            goToLastMessageInRecyclerView();
        }
    }

    private void handleSelectedSingleImage(Intent data) {

        // The path comes either from an activity result or from sendSharedImage, which uses the
        // same extra key.
        String imagePath = data.getStringExtra("com.belravan.unnayan.IMAGE_FULL_SCREEN_SHOW");

        if (!GroupChatActivityUtility.isValidUploadImageFileExtension(imagePath)) {
            showAlert("Please upload a valid image file!",
                    R.color.md_red_400, 5000);
            return;
        }

        if (new File(imagePath).length() <= 0) {
            showAlert("Please upload a valid image file!",
                    R.color.md_red_400, 5000);
            return;
        }

        Photo photo = new Photo(imagePath);
        Audio audio = new Audio(null);
        int MSG_TYPE = 2;
        //Included Message type in constructor
        GroupChat chat = new GroupChat(R.drawable.ic_cr_group_new, MSG_TYPE,
                1,
                null, photo, audio, 0.0, 0, 0, 0, false, null);

        double timestamp = System.currentTimeMillis();
        String messageUID = generateMid(timestamp);

        chat.setGroupId(group.getId());
        chat.setProfileId(profile.getId());
        chat.setProfileName(mActiveProfileName);
        chat.setRoleType(profile.getRoleType());
        chat.setId(messageUID);
        //Set the message time in unix timestamp
        chat.setMessageTime(timestamp);

        chat.setSenderProfilePictureUrl(mActiveProfilePicUrl);

        GroupMessageHandler.sendGroupMessage(chat, true, true);
        mChatAdapter.addNewMessage(chat, mCurrentMemberType);
        goToLastMessageInRecyclerView();

    }

    private void handleGalleryToPreviewResult(Intent data) {
        // Collects the picked image paths and opens the preview screen. Its result comes back as
        // REQUEST_IMAGE_FILES and is sent by handleSelectedMultipleImages.
        ArrayList<Image> selectedImages = data.getParcelableArrayListExtra("images");
        //Collect the paths of the selected images
        ArrayList<String> allImagePaths = new ArrayList<>();
        for (Image image : selectedImages) {
            allImagePaths.add(image.path);
        }
        Intent intent = new Intent(getActivity(), ScrollMultipleImagePreviewActivity.class);
        intent.putStringArrayListExtra("Paths", allImagePaths);
        intent.putExtra("groupName", group.getName());
        startActivityForResult(intent, GroupChatNewFragment.REQUEST_IMAGE_FILES);

    }

    private void handleCameraResult() {
        // Uses the path stored when the camera was launched. The camera result itself carries no
        // path.
        Photo photo = new Photo(mCurrentPhotoFileName);
        Audio audio = new Audio(null);
        int MSG_TYPE = 2;
        //Included Message type in constructor
        GroupChat chat = new GroupChat(R.drawable.ic_cr_group_new, MSG_TYPE,
                1,
                null, photo, audio, 0.0, 0, 0, 0, false, null);

        double timestamp = System.currentTimeMillis();

        String messageUID = generateMid(timestamp);

        chat.setGroupId(group.getId());
        chat.setProfileId(profile.getId());
        chat.setProfileName(mActiveProfileName);
        chat.setRoleType(profile.getRoleType());
        chat.setId(messageUID);
        //Set the message time in unix timestamp
        chat.setMessageTime(timestamp);

        chat.setSenderProfilePictureUrl(mActiveProfilePicUrl);

        GroupMessageHandler.sendGroupMessage(chat, true, true);
        mChatAdapter.addNewMessage(chat, mCurrentMemberType);
        goToLastMessageInRecyclerView();
    }

    private void showDocSendConfirmationPopUp(final Uri uri, final Pair<String, Long> fileNameAndSizePair, final String fileExtension) {
        if (!isAdded()) return;
        // Sending starts only from the dialog's positive button. Cancelling leaves nothing copied.
        Belravan.showErrorDialog(getActivity(), null,
                "Do you want to send " + fileNameAndSizePair.first + "?",
                "Yes", "Cancel", new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        parseDocumentData(uri, fileNameAndSizePair, fileExtension);
                    }
                });
    }


    private void parseDocumentData(final Uri uri, final Pair<String, Long> fileNameAndSizePair, final String fileExtension) {
        // Errors from the copy, such as the exceptions createLocalCopy throws, show their message
        // in a red alert for 3.5 seconds.
        Consumer<File> sendDocument = new Consumer<File>() {
            @Override
            public void accept(File localDocumentCopy) throws Exception {
                sendDocumentMessage(localDocumentCopy, fileNameAndSizePair, fileExtension);
            }
        };

        Consumer<Throwable> onErrorConsumer = new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                showAlert(throwable.getLocalizedMessage(), R.color.md_red_400, 3500);
            }
        };

        Function<Uri, File> copyUriToLocalFile = new Function<Uri, File>() {
            @Override
            public File apply(Uri uri) throws Exception {

                //Copy the file to local place
                return createLocalCopy(uri, fileNameAndSizePair, true);
            }
        };

        // The map step is placed before observeOn, so the file copy runs on the io scheduler and
        // only the result is handled on the main thread.
        Observable.just(uri)
                .subscribeOn(Schedulers.io())
                .map(copyUriToLocalFile)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(sendDocument, onErrorConsumer);
    }

    /**
     * Builds a type 1 message with a file detail. The detail holds the type derived from the
     * extension, the provider's display name, the reported size and the path of the local copy.
     * The message text comes from a string resource.
     */
    private void sendDocumentMessage(File localDocumentCopy, Pair<String, Long> fileNameAndSizePair, String fileExtension) {
        Photo photo = new Photo(null);
        Audio audio = new Audio(null);
        int MSG_TYPE = 1;
        //Included Message type in constructor
        String localDocumentFilePath = localDocumentCopy.getAbsolutePath();
        String localDocumentFileName = fileNameAndSizePair.first;
        long localDocumentFileSize = fileNameAndSizePair.second;

        // The extension was already validated, so this type is not the invalid marker when
        // sending.
        int fileType = GroupChatFileDetail.getFileTypeByExtension(fileExtension);

        GroupChatFileDetail groupChatFileDetail = new GroupChatFileDetail(fileType, localDocumentFileName, localDocumentFileSize, "caption", "", "", localDocumentFilePath);

        GroupChat chat = new GroupChat(R.drawable.ic_cr_group_new, MSG_TYPE,
                1,
                getString(R.string.document_message_for_older_devices), photo, audio, 0.0, 0, 0, 0, true, groupChatFileDetail);


        double timestamp = System.currentTimeMillis();

        String messageUID = generateMid(timestamp);

        chat.setGroupId(group.getId());
        chat.setProfileId(profile.getId());
        chat.setProfileName(mActiveProfileName);
        chat.setRoleType(profile.getRoleType());
        chat.setId(messageUID);
        //Set the message time in unix timestamp
        chat.setMessageTime(timestamp);

        chat.setSenderProfilePictureUrl(mActiveProfilePicUrl);
        GroupMessageHandler.sendGroupMessage(chat, true, true);
        mChatAdapter.addNewMessage(chat, mCurrentMemberType);
        goToLastMessageInRecyclerView();
    }

    private boolean checkValidImageFormat(String fileExtension) {
        // Returns true when the extension is not jpg, jpeg or png in any case. Callers treat true
        // as a rejection.
        if (fileExtension.toLowerCase().equals("jpg") ||
                fileExtension.toLowerCase().equals("jpeg")
                || fileExtension.toLowerCase().equals("png")) return false;
        return true;
    }

    private boolean checkValidDocFormat(String fileExtension) {
        // Returns true after showing an alert when the type lookup rejects the extension or
        // throws. False means the document can be sent.
        try {
            int fileType = GroupChatFileDetail.getFileTypeByExtension(fileExtension);
            if (fileType == GroupChatFileDetail.CONTENT_TYPE_INVALID) {
                showAlert(R.string.doc_format_error, R.color.md_red_400, 5000);
                return true;
            }
            return false;
        } catch (Exception e) {
            showAlert(R.string.doc_format_error, R.color.md_red_400, 5000);
            return true;
        }
    }

    private boolean checkValidDocSize(Pair<String, Long> fileNameAndSizePair) {
        // Rejects anything larger than the maximum document size and anything of size 0 or less. A
        // size of -1, which dumpImageMetaData reports when the size is unknown, is rejected too.
        long fileSize = fileNameAndSizePair.second;
        //File size too large (over 10 MB)
        if (fileSize > GroupChatFileDetail.MAX_DOCUMENT_FILE_SIZE) {
            //Report error
            showAlert(R.string.docs_max_size_error, R.color.md_red_400, 5000);
            return true;
        }

        //File size is zero
        if (fileSize <= 0) {
            //Report not valid
            showAlert(R.string.doc_generic_error, R.color.md_red_400, 5000);
            return true;
        }
        return false;
    }

    /**
     * Copies the content at the URI into the sent-documents or sent-images folder under a
     * timestamped name. Every failure is thrown as an Exception with a short message that
     * parseDocumentData shows to the user.
     */
    private File createLocalCopy(Uri uri, Pair<String, Long> fileNameAndSizePair, boolean isDocument) throws Exception {

        File outputFile;

        if (isDocument)
            outputFile = getOutputDocsFile(fileNameAndSizePair.first);
        else
            outputFile = getOutputImageFile(fileNameAndSizePair.first);

        if (!isAdded()) throw new Exception("Activity not attached to fragment");

        if (outputFile == null) throw new Exception("Cannot create document");

        //Try to open file descriptor
        InputStream inputStream = getActivity().getContentResolver().openInputStream(uri);

        if (inputStream == null) {
            throw new Exception("Cannot open document");
        }

        // The buffer is at most 1 MB and at least 8 KB, depending on what available() reports. For
        // example, 0 gives 8,192 bytes, 50,000 gives 50,000, and 3,000,000 is capped at 1,048,576.
        int bufferSize = 1024 * 1024;//1MB
        // available() may report 0 for content streams, so keep a minimum buffer size
        byte[] buffer = new byte[Math.max(Math.min(inputStream.available(), bufferSize), 8192)];
        int len = 0;
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(outputFile);

            // Copies until read returns -1. The finally block closes both streams even when a
            // write fails.
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
        } finally {
            inputStream.close();
            if (outputStream != null) outputStream.close();
        }

        // An empty result counts as a failure, so nothing is sent for a copy that wrote no bytes.
        if (outputFile.length() <= 0) {
            throw new Exception("Cannot write to document");
        }

        return outputFile;
    }

    @Nullable
    private Uri getOutputMediaFileUri() {
        // Returns null when detached or when no output file could be made. startCamera treats null
        // as "cannot open the camera".
        if (!isAdded() || getActivity() == null) return null;
        File file = getOutputMediaFile();
        if (file != null)
            return FileProvider.getUriForFile(getActivity(),
                    "com.belravan.unnayan.provider",
                    file);
        else {
            return null;
        }
    }

    private File getOutputMediaFile() {

        // Uses a subfolder of the shared Pictures directory and creates it if needed. Returns null
        // only when the folder cannot be created.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "Belravan");

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            Log.e("Belravan", "failed to create directory");
            return null;
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                "IMG_" + timeStamp + ".jpg");
        // The same path as mediaFile, stored so handleCameraResult can send the captured image
        // later.
        mCurrentPhotoFileName = mediaStorageDir.getPath() + File.separator +
                "IMG_" + timeStamp + ".jpg";

        return mediaFile;
    }

    @Nullable
    private File getOutputDocsFile(String localDocumentFileName) {
        File documentStorageDirectory;
        // Any exception from the folder lookup is logged and turned into null, which
        // createLocalCopy reports as "Cannot create document".
        try {
            documentStorageDirectory = Belravan.getDocumentsSentStorageDirectory();
        } catch (Exception e) {
            Log.e(TAG, "getOutputDocsFile: ", e);
            return null;
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        // The name is the yyyyMMdd_HHmmss stamp, a dash and the file name. getName drops any
        // directory part, so "a/b/report.pdf" becomes "<stamp>-report.pdf".
        File documentFile = new File(documentStorageDirectory.getPath() + File.separator + timeStamp + "-" +
                new File(localDocumentFileName).getName());
        return documentFile;
    }

    @Nullable
    private File getOutputImageFile(String localImageFileName) {
        File imageStorageDirectory;
        try {
            // Same scheme as getOutputDocsFile, but the file goes in the sent-images folder.
            imageStorageDirectory = Belravan.getImageSentStorageDirectory();
        } catch (Exception e) {
            Log.e(TAG, "getOutputDocsFile: ", e);
            return null;
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File imageFile = new File(imageStorageDirectory.getPath() + File.separator + timeStamp + "-" +
                new File(localImageFileName).getName());
        return imageFile;
    }

    protected void copySelectedMessagesToClipboard() {

        // Iterates the selection map, so messages come out in HashMap order, not chat order. Only
        // plain text messages without a file are copied.
        Iterator<HashMap.Entry<String, GroupChat>> iterator =
                mChatAdapter.getSelectedMessages().entrySet().iterator();

        StringBuilder stringBuilder = new StringBuilder(10);

        List<GroupChat> forwardGroupChatList = new ArrayList<>(10);

        while (iterator.hasNext()) {
            GroupChat entry = iterator.next().getValue();
            if (entry.getMessageContentType() != 1 || entry.doesMessageContainAFile())
                continue;

            forwardGroupChatList.add(entry);
        }

        for (GroupChat groupChat : forwardGroupChatList) {
            // Each message is followed by a blank line, so two messages give "a\n\nb\n\n".
            stringBuilder.append(groupChat.getTextMessage()).append("\n\n");
        }

        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);

        ClipData clip = ClipData.newPlainText("belravan", stringBuilder.toString());
        // Nothing is copied when the clipboard service is unavailable, although the caller still
        // shows its "copied" alert.
        if (clipboard != null) clipboard.setPrimaryClip(clip);
    }

    /**
     * Get File name and size
     */

    public Pair<String, Long> dumpImageMetaData(Uri uri) {
        // The query, since it only applies to a single document, will only return
        // one row. There's no need to filter, sort, or select fields, since we want
        // all fields for one document.
        Cursor cursor = ContentResolverCompat.query(getActivity().getContentResolver(), uri, null, null, null, null, null);
        // Both start as null, so a URI that matches neither branch returns a pair of nulls.
        String displayName = null;
        Long size = null;
        try {
            File file = null;
            // A readable file: URI is answered directly from the file, without using the cursor
            // row. The finally block still closes the cursor.
            if (uri.getScheme().equals("file") && (file = new File(uri.getPath())) != null && file.exists() && file.canRead()) {
                return new Pair<String, Long>(file.getName(), file.length());
            } else if (cursor != null && cursor.moveToFirst()) {

                // Note it's called "Display Name".  This is
                // provider-specific, and might not necessarily be the file name.
                displayName = cursor.getString(
                        cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                Log.i(TAG, "Display Name: " + displayName);

                int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                // If the size is unknown, the value stored is null.
                if (!cursor.isNull(sizeIndex)) {
                    size = cursor.getLong(sizeIndex);
                } else {
                    // An unknown size becomes -1, which the size checks treat as invalid.
                    size = -1L;
                }
                Log.i(TAG, "Size: " + size);
            }
        } catch (Exception e) {
            // Errors, including a URI with no scheme, are logged, and whatever was read so far is
            // returned.
            Log.d(TAG, "dumpImageMetaData: " + e.getLocalizedMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return new Pair<String, Long>(displayName, size);
    }

    private void convertGroupToOneWay() {
        // Only admins see this item. Confirming sends false, the one-way value, to the server.
        if (!isAdded() || group == null || profile == null) return;

        new MaterialDialog.Builder(getActivity())
                .title("Confirm")
                .content("Are you sure you only want the admins to post in this group ?")
                .positiveText("Yes")
                .cancelable(false)
                .negativeText("No")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        changeGroupTypeOnServer(group.getId(), profile.getId(), false);

                    }
                })
                .show();


    }

    private void convertGroupToTwoWay() {
        // Confirming sends true, the two-way value, to the server.
        if (!isAdded() || group == null || profile == null) return;

        new MaterialDialog.Builder(getActivity())
                .title("Confirm")
                .content("Are you sure you want to allow other members in this group to post ?")
                .positiveText("Yes")
                .negativeText("No")
                .cancelable(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        changeGroupTypeOnServer(group.getId(), profile.getId(), true);

                    }
                })
                .show();

    }

    /**
     * Sends the new posting mode for this group, true for two-way and false for one-way. The
     * progress dialog appears first and is dismissed on the offline path and by the UI-thread
     * handlers below. An expired token refreshes the token and calls this method again with the
     * same arguments.
     */
    private void changeGroupTypeOnServer(String group_id, String profile_id, final Boolean final_type) {
        final MaterialDialog dialog = Belravan.showProgressDialog(getActivity(), "Requesting", "Please wait...");
        MediaType JSON
                = MediaType.parse("application/json; charset=utf-8");

        if (!Belravan.isNetworkAvailable(
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE))) {

            // The progress dialog shown above is dismissed on this offline return.
            dialog.dismiss();
            showAlert(R.string.no_internet_found, R.color.md_red_400, 5000);
            return;
        }

        // A client built for this single request, with timeouts from integer resources in seconds
        // and the app's network interceptor.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(getActivity().getResources().getInteger(R.integer.http_timeout_connect), TimeUnit.SECONDS)
                .addNetworkInterceptor(new HTTPInterceptor())
                .readTimeout(getActivity().getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .writeTimeout(getActivity().getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .build();

        String protocol = getActivity().getString(R.string.API_SERVER_PROTOCOL);
        String HOSTNAME = getActivity().getString(R.string.API_SERVER_HOST);
        String port = getActivity().getString(R.string.API_HOST_PORT);
        String version = getActivity().getString(R.string.API_VERSION);
        String api = getActivity().getString(R.string.CHANGE_GROUP_TYPE);
        String ah = SHA512Helper.sha512Generator(SharedPref.getAccountId(getActivity().getApplicationContext()));
        String token = TokenSecurityUtility.getAccessToken(getActivity().getApplicationContext());

        String newType;
        if (final_type) newType = "true";
        else newType = "false";

        String url;
        url = String.format("%s://%s:%s%s", protocol, HOSTNAME, port, api);

        // The body keys are p_id, g_id, gtyp, tokn and ah. gtyp is the string "true" or "false",
        // and ah is the SHA-512 of the stored account id.
        String json_string = String.format("{\"p_id\":\"%s\",\"g_id\":\"%s\",\"gtyp\":\"%s\",\"tokn\":\"%s\",\"ah\":\"%s\"}",
                profile_id, group_id, newType, token, ah);

        RequestBody body = RequestBody.create(JSON, json_string);
        Request request = new Request.Builder()
                .url(url)
                .put(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "exception", e);
                FragmentActivity activity = getActivity();
                if (activity == null) return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        if (getActivity() != null) {
                            Belravan.showDefaultErrorDialog(getActivity());
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read in full before it is parsed. OkHttp calls onResponse on a
                // background thread, so UI work is posted with runOnUiThread.
                String body_text = response.body().string();
                response.body().close();
                Log.v(TAG, body_text);

                try {
                    // The body is parsed before the status check, so a non-JSON body goes to the
                    // JSONException handler even for a successful status.
                    JSONObject responseJSON = new JSONObject(body_text);
                    if (response.isSuccessful()) {
                        //Store the new group type
                        SharedPref.setGroupType(context, profile_id, group_id, final_type);

                        if (group != null)
                            group.setGroupType(final_type);

                        // Every stored profile of this account whose group list contains this
                        // group gets the new type, so switching profiles shows the same setting.
                        Profile[] profiles_array_of_this_user = SharedPref.getParsedProfiles(getActivity(), SharedPref.getAccountId(getActivity()));
                        if (profiles_array_of_this_user != null)
                            for (Profile userProfiles : profiles_array_of_this_user) {
                                Group[] groups_array_of_this_profile = SharedPref.getParsedGroupsOnly(getActivity(), userProfiles.getId());
                                if (groups_array_of_this_profile != null) {
                                    for (Group server_group : groups_array_of_this_profile)
                                        if (server_group.getId().equals(group_id))
                                            SharedPref.setGroupType(getActivity(), userProfiles.getId(), group_id, final_type);
                                }
                            }

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() != null) {
                                    dialog.dismiss();
                                    resetOptionsMenu();
                                    showAlert("Success!", R.color.md_green_400, 5000);
                                }
                            }
                        });
                    } else if (response.code() == HTTPStatusCodes.ACCESS_TOKEN_EXPIRED) {
                        GenericGetTokenUtility.getAccessToken(new OnSuccessfulMethodListener() {
                            @Override
                            public void run() {
                                changeGroupTypeOnServer(group_id, profile_id, final_type);
                            }
                        }, getActivity());

                    } else {
                        // Failure replies must carry a numeric "code". Two known codes get
                        // specific messages, and any other code gets a generic one.
                        int error_code = responseJSON.getInt("code");

                        if (error_code == ErrorConstants.GROUP_IS_ALREADY_TWO_WAY) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (getActivity() != null) {
                                        dialog.dismiss();
                                        showAlert("Group is already two way!", R.color.md_red_400, 5000);
                                    }
                                }
                            });
                        } else if (error_code == ErrorConstants.GROUP_IS_ALREADY_ONE_WAY) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (getActivity() != null) {
                                        dialog.dismiss();
                                        showAlert("Group is already one way!", R.color.md_red_400, 5000);
                                    }
                                }
                            });
                        } else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (getActivity() != null) {
                                        dialog.dismiss();
                                        showAlert("Could not change group post settings!", R.color.md_red_400, 5000);
                                    }
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "Most likely there was an un-parseable JSON from the server");
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                dialog.dismiss();
                                showAlert("Sorry, Failed to process!", R.color.md_red_400, 5000);
                            }
                        }
                    });
                }
            }
        });
    }

    protected void tryToDeleteSelectedMessages() {
        // Deletes the selected messages one request at a time. ServerInterface.deleteSingleMessage
        // starts at index 0 and reports back through resetState, which either asks for the next
        // index or finishes. pop_deletion_failed_error_dialog is the failure path.
        final HashMap<String, GroupChat> all_messages = mChatAdapter.getSelectedMessages();

        final ArrayList<String> all_keys_selected = new ArrayList<>(10);
        all_keys_selected.addAll(all_messages.keySet());

        // With nothing selected, no dialog appears and no request is made.
        if (all_keys_selected.size() <= 0) return;

        final MaterialDialog dialog = Belravan.showProgressDialog(getActivity(), getString(R.string.delete_message_loading_title),
                getString(R.string.standard_loading_dialog_text));
        dialog.setCancelable(false);
        // Called after setCancelable(false), this makes the dialog cancelable again. A back press
        // or an outside touch cancels it, and the listener below then stops the chain.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        final GenericMethodCallback pop_deletion_failed_error_dialog =
                new GenericMethodCallback() {
                    @Override
                    public void run(final Object... params) {
                        // Failure may be reported from a background thread, so the dismiss and the
                        // error dialog are posted to the UI thread.
                        if (!isAdded() || getActivity() == null) return;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() != null) {
                                    dialog.dismiss();
                                }
                                Belravan.showErrorDialog(getActivity(), "Error",
                                        getResources().getString(R.string.delete_message_error),
                                        "Ok", null, null);
                            }
                        });
                    }
                };

        final GenericMethodCallback resetState = new GenericMethodCallback() {
            @Override
            public void run(Object... params) {
                if (!isAdded()) return;

                // The params arrive in this order: the key list, the index just finished, the
                // profile id and the group id.
                final ArrayList<String> keys_to_delete = (ArrayList<String>) params[0];
                Integer start_index = (Integer) params[1];
                String profile_id = (String) params[2];
                String group_id = (String) params[3];

                // With three keys, the chain runs for indexes 0, 1 and 2. At index 2 the test 2 <
                // 2 fails and the cleanup runs. A cancel stops the chain at whichever index it has
                // reached.
                if (start_index < keys_to_delete.size() - 1 && !mIsDeleteMessageCallCancelled) {
                    ServerInterface.deleteSingleMessage(getActivity(), keys_to_delete,
                            start_index + 1,
                            profile_id, group_id, pop_deletion_failed_error_dialog, this);
                } else {
                    //Check if activity is still attached
                    if (!isAdded()) return;

                    // Only the message at the index where the chain stopped has its file fields
                    // cleared below.
                    final String finalMId = (start_index < keys_to_delete.size()) ? keys_to_delete.get(start_index) : null;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                mChatAdapter.getSelectedMessages().clear();

                                if (finalMId != null) {

                                    // The message is found only while it is on screen. Its file
                                    // fields are cleared in memory and its stored file-object text
                                    // is set to null.
                                    int sortedIndex = mChatAdapter.getChatPositionInVisiblePart(finalMId, layoutManager);
                                    if (sortedIndex != -1) {
                                        GroupChat chat = mChatAdapter.getSortedChat().get(sortedIndex);
                                        chat.setRemoteMediaPath(null);
                                        chat.setGroupChatFileDetail(null);
                                        chat.setIsFilesObjectPresent(false);
                                        GroupMessageContract.updateMessageFileObjectText(MessageDbHelper.getInstance().getMyWritableDataBase(), chat.getId(), null);
                                    }
                                }

                                // Clearing the selection and refreshing restores the normal menu,
                                // and then the progress dialog closes.
                                refreshCompleteData();
                                dialog.dismiss();
                            }
                        }
                    });
                }
            }
        };

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mIsDeleteMessageCallCancelled = true;
            }
        });

        // Reset before the first request, so a cancel from an earlier run does not stop this one.
        mIsDeleteMessageCallCancelled = false; //Assume that it is false when call is first made

        // Without a profile or group, the dialog stays open and no request is sent.
        if (profile != null && group != null)
            ServerInterface.deleteSingleMessage(getActivity(), all_keys_selected, 0, profile.getId(), group.getId(), pop_deletion_failed_error_dialog, resetState);
    }

    private void showAlert(String errorMessage) {

        // Plain-text alert in the neutral colour, hidden after 500 ms. A null message or a
        // detached fragment shows nothing.
        if (errorMessage == null || !isAdded()) return;
        alertTextView.setVisibility(View.VISIBLE);
        alertTextView.setText(errorMessage);
        alertTextView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.greyish_brown));
        new Handler()
                .postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) return;
                        alertTextView.setVisibility(View.GONE);
                        alertTextView.setText("");
                        alertTextView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.greyish_brown));

                    }
                }, 500);
    }

    /**
     * Resource-string alert in the neutral colour, shown for 2,500 ms.
     */
    private void showAlert(@StringRes int errorString) {
        if (!isAdded()) return;
        alertTextView.setVisibility(View.VISIBLE);
        alertTextView.setText(errorString);
        alertTextView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.greyish_brown));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) return;
                alertTextView.setVisibility(View.GONE);
                alertTextView.setText("");
                alertTextView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.greyish_brown));

            }
        }, 2500);
    }


    private void showAlert(String errorMessage, @ColorRes int color, int hideTime) {
        if (!isAdded()) return;
        if (errorMessage == null || !isAdded()) return;
        // A zero or negative duration becomes 500 ms. The hide step always restores the neutral
        // colour, whatever colour the alert used.
        if (hideTime <= 0) hideTime = 500;
        alertTextView.setVisibility(View.VISIBLE);
        alertTextView.setText(errorMessage);
        alertTextView.setBackgroundColor(ContextCompat.getColor(getActivity(), color));
        new Handler()
                .postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) return;
                        alertTextView.setVisibility(View.GONE);
                        alertTextView.setText("");
                        alertTextView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.greyish_brown));

                    }
                }, hideTime);
    }

    private void showAlert(@StringRes int errorString, @ColorRes int color, int hideTime) {
        if (!isAdded()) return;
        // The same as the string version, but takes the text from a string resource.
        if (hideTime <= 0) hideTime = 500;
        alertTextView.setVisibility(View.VISIBLE);
        alertTextView.setText(errorString);
        alertTextView.setBackgroundColor(ContextCompat.getColor(getActivity(), color));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) return;
                alertTextView.setVisibility(View.GONE);
                alertTextView.setText("");
                alertTextView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.greyish_brown));
            }
        }, hideTime);
    }

    @Override
    public void networkAvailable() {
        // Loads more only near the top of the loaded list. For example, with 40 items and the last
        // visible position at 27, 27 is at least 25, so it loads. With 15 items or fewer, it
        // always tries.
        int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
        int totalItemsCount = mChatAdapter.getItemCount();

        if (totalItemsCount > 15) {
            if (lastVisiblePosition >= totalItemsCount - 15) {
                loadMoreMessages(totalItemsCount);
            }
        } else {
            loadMoreMessages(totalItemsCount);
        }
    }

    @Override
    public void networkUnavailable() {
        // The same red warning the scroll listener shows when the oldest item is reached while
        // offline.
        showAlert("No Internet available. Check your wifi or mobile data",
                R.color.md_red_400, 5000);
    }


    private void profilePopupItemClickHandler(final CharSequence[] items, final DialogInterface dialog, int which, final GroupChat chat) {
        // Matches the chosen label against the menu string resources. Each match asks for
        // confirmation before calling the server action for the message sender's profile.
        if (!isAdded() || profile == null || group == null || chat == null) return;

        dialog.dismiss();
        if (items[which].equals(getString(R.string.memberlist_popup_make_admin))) {
            new MaterialDialog.Builder(getActivity())
                    .title(getString(R.string.confirm))
                    .content(getString(R.string.grant_admin_confirmation))
                    .positiveText(getString(R.string.grant_admin_agree_text))
                    .negativeText(getString(R.string.grant_admin_disagree_text))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            makeGroupAdmin(chat.getProfileId(), chat);
                        }
                    })
                    .show();
        } else if (items[which].equals(getString(R.string.memberlist_popup_remove_admin))) {
            new MaterialDialog.Builder(getActivity())
                    .title(getString(R.string.confirm))
                    .content(getString(R.string.remove_admin_confirmation))
                    .positiveText(getString(R.string.remove_admin_agree_text))
                    .negativeText(getString(R.string.grant_admin_disagree_text))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            removeGroupAdmin(chat.getProfileId(), chat);
                        }
                    })
                    .show();
        } else if (items[which].equals(getString(R.string.memberlist_popup_ban_user))) {
            new MaterialDialog.Builder(getActivity())
                    .title(getString(R.string.confirm))
                    .content(getString(R.string.ban_user_confirmation))
                    .positiveText(getString(R.string.remove_admin_agree_text))
                    .negativeText(getString(R.string.grant_admin_disagree_text))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            banUserOnServer(chat.getProfileId(), chat);
                        }
                    })
                    .show();
        } else if (items[which].equals(getString(R.string.memberlist_popup_unban_user))) {
            new MaterialDialog.Builder(getActivity())
                    .title(getString(R.string.confirm))
                    .content(getString(R.string.unban_user_confirmation))
                    .positiveText(getString(R.string.remove_admin_agree_text))
                    .negativeText(getString(R.string.grant_admin_disagree_text))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            unbanUserOnServer(chat.getProfileId(), chat);
                        }
                    })
                    .show();
        } else if (items[which].equals(getString(R.string.memberlist_popup_delete_user))) {

            new MaterialDialog.Builder(getActivity())
                    .title(getString(R.string.confirm))
                    .content(getString(R.string.delete_user_confirmation))
                    .positiveText(getString(R.string.remove_admin_agree_text))
                    .negativeText(getString(R.string.grant_admin_disagree_text))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            deleteUserOnServer(chat.getProfileId(), chat);
                        }
                    })
                    .show();
        }

    }


    /**
     * Asks the server to remove the message sender from the group. On success the chat's member
     * type becomes DELETED and the member table is updated. An expired token refreshes and retries
     * this method with the same arguments.
     */
    private void deleteUserOnServer(final String to_delete_id, final GroupChat chat) {

        if (!isAdded() || group == null || profile == null)
            return;
        MediaType JSON
                = MediaType.parse("application/json; charset=utf-8");
        GoogleAnalytics.trackDeleteUser(getActivity());
        if (!Belravan.isNetworkAvailable(
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE))) {
            Belravan.showErrorSnackBar(
                    getActivity(),
                    getString(R.string.no_internet_found_longer));
            return;
        }

        // The shared progress dialog is shown only after the connectivity check passes.
        final MaterialDialog dialog = showGroupAdminAddingNotification();

        String protocol;
        String HOSTNAME;
        String port;
        String version;
        String api;

        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(getResources().getInteger(R.integer.http_timeout_connect), TimeUnit.SECONDS)
                .addNetworkInterceptor(new HTTPInterceptor())
                .readTimeout(getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .writeTimeout(getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .build();

        protocol = getString(R.string.API_SERVER_PROTOCOL);
        HOSTNAME = getString(R.string.API_SERVER_HOST);
        port = getString(R.string.API_HOST_PORT);
        version = getString(R.string.API_VERSION);
        api = getString(R.string.GROUP_DELETE_USER);

        String ah = SHA512Helper.sha512Generator(SharedPref.getAccountId(getActivity().getApplicationContext()));
        String token = TokenSecurityUtility.getAccessToken(getActivity().getApplicationContext());

        String url;
        url = String.format("%s://%s:%s%s", protocol, HOSTNAME, port, api);
        // The body keys are p_id (the target member), g_id, admin_id (the current profile), tokn
        // and ah. The same layout is used by the ban, unban and admin calls.
        String json_string = String.format("{\"p_id\" : \"%s\",\"g_id\" : \"%s\",\"admin_id\" : \"%s\",\"tokn\" : \"%s\",\"ah\" : \"%s\"}",
                to_delete_id, group.getId(), profile.getId(), token, ah);

        RequestBody body = RequestBody.create(JSON, json_string);
        Request request = new Request.Builder()
                .url(url)
                .put(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "exception", e);
                // Late callbacks after detach, or without a group or profile, are ignored. In that
                // case the dialog is not dismissed.
                if (!isAdded() || group == null || profile == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        Belravan.showErrorSnackBar(
                                getActivity(), getString(R.string.failed_group_member_delete));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!isAdded() || group == null || profile == null) return;
                String body_text = response.body().string();
                response.body().close();
                try {
                    // JSON is parsed only for failure replies other than an expired token, because
                    // only that branch reads it. A non-JSON error body lands in the JSONException
                    // handler.
                    JSONObject responseJSON = (response.isSuccessful() || response.code() == HTTPStatusCodes.ACCESS_TOKEN_EXPIRED) ? null : new JSONObject(body_text);
                    if (response.isSuccessful()) {
                        chat.setMemberType(Belravan.GROUP_MEMBER_TYPE.DELETED);
                        handleProfileUpdatesSuccess(chat, dialog, R.string.successful_user_delete);
                    } else if (response.code() == HTTPStatusCodes.ACCESS_TOKEN_EXPIRED) {
                        GenericGetTokenUtility.getAccessToken(new OnSuccessfulMethodListener() {
                            @Override
                            public void run() {
                                deleteUserOnServer(to_delete_id, chat);
                            }
                        }, getActivity());
                    } else {
                        int error_code = responseJSON.getInt("code");
                        if (error_code == ErrorConstants.MOBILE_APP_VERSION_TOO_LOW) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    Belravan.showErrorDialog(
                                            getActivity(),
                                            getString(R.string.admin_app_version_error_heading),
                                            getString(R.string.admin_app_version_error),
                                            getString(R.string.success_text),
                                            null,
                                            null
                                    );
                                }
                            });
                        } else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    Belravan.showErrorSnackBar(
                                            getActivity(), getString(R.string.failed_group_member_delete));
                                }
                            });

                        }
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "error", e);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            Belravan.showErrorSnackBar(
                                    getActivity(), getString(R.string.failed_group_member_delete));
                        }
                    });
                }
            }
        });
    }


    /**
     * Runs on the OkHttp callback thread. It writes the member's new type with the current time to
     * the member table, then posts the dismiss, the success banner and a full redraw to the UI
     * thread. The banner reads as the success string followed by " . Reopen Group to see the
     * update.".
     */
    private void handleProfileUpdatesSuccess(final GroupChat chat, final MaterialDialog dialog, final int success_message) {
        if (!isAdded() || group == null || profile == null) return;
        SQLiteDatabase db = MessageDbHelper.getInstance().getMyWritableDataBase();
        int memberType = chat.getMemberType();
        long updated = GroupMemberContract.updateOrInsert(db, group.getId(), chat.getProfileId(), memberType, System.currentTimeMillis());
        Log.d(TAG, "handleProfileUpdatesSuccess: " + chat.getProfileName() + " updated: " + updated);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isAdded() || group == null || profile == null) return;
                dialog.dismiss();
                showAlert(getString(success_message) + " . Reopen Group to see the update.", R.color.light_sage, 5000);
                mChatAdapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * Lifts a ban on the message sender. On success the member type becomes MEMBER. The reply
     * handling matches deleteUserOnServer.
     */
    private void unbanUserOnServer(final String to_unban_id, final GroupChat chat) {
        if (!isAdded() || group == null || profile == null)
            return;
        MediaType JSON
                = MediaType.parse("application/json; charset=utf-8");
        GoogleAnalytics.trackUnbanUser(getActivity());
        if (!Belravan.isNetworkAvailable(
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE))) {
            Belravan.showErrorSnackBar(
                    getActivity(),
                    getString(R.string.no_internet_found_longer));
            return;
        }

        final MaterialDialog dialog = showGroupAdminAddingNotification();

        String protocol;
        String HOSTNAME;
        String port;
        String version;
        String api;

        // Uses the shared builder, which adds header logging only for the debugging account.
        OkHttpClient client = getOkHttpClient();


        protocol = getString(R.string.API_SERVER_PROTOCOL);
        HOSTNAME = getString(R.string.API_SERVER_HOST);
        port = getString(R.string.API_HOST_PORT);
        version = getString(R.string.API_VERSION);
        api = getString(R.string.GROUP_UNBAN_USER);

        String ah = SHA512Helper.sha512Generator(SharedPref.getAccountId(getActivity().getApplicationContext()));
        String token = TokenSecurityUtility.getAccessToken(getActivity().getApplicationContext());

        String url;
        url = String.format("%s://%s:%s%s", protocol, HOSTNAME, port, api);
        String json_string = String.format("{\"p_id\" : \"%s\",\"g_id\" : \"%s\",\"admin_id\" : \"%s\",\"tokn\" : \"%s\",\"ah\" : \"%s\"}",
                to_unban_id, group.getId(), profile.getId(), token, ah);

        RequestBody body = RequestBody.create(JSON, json_string);
        Request request = new Request.Builder()
                .url(url)
                .put(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "exception", e);
                if (!isAdded() || group == null || profile == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        Belravan.showErrorSnackBar(
                                getActivity(), getString(R.string.failed_group_member_unban));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!isAdded() || group == null || profile == null) return;
                String body_text = response.body().string();
                response.body().close();
                try {
                    JSONObject responseJSON = (response.isSuccessful() || response.code() == HTTPStatusCodes.ACCESS_TOKEN_EXPIRED) ? null : new JSONObject(body_text);
                    if (response.isSuccessful()) {
                        chat.setMemberType(Belravan.GROUP_MEMBER_TYPE.MEMBER);
                        handleProfileUpdatesSuccess(chat, dialog, R.string.successful_user_unban);
                    } else if (response.code() == HTTPStatusCodes.ACCESS_TOKEN_EXPIRED) {
                        GenericGetTokenUtility.getAccessToken(new OnSuccessfulMethodListener() {
                            @Override
                            public void run() {
                                unbanUserOnServer(to_unban_id, chat);
                            }
                        }, getActivity());
                    } else {
                        int error_code = responseJSON.getInt("code");
                        if (error_code == ErrorConstants.MOBILE_APP_VERSION_TOO_LOW) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    Belravan.showErrorDialog(
                                            getActivity(),
                                            getString(R.string.admin_app_version_error_heading),
                                            getString(R.string.admin_app_version_error),
                                            getString(R.string.success_text),
                                            null,
                                            null
                                    );
                                }
                            });
                        } else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    Belravan.showErrorSnackBar(
                                            getActivity(), getString(R.string.failed_group_member_unban));
                                }
                            });

                        }
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "error", e);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            Belravan.showErrorSnackBar(
                                    getActivity(), getString(R.string.failed_group_member_unban));
                        }
                    });
                }
            }
        });
    }


    /**
     * Bans the message sender. On success the member type becomes BANNED. The reply handling
     * matches deleteUserOnServer.
     */
    private void banUserOnServer(final String to_ban_id, final GroupChat chat) {
        if (!isAdded() || group == null || profile == null)
            return;
        MediaType JSON
                = MediaType.parse("application/json; charset=utf-8");
        GoogleAnalytics.trackBanUser(getActivity());
        if (!Belravan.isNetworkAvailable(
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE))) {
            Belravan.showErrorSnackBar(
                    getActivity(),
                    getString(R.string.no_internet_found_longer));
            return;
        }

        final MaterialDialog dialog = showGroupAdminAddingNotification();

        String protocol;
        String HOSTNAME;
        String port;
        String version;
        String api;

        OkHttpClient client = getOkHttpClient();


        protocol = getString(R.string.API_SERVER_PROTOCOL);
        HOSTNAME = getString(R.string.API_SERVER_HOST);
        port = getString(R.string.API_HOST_PORT);
        version = getString(R.string.API_VERSION);
        api = getString(R.string.GROUP_BAN_USER);

        String ah = SHA512Helper.sha512Generator(SharedPref.getAccountId(getActivity().getApplicationContext()));
        String token = TokenSecurityUtility.getAccessToken(getActivity().getApplicationContext());

        String url;
        url = String.format("%s://%s:%s%s", protocol, HOSTNAME, port, api);
        String json_string = String.format("{\"p_id\" : \"%s\",\"g_id\" : \"%s\",\"admin_id\" : \"%s\",\"tokn\" : \"%s\",\"ah\" : \"%s\"}",
                to_ban_id, group.getId(), profile.getId(), token, ah);

        RequestBody body = RequestBody.create(JSON, json_string);
        Request request = new Request.Builder()
                .url(url)
                .put(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "exception", e);
                if (!isAdded() || group == null || profile == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        Belravan.showErrorSnackBar(
                                getActivity(), getString(R.string.failed_group_member_ban));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!isAdded() || group == null || profile == null) return;
                String body_text = response.body().string();
                response.body().close();
                try {
                    JSONObject responseJSON = (response.isSuccessful() || response.code() == HTTPStatusCodes.ACCESS_TOKEN_EXPIRED) ? null : new JSONObject(body_text);
                    if (response.isSuccessful()) {
                        chat.setMemberType(Belravan.GROUP_MEMBER_TYPE.BANNED);
                        handleProfileUpdatesSuccess(chat, dialog, R.string.successful_user_ban);
                    } else if (response.code() == HTTPStatusCodes.ACCESS_TOKEN_EXPIRED) {
                        GenericGetTokenUtility.getAccessToken(new OnSuccessfulMethodListener() {
                            @Override
                            public void run() {
                                banUserOnServer(to_ban_id, chat);
                            }
                        }, getActivity());
                    } else {
                        int error_code = responseJSON.getInt("code");
                        if (error_code == ErrorConstants.MOBILE_APP_VERSION_TOO_LOW) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    Belravan.showErrorDialog(
                                            getActivity(),
                                            getString(R.string.admin_app_version_error_heading),
                                            getString(R.string.admin_app_version_error),
                                            getString(R.string.success_text),
                                            null,
                                            null
                                    );
                                }
                            });
                        } else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    Belravan.showErrorSnackBar(
                                            getActivity(), getString(R.string.failed_group_member_ban));
                                }
                            });

                        }
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "error", e);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            Belravan.showErrorSnackBar(
                                    getActivity(), getString(R.string.failed_group_member_ban));
                        }
                    });
                }
            }
        });
    }

    /**
     * Removes the admin rights of the given member
     */
    private void removeGroupAdmin(final String admin_to_remove_id, final GroupChat chat) {
        // Records the analytics event before the attachment check. Unlike the other role calls,
        // error bodies are not parsed. Any failure other than an expired token shows the generic
        // snackbar, and success sets the member type to MEMBER.
        GoogleAnalytics.trackRemoveAdmin(getActivity());
        if (!isAdded() || group == null || profile == null) return;
        MediaType JSON
                = MediaType.parse("application/json; charset=utf-8");

        //Check connectivity
        if (!Belravan.isNetworkAvailable(
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE))) {
            Belravan.showErrorSnackBar(
                    getActivity(),
                    getString(R.string.no_internet_found_longer));
            return;
        }

        final MaterialDialog dialog = showGroupAdminAddingNotification();


        String protocol;
        String HOSTNAME;
        String port;
        String version;
        String api;

        OkHttpClient client = getOkHttpClient();


        protocol = getString(R.string.API_SERVER_PROTOCOL);
        HOSTNAME = getString(R.string.API_SERVER_HOST);
        port = getString(R.string.API_HOST_PORT);
        version = getString(R.string.API_VERSION);
        api = getString(R.string.GROUP_ADMIN_REMOVE);

        String ah = SHA512Helper.sha512Generator(SharedPref.getAccountId(getActivity().getApplicationContext()));
        String token = TokenSecurityUtility.getAccessToken(getActivity().getApplicationContext());

        String url;
        url = String.format("%s://%s:%s%s", protocol, HOSTNAME, port, api);
        String json_string = String.format("{\"p_id\" : \"%s\",\"g_id\" : \"%s\",\"admin_id\" : \"%s\",\"tokn\" : \"%s\",\"ah\" : \"%s\"}",
                admin_to_remove_id, group.getId(), profile.getId(), token, ah);

        RequestBody body = RequestBody.create(JSON, json_string);
        Request request = new Request.Builder()
                .url(url)
                .put(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "exception", e);
                // Only the attachment is checked here, not the group or profile.
                if (!isAdded()) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();

                        Belravan.showErrorSnackBar(
                                getActivity(), getString(R.string.failed_group_admin_remove));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!isAdded()) return;
                String body_text = response.body().string();
                response.body().close();
                if (response.isSuccessful()) {
                    chat.setMemberType(Belravan.GROUP_MEMBER_TYPE.MEMBER);
                    handleProfileUpdatesSuccess(chat, dialog, R.string.successful_group_admin_remove);
                } else if (response.code() == HTTPStatusCodes.ACCESS_TOKEN_EXPIRED) {
                    GenericGetTokenUtility.getAccessToken(new OnSuccessfulMethodListener() {
                        @Override
                        public void run() {
                            removeGroupAdmin(admin_to_remove_id, chat);
                        }
                    }, getActivity());
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            Belravan.showErrorSnackBar(
                                    getActivity(), getString(R.string.failed_group_admin_remove));
                        }
                    });
                }
            }
        });
    }

    /**
     * Makes the given member an admin of the group
     */
    public void makeGroupAdmin(final String new_admin_id, final GroupChat chat) {
        // Grants admin rights to the message sender. On success the member type becomes ADMIN.
        // Error codes are parsed as in deleteUserOnServer, and an expired token retries with the
        // same arguments.
        if (!isAdded() || group == null || profile == null) return;
        MediaType JSON
                = MediaType.parse("application/json; charset=utf-8");
        GoogleAnalytics.trackMakeAdmin(getActivity());

        //Check connectivity
        if (!Belravan.isNetworkAvailable(
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE))) {
            Belravan.showErrorSnackBar(
                    getActivity(),
                    getString(R.string.no_internet_found_longer));
            return;
        }

        final MaterialDialog dialog = showGroupAdminAddingNotification();


        String protocol;
        String HOSTNAME;
        String port;
        String version;
        String api;

        OkHttpClient client = getOkHttpClient();


        protocol = getString(R.string.API_SERVER_PROTOCOL);
        HOSTNAME = getString(R.string.API_SERVER_HOST);
        port = getString(R.string.API_HOST_PORT);
        version = getString(R.string.API_VERSION);
        api = getString(R.string.GROUP_ADMIN_ADD);

        String ah = SHA512Helper.sha512Generator(SharedPref.getAccountId(getActivity().getApplicationContext()));
        String token = TokenSecurityUtility.getAccessToken(getActivity().getApplicationContext());

        String url;
        url = String.format("%s://%s:%s%s", protocol, HOSTNAME, port, api);
        String json_string = String.format("{\"p_id\" : \"%s\",\"g_id\" : \"%s\",\"admin_id\" : \"%s\",\"tokn\" : \"%s\",\"ah\" : \"%s\"}",
                new_admin_id, group.getId(), profile.getId(), token, ah);

        RequestBody body = RequestBody.create(JSON, json_string);
        Request request = new Request.Builder()
                .url(url)
                .put(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "exception", e);
                if (!isAdded()) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();

                        Belravan.showErrorSnackBar(
                                getActivity(), getString(R.string.failed_group_admin_add));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!isAdded()) return;
                String body_text = response.body().string();
                response.body().close();
                try {
                    JSONObject responseJSON = (response.isSuccessful() || response.code() == HTTPStatusCodes.ACCESS_TOKEN_EXPIRED) ? null : new JSONObject(body_text);
                    if (response.isSuccessful()) {
                        chat.setMemberType(Belravan.GROUP_MEMBER_TYPE.ADMIN);
                        handleProfileUpdatesSuccess(chat, dialog, R.string.successful_group_admin_add);
                    } else if (response.code() == HTTPStatusCodes.ACCESS_TOKEN_EXPIRED) {
                        GenericGetTokenUtility.getAccessToken(new OnSuccessfulMethodListener() {
                            @Override
                            public void run() {
                                makeGroupAdmin(new_admin_id, chat);
                            }
                        }, getActivity());

                    } else {

                        int error_code = responseJSON.getInt("code");

                        if (error_code == ErrorConstants.MOBILE_APP_VERSION_TOO_LOW) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    Belravan.showErrorDialog(
                                            getActivity(),
                                            getString(R.string.admin_app_version_error_heading),
                                            getString(R.string.admin_app_version_error),
                                            getString(R.string.success_text),
                                            null,
                                            null
                                    );
                                }
                            });
                        } else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    Belravan.showErrorSnackBar(
                                            getActivity(), getString(R.string.failed_group_admin_add));
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "error", e);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            Belravan.showErrorSnackBar(
                                    getActivity(), getString(R.string.failed_group_admin_add));
                        }
                    });
                }
            }
        });
    }

    private OkHttpClient getOkHttpClient() {
        // The same timeouts and network interceptor as the inline clients in
        // changeGroupTypeOnServer and deleteUserOnServer. Timeouts come from integer resources in
        // seconds.
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder()
                .connectTimeout(getResources().getInteger(R.integer.http_timeout_connect), TimeUnit.SECONDS)
                .addNetworkInterceptor(new HTTPInterceptor())
                .readTimeout(getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS)
                .writeTimeout(getResources().getInteger(R.integer.http_timeout_read), TimeUnit.SECONDS);

        //Only add logging interceptor on debugging account; bodies carry access tokens, so log headers only
        if (Belravan.isDebuggingAccountID(SharedPref.getAccountId(
                Belravan.getInstance().getApplicationContext()))) {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.HEADERS);
            builder.addInterceptor(logging);
        }
        return builder.build();
    }

    /**
     * Closes the keyboard and returns the progress dialog that the member-role requests dismiss
     * from their callbacks.
     */
    public MaterialDialog showGroupAdminAddingNotification() {
        closeKeyboard();
        return Belravan.showProgressDialog(getActivity(), getString(R.string.setting_admin),
                getString(R.string.standard_loading_dialog_text));
    }


}
