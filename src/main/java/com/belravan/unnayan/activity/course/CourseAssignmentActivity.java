/*
 * Shows one course assignment or project with its description, instructor link, downloadable
 * material, the student's last submission, and a form to submit text plus one uploaded file.
 * onCreate reads the launching Intent, binds views, wires listeners, then calls getDetailsForItem
 * to fetch the last submission. Every server request needs courseToken; when it is null, a
 * getAuthenticationForCourse overload fetches it, stores it and re-enters the same request. A
 * picked file is uploaded by CourseUploadService, whose UploadEvents set maskUrl, which
 * submitToServer sends with the typed text. Opening the form or the link view animates the upload
 * card over the description, and closing reverses it with sizes saved at opening.
 */
package com.belravan.unnayan.activity.course;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.BaseActivity;
import com.belravan.unnayan.controllers.ServerInterface;
import com.belravan.unnayan.eventbus.UploadEvent;
import com.belravan.unnayan.exception.GeneralException;
import com.belravan.unnayan.exception.GenericException;
import com.belravan.unnayan.interfaces.ServerCallListener;
import com.belravan.unnayan.libs.VideoEnabledWebView.VideoEnabledWebChromeClient;
import com.belravan.unnayan.libs.VideoEnabledWebView.VideoEnabledWebView;
import com.belravan.unnayan.model.Group;
import com.belravan.unnayan.model.SharedPref;
import com.belravan.unnayan.model.course.Course;
import com.belravan.unnayan.model.course.CourseAssignmentPdfLinkProject;
import com.belravan.unnayan.model.course.CourseAuth;
import com.belravan.unnayan.model.course.CoursePostRequest;
import com.belravan.unnayan.model.course.CourseProjectAssStatus;
import com.belravan.unnayan.model.feed.FeedMediaTokenBase;
import com.belravan.unnayan.service.CourseUploadService;
import com.belravan.unnayan.service.DownloadService;
import com.belravan.unnayan.tokenSecurity.TokenSecurityUtility;
import com.belravan.unnayan.views.ProgressStateView;
import com.github.angads25.filepicker.controller.DialogSelectionListener;
import com.github.angads25.filepicker.model.DialogConfigs;
import com.github.angads25.filepicker.model.DialogProperties;
import com.github.angads25.filepicker.view.FilePickerDialog;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.google.common.eventbus.Subscribe;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ValueAnimator;

import de.greenrobot.event.EventBus;

import icepick.State;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * Implements the YouTube player listener so that youtubeInit can pass this activity as the
 * callback that receives the initialized player or the failure reason.
 */
public class CourseAssignmentActivity extends BaseActivity implements YouTubePlayer.OnInitializedListener{

    /**
     * Request code handed to the error dialog shown in onInitializationFailure when the YouTube
     * failure is user-recoverable.
     */
    private static final int RECOVERY_REQUEST = 1;
    private YouTubePlayerSupportFragment youtubeFragment;
    private YouTubePlayer youtubePlayer;
    /**
     * Built once in onCreate and shown both from the attach click and again from
     * onRequestPermissionsResult once storage permission is granted.
     */
    private FilePickerDialog dialog;
    /**
     * Flipped by the fullscreen toggle callback on every call instead of reading its argument, so
     * it must start false to match the window's initial non-fullscreen state.
     */
    public boolean isFullScreen = false;
    @State String profileId, groupId, courseToken, maskUrl;
    @State Course course;
    private CourseProjectAssStatus.CourseProjectAssStatusEntity.DataEntity.AssProjectContentEntity lastSubmission;
    @State CourseAssignmentPdfLinkProject assignment;
    @State Group group;
    /**
     * isSubmitted becomes true after a successful submit and is returned to the caller by
     * onBackPressed; isAssignment chooses between the assignment and project endpoints, strings
     * and request builder.
     */
    @State boolean isSubmitted = false, isAssignment;


    /**
     * Extra keys used by newInstance and getValuesFromIntent; KEY_ASSIGNMENT and KEY_IS_SUBMITTED
     * are also written into the result Intent in onBackPressed.
     */
    public static final String PROFILE_ID = "profile_id";
    public static final String GROUP_ID = "group_id";
    public static final String KEY_COURSE_TOKEN = "KEY_COURSE_TOKEN";
    public static final String GROUP = "group";
    public static final String KEY_COURSE = "KEY_COURSE";
    public static final String KEY_ASSIGNMENT = "KEY_ASSIGNMENT";
    public static final String KEY_IS_SUBMITTED = "isSubmitted";
    public static final String KEY_MODE = "KEY_MODE";
    /**
     * HTTP status compared against response.code() in every authentication callback; when it
     * matches, the activity finishes instead of reading a token.
     */
    private static final int COURSE_NOT_SUBSCRIBED = 250;

    private VideoEnabledWebChromeClient webChromeClient;
    /**
     * Created fresh in playFromBackupWebView and registered on the web view under the name the
     * page script calls.
     */
    JavaScriptInterface myJavaScriptInterface;

    @BindView(R.id.videoView_webview_backupAss)
    VideoEnabledWebView backupVideoWebView;
    @BindView(R.id.video_container_base_otherAss)
    RelativeLayout videoOthersContainerBase;
    @BindView(R.id.videoLayoutForFullScreenAss)
    LinearLayout videoAllContainerBase;
    @BindView(R.id.youtube_fragment_containerAss)
    LinearLayout youtubeFragmentContainer;
    @BindView(R.id.container_assignment_video)
    RelativeLayout container_assignment_video;
    @BindView(R.id.container_assignment_base)
    NestedScrollView baseContainer;
    @BindView(R.id.course_ass_open_web_link)
    ImageButton webLinkButton;
    @BindView(R.id.progressBar_cyclic_ass)
    ProgressBar loader;

    @State int cardUploadAssignmentHeight, cardDescriptionHeight, uploadLeftMargin, uploadRightMargin, uploadTopMargin;
    @State float uploadCardElevation;
    @BindView(R.id.course_ass_download_material)
    ImageButton downloadButton;
    /**
     * isVideo is true while the link view is open and picks the toolbar title in
     * setupUploadFormToolbar; mediaUrl holds the YouTube video id extracted in
     * handleVideoViewState.
     */
    boolean isVideo = false;
    String mediaUrl;

    @Override
    public void doSomethingBeforeInflatingLayout(Bundle savedInstanceState) {
    }

    @Override
    public int getLayout() {
        // Layout inflated by the base activity; every @BindView id below must exist in it.
        return R.layout.activity_course_project;
    }

    @BindView(R.id.course_project_description)
    TextView description;

    @BindView(R.id.container_course_upload_assignment)
    LinearLayout uploadAssignmentButton;

    @BindView(R.id.container_course_upload_form)
    RelativeLayout uploadAssignmentFormContainer;

    @BindView(R.id.upload_assignment_card)
    CardView cardUploadAssignment;

    @BindView(R.id.assignment_description_card)
    CardView cardDescription;

    @BindView(R.id.text_course_upload_assignment)
    TextView uploadAssignmentText;

    @BindView(R.id.course_upload_form_attach)
    TextView formAttach;

    @BindView(R.id.course_upload_form_submit)
    Button formSubmit;

    @BindView(R.id.course_upload_form_text)
    EditText formEditText;

    @BindView(R.id.course_upload_form_text_file_name)
    TextView fileNameText;

    @BindView(R.id.assignment_file_status)
    ImageView statusIcon;

    @BindView(R.id.progress_bar_course_upload_form)
    ProgressStateView uploadProgressView;

    @BindView(R.id.assignment_last_card)
    CardView submissionCard;

    @BindView(R.id.course_submission_file_name)
    Button submissionDownloadButton;

    @BindView(R.id.course_submission_text)
    TextView submissionText;

    /**
     * getValuesFromIntent runs before binding and setupToolbar because the toolbar title and
     * description read assignment; getDetailsForItem runs last, once all listeners exist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getValuesFromIntent();
        ButterKnife.bind(this);
        setupToolbar();

        // Description text is set only when an assignment with a non-null name was passed, so an
        // unnamed assignment leaves the layout's default text.
        if(assignment!=null && assignment.getNm()!=null){
            description.setText(assignment.getDsc());
        }

        if(isAssignment)
            uploadAssignmentText.setText(R.string.upload_assignment);
        else
            uploadAssignmentText.setText(R.string.upload_project);

        // Lets the multi-line input scroll itself inside the NestedScrollView: the parent is told
        // not to intercept touches while the finger is down and released on ACTION_UP; returning
        // false keeps the EditText's own touch handling.
        formEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                // Masking drops the pointer-index bits so that multi-touch action codes still
                // compare against ACTION_UP.
                switch (event.getAction() & MotionEvent.ACTION_MASK){
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                return false;
            }
        });

        DialogProperties properties=new DialogProperties();
        // single selection of files only
        properties.selection_mode= DialogConfigs.SINGLE_MODE;
        properties.selection_type= DialogConfigs.FILE_SELECT;
        properties.root = new File("/mnt/sdcard");
        properties.error_dir=new File("/mnt");
        properties.offset=new File("/mnt");
        dialog = new FilePickerDialog(this,properties);
        dialog.setTitle("Select a File");
        // For each picked path the submit button is disabled until the upload finishes, the file
        // name and progress view appear, and the upload starts; with single selection the loop
        // runs once.
        dialog.setDialogSelectionListener(new DialogSelectionListener() {
            @Override
            public void onSelectedFilePaths(String[] files) {
                //files is the array of the paths of files selected by the Application User.
                for(String path : files){
                    Log.d(TAG, "onSelectedFilePaths: "+path);
                    changeSubmitButtonState(false);
                    fileNameText.setVisibility(View.VISIBLE);
                    uploadProgressView.setVisibility(View.VISIBLE);

                    // The display name is the part after the last slash, for example
                    // "/mnt/sdcard/docs/a.pdf" gives "a.pdf"; split drops trailing empty strings,
                    // so a path made only of slashes yields an empty array and the whole path is
                    // shown.
                    String[] fileNameArray = path.split("/");
                    String fileName;
                    if(fileNameArray.length!=0)
                        fileName = fileNameArray[fileNameArray.length - 1];
                    else
                        fileName = path;

                    statusIcon.setVisibility(View.GONE);
                    fileNameText.setText(fileName);
                    // The upload runs in the service; its progress and result come back as
                    // UploadEvent to onEventMainThread. The same upload type is passed to
                    // the SharedPref mask-url calls.
                    CourseUploadService.startUpload(CourseAssignmentActivity.this,profileId,groupId,path,UploadEvent.TYPE_ASSIGNMENT);
                }
            }
        });
        formAttach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.show();
            }
        });

        // On submit, a maskUrl already set by a successful UploadEvent wins; only when it is null
        // is the value kept in SharedPref used, and the text is trimmed before submitToServer
        // validates it.
        formSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String maskUrlCondition = SharedPref.getUploadMaskUrl(CourseAssignmentActivity.this,groupId,profileId,UploadEvent.TYPE_ASSIGNMENT);
                if(maskUrl==null)
                    maskUrl = maskUrlCondition;
                String text = formEditText.getText().toString().trim();
                submitToServer(text,maskUrl,isAssignment);
            }
        });

        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_attachment_tilted);
        formAttach.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
        formAttach.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.keyline_4x));

        // Hides the download and link buttons when the assignment has no file or URL; this runs
        // once and never makes them visible again.
        changeDownloadAndWebButtons();
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fetches a signed URL for the assignment's material through getMediaUrl, which
                // authenticates first if no courseToken is held yet.
                getMediaUrl(assignment.getFile());

            }
        });

        // Toggles the link view. When opening, isVideo is set right after openUploadForm starts
        // its 300 ms animation, before its end listener reads isVideo to pick the "Instructor
        // Notes" title.
        webLinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = assignment.getUrl();

                if(container_assignment_video.getVisibility() != View.VISIBLE){
                    loader.setVisibility(View.VISIBLE);
                    openUploadForm();
                    isVideo = true;
                    baseContainer.setVisibility(View.GONE);
                    container_assignment_video.setVisibility(View.VISIBLE);
                    // Only opening passes the link on; only YouTube and Vimeo hosts lead to a player,
                    // so for other hosts the loader set visible above stays shown.
                    handleVideoViewState(Uri.parse(url));
                }else {
                    container_assignment_video.setVisibility(View.GONE);
                    baseContainer.setVisibility(View.VISIBLE);
                    backupVideoWebView.loadUrl("javascript:pauseVimeo()");
                    closeUploadForm();
                }

            }

        });

        getDetailsForItem();

    }

    private void handleVideoViewState(Uri uri) {
        if(uri.getHost()==null)
            return;
        if(isYoutubeVideo(uri)){
            Log.d("Location: ","Youtube Video");
            if(uri.getHost().contains("youtube.com")){
                mediaUrl = uri.getQueryParameter("v");
            }else if(uri.getHost().contains("youtu.be")){
                mediaUrl = uri.getLastPathSegment();
            }
            backupVideoWebView.setVisibility(View.GONE);
            youtubeFragmentContainer.setVisibility(View.VISIBLE);
            youtubeInit();
        }else if(uri.getHost().contains("vimeo.com")){
            Log.d("Location: ","Vimeo Video");
            youtubeFragmentContainer.setVisibility(View.GONE);
            playFromBackupWebView(uri);
        }

    }

    private boolean isYoutubeVideo(Uri uri){
        return uri.getHost().contains("youtube.com") || uri.getHost().contains("youtu.be") ;
    }

    /**
     * Looks up the player fragment declared in the layout and starts asynchronous initialization;
     * the outcome arrives in onInitializationSuccess or onInitializationFailure. Nothing happens
     * if the fragment is absent.
     */
    private void youtubeInit() {
        youtubeFragment = (YouTubePlayerSupportFragment)getSupportFragmentManager()
                .findFragmentById(R.id.youtube_fragmentAss);
        if (youtubeFragment != null)
            youtubeFragment.initialize(YOUTUBE_API_KEY, this);
    }
    private  static String YOUTUBE_API_KEY = "YOUR_YOUTUBE_API_KEY";
    /**
     * Keeps the player, logs playback errors through the state listener, and loads mediaUrl only
     * on a fresh initialization, since a restored player resumes its own video; mediaUrl must
     * therefore be set before youtubeInit.
     */
    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        this.youtubePlayer = player;
        player.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
            @Override
            public void onLoading() {}

            @Override
            public void onLoaded(String s) {}

            @Override
            public void onAdStarted() {}

            @Override
            public void onVideoStarted() {}

            @Override
            public void onVideoEnded() {}

            @Override
            public void onError(YouTubePlayer.ErrorReason errorReason) {
                Log.d(TAG, "onError: "+errorReason.toString());
            }
        });

        if (!wasRestored) {
            player.loadVideo(mediaUrl);
        }
    }

    /**
     * A user-recoverable failure shows the library's own error dialog with RECOVERY_REQUEST; any
     * other failure only shows its text in a long toast.
     */
    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
        Log.d(TAG, "onInitializationFailure: "+errorReason);
        if (errorReason.isUserRecoverableError()) {
            errorReason.getErrorDialog(this, RECOVERY_REQUEST).show();
        } else {
            String error = errorReason.toString();
            Toast.makeText(this, error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Plays the link inside a page on the video front-end host named by string resources, passing
     * the full link as vid, the window width converted by pxToDp as width, and a fixed height of
     * 200.
     */
    private void playFromBackupWebView(Uri uri) {
        setWebViewSettings(backupVideoWebView);
        String width = ""+ Belravan.pxToDp(getWindow().getDecorView().getWidth());
        String url = Uri.parse(getString(R.string.API_SERVER_PROTOCOL)+"://"+getString(R.string.VIDEO_API_FRONTED_SERVER_HOST)+"/player_v2.html")
                .buildUpon()
                .appendQueryParameter("vid",uri.toString())
                .appendQueryParameter("width",width)
                .appendQueryParameter("height","200")
                .build()
                .toString();

        Log.d(TAG, "playFromBackupWebView: "+url);

        myJavaScriptInterface = new JavaScriptInterface(this);
        // The chrome client receives the layout containers it swaps the video into for fullscreen;
        // showing the custom view forces sensor landscape and hiding it returns to portrait.
        webChromeClient = new VideoEnabledWebChromeClient(videoAllContainerBase,videoOthersContainerBase,null,backupVideoWebView,null) {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

            }

            @Override
            public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }

            @Override
            public void onHideCustomView() {
                super.onHideCustomView();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        };

        // Each toggle flips the window fullscreen flag, action bar and orientation according to
        // isFullScreen, then inverts isFullScreen.
        webChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback() {
            @Override
            public void toggledFullscreen(boolean fullscreen) {
                if(isFullScreen){
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    getSupportActionBar().show();
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    isFullScreen = false;
                }else{
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    getSupportActionBar().hide();
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    isFullScreen = true;
                }
            }
        });

        // "AndroidFunction" is the name the page's script uses to reach getQues.
        backupVideoWebView.addJavascriptInterface(myJavaScriptInterface, "AndroidFunction");
        backupVideoWebView.setWebChromeClient(webChromeClient);
        backupVideoWebView.loadUrl(url);
        // When the player page finishes loading, the loader is hidden and the page's init function
        // is called with an empty JSON array.
        backupVideoWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                loader.setVisibility(View.GONE);
                backupVideoWebView.loadUrl("javascript:init('[]')");
            }
        });

        backupVideoWebView.setVisibility(View.VISIBLE);


    }

    /**
     * JavaScript and DOM storage are needed by the player page and by the pauseVimeo call in
     * onBackPressed. The user-gesture rule for media is set only on API 17 and above, and a
     * hardware layer is used on API 19 and above, a software layer below.
     */
    private void setWebViewSettings(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            settings.setMediaPlaybackRequiresUserGesture(true);
        }
        settings.setUseWideViewPort(false);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
        webView.setScrollbarFadingEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // enable hardware acceleration
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            // older android version, disable hardware acceleration
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the buttons' space so the surrounding layout does not
     * shift.
     */
    private void changeDownloadAndWebButtons() {
        if(assignment==null || assignment.getFile()==null || assignment.getFile().isEmpty())
            downloadButton.setVisibility(View.INVISIBLE);
        if(assignment==null || assignment.getUrl()==null || assignment.getUrl().isEmpty())
            webLinkButton.setVisibility(View.INVISIBLE);
    }

    /**
     * The whole card is hidden when there is neither non-blank text nor a file; otherwise only the
     * missing part is hidden.
     */
    private void changeLastSubmissionVisibilities() {
        if(lastSubmission==null || ((lastSubmission.getText()==null || lastSubmission.getText().trim().isEmpty())&&lastSubmission.getFile()==null))
            submissionCard.setVisibility(View.GONE);
        if(lastSubmission.getText()==null || lastSubmission.getText().trim().isEmpty())
            submissionText.setVisibility(View.GONE);
        if(lastSubmission.getFile()==null)
            submissionDownloadButton.setVisibility(View.GONE);
    }

    /**
     * Registration lasts from onStart to onStop, so UploadEvents posted while the activity is
     * stopped are not delivered to onEventMainThread.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Builds the launch Intent; casting the assignment selects the Parcelable overload of
     * putExtra, and mode true opens it as an assignment, false as a project.
     */
    public static Intent newInstance(Context context, String profileId, String groupId, Course course,
                                     String authToken, Group group, CourseAssignmentPdfLinkProject assignment, boolean mode){
        Intent intent = new Intent(context, CourseAssignmentActivity.class);
        intent.putExtra(PROFILE_ID,profileId);
        intent.putExtra(GROUP_ID,groupId);
        intent.putExtra(KEY_COURSE_TOKEN,authToken);
        intent.putExtra(KEY_COURSE,course);
        intent.putExtra(GROUP,group);
        intent.putExtra(KEY_ASSIGNMENT,(Parcelable) assignment);
        intent.putExtra(KEY_MODE,mode);
        return intent;
    }

    /**
     * Copies the launch extras into fields; a missing KEY_MODE defaults to false, which selects
     * project mode.
     */
    private void getValuesFromIntent() {
        if(getIntent()!=null){
            profileId = getIntent().getStringExtra(PROFILE_ID);
            groupId = getIntent().getStringExtra(GROUP_ID);
            courseToken = getIntent().getStringExtra(KEY_COURSE_TOKEN);
            course = getIntent().getParcelableExtra(KEY_COURSE);
            group = getIntent().getParcelableExtra(GROUP);
            assignment = getIntent().getParcelableExtra(KEY_ASSIGNMENT);
            isAssignment = getIntent().getBooleanExtra(KEY_MODE,false);
        }
    }

    /**
     * Uses a close icon as the up indicator and titles the screen with the assignment name when
     * one exists.
     */
    private void setupToolbar(){
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_close);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        if(assignment!=null && assignment.getNm()!=null)
            setTitle(assignment.getNm());
    }

    /**
     * The outer if has no braces, so the whole if/else below is its body and no title is set when
     * the assignment or its name is null.
     */
    private void setupUploadFormToolbar(){
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if(assignment!=null && assignment.getNm()!=null)
            if (isVideo){
                setTitle("Instructor Notes");
            }else {
                if (isAssignment){
                    setTitle(getString(R.string.upload_assignment));
                }else {
                    setTitle(getString(R.string.upload_project));
                }
            }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home routes through onBackPressed so it first closes the form or the link view before
        // leaving.
        if(item.getItemId()==android.R.id.home){

            onBackPressed();
            return true;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Toggles the submission form: the card animation starts before the form is shown, and when
     * closing the form is hidden before the reverse animation.
     */
    @OnClick(R.id.container_course_upload_assignment)
    void onUploadButtonClick(){
        if(uploadAssignmentFormContainer.getVisibility()!=View.VISIBLE){
            openUploadForm();
            uploadAssignmentFormContainer.setVisibility(View.VISIBLE);
        } else {
            uploadAssignmentFormContainer.setVisibility(View.GONE);
            closeUploadForm();
        }
    }

    /**
     * Records the current card heights, margins and elevation, then animates for 300 ms: the
     * upload card grows to the scroll container's height while its side margins and elevation go
     * to zero, and the description card collapses to zero height, fades and shrinks.
     */
    private void openUploadForm() {
        final int parentHeight = baseContainer.getHeight();
        cardUploadAssignmentHeight = cardUploadAssignment.getHeight();
        cardDescriptionHeight = cardDescription.getHeight();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cardUploadAssignment.getLayoutParams();
        uploadLeftMargin = params.leftMargin;
        uploadRightMargin = params.rightMargin;
        uploadTopMargin = params.topMargin;
        final int minTopMargin = getResources().getDimensionPixelSize(R.dimen.keyline_16x);
        uploadCardElevation = cardUploadAssignment.getCardElevation();

        AnimatorSet set = new AnimatorSet();
        ValueAnimator heightAnimator = ValueAnimator.ofInt(cardUploadAssignmentHeight,parentHeight);
        heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cardUploadAssignment.getLayoutParams();
                params.height = value;
                // Margins shrink linearly with the fraction; for example a 32 px left margin is 16
                // px at fraction 0.5 and 0 at the end.
                params.leftMargin = (int)(uploadLeftMargin*(1f-animation.getAnimatedFraction()));
                params.rightMargin = (int)(uploadRightMargin*(1f-animation.getAnimatedFraction()));
                // The top margin never drops below keyline_16x; with an original 48 px and a 32 px
                // minimum, fraction 0.5 gives max(32, 24) = 32.
                params.topMargin = (int)Math.max(minTopMargin,uploadTopMargin*(1f-animation.getAnimatedFraction()));
                cardUploadAssignment.setLayoutParams(params);
                cardUploadAssignment.setCardElevation(uploadCardElevation*(1f-animation.getAnimatedFraction()));
            }
        });

        ValueAnimator scaleAnimator = ValueAnimator.ofInt(cardDescriptionHeight,0);
        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cardDescription.getLayoutParams();
                params.height = value;
                cardDescription.setLayoutParams(params);
                // Pivots are set to the card's centre on every frame because its height keeps
                // changing, so the scale stays centred.
                cardDescription.setPivotX(cardDescription.getWidth()/2);
                cardDescription.setPivotY(cardDescription.getHeight()/2);
                // Scale is floored at 0.7, so from fraction 0.3 onward the card stays at 70
                // percent while its height and alpha keep falling.
                cardDescription.setScaleX((float) Math.max(0.7,1f-animation.getAnimatedFraction()));
                cardDescription.setScaleY((float) Math.max(0.7,1f-animation.getAnimatedFraction()));
                cardDescription.setAlpha(1f-animation.getAnimatedFraction());
                cardDescription.setCardElevation(uploadCardElevation*(1f-animation.getAnimatedFraction()));
            }
        });

        set.playTogether(heightAnimator,scaleAnimator);
        heightAnimator.setInterpolator(new FastOutSlowInInterpolator());
        scaleAnimator.setInterpolator(new FastOutSlowInInterpolator());
        set.setDuration(300);
        // At start the upload button is hidden; at the end the description and submission cards
        // are removed and the toolbar title switches to the form or notes title.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                uploadAssignmentButton.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                cardDescription.setVisibility(View.GONE);
                submissionCard.setVisibility(View.GONE);
                setupUploadFormToolbar();
            }
        });
        set.start();
    }

    /**
     * Reverses openUploadForm toward the heights, margins and elevation it recorded, so it must
     * follow a call to it; the start height is the scroll container's current height.
     */
    private void closeUploadForm() {
        final int parentHeight = baseContainer.getHeight();
        final int minTopMargin = getResources().getDimensionPixelSize(R.dimen.keyline_16x);

        AnimatorSet set = new AnimatorSet();
        ValueAnimator heightAnimator = ValueAnimator.ofInt(parentHeight,cardUploadAssignmentHeight);
        heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cardUploadAssignment.getLayoutParams();
                params.height = value;
                params.leftMargin = (int)(uploadLeftMargin*animation.getAnimatedFraction());
                params.rightMargin = (int)(uploadRightMargin*animation.getAnimatedFraction());
                params.topMargin = (int)Math.max(minTopMargin,uploadTopMargin*animation.getAnimatedFraction());
                cardUploadAssignment.setLayoutParams(params);
                cardUploadAssignment.setCardElevation(uploadCardElevation*animation.getAnimatedFraction());
            }
        });

        // The description card grows back with an accelerating curve and keeps the pivot last set
        // during opening.
        ValueAnimator scaleAnimator = ValueAnimator.ofInt(0,cardDescriptionHeight);
        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cardDescription.getLayoutParams();
                params.height = value;
                cardDescription.setLayoutParams(params);
                cardDescription.setScaleX((float) Math.max(0.7,animation.getAnimatedFraction()));
                cardDescription.setScaleY((float) Math.max(0.7,animation.getAnimatedFraction()));
                cardDescription.setAlpha(animation.getAnimatedFraction());
                cardDescription.setCardElevation(uploadCardElevation*animation.getAnimatedFraction());
            }
        });

        set.playTogether(heightAnimator,scaleAnimator);
        heightAnimator.setInterpolator(new FastOutSlowInInterpolator());
        scaleAnimator.setInterpolator(new AccelerateInterpolator());
        set.setDuration(300);
        // At start the description returns and the submission card returns only when a last
        // submission was loaded; at the end the upload button and the normal title come back.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                cardDescription.setVisibility(View.VISIBLE);
                if(lastSubmission!=null)
                    submissionCard.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                uploadAssignmentButton.setVisibility(View.VISIBLE);
                setupToolbar();
            }
        });
        set.start();
    }

    /**
     * Back closes, in order, the open form, then the link view (pausing the Vimeo player through
     * its page script), and only otherwise leaves the screen.
     */
    @Override
    public void onBackPressed() {

        if(uploadAssignmentFormContainer.getVisibility()==View.VISIBLE){
            uploadAssignmentFormContainer.setVisibility(View.GONE);
            closeUploadForm();
            return;
        }

        if (container_assignment_video.getVisibility() == View.VISIBLE){
            container_assignment_video.setVisibility(View.GONE);
            baseContainer.setVisibility(View.VISIBLE);
            backupVideoWebView.loadUrl("javascript:pauseVimeo()");
            closeUploadForm();
            isVideo = false;
            return;
        }

        // The notification id is the hashCode of the shown file name; nothing is hidden when no
        // file was picked.
        String fileName = fileNameText.getText().toString();
        if(!fileName.isEmpty())
            CourseUploadService.hideNotification(this,fileName.hashCode());

        // Clears the stored mask URL and returns isSubmitted and the assignment as RESULT_OK
        // before finishing.
        SharedPref.removeUploadMaskUrl(this,groupId,profileId,UploadEvent.TYPE_ASSIGNMENT);

        Intent intent = new Intent();
        intent.putExtra(KEY_IS_SUBMITTED,isSubmitted);
        intent.putExtra(KEY_ASSIGNMENT,(Parcelable) assignment);
        setResult(Activity.RESULT_OK,intent);
        super.onBackPressed();
    }

    /**
     * Fetches courseToken and then resumes getDetailsForItem. Status 250 finishes the activity, a
     * null body stops silently, and a refreshed access token repeats this authentication.
     */
    private void getAuthenticationForCourse() {
        String requestURI = getString(R.string.COURSE_AUTHENTICATION);
        String authToken = TokenSecurityUtility.getAccessToken(getApplicationContext());
        String accountId = SharedPref.getAccountId(this);
        String deviceId = Belravan.getInstance().getDeviceUniqueId(accountId);
        ServerInterface.doServerCall(this, Belravan.getCourseServer()
                .authenticateCourse(requestURI, authToken, course.getId(),accountId,groupId,profileId,deviceId,"A"), new ServerCallListener(){
            @Override
            public void onSuccess(Response response) {
                if(response.code()==COURSE_NOT_SUBSCRIBED) {
                    finish();
                    return;
                }
                CourseAuth courseAuth = (CourseAuth) response.body();
                if(courseAuth==null)
                    return;
                courseToken = courseAuth.getData().getAt();
                getDetailsForItem();
            }
            @Override
            public void onTokenRefreshed() {
                getAuthenticationForCourse();
            }
            @Override
            public void onSpecialSuccess(String message) {
            }
            @Override
            public void onGenericFailure(GenericException exception) {
                Log.d(TAG, "onGenericFailure: "+exception.getMessage());
                Toast.makeText(CourseAssignmentActivity.this, exception.getMessage(), Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onFailedCustom(GeneralException exception) {
                Log.d(TAG, "onFailedCustom: "+exception.getMessage());
                Toast.makeText(CourseAssignmentActivity.this, getString(R.string.generic_failed_message), Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onNoNetworkFound() {
                Toast.makeText(CourseAssignmentActivity.this, getString(R.string.no_internet_found_longer), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Same authentication as the no-argument overload, but it resumes getMediaUrl with the same
     * fileId once the token is stored.
     */
    private void getAuthenticationForCourse(final String fileId) {
        String requestURI = getString(R.string.COURSE_AUTHENTICATION);
        String authToken = TokenSecurityUtility.getAccessToken(getApplicationContext());
        String accountId = SharedPref.getAccountId(this);
        String deviceId = Belravan.getInstance().getDeviceUniqueId(accountId);
        ServerInterface.doServerCall(this, Belravan.getCourseServer()
                .authenticateCourse(requestURI, authToken, course.getId(),accountId,groupId,profileId,deviceId,"A"), new ServerCallListener(){
            @Override
            public void onSuccess(Response response) {
                if(response.code()==COURSE_NOT_SUBSCRIBED) {
                    finish();
                    return;
                }
                CourseAuth courseAuth = (CourseAuth) response.body();
                if(courseAuth==null)
                    return;
                courseToken = courseAuth.getData().getAt();
                getMediaUrl(fileId);
            }
            @Override
            public void onTokenRefreshed() {
                getAuthenticationForCourse(fileId);
            }
            @Override
            public void onSpecialSuccess(String message) {
            }
            @Override
            public void onGenericFailure(GenericException exception) {
                Log.d(TAG, "onGenericFailure: "+exception.getMessage());
                Toast.makeText(CourseAssignmentActivity.this, exception.getMessage(), Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onFailedCustom(GeneralException exception) {
                Log.d(TAG, "onFailedCustom: "+exception.getMessage());
                Toast.makeText(CourseAssignmentActivity.this, getString(R.string.generic_failed_message), Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onNoNetworkFound() {
                Toast.makeText(CourseAssignmentActivity.this, getString(R.string.no_internet_found_longer), Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Loads the latest submission for this assignment or project, choosing the endpoint by
     * isAssignment, and fills the submission card.
     */
    private void getDetailsForItem() {

        if(courseToken==null) {
            // the authentication callback calls this method again
            getAuthenticationForCourse();
            return;
        }
        String requestURI;
        if(isAssignment)
            requestURI = getString(R.string.COURSE_GET_ASSIGNMENT_DETAIL_URL);
        else
            requestURI = getString(R.string.COURSE_GET_PROJECT_DETAIL_URL);
        String accountId = SharedPref.getAccountId(this);

        ServerInterface.doServerCall(this, isAssignment
                ? Belravan.getCourseServer().getAssignmentDetails(requestURI,courseToken,profileId,accountId,course.getId(),assignment.getId())
                : Belravan.getCourseServer().getProjectDetails(requestURI,courseToken,profileId,accountId,course.getId(),assignment.getId()),
                new ServerCallListener() {
            @Override
            public void onSuccess(Response response) {
                CourseProjectAssStatus courseProjectAssStatus = (CourseProjectAssStatus) response.body();
                // If any level of the nested response is null there is no submission to show and
                // the card is hidden.
                if(courseProjectAssStatus==null || courseProjectAssStatus.getData()==null || courseProjectAssStatus.getData().getData()==null || courseProjectAssStatus.getData().getData().getData()==null){
                    submissionCard.setVisibility(View.GONE);
                    return;
                }

                CourseProjectAssStatus.CourseProjectAssStatusEntity.DataEntity dataEntity = courseProjectAssStatus.getData().getData();
                lastSubmission = dataEntity.getData();
                submissionCard.setVisibility(View.VISIBLE);
                changeLastSubmissionVisibilities();

                // The download listener reads lastSubmission when clicked, so a later refresh
                // changes which file it downloads.
                if(lastSubmission.getText()!=null)
                    submissionText.setText(lastSubmission.getText());
                if(lastSubmission.getFile()!=null)
                    submissionDownloadButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getMediaUrl(lastSubmission.getFile());
                        }
                    });
            }

            // After an access-token refresh this restarts from authentication, which then calls
            // getDetailsForItem again.
            @Override
            public void onTokenRefreshed() {
                getAuthenticationForCourse();
            }

            @Override
            public void onSpecialSuccess(String message) {

            }

            @Override
            public void onGenericFailure(GenericException exception) {
                Log.d(TAG, "onGenericFailure: "+exception.getMessage());
            }

            @Override
            public void onFailedCustom(GeneralException exception) {
                Log.d(TAG, "onGenericFailure: "+exception.getMessage());
            }

            @Override
            public void onNoNetworkFound() {

            }
        });
    }

    /**
     * Requires a courseToken before running, although the media request itself sends the access
     * token; the returned signed URL and file name go to DownloadService, and any exception while
     * starting it is only logged.
     */
    private void getMediaUrl(final String fileId) {
        if(courseToken==null) {
            // the authentication callback calls this method again
            getAuthenticationForCourse(fileId);
            return;
        }
        String requestUri = getString(R.string.COURSE_GET_MEDIA_URL);
        String authToken = TokenSecurityUtility.getAccessToken(getApplicationContext());
        ServerInterface.doServerCall(this, Belravan.getCourseServer()
                .getCourseMediaUrl(requestUri, authToken, profileId, groupId, fileId), new ServerCallListener() {
            @Override
            public void onSuccess(Response response) {
                FeedMediaTokenBase mediaTokenBase = (FeedMediaTokenBase) response.body();
                if(mediaTokenBase==null)
                    return;
                String url = mediaTokenBase.getData().getSignedUrl();
                Log.d(TAG, "onImagePickerSuccess: "+url);
                try{
                    DownloadService.startDownload(CourseAssignmentActivity.this,url,mediaTokenBase.getData().getFileName());
                }catch (Exception e){
                    Log.d(TAG, "onImagePickerSuccess: "+e.getMessage());
                }
            }

            @Override
            public void onTokenRefreshed() {
                getAuthenticationForCourse(fileId);

            }

            @Override
            public void onSpecialSuccess(String message) {

            }

            @Override
            public void onGenericFailure(GenericException exception) {
                Log.d(TAG, "onGenericFailure: "+exception.getMessage());
                Toast.makeText(CourseAssignmentActivity.this, exception.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailedCustom(GeneralException exception) {
                Log.d(TAG, "onFailedCustom: "+exception.getError());
                Toast.makeText(CourseAssignmentActivity.this, getString(R.string.generic_failed_message), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNoNetworkFound() {
                Toast.makeText(CourseAssignmentActivity.this, getString(R.string.no_internet_found_longer), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reopens the file picker once the storage permission is granted, otherwise shows a toast
     * explaining it is required.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // request code used by the file picker for its storage permission
        if(requestCode==FilePickerDialog.EXTERNAL_READ_PERMISSION_GRANT){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if(dialog!=null){
                    dialog.show();
                }
            } else
                Toast.makeText(this,"Permission is Required for getting list of files",Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Authentication used by submitToServer; on success it stores courseToken and resubmits the
     * same text, mask URL and mode.
     */
    private void getAuthenticationForCourse(final String text, final String maskUrl, final boolean isAssignment) {
        String requestURI = getString(R.string.COURSE_AUTHENTICATION);
        String authToken = TokenSecurityUtility.getAccessToken(getApplicationContext());
        String accountId = SharedPref.getAccountId(this);
        String deviceId = Belravan.getInstance().getDeviceUniqueId(accountId);
        ServerInterface.doServerCall(this, Belravan.getCourseServer()
                .authenticateCourse(requestURI, authToken, course.getId(),accountId,groupId,profileId,deviceId,"A"), new ServerCallListener(){
            @Override
            public void onSuccess(Response response) {
                if(response.code()==COURSE_NOT_SUBSCRIBED) {
                    finish();
                    return;
                }
                CourseAuth courseAuth = (CourseAuth) response.body();
                if(courseAuth==null)
                    return;
                courseToken = courseAuth.getData().getAt();
                submitToServer(text,maskUrl,isAssignment);
            }
            @Override
            public void onTokenRefreshed() {
                getAuthenticationForCourse(text,maskUrl,isAssignment);
            }
            @Override
            public void onSpecialSuccess(String message) {
            }
            @Override
            public void onGenericFailure(GenericException exception) {
                Log.d(TAG, "onGenericFailure: "+exception.getMessage());
            }
            @Override
            public void onFailedCustom(GeneralException exception) {
                Log.d(TAG, "onFailedCustom: "+exception.getMessage());
            }
            @Override
            public void onNoNetworkFound() {
            }
        });
    }

    /**
     * Sends the text and uploaded file reference as an assignment or project submission after
     * checking that at least one is present; for example blank text with a non-empty maskUrl
     * passes.
     */
    private void submitToServer(final String text, final String maskUrl, final boolean isAssignment) {

        if((text==null || text.trim().isEmpty()) && (maskUrl ==null || maskUrl.isEmpty())) {
            formEditText.setError(getString(R.string.course_upload_error));
            formEditText.requestFocus();
            return;
        }

        if(courseToken==null) {
            // the authentication callback calls this method again
            getAuthenticationForCourse(text, maskUrl, isAssignment);
            return;
        }

        // The button shows the submitting text until a callback restores it.
        formSubmit.setText(R.string.submitting);
        String requestURI;
        if(isAssignment)
            requestURI = getString(R.string.COURSE_SUBMIT_ASSIGNMENT);
        else
            requestURI = getString(R.string.COURSE_SUBMIT_PROJECT);
        String accountId = SharedPref.getAccountId(this);
        CoursePostRequest request;
        if(isAssignment)
            request = CoursePostRequest.getAssignment(course.getId(),profileId,accountId,assignment.getId(), maskUrl,text);
        else
            request = CoursePostRequest.getProject(course.getId(),profileId,accountId,assignment.getId(), maskUrl,text);

        ServerInterface.doServerCall(this, Belravan.getCourseServer().submitCourseAssigProject(requestURI,courseToken,request), new ServerCallListener() {
            @Override
            public void onSuccess(Response response) {
                // On success the stored mask URL is cleared, the form is reset and hidden, the
                // keyboard and form animation close, and isSubmitted is set for the result
                // returned in onBackPressed.
                SharedPref.removeUploadMaskUrl(CourseAssignmentActivity.this,groupId,profileId,UploadEvent.TYPE_ASSIGNMENT);
                CourseAssignmentActivity.this.maskUrl = null;
                formSubmit.setText(R.string.submit);
                uploadAssignmentFormContainer.setVisibility(View.GONE);
                statusIcon.setVisibility(View.GONE);
                fileNameText.setVisibility(View.GONE);
                uploadProgressView.setVisibility(View.GONE);
                formEditText.setText("");
                changeSubmitButtonState(true);
                closeKeyboard();
                closeUploadForm();
                isSubmitted = true;

                // The 300 ms delay matches the closing animation's duration, so the refreshed
                // submission card appears after the layout has settled.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getDetailsForItem();
                    }
                },300);
            }

            @Override
            public void onSpecialSuccess(String message) {

            }

            @Override
            public void onTokenRefreshed() {
                getAuthenticationForCourse(text, maskUrl, isAssignment);
            }

            @Override
            public void onGenericFailure(GenericException exception) {
                // Failures also clear the stored mask URL, so a retry only uses maskUrl if the
                // field still holds it; no-network keeps the stored value.
                SharedPref.removeUploadMaskUrl(CourseAssignmentActivity.this,groupId,profileId,UploadEvent.TYPE_ASSIGNMENT);
                formSubmit.setText(R.string.submit);
            }

            @Override
            public void onFailedCustom(GeneralException exception) {
                SharedPref.removeUploadMaskUrl(CourseAssignmentActivity.this,groupId,profileId,UploadEvent.TYPE_ASSIGNMENT);
                formSubmit.setText(R.string.submit);
            }

            @Override
            public void onNoNetworkFound() {
                formSubmit.setText(R.string.submit);
            }
        });

    }

    /**
     * Enables or disables submit and swaps its background; disabled while an upload is running.
     */
    private void changeSubmitButtonState(boolean ready) {
        formSubmit.setEnabled(ready);
        if(ready)
            formSubmit.setBackgroundResource(R.drawable.bg_blue_round);
        else
            formSubmit.setBackgroundResource(R.drawable.bg_round_disabled);

    }

    private void closeKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.hideSoftInputFromWindow(formEditText.getWindowToken(), 0);
        }

    }

    /**
     * greenrobot EventBus of this API finds subscriber methods by the onEventMainThread name and
     * calls them on the main thread, so views are changed directly here.
     */
    @Subscribe
    public void onEventMainThread(UploadEvent event){
        if(event.isInProgress()){
            int progress = event.getProgress();
            uploadProgressView.setCurrent(progress);
        } else {
            // On success the tick is shown, submit is re-enabled and maskUrl takes the event's
            // data for submitToServer.
            if(event.isSuccess()){
                statusIcon.setImageResource(R.drawable.ic_done_tick_filled);
                statusIcon.setColorFilter(null);
                statusIcon.setVisibility(View.VISIBLE);
                changeSubmitButtonState(true);
                maskUrl = event.getData();
                uploadProgressView.setVisibility(View.GONE);
                Toast.makeText(this,"Uploaded File",Toast.LENGTH_SHORT).show();
            }
            else
            {
                // On failure a red warning icon and failure text replace the file name, progress
                // resets, and submit is re-enabled so a text-only submission remains possible.
                statusIcon.setImageResource(R.drawable.ic_warning);
                statusIcon.setColorFilter(ContextCompat.getColor(this,R.color.md_red_400), PorterDuff.Mode.MULTIPLY);
                statusIcon.setVisibility(View.VISIBLE);
                fileNameText.setText(R.string.failed_profile_image_processing);
                uploadProgressView.setCurrent(0);
                uploadProgressView.setVisibility(View.GONE);
                changeSubmitButtonState(true);
                Log.d(TAG, "onEvent: "+event.getData());
            }
        }


    }

    /**
     * Object exposed to the player page as "AndroidFunction"; WebView calls its annotated methods
     * on a background thread, not the main thread.
     */
    public class JavaScriptInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        JavaScriptInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void getQues(String ques) {
            try {
                JSONObject jsonObject = new JSONObject(ques);
                Log.d("JsonArray: ","getQues2: "+jsonObject);
                jsonObject.getInt("time");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
