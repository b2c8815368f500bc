/*
 * Shows one course item (a video lecture, a web lecture, an assignment or a quiz) above a
 * scrollable outline of the whole course, and lets the user step through that outline with
 * Next/Previous or by tapping rows. The outline is flattened from CourseContent off the main
 * thread into one list. Its index currentPosition, together with contentId and mode, is the shared
 * state that moveToPosition rewrites before initScreen picks the matching screen. Video lectures
 * play through the YouTube player, through ExoPlayer from a Vimeo file, or through a backup
 * WebView player, and IVQDialog questions are raised at cue times by polling or by a JavaScript
 * callback. Orientation changes drive full screen, and quiz and assignment results come back
 * through onActivityResult to update the row status.
 */
package com.belravan.unnayan.activity.course;

import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belravan.unnayan.BuildConfig;
import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.activity.ExoPlayerBaseActivity;
import com.belravan.unnayan.activity.GeneralWebViewActivity;
import com.belravan.unnayan.activity.quiz.QuizWebViewActivity;
import com.belravan.unnayan.activity.quiz.QuizWebViewFragment;
import com.belravan.unnayan.adapter.SectionsPagerAdapter;
import com.belravan.unnayan.adapter.course.CourseDetailAdapter;
import com.belravan.unnayan.analytics.RemoteLogger;
import com.belravan.unnayan.fragments.BaseFragment;
import com.belravan.unnayan.fragments.courses.CourseResourcesLinkPdfFragment;
import com.belravan.unnayan.fragments.ivqs.IVQDialog;
import com.belravan.unnayan.helper.VimeoHelper;
import com.belravan.unnayan.helper.course.CourseStatusCallHelper;
import com.belravan.unnayan.libs.VideoEnabledWebView.VideoEnabledWebChromeClient;
import com.belravan.unnayan.libs.VideoEnabledWebView.VideoEnabledWebView;
import com.belravan.unnayan.model.Group;
import com.belravan.unnayan.model.RemoteLogEventData;
import com.belravan.unnayan.model.SharedPref;
import com.belravan.unnayan.model.course.Course;
import com.belravan.unnayan.model.course.CourseAssignmentPdfLinkProject;
import com.belravan.unnayan.model.course.CourseChapterLecture;
import com.belravan.unnayan.model.course.CourseChapterStatus;
import com.belravan.unnayan.model.course.CourseContent;
import com.belravan.unnayan.model.course.CourseQuiz;
import com.belravan.unnayan.model.ivqs.Cuetime;
import com.belravan.unnayan.model.ivqs.Que;
import com.belravan.unnayan.model.others.Others;
import com.belravan.unnayan.model.quiz.QuizTest;
import com.belravan.unnayan.utility.CustomLog;
import com.belravan.unnayan.utility.SnappingLinearLayoutManager;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.google.gson.Gson;
import com.vimeo.networking.callbacks.ModelCallback;
import com.vimeo.networking.model.Video;
import com.vimeo.networking.model.VideoFile;
import com.vimeo.networking.model.error.VimeoError;
import com.vimeo.networking.model.playback.Play;

import icepick.State;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.internal.schedulers.ComputationScheduler;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the result of YouTube player initialization and the outline row clicks from
 * CourseDetailAdapter; the lecture, assignment and quiz row clicks all go through moveToPosition.
 */
public class CourseDetailActivity extends ExoPlayerBaseActivity
        implements YouTubePlayer.OnInitializedListener, CourseDetailAdapter.CourseDetailClickListener {


    /**
     * Intent extra keys that newInstance writes and getValuesFromIntent reads back.
     */
    public static final String KEY_COURSE = "KEY_COURSE";
    public static final String KEY_CONTENT_ID = "KEY_CONTENT_ID";
    public static final String KEY_COURSE_TOKEN = "KEY_COURSE_TOKEN";
    public static final String KEY_MODE = "KEY_MODE";
    public static final String PROFILE_ID = "profile_id";
    public static final String GROUP_ID = "group_id";
    public static final String KEY_COURSE_CONTENT = "KEY_COURSE_CONTENT";
    public static final String GROUP = "group";


    /**
     * Values of mode. In this class MODE_VIDEO_BACKUP is set by playFromBackupWebView, and
     * initScreen has no case for it.
     */
    public static final int MODE_VIDEO = 1, MODE_VIDEO_BACKUP=2, MODE_LECTURE_CUSTOM=3;
    public static final int MODE_ASSIGNMENT = 4, MODE_QUIZ = 5;

    /**
     * Request code for the YouTube recovery dialog shown in onInitializationFailure;
     * onActivityResult has no branch for it.
     */
    private static final int RECOVERY_REQUEST = 1;


    /**
     * Replaced with the debug key in onCreate on debug builds. The field is static, so the change
     * holds for every later instance in the same process.
     */
    private static String YOUTUBE_API_KEY = "YOUR_YOUTUBE_API_KEY";
    /**
     * Number of instances that are between onStart and onStop, shared by every instance in the
     * process; isActive reads it.
     */
    static int activeInstances = 0;
    /**
     * Lecture type that means a video; a lecture of any other type is shown as a custom web
     * lecture.
     */
    private final int MODE_LECTURE_CODE_VIDEO=1;

    /**
     * Limits int parameters and fields annotated with it to the five mode values during lint
     * checks; with SOURCE retention it has no effect at runtime.
     */
    @IntDef({MODE_VIDEO, MODE_VIDEO_BACKUP, MODE_LECTURE_CUSTOM, MODE_ASSIGNMENT, MODE_QUIZ})
    @Retention(RetentionPolicy.SOURCE)
    @interface NavigationMode {
    }


    /**
     * Speed labels for the speed sheet, loaded when the sheet opens. SpeedControlAdapter reads
     * them by index, in parallel with video_speed_values.
     */
    String[] speeds;

    @State
    String profileId;

    @State
    Course course;
    @State
    CourseContent courseContent;
    @State
    String groupId;
    @State
    String courseToken;
    @State
    Group group;
    @State
    String contentId;
    /**
     * Current screen type, one of NavigationMode. prevMode keeps the value it replaced, and
     * changeConfiguration consults both.
     */
    @State
    int mode;
    @State
    int prevMode;
    @State
    float appBarDefaultElevation;
    @State
    String mediaUrl;
    @State
    boolean isResourcesOpened = false;
    /**
     * Index of the shown item in the adapter's flattened list. computeDataForAdapter sets it from
     * contentId, and moveToPosition sets it after a successful move.
     */
    @State
    int currentPosition = 0;


    /**
     * Bridge exposed to the backup player page as AndroidFunction; a new one is created on each
     * call to playFromBackupWebView.
     */
    JavaScriptInterface myJavaScriptInterface;

    /**
     * About text of the current item, filled by setupViewPager. If an assignment or quiz id has no
     * entry in its map, the text of the previous item stays.
     */
    String description;
    Typeface fontBold;

    @BindView(R.id.appBarLayout)
    AppBarLayout appBarLayout;

    @BindView(R.id.layout_video_title_buttons)
    ConstraintLayout layoutVideoButtons;

    @BindView(R.id.idCurrentTopic)
    TextView currentTopicTextView;

    @BindView(R.id.textview_title_others)
    TextView othersTitleTextView;

    @BindView(R.id.videoView_network_container)
    RelativeLayout nativePlayerContainer;

    @BindView(R.id.videoView_webview_backup)
    VideoEnabledWebView backupVideoWebView;

    @BindView(R.id.button_next_video_base)
    LinearLayout nextButtonBase;

    @BindView(R.id.button_previous_video_base)
    LinearLayout previousButtonBase;

    @BindView(R.id.button_previous_video)
    ImageView previousButtonImage;

    @BindView(R.id.button_next_video)
    ImageView nextButtonImage;

    @BindView(R.id.idPlayNext)
    Button playNextWhenEnd;

    @BindView(R.id.button_previous_text)
    TextView previousButtonText;

    @BindView(R.id.button_next_text)
    TextView nextButtonText;

    @BindView(R.id.video_not_ready_container)
    FrameLayout videoNotReadyContainer;

    @BindView(R.id.container_course_others)
    RelativeLayout containerOtherModes;

    @BindView(R.id.button_start_content_course)
    Button buttonOtherModesStart;

    @BindView(R.id.video_not_ready_loader)
    ProgressBar videoNotReadyloader;

    @BindView(R.id.video_not_ready_retry)
    TextView videoNotReadyRetry;

    @BindView(R.id.youtube_fragment_container)
    LinearLayout youtubeFragmentContainer;

    @BindView(R.id.video_container_base_other)
    RelativeLayout videoOthersContainerBase;

    @BindView(R.id.videoLayoutForFullScreen)
    LinearLayout videoAllContainerBase;

    @BindView(R.id.tab_course_resources)
    TabLayout tabLayout;

    @BindView(R.id.container)
    ViewPager mViewPager;

    private CourseDetailAdapter adapter;
    private SnappingLinearLayoutManager linearLayoutManager;
    private YouTubePlayerSupportFragment youtubeFragment;
    private YouTubePlayer youtubePlayer;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private VideoEnabledWebChromeClient webChromeClient;


    /**
     * Name of the next showable item after the current one, or null when none follows.
     * getNextTopic computes it and getNextTopicText returns it to the base class.
     */
    String nextTopic=null;

    /**
     * Player container layout params, saved on entering native full screen and restored on exit.
     * While it is null, exitVimeoFullScreen does nothing.
     */
    private FrameLayout.LayoutParams videoLayoutParams;
    /**
     * Poll that checks YouTube playback once a second to raise questions at cue times. onPlaying
     * rebuilds it; pause, stop, buffering, seek and release cancel it.
     */
    private Handler youtubeHandler;
    private Runnable youtubeRunnable;

    private Boolean youtubeHandlerCheck;

    /**
     * Handler that runs the delayed button reset; onDestroy removes any pending post.
     */
    private Handler handler;
    private Runnable runnable;

    BottomSheetDialog speedDialog;

    String currentTopic = "";

    /**
     * Cue times in whole seconds with the smallest on top. youtubeInit builds it, and the YouTube
     * poll pops each cue once it has passed.
     */
    Stack<Integer> cueStack;

    /**
     * Packs every argument into the Intent extras that getValuesFromIntent reads; course, group
     * and courseContent go in as Parcelables. On arrival, a MODE_VIDEO request for a lecture that
     * is not a video becomes MODE_LECTURE_CUSTOM.
     */
    public static Intent newInstance(Context context, String profileId, String groupId,
                                     Course course, CourseContent courseContent,
                                     String courseToken, Group group, String contentId, int mode) {

        Intent intent = new Intent(context, CourseDetailActivity.class);

        intent.putExtra(PROFILE_ID, profileId);
        intent.putExtra(GROUP_ID, groupId);
        intent.putExtra(KEY_COURSE, course);
        intent.putExtra(GROUP, group);
        intent.putExtra(KEY_COURSE_TOKEN, courseToken);
        intent.putExtra(KEY_CONTENT_ID, contentId);
        intent.putExtra(KEY_MODE, mode);
        intent.putExtra(KEY_COURSE_CONTENT, courseContent);

        return intent;
    }

    /**
     * True while at least one instance is started. playVimeoVideo checks it so that a Vimeo
     * response arriving after the screen has stopped does not start ExoPlayer.
     */
    static boolean isActive() {
        return activeInstances > 0;
    }

    /**
     * Shows the start-button panel that the quiz, assignment and custom-lecture modes share, hides
     * all three video surfaces and releases any ExoPlayer. The YouTube player is not released
     * here; moveToPosition releases it before switching.
     */
    private void switchToOtherModes() {
        containerOtherModes.setVisibility(View.VISIBLE);
        backupVideoWebView.setVisibility(View.GONE);
        nativePlayerContainer.setVisibility(View.GONE);
        releasePlayer();
        youtubeFragmentContainer.setVisibility(View.GONE);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Debug builds switch the static YouTube key here, before initScreen can reach
        // youtubeInit.
        if (BuildConfig.BUILD_TYPE.contentEquals("debug")) {
            YOUTUBE_API_KEY = "YOUR_DEBUG_YOUTUBE_API_KEY";
        }


        // Binds the @BindView fields; every use of those views must come after this call.
        ButterKnife.bind(this);

        // Must run before initRecyclerView and initScreen, which read courseContent, contentId and
        // mode.
        getValuesFromIntent(savedInstanceState);

        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Below Lollipop no animator is set, and appBarDefaultElevation keeps its default or
        // restored value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            appBarDefaultElevation = getResources().getDimension(R.dimen.toolbar_elevation_normal);
            setAppBarElevation(appBarDefaultElevation);
        }

        fontBold = Typeface.createFromAsset(this.getAssets(), "fonts/SourceSansPro_SemiBold.ttf");
        currentTopicTextView.setTypeface(fontBold);

        // Tints the arrow icons with MULTIPLY; handlePreviousNextButtons later replaces these
        // filters with a color for each button state.
        previousButtonImage.setColorFilter(
                ContextCompat.getColor(this, R.color.feedBlue),
                PorterDuff.Mode.MULTIPLY);

        nextButtonImage.setColorFilter(
                ContextCompat.getColor(this, R.color.feedBlue),
                PorterDuff.Mode.MULTIPLY);


        youtubeHandlerCheck = false;

        // The adapter must exist before the subscriber in setDataToAdapter fills it. initScreen
        // runs right away and does not wait for the list that is computed in the background.
        initRecyclerView();
        setDataToAdapter();
        initScreen();

        // Restores the previous and next buttons for the current position one second after a
        // move, so fast repeated taps cannot start several moves at once.
        runnable = new Runnable() {
            @Override
            public void run() {
                handlePreviousNextButtons(adapter.getItems());
            }
        };

        handler = new Handler();

        // Only requests an orientation. The full-screen layout itself is applied in
        // changeConfiguration when the new configuration arrives, and the enter/exit methods set
        // the base class flag isFullScreen.
        fullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isFullScreen) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }
            }
        });

        nextButtonBase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Does nothing until the adapter holds a list.
                if (adapter.getItems() == null)
                    return;

                // Targets the next index; moveToPosition skips lectures without a URL and refuses
                // an index past the end.
                moveToPosition(currentPosition + 1, true);

                // A manual Next also cancels any running countDownTimer from the base class.
                if (countDownTimer != null)
                    countDownTimer.cancel();
            }
        });

        playNextWhenEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the end-of-video panel and reuses the Next listener, so both paths go
                // through the same checks.
                findViewById(R.id.idVideoEndLayout).setVisibility(View.GONE);
                nextButtonBase.performClick();
            }
        });

        previousButtonBase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (adapter.getItems() == null)
                    return;

                // moveToPosition refuses a backward target of 0 or less, so Previous never lands
                // on index 0.
                moveToPosition(currentPosition - 1, false);
            }
        });


        speed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sheet opens only when an ExoPlayer exists; YouTube and WebView playback get
                // no speed control here.
                if (exoPlayer != null) {
                    // The labels are read here, and each row's value is read by the same index
                    // from video_speed_values, so both arrays must match in order and length.
                    speeds = getResources().getStringArray(R.array.video_speeds);


                    speedDialog = new BottomSheetDialog(CourseDetailActivity.this);

                    View sheetView = getLayoutInflater().inflate(R.layout.video_speed_bottom_sheet, null);

                    speedDialog.setContentView(sheetView);

                    ListView speedList = (ListView) sheetView.findViewById(R.id.speed_controls);
                    speedList.setAdapter(new SpeedControlAdapter(CourseDetailActivity.this));

                    speedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            String[] speeds = getResources().getStringArray(R.array.video_speed_values);
                            // Only the speed changes and the pitch stays at 1; for example, a
                            // value string of 1.5 plays at one and a half times speed.
                            PlaybackParameters parameters = new PlaybackParameters(Float.valueOf(speeds[position]), 1f);
                            exoPlayer.setPlaybackParameters(parameters);
                            speedDialog.dismiss();
                        }
                    });
                    // A peek height larger than the screen makes the sheet open with all rows
                    // visible instead of a partial peek.
                    speedDialog.getBehavior().setPeekHeight(8000);
                    speedDialog.show();
                }
            }
        });

        // Builds the About and Resources tabs for the starting item; moveToPosition rebuilds them
        // after each move.
        setupViewPager();
    }

    /**
     * Fills the About text and the Resources list for the item named by contentId and mode, then
     * puts a new adapter on the pager. For lectures it also resolves the lecture's chapter id. The
     * loop does not stop at the first match, so if several chapters list the lecture, the last of
     * them wins. Assignment and quiz items add no PDFs, so their Resources tab starts from an
     * empty list.
     */
    private void setupViewPager() {

        ArrayList<Others> othersList = new ArrayList<>();

        if (mode == MODE_VIDEO || mode == MODE_LECTURE_CUSTOM) { // a web lecture is a CourseChapterLecture too

            CourseChapterLecture lectureData = courseContent.getData().getLectures().get(contentId);
            String lectureId = lectureData.getId();
            String chapterId = null;

            for (CourseChapterLecture chapterData : courseContent.getData().getChapters()) {
                if (chapterData.getLec().contains(lectureId)) {
                    chapterId = chapterData.getId();
                }
            }

            lectureData.setChapterId(chapterId);

            description = lectureData.getDsc();
            lectureData.getLnk();
            // Each PDF id is looked up in the course's others map; an id that is missing there
            // adds null to the list.
            for (String pdfId : lectureData.getPdf()) {
                Others pdf = courseContent.getData().getOthers().get(pdfId);
                othersList.add(pdf);
            }
        } else if (mode == MODE_ASSIGNMENT) {

            CourseAssignmentPdfLinkProject assignmentData = courseContent.getData().getAssignments().get(contentId);
            if (assignmentData != null) {
                description = assignmentData.getDsc();
            }

        } else if (mode == MODE_QUIZ) {

            CourseQuiz quizData = courseContent.getData().getQuizzes().get(contentId);
            if (quizData != null)
                description = quizData.getDsc();
        }

        // Item ids combine contentId and the page index. For position 1 the id is 31 ×
        // contentId.hashCode() + 1, so after a move the pages get ids that differ from those of
        // the previous item.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager()) {
            @Override
            public long getItemId(int position) { // the item's own pages, not those of the first item at this position
                return 31L * contentId.hashCode() + position;
            }
        };

        // Page 0 is About and page 1 is Resources. The Resources fragment receives the full course
        // context, the mode and the collected PDFs.
        mSectionsPagerAdapter.addFragment(CourseAboutFragment.newInstance(description), "About");
        mSectionsPagerAdapter.addFragment(
                CourseResourcesLinkPdfFragment.newInstance(profileId, groupId, course,
                        courseContent, courseToken, group, contentId, mode, othersList), "Resources");

        mViewPager.setAdapter(mSectionsPagerAdapter);

        //overscroll code
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            OverScrollDecoratorHelper.setUpOverScroll(mViewPager);
        }

        // The tab titles come from the titles given to addFragment.
        tabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the decrement in onStop. A rotation stops the old instance and starts the
        // new one, so the count stays balanced.
        activeInstances++;
    }

    @Override
    public void onStop() {
        super.onStop();
        activeInstances--;
    }

    /**
     * Opens the screen for the current mode. Callers set mode and contentId first;
     * MODE_VIDEO_BACKUP has no branch, so that mode leaves the screen as it is.
     */
    private void initScreen() {

        switch (mode) {
            case MODE_VIDEO:
                startVideoMode();
                break;
            case MODE_LECTURE_CUSTOM:
                startCustomLectureMode();
                break;
            case MODE_ASSIGNMENT:
                startAssignmentMode();
                break;
            case MODE_QUIZ:
                startQuizMode();
                break;
        }

    }


    /**
     * Request codes that onActivityResult matches to route quiz and assignment results.
     */
    private final static int REQUEST_QUIZ = 4566;

    /**
     * Shows the start button. Tapping it opens QuizWebViewActivity for the item at currentPosition
     * and expects a result under REQUEST_QUIZ; if that item is not a CourseQuiz, the tap does
     * nothing.
     */
    private void startQuizMode() {

        buttonOtherModesStart.setText(R.string.start_quiz);
        switchToOtherModes();

        buttonOtherModesStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                QuizTest.TestDataEntity.TestsEntity test = new QuizTest.TestDataEntity.TestsEntity();
                Object object = adapter.getItems().get(currentPosition);
                if (object instanceof CourseQuiz) {
                    CourseQuiz quiz = (CourseQuiz) object;
                    test.setId(quiz.getTestId());
                    test.setCourseQuiz(quiz);

                    Intent intent = QuizWebViewActivity.newInstanceForCourse(
                            CourseDetailActivity.this,
                            profileId,
                            groupId,
                            quiz.getPlid(),
                            QuizWebViewFragment.MODE_TEST,
                            test);


                    startActivityForResult(intent, REQUEST_QUIZ);
                    // Redraws the row at once; the quiz's completed status is written only when
                    // the result comes back.
                    adapter.notifyItemChanged(currentPosition);
                }
            }
        });
    }

    private final static int REQUEST_ASSIGNMENT = 4567;

    /**
     * Tapping opens CourseAssignmentActivity for the assignment at currentPosition and posts a
     * status right away. The status goes to the lecture or the chapter endpoint depending on
     * isFromLecture, which computeDataForAdapter set. Any exception during the tap is logged and
     * swallowed.
     */
    private void startAssignmentMode() {
        buttonOtherModesStart.setText(R.string.start_assignment);
        switchToOtherModes();

        buttonOtherModesStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Object object = adapter.getItems().get(currentPosition);
                    if (object instanceof CourseAssignmentPdfLinkProject) {
                        CourseAssignmentPdfLinkProject assignment = (CourseAssignmentPdfLinkProject) object;
                        Intent intent = CourseAssignmentActivity.newInstance(
                                CourseDetailActivity.this,
                                profileId,
                                groupId,
                                course,
                                courseToken,
                                group,
                                assignment,
                                true
                        );
                        startActivityForResult(intent, REQUEST_ASSIGNMENT);
                        adapter.notifyItemChanged(currentPosition);

                        if (assignment.isFromLecture()) {
                            CourseStatusCallHelper.postCourseLectureAssignmentStatus(
                                    CourseDetailActivity.this,
                                    courseToken, profileId, groupId,
                                    course.getId(), assignment);
                        } else {
                            CourseStatusCallHelper.postCourseChapterAssignmentStatus(
                                    CourseDetailActivity.this,
                                    courseToken, profileId, groupId,
                                    course.getId(), assignment);
                        }
                    }
                } catch (Exception e) {
                    CustomLog.getInstance().d(TAG, "onClick: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Tapping opens the lecture's URL in GeneralWebViewActivity without waiting for a result. It
     * then puts a new CourseChapterStatus for the lecture into the adapter and posts the lecture
     * status. Unlike video mode, the status object keeps its default value.
     */
    private void startCustomLectureMode() {
        buttonOtherModesStart.setText(R.string.start_custom_lecture);
        switchToOtherModes();
        buttonOtherModesStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CourseChapterLecture lecture = courseContent.getData().getLectures().get(contentId);
                String url = lecture.getUrl();
                Intent intent = GeneralWebViewActivity.newInstance(CourseDetailActivity.this, url,
                        profileId, groupId, course, courseToken);
                startActivity(intent);


                CourseChapterStatus chapterStatus = new CourseChapterStatus();

                adapter.getStatus().put(lecture.getId(), chapterStatus);
                adapter.notifyItemChanged(currentPosition);


                CourseStatusCallHelper.postCourseLectureStatus(CourseDetailActivity.this,
                        courseToken, profileId, groupId, course.getId(), lecture);


            }
        });
    }

    /**
     * Starts playback for the lecture named by contentId, records status 4 for it locally and
     * posts the lecture status. Any exception, for example a lecture missing from the map or a URL
     * without a host, is logged and shown as the default error dialog.
     */
    private void startVideoMode() {

        containerOtherModes.setVisibility(View.GONE);
        backupVideoWebView.setVisibility(View.GONE);

        try {
            CourseChapterLecture lecture = courseContent.getData().getLectures().get(contentId);
            // The URL's host decides between YouTube, Vimeo or no player.
            handleVideoViewState(Uri.parse(lecture.getUrl()));


            CourseChapterStatus chapterStatus = new CourseChapterStatus();

            chapterStatus.setStatus(4);

            adapter.getStatus().put(lecture.getId(), chapterStatus);
            adapter.notifyItemChanged(currentPosition);

            CourseStatusCallHelper.postCourseLectureStatus(CourseDetailActivity.this,
                    courseToken, profileId, groupId, course.getId(), lecture);


        } catch (Exception e) {
            CustomLog.getInstance().d(TAG, "onCreate: " + e.getMessage());
            Belravan.showDefaultErrorDialog(this);
        }
    }

    /**
     * Moves the screen to the item at the given index. The parameter shadows the field:
     * this.currentPosition keeps the old index until the move succeeds near the end, and
     * prevPosCopy holds that old index so its row can be deselected and redrawn. isNext picks
     * which bound is checked and which way to continue when the target cannot be shown.
     */
    private synchronized void moveToPosition(int currentPosition, boolean isNext) {

        if (adapter == null)
            return;

        if (adapter.getItems() == null)
            return;

        // Going back stops at index 0, and going forward stops past the last item.
        if (!isNext && currentPosition <= 0)
            return;

        List<Object> items = adapter.getItems();
        // With 7 items, a Next target of 7 returns here; a Previous target of 0 has already
        // returned above.
        if (isNext && currentPosition >= items.size())
            return;
        int prevPosCopy = this.currentPosition;
        try {


            // The re-enabling runnable is queued before any of the early returns below, so it
            // still runs after them.
            disablePreviousNextButtons();
            handler.postDelayed(runnable, 1000);

            // Stops any YouTube or ExoPlayer playback before choosing the new screen, whatever
            // type the new item has.
            releaseYoutubePlayer();


            releasePlayer();

            Object object = items.get(currentPosition);
            // The item at the old index loses its selected flag, whichever branch follows.
            Object previousItem = items.get(prevPosCopy);

            if (previousItem instanceof CourseChapterLecture) {
                ((CourseChapterLecture) previousItem).setSelected(false);
            } else if (previousItem instanceof CourseQuiz) {
                ((CourseQuiz) previousItem).setSelected(false);
            } else if (previousItem instanceof CourseAssignmentPdfLinkProject) {
                ((CourseAssignmentPdfLinkProject) previousItem).setSelected(false);
            }

            // Only a lecture with a URL is shown; its lecture type chooses between native video
            // and custom web mode.
            if (object instanceof CourseChapterLecture && ((CourseChapterLecture) object).getUrl() != null) {

                contentId = ((CourseChapterLecture) object).getId();

                ((CourseChapterLecture) object).setSelected(true);

                // prevMode keeps the outgoing mode, which changeConfiguration still consults.
                prevMode = mode;

                if (((CourseChapterLecture) object).getLectureType() != MODE_LECTURE_CODE_VIDEO)
                    mode = MODE_LECTURE_CUSTOM;
                else
                    mode = MODE_VIDEO;

                initScreen();

                currentTopic = ((CourseChapterLecture) object).getNm();
                setTitlesInViews(currentTopic, currentPosition);

            } else if (object instanceof CourseChapterLecture) {

                // A lecture without a URL is skipped. The old row is redrawn and the move retries
                // one step further in the same direction, recursing until a showable item or a
                // bound stops it. this.currentPosition has not changed, so the recursive call
                // still deselects the same old item. For example, a Next from 3 onto a URL-less 4
                // calls moveToPosition(5, true).
                adapter.notifyItemChanged(prevPosCopy);
                if (isNext) {
                    moveToPosition(currentPosition + 1, isNext);
                } else {
                    moveToPosition(currentPosition - 1, isNext);
                }
                return;

            } else if (object instanceof CourseQuiz) {

                prevMode = mode;

                // Quizzes and assignments have no video, so the screen leaves full screen by
                // rotating back to portrait.
                if (isFullScreen)
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


                contentId = ((CourseQuiz) object).getId();

                ((CourseQuiz) object).setSelected(true);

                mode = MODE_QUIZ;

                initScreen();

                currentTopic = ((CourseQuiz) object).getNm();
                setTitlesInViews(currentTopic, currentPosition);

            } else if (object instanceof CourseAssignmentPdfLinkProject) {

                prevMode = mode;

                if (isFullScreen)
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


                contentId = ((CourseAssignmentPdfLinkProject) object).getId();


                ((CourseAssignmentPdfLinkProject) object).setSelected(true);
                mode = MODE_ASSIGNMENT;

                initScreen();

                currentTopic = ((CourseAssignmentPdfLinkProject) object).getNm();
                setTitlesInViews(currentTopic, currentPosition);

            } else {
                // Any other item type ends the move without changing the index.
                return;
            }

            // The field is updated only after a branch has set contentId, mode and the screen.
            this.currentPosition = currentPosition;

            adapter.notifyItemChanged(this.currentPosition);
            adapter.notifyItemChanged(prevPosCopy);

            // Sets Next and Previous for the new index; the delayed runnable applies the same
            // result again a second later.
            handlePreviousNextButtons(items);
            // Rebuilds the About and Resources tabs for the new contentId and mode.
            setupViewPager();

        } catch (Exception e) {
            // Any exception during the move, such as an index outside the list, is only logged.
            Log.d(TAG, "onClick Next: " + e.getMessage());
        }
    }

    /**
     * Puts the title on the action bar and on both topic labels, and recomputes nextTopic for the
     * new index.
     */
    private void setTitlesInViews(String title, int position) {
        setTitle(title);
        setTitleOfOthersView(title, position);
    }

    /**
     * Uses setClickable(false) together with setEnabled(false) so the LinearLayouts both look
     * disabled and ignore taps.
     */
    private void disablePreviousNextButtons() {
        nextButtonBase.setEnabled(false);
        nextButtonBase.setClickable(false);
        previousButtonBase.setEnabled(false);
        previousButtonBase.setClickable(false);
    }

    private void enablePreviousNextButtons() {
        nextButtonBase.setEnabled(true);
        nextButtonBase.setClickable(true);
        previousButtonBase.setEnabled(true);
        previousButtonBase.setClickable(true);
    }

    /**
     * Cancels the cue poll before releasing the player, then clears the field; after that,
     * ivqResumeVideo resumes through the WebView instead.
     */
    private void releaseYoutubePlayer() {
        if (youtubePlayer != null) {
            // the handler only exists once playback has started
            if (youtubeHandler != null)
                youtubeHandler.removeCallbacks(youtubeRunnable);
            youtubePlayer.release();
            youtubePlayer = null;
        }
    }

    /**
     * Next is off on the last index: with 7 items and currentPosition 6, the size equals 6 + 1.
     * Previous is off at index 1, because the target 0 would be refused by moveToPosition. At
     * index 0 Previous stays enabled, but a tap moves nowhere.
     */
    private void handlePreviousNextButtons(List<Object> items) {

        if (items.size() == currentPosition + 1) {
            toggleNextButton(false, ContextCompat.getColor(this, R.color.near_white));
        } else {
            toggleNextButton(true, ContextCompat.getColor(this, R.color.feedBlue));
        }

        if (currentPosition == 1) {
            togglePreviousButton(false, ContextCompat.getColor(this, R.color.near_white));
        } else {
            togglePreviousButton(true, ContextCompat.getColor(this, R.color.feedBlue));
        }
    }

    /**
     * The color int tints both the icon and the text; toggle sets both enabled and clickable.
     */
    private void togglePreviousButton(boolean toggle, int colorId) {

        previousButtonBase.setEnabled(toggle);
        previousButtonBase.setClickable(toggle);

        previousButtonImage.setColorFilter(colorId);
        previousButtonText.setTextColor(colorId);
    }

    private void toggleNextButton(boolean toggle, int colorId) {
        nextButtonBase.setEnabled(toggle);
        nextButtonBase.setClickable(toggle);

        nextButtonImage.setColorFilter(colorId);
        nextButtonText.setTextColor(colorId);
    }

    /**
     * Flattens courseContent into the outline list on the computation scheduler and delivers the
     * list on the main thread. There the list goes into the adapter, and the buttons, titles and
     * selected flag are set for currentPosition, which computeDataForAdapter has just derived from
     * contentId. Errors are only logged, and the adapter does not receive a list.
     */
    private void setDataToAdapter() {

        Flowable<List<Object>> flowable = Flowable.just(courseContent)
                .map(new Function<CourseContent, List<Object>>() {
                    @Override
                    public List<Object> apply(CourseContent courseContent) throws Exception {
                        return computeDataForAdapter(courseContent);
                    }
                });

        flowable.subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Object>>() {
                    @Override
                    public void accept(List<Object> objects) throws Exception {

                        adapter.swapAdapter(objects);

                        handlePreviousNextButtons(objects);
                        setTitle(objects);
                        setSelected(true);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyItemChanged(currentPosition);
                            }
                        }, 300);

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.d(TAG, "accept: " + throwable.getMessage());
                    }
                });
    }

    /**
     * Used after loading: takes the name of the item at currentPosition. For any other item type,
     * currentTopic keeps its previous value. Unlike setTitle(CharSequence), it also fills both
     * topic labels and nextTopic.
     */
    private void setTitle(List<Object> items) {
        if (items != null) {
            Object object = items.get(currentPosition);
            if (object instanceof CourseChapterLecture) {
                currentTopic = ((CourseChapterLecture) object).getNm();
            } else if (object instanceof CourseQuiz) {
                currentTopic = ((CourseQuiz) object).getNm();
            } else if (object instanceof CourseAssignmentPdfLinkProject) {
                currentTopic = ((CourseAssignmentPdfLinkProject) object).getNm();
            }

            setTitle(currentTopic);
            currentTopicTextView.setText(currentTopic);
            othersTitleTextView.setText(currentTopic);

            getNextTopic(currentPosition);
        }
    }

    private void setTitleOfOthersView(String title, int position) {
        othersTitleTextView.setText(title);
        currentTopicTextView.setText(title);
        getNextTopic(position);
    }

    /**
     * Finds the name of the first showable item after position: a lecture with a URL, a quiz or an
     * assignment. Lectures without a URL are skipped by recursing one step on. With 7 items and
     * position 6, 6 + 1 > 7 − 1 gives null. With position 2, a URL-less lecture at 3 and a quiz at
     * 4, the result is the quiz name.
     */
    private void getNextTopic(int position) {

        if (adapter == null || adapter.getItems() == null || position+1 > adapter.getItemCount()-1) {
            nextTopic=null;
            return;
        }

        Object obj = adapter.getItems().get(position+1);

        if (obj instanceof CourseChapterLecture) {
            CourseChapterLecture lecture = (CourseChapterLecture) obj;
            if (lecture.getUrl() != null) {
                nextTopic = lecture.getNm();
                return;
            }
        }

        if (obj instanceof CourseChapterLecture) {
            getNextTopic(position+1);
        } else if (obj instanceof CourseQuiz) {
            nextTopic = ((CourseQuiz) obj).getNm();
        } else if (obj instanceof CourseAssignmentPdfLinkProject) {
            nextTopic = ((CourseAssignmentPdfLinkProject) obj).getNm();
        }else {
            nextTopic=null;
        }
    }

    /**
     * Sets the selected flag on the current item. Exceptions, such as an index outside the list,
     * are ignored without logging.
     */
    private void setSelected(boolean selected) {
        try {
            Object obj = adapter.getItems().get(currentPosition);
            if (obj instanceof CourseChapterLecture) {
                ((CourseChapterLecture) obj).setSelected(selected);
            } else if (obj instanceof CourseQuiz) {
                ((CourseQuiz) obj).setSelected(selected);
            } else if (obj instanceof CourseAssignmentPdfLinkProject) {
                ((CourseAssignmentPdfLinkProject) obj).setSelected(selected);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds the outline in display order: each chapter, then each of its lectures followed by
     * that lecture's assignments and quizzes, then the chapter's own assignments and quizzes.
     * Along the way it writes ids, chapter and lecture ids and isFromLecture onto the model
     * objects, and sets currentPosition to the index whose id equals contentId. Example: chapter C
     * with lectures L1 (assignment A1, quiz Q1) and L2, plus chapter quiz Q2, gives C at 0, L1 at
     * 1, A1 at 2, Q1 at 3, L2 at 4 and Q2 at 5; a contentId of L2 gives currentPosition 4. If no
     * id matches, currentPosition keeps its earlier value.
     */
    @NonNull
    private List<Object> computeDataForAdapter(CourseContent courseContent) {
        List<Object> items = new ArrayList<>();

        for (CourseChapterLecture chapter : courseContent.getData().getChapters()) {
            items.add(chapter);

            if (chapter.getId().equals(contentId)) {
                currentPosition = items.size() - 1;
            }

            for (String lectureId : chapter.getLec()) {

                // A lecture id that is absent from the lectures map makes the next line throw, and
                // the subscriber's error handler only logs it.
                CourseChapterLecture lecture = courseContent.getData().getLectures().get(lectureId);
                lecture.setId(lectureId);
                lecture.setChapterId(chapter.getId());
                items.add(lecture);

                if (lectureId.equals(contentId)) {
                    currentPosition = items.size() - 1;
                }

                //Inner assignment
                for (String assignmentId : lecture.getAsgn()) {
                    CourseAssignmentPdfLinkProject assignmentPdfLinkProject = courseContent.getData().
                            getAssignments().get(assignmentId);
                    assignmentPdfLinkProject.setId(assignmentId);
                    assignmentPdfLinkProject.setChapterId(chapter.getId());
                    assignmentPdfLinkProject.setLectureId(lectureId);
                    assignmentPdfLinkProject.setFromLecture(true);

                    items.add(assignmentPdfLinkProject);
                    if (assignmentId.equals(contentId)) {
                        currentPosition = items.size() - 1;
                    }
                }

                //Inner quiz
                for (String quizId : lecture.getQuiz()) {
                    CourseQuiz quiz = courseContent.getData().getQuizzes().get(quizId);
                    quiz.setId(quizId);
                    quiz.setChapterId(chapter.getId());
                    quiz.setLectureId(lectureId);
                    quiz.setFromLecture(true);

                    items.add(quiz);
                    if (quizId.equals(contentId)) {
                        currentPosition = items.size() - 1;
                    }
                }
            }

            //Chapter assignment
            for (String assignmentId : chapter.getAsgn()) {
                CourseAssignmentPdfLinkProject assignment = courseContent.getData().getAssignments().get(assignmentId);
                assignment.setId(assignmentId);
                assignment.setChapterId(chapter.getId());
                assignment.setFromLecture(false);

                items.add(assignment);
                if (assignmentId.equals(contentId)) {
                    currentPosition = items.size() - 1;
                }
            }

            //Chapter Quiz
            for (String quizId : chapter.getQuiz()) {
                CourseQuiz quiz = courseContent.getData().getQuizzes().get(quizId);
                quiz.setId(quizId);
                quiz.setChapterId(chapter.getId());
                quiz.setFromLecture(false);

                items.add(quiz);
                if (quizId.equals(contentId)) {
                    currentPosition = items.size() - 1;
                }
            }
        }
        return items;
    }

    /**
     * Creates the adapter over the course's status map, with this activity as the click listener.
     * The rows arrive later from setDataToAdapter.
     */
    private void initRecyclerView() {

        adapter = new CourseDetailAdapter(this,
                courseContent.getData().getStatus(), this);
        RecyclerView outline = findViewById(R.id.recycler_view_course_detail);
        outline.setLayoutManager(new LinearLayoutManager(this));
        outline.setAdapter(adapter);

    }

    /**
     * Lets the YouTube fragment add its own state to the same Bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (youtubeFragment != null) {
            youtubeFragment.onSaveInstanceState(outState);
        }
    }

    /**
     * Chooses the player from the URL's host. For YouTube, the video id comes from the v query
     * parameter on youtube.com or from the last path segment on youtu.be (for example, path /abc
     * gives abc) and is stored in mediaUrl for onInitializationSuccess. For Vimeo, the native
     * container shows its loader while the video is fetched. Any other host only clears exoPlayer.
     */
    private void handleVideoViewState(Uri uri) {

        if (isYoutubeVideo(uri)) {
            Log.d("Location: ", "Youtube Video");
            if (uri.getHost().contains("youtube.com")) {
                mediaUrl = uri.getQueryParameter("v");
            } else if (uri.getHost().contains("youtu.be")) {
                mediaUrl = uri.getLastPathSegment();
            }
            nativePlayerContainer.setVisibility(View.GONE);
            backupVideoWebView.setVisibility(View.GONE);
            youtubeFragmentContainer.setVisibility(View.VISIBLE);
            // With exoPlayer cleared, onBackPressed and the speed button treat this as
            // non-ExoPlayer playback.
            exoPlayer = null;

            youtubeInit();
        } else if (uri.getHost().contains("vimeo.com")) {
            Log.d("Location: ", "Vimeo Video");
            youtubeFragmentContainer.setVisibility(View.GONE);
            exoPlayerView.setVisibility(View.GONE);
            nativePlayerContainer.setVisibility(View.VISIBLE);
            videoNotReadyContainer.setVisibility(View.VISIBLE);
            videoNotReadyloader.setVisibility(View.VISIBLE);
            videoNotReadyRetry.setVisibility(View.GONE);

            // The helper is initialised for each Vimeo lecture, with the access token and base URL
            // taken from resources.
            VimeoHelper.init(getString(R.string.vimeo_access), getString(R.string.VIMEO_API_BASE_URL));

            fetchVimeoVideo(uri);
        }else {
            exoPlayer = null;
        }
    }

    private boolean isYoutubeVideo(Uri uri) {
        return uri.getHost().contains("youtube.com") || uri.getHost().contains("youtu.be");
    }

    /**
     * Fetches the video's metadata and chooses how to play it: the HLS file from play, else a file
     * from files, else the backup WebView player. When offline, it shows the retry panel instead
     * of calling the API. A failure checks connectivity again, reports the error to RemoteLogger
     * and then falls back to the WebView.
     */
    private void fetchVimeoVideo(Uri uri) {
        Log.d("Location: ", "fetchVimeoVideo");

        ConnectivityManager connectionManager = (ConnectivityManager)
                getSystemService(CONNECTIVITY_SERVICE);
        if (!Belravan.isNetworkAvailable(connectionManager)) {
            showNetworkError();
            return;
        }

        VimeoHelper.fetchVimeoVideo(uri, new ModelCallback<Video>(Video.class) {
            @Override
            public void success(Video video) {
                if (video == null) {
                    failToFetchVimeoVideoRetry(uri);
                    return;
                }

                // If play data is present, its HLS file goes to ExoPlayer as HLS; without an HLS
                // file the WebView player is used.
                Play play = video.getPlay();
                if (play != null) {
                    VideoFile videoFile = play.getHlsVideoFile();
                    if (videoFile != null) {
                        playVimeoVideo(videoFile.getLink(), true);
                    } else {
                        nativePlayerContainer.setVisibility(View.GONE);
                        youtubeFragmentContainer.setVisibility(View.GONE);
                        exoPlayer = null;

                        playFromBackupWebView(uri);
                    }
                } else {
                    ArrayList<VideoFile> videoFiles = video.files;
                    if (videoFiles != null && !videoFiles.isEmpty()) {

                        // Starts from the first file, and an HLS file ends the search. Otherwise a
                        // file replaces the current choice when its width divided by the chosen
                        // height is below the chosen width divided by the chosen height, both in
                        // integer division. With a 1920x1080 choice the ratio is 1, so a 1280-wide
                        // file gives 1 and is skipped, while a 640-wide file gives 0 and is taken.
                        VideoFile selectedVideoFile = videoFiles.get(0);

                        for (VideoFile vf : videoFiles) {

                            if (vf.getQuality().equals(VideoFile.VideoQuality.HLS)) {
                                selectedVideoFile=vf;
                                break;
                            }

                            if (selectedVideoFile.getHeight() != 0 &&
                                    vf.getWidth()/selectedVideoFile.getHeight() <
                                            selectedVideoFile.getWidth()/selectedVideoFile.getHeight()) {
                                selectedVideoFile = vf;
                            }
                        }

                        String link = selectedVideoFile.getLink();
                        if (selectedVideoFile.getQuality().equals(VideoFile.VideoQuality.HLS))
                            playVimeoVideo(link, true);
                        else
                            playVimeoVideo(link, false);

                    } else {
                        // Either branch ends in the backup WebView player for the same URL.
                        if (video.embed != null && video.embed.html != null) {
                            nativePlayerContainer.setVisibility(View.GONE);
                            youtubeFragmentContainer.setVisibility(View.GONE);
                            exoPlayer = null;
                            //Load backup web view
                            playFromBackupWebView(uri);
                        } else {
                            failToFetchVimeoVideoRetry(uri);
                        }
                    }
                }
            }

            @Override
            public void failure(VimeoError vimeoError) {

                // A failure seen while offline shows the retry panel and skips both the report and
                // the fallback.
                ConnectivityManager connectionManager = (ConnectivityManager)
                        getSystemService(CONNECTIVITY_SERVICE);
                if (!Belravan.isNetworkAvailable(connectionManager)) {
                    showNetworkError();
                    return;
                }


                CustomLog.getInstance().d(TAG, vimeoError.getDeveloperMessage());
                CustomLog.getInstance().d(TAG, vimeoError.getErrorMessage());
                CustomLog.getInstance().d(TAG, vimeoError.getLogString());

                String accountId = SharedPref.getAccountId(CourseDetailActivity.this);
                // The whole VimeoError is serialised with Gson and parsed back as a JSONObject. It
                // is queued as a LOG event with the account id and the current time, to be pushed
                // later; a JSON error only skips the report.
                String data = new Gson().toJson(vimeoError);


                try {
                    JSONObject logData = new JSONObject(data);

                    ArrayList<RemoteLogEventData> remoteLogEventDataList = new ArrayList<>();
                    long timestamp = System.currentTimeMillis();

                    RemoteLogEventData remoteLogEventData = new RemoteLogEventData
                            (RemoteLogger.REMOTE_LOG_EVENT.LOG, timestamp, accountId, logData);

                    remoteLogEventDataList.add(remoteLogEventData);

                    RemoteLogger.trySavingForPush(remoteLogEventDataList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                //retry Play backup video web view
                failToFetchVimeoVideoRetry(uri);
            }
        });
    }

    /**
     * Shows the not-ready panel with the retry text in place of the spinner, over a hidden player
     * view.
     */
    private void showNetworkError() {
        youtubeFragmentContainer.setVisibility(View.GONE);
        exoPlayerView.setVisibility(View.GONE);
        nativePlayerContainer.setVisibility(View.VISIBLE);
        videoNotReadyContainer.setVisibility(View.VISIBLE);
        videoNotReadyloader.setVisibility(View.GONE);
        videoNotReadyRetry.setVisibility(View.VISIBLE);
    }

    /**
     * Plays the URL through a hosted player page in backupVideoWebView. The page URL carries the
     * original video URL as vid, the window width in dp as width, and a fixed height of 200. When
     * the page finishes loading, init receives the cue time array and playVimeo starts playback,
     * while AndroidFunction.getQues is exposed for the page to raise questions.
     */
    private void playFromBackupWebView(Uri uri) {

        // With mode set to MODE_VIDEO_BACKUP, onBackPressed and changeConfiguration treat this as
        // WebView playback; prevMode keeps the earlier value.
        prevMode = mode;
        mode = MODE_VIDEO_BACKUP;

        setWebViewSettings(backupVideoWebView);

        String width = "" + Belravan.pxToDp(getWindow().getDecorView().getWidth());
        String playerUrl = getString(R.string.API_SERVER_PROTOCOL) + "://" +
                getString(R.string.VIDEO_API_FRONTED_SERVER_HOST) + "/player_v2.html";
        String vimeoUrl = Uri.parse(playerUrl)
                .buildUpon()
                .appendQueryParameter("vid", uri.toString())
                .appendQueryParameter("width", width)
                .appendQueryParameter("height", 200 + "")
                .build().toString();

        Log.d(TAG, "playFromBackupWebView: " + vimeoUrl);
        Log.d("Location: ", "playFromBackupWebView: " + vimeoUrl);

        myJavaScriptInterface
                = new JavaScriptInterface(this);


        // Receives the full-screen container and the normal container. The overrides request
        // landscape while the page shows a custom full-screen view and portrait when it hides that
        // view.
        webChromeClient = new VideoEnabledWebChromeClient(
                videoAllContainerBase,
                videoOthersContainerBase,
                null,
                backupVideoWebView,
                null) {

            @Override
            public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
                super.onShowCustomView(view, callback);

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

                Log.d("Location: ", "onShowCustomView");
            }

            @Override
            public void onHideCustomView() {
                super.onHideCustomView();

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                Log.d("Location: ", "onHideCustomView");
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Log.d("Location: ", "onProgressChanged");
            }


        };
        // Flips the orientation according to the base class's isFullScreen; the fullscreen
        // argument is not used.
        webChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback() {
            @Override
            public void toggledFullscreen(boolean fullscreen) {
                if (isFullScreen) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }
            }
        });


        backupVideoWebView.addJavascriptInterface(myJavaScriptInterface, "AndroidFunction");
        backupVideoWebView.setWebChromeClient(webChromeClient);
        backupVideoWebView.loadUrl(vimeoUrl);
        backupVideoWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {

                // String.format wraps the JSON text in single quotes, as in
                // init('[{"cuetime":30}]'), so the page's init receives it as a string.
                backupVideoWebView.loadUrl(String.format("javascript:init('%s')", getCueTimeArray().toString()));
                backupVideoWebView.loadUrl("javascript:playVimeo()");
            }
        });

        backupVideoWebView.setVisibility(View.VISIBLE);
    }

    /**
     * Turns the current lecture's cue times into [{"cuetime":n}, ...] in list order. If the
     * lecture or its ivqs is missing, the NullPointerException hides the backup WebView and an
     * empty array is returned; a null cue list also gives an empty array.
     */
    private JSONArray getCueTimeArray() {

        JSONArray jsonArray = new JSONArray();
        List<Cuetime> cuetimeList = null;
        try {
            CourseChapterLecture lecture=courseContent.getData().getLectures().get(contentId);
            cuetimeList = lecture.getIvqs().getCuetime();
        } catch (NullPointerException e) {
            backupVideoWebView.setVisibility(View.GONE);
        }

        if (cuetimeList != null) {
            for (Cuetime data : cuetimeList) {
                final JSONObject cuetimeJsonObject = new JSONObject();
                try {
                    cuetimeJsonObject.put("cuetime", data.getCueTime());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jsonArray.put(cuetimeJsonObject);
            }

            Log.d("JsonArray CueTime: ", jsonArray.toString());
        }

        return jsonArray;
    }

    public class JavaScriptInterface {
        Context mContext;

        JavaScriptInterface(Context c) {
            mContext = c;
        }

        /**
         * Expects JSON with an int named time and opens the matching question; malformed JSON or a
         * missing time is only printed.
         */
        @JavascriptInterface
        public void getQues(String jsonObject) {
            JSONObject object = null;
            try {
                object = new JSONObject(jsonObject);
                Log.d("JsonArray: ", "getQues2: " + object);

                int time = object.getInt("time");
                showQuestionDialog(time);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //IVQ dialogue popup invoked here
    public void showQuestionDialog(int cueTime) {
        // The question is picked by the index of the first cue equal to cueTime, so the cue and
        // question lists must stay parallel. Cues [30, 90, 150] with cueTime 90 give position 1
        // and question 1.
        CourseChapterLecture lecture = courseContent.getData().getLectures().get(contentId);
        String lectureId = lecture.getId();

        int position = 0;
        for (Cuetime time : lecture.getIvqs().getCuetime()) {
            int t = time.getCueTime();
            if (t == cueTime) {
                break;
            }
            ++position;
        }

        Que que = lecture.getIvqs().getQues().get(position);
        IVQDialog dialog = new IVQDialog(que, courseToken, profileId, lectureId);
        dialog.show(getSupportFragmentManager(), "IVQ");

    }

    //This is a callback for passing action to IVQ dialogue popUp to resume playing video
    public void ivqResumeVideo() {
        // A live YouTube player resumes directly; otherwise playVimeo is sent to the backup
        // WebView page.
        if (youtubePlayer != null) {
            youtubePlayer.play();
        } else {
            backupVideoWebView.loadUrl("javascript:playVimeo()");
        }
    }

    /**
     * Hides the native and YouTube surfaces and falls back to the WebView player for the same URL.
     */
    private void failToFetchVimeoVideoRetry(Uri uri) {

        nativePlayerContainer.setVisibility(View.GONE);
        youtubeFragmentContainer.setVisibility(View.GONE);
        exoPlayer = null;

        playFromBackupWebView(uri);
    }

    /**
     * Hands the link, the cue times and the lecture data to the base class, then starts ExoPlayer
     * from the default position with play-when-ready. It returns early when no instance is
     * started, and exceptions from initializePlayer are only logged.
     */
    private void playVimeoVideo(String link, boolean isHls) {

        Log.d("Location: ", "playVimeoVideo");

        if (!isActive())
            return;

        setExoUri(Uri.parse(link));
        setExoData(getCueTimeArray(),
                courseContent.getData().getLectures().get(contentId),
                courseToken, profileId);

        try {
            initializePlayer(isHls, true, true);

            if (exoPlayer != null) {
                exoPlayer.seekToDefaultPosition();
                exoPlayer.setPlayWhenReady(true);
            }
        } catch (Exception e) {
            Log.d(TAG, "playVimeoVideo: " + e.getMessage());
        }
    }

    /**
     * Builds cueStack before initializing, so it is ready when playback starts polling. Values are
     * pushed from largest to smallest, which leaves the smallest on top: cues 90, 30, 150 sort to
     * 150, 90, 30, and peek gives 30.
     */
    private void youtubeInit() {

        youtubeFragment = (YouTubePlayerSupportFragment)
                getSupportFragmentManager().findFragmentById(R.id.youtube_fragment);

        JSONArray cueJson = getCueTimeArray();
        JSONArray arr = sortCollection(cueJson);
        Log.d("Sorted CueArray", arr.toString());

        cueStack = new Stack<>();
        for (int i = 0; i < arr.length(); i++) {
            try {
                cueStack.push(arr.getInt(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The result arrives asynchronously in onInitializationSuccess or onInitializationFailure.
        youtubeFragment.initialize(YOUTUBE_API_KEY, this);
    }

    /**
     * Reads cuetime from each object into a list sorted from high to low; an object without an int
     * cuetime is left out after its error is printed.
     */
    private JSONArray sortCollection(JSONArray jsonArray) {
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                list.add(jsonArray.getJSONObject(i).getInt("cuetime"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Collections.sort(list, Collections.reverseOrder());
        return new JSONArray(list);
    }

    @Override
    protected void onDestroy() {
        // Drops any pending button reset so it cannot run after destruction.
        super.onDestroy();
        if (handler != null)
            handler.removeCallbacks(runnable);
    }

    /**
     * In full screen, back leaves full screen instead of closing. For ExoPlayer it requests
     * portrait, which changeConfiguration turns into the exit; otherwise it hides the WebView's
     * custom view and restores the system UI directly. Outside full screen, ExoPlayer is released
     * before the screen closes.
     */
    @Override
    public void onBackPressed() {
        if (isFullScreen) {
            if (exoPlayer != null) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                if (webChromeClient != null) {
                    webChromeClient.onHideCustomView();
                }
                exitBackupWebViewFullScreen();
            }
        } else if (exoPlayer != null) {
            releasePlayer();
            super.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * A StateListAnimator with a single empty state set matches every state, so the app bar keeps
     * this elevation in every state.
     */
    public void setAppBarElevation(float appBarElevator) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StateListAnimator stateListAnimator = new StateListAnimator();
            stateListAnimator.addState(new int[]{}, ObjectAnimator.ofFloat(appBarLayout,
                    "elevation", appBarElevator));
            appBarLayout.setStateListAnimator(stateListAnimator);
        }
    }

    /**
     * Returned to the base class; null when getNextTopic found nothing after the current item.
     */
    @Override
    protected String getNextTopicText() {
        return nextTopic;
    }

    /**
     * Ids of views in activity_course_detail that the base class looks up.
     */
    @Override
    protected int getTickingTextViewId() {
        return R.id.idTickingTextview;
    }

    @Override
    protected int getVideoEndLayoutId() {
        return R.id.idVideoEndLayout;
    }

    @Override
    protected int getNextWhenEndId() {
        return R.id.idPlayNext;
    }

    @Override
    protected int getExoPlayerLayoutId() {
        return R.id.video_view_exo;
    }

    /**
     * Replaces the loader panel with the player view once loading completes.
     */
    @Override
    protected void onExoVideoLoadingCompleted() {
        videoNotReadyContainer.setVisibility(View.GONE);
        exoPlayerView.setVisibility(View.VISIBLE);
    }

    /**
     * Allows ExoPlayer only while the native container is visible, which the Vimeo and offline
     * paths set.
     */
    @Override
    protected boolean shouldInitializePlayer() {
        return nativePlayerContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * Closes any open speed sheet when playback ends.
     */
    @Override
    protected void onPlayerStateChangedCallBack(boolean playWhenReady, int playbackState) {
        if (playbackState == Player.STATE_ENDED) {
            if (speedDialog != null && speedDialog.isShowing()) {
                speedDialog.dismiss();
            }
        }
    }

    private void getValuesFromIntent(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            profileId = intent.getStringExtra(PROFILE_ID);
            groupId = intent.getStringExtra(GROUP_ID);
            courseToken = intent.getStringExtra(KEY_COURSE_TOKEN);
            contentId = intent.getStringExtra(KEY_CONTENT_ID);
            mode = intent.getIntExtra(KEY_MODE, MODE_VIDEO);
            course = intent.getParcelableExtra(KEY_COURSE);
            courseContent = intent.getParcelableExtra(KEY_COURSE_CONTENT);
            group = intent.getParcelableExtra(GROUP);


            if (mode == MODE_VIDEO) {
                // The lecture for contentId must exist in the lectures map here, or this line
                // throws during onCreate.
                if (courseContent.getData().getLectures().get(contentId).getLectureType() != MODE_LECTURE_CODE_VIDEO) {
                    prevMode = mode;
                    mode = MODE_LECTURE_CUSTOM;
                }
            }

        }
    }

    @Override
    public void doSomethingBeforeInflatingLayout(Bundle savedInstanceState) {
    }

    @Override
    public int getLayout() {
        return R.layout.activity_course_detail;
    }

    /**
     * Keeps the player for release and resume, then loads mediaUrl only when the player was not
     * restored (b false). Each onPlaying starts cue polling a second later with a new Handler and
     * Runnable. Pause, stop, seek and the start of buffering cancel it, so polling runs only while
     * the video plays.
     */
    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, final YouTubePlayer player, boolean b) {

        youtubePlayer = player;

        player.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
            @Override
            public void onLoading() {
            }

            @Override
            public void onLoaded(String s) {
            }

            @Override
            public void onAdStarted() {
            }

            @Override
            public void onVideoStarted() {
            }

            @Override
            public void onVideoEnded() {
                if (youtubeHandlerCheck) {
                    youtubeHandler.removeCallbacks(youtubeRunnable);
                    youtubeHandlerCheck = false;
                }
            }

            @Override
            public void onError(YouTubePlayer.ErrorReason errorReason) {
                Log.d(TAG, "onError: " + errorReason.toString());
                // Shows the error reason's name as a long toast.
                Toast.makeText(CourseDetailActivity.this, errorReason.toString(), Toast.LENGTH_LONG).show();
            }
        });

        if (!b) {
            player.loadVideo(mediaUrl);

            player.setPlaybackEventListener(new YouTubePlayer.PlaybackEventListener() {
                @Override
                public void onPlaying() {
                    //Triggered when video playing
                    youtubeRunnable = new Runnable() {
                        @Override
                        public void run() {
                            int currentPosition;

                            try {
                                currentPosition = player.getCurrentTimeMillis(); //this gets the current milliseconds value of the youtube video runtime
                            } catch (IllegalStateException e) {
                                Log.d("IllegalStateException: ", "CourseDetailActivity");
                                return;
                            }
                            double durationTemp = (double) currentPosition / 1000;

                            try {
                                int duration = ((int) Math.floor(durationTemp)) * 1000 / 1000; //whole seconds played

                                //check the elapsed seconds against the next cue time
                                Log.d("Duration: ", duration + " : " + currentPosition);
                                // Example: with cues 30 and 90 on the stack and 31 seconds played,
                                // 31 > 30 opens question 30, pauses the video and pops the cue,
                                // leaving 90. The test is strict, so a cue fires only after its
                                // whole second has passed. Once the stack is empty, the runnable
                                // stops reposting itself.
                                if (!cueStack.isEmpty()) {
                                    int cuetime = cueStack.peek();
                                    if (duration > cuetime) {
                                        showQuestionDialog(cuetime);
                                        player.pause();
                                        cueStack.pop();
                                    }

                                    youtubeHandler.postDelayed(this, 1000); //poll the video progress again
                                }
                            } catch (IllegalStateException e) {
                                Log.d("IllegalStateException: ", "CourseDetailActivity");
                            }
                        }
                    };

                    youtubeHandler = new Handler();
                    youtubeHandler.postDelayed(youtubeRunnable, 1000);
                }

                @Override
                public void onPaused() {
                    if (youtubeHandler != null)
                        youtubeHandler.removeCallbacks(youtubeRunnable);
                }

                @Override
                public void onStopped() {
                    if (youtubeHandler != null)
                        youtubeHandler.removeCallbacks(youtubeRunnable);
                }

                @Override
                public void onBuffering(boolean b) {
                    if (youtubeHandler != null) {
                        if (b) {
                            youtubeHandler.removeCallbacks(youtubeRunnable);
                        }
                    }
                }

                @Override
                public void onSeekTo(int i) {
                    if (youtubeHandler != null)
                        youtubeHandler.removeCallbacks(youtubeRunnable);
                }
            });

        }
    }

    /**
     * A finished quiz posts its chapter quiz status and marks the quiz id with status 4 locally.
     * An assignment counts only when the result reports isSubmitted and carries KEY_ASSIGNMENT;
     * its id then gets status 3. Both redraw the row at currentPosition.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_QUIZ && resultCode == RESULT_OK) {
            CourseQuiz quiz = data.getParcelableExtra("quiz");
            CourseStatusCallHelper.postCourseChapterQuizStatus(this, courseToken, profileId, groupId, course.getId(), quiz);
            CourseChapterStatus status = new CourseChapterStatus();
            status.setStatus(4);
            adapter.getStatus().put(quiz.getId(), status);
            adapter.notifyItemChanged(currentPosition);
        } else if (requestCode == REQUEST_ASSIGNMENT && resultCode == RESULT_OK) {
            boolean isSubmitted = data.getBooleanExtra("isSubmitted", false);
            if (!isSubmitted)
                return;

            CourseAssignmentPdfLinkProject assignment = data.getParcelableExtra("KEY_ASSIGNMENT");

            if (assignment == null)
                return;

            CourseChapterStatus status = new CourseChapterStatus();
            status.setStatus(3);
            adapter.getStatus().put(assignment.getId(), status);
            adapter.notifyItemChanged(currentPosition);
        }

    }

    /**
     * A recoverable failure shows the YouTube error dialog under RECOVERY_REQUEST; any other
     * failure shows the result as a toast.
     */
    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {

        Log.d(TAG, "onInitializationFailure: " + youTubeInitializationResult);
        if (youTubeInitializationResult.isUserRecoverableError()) {
            youTubeInitializationResult.getErrorDialog(this, RECOVERY_REQUEST).show();
        } else {
            Toast.makeText(this, youTubeInitializationResult.toString(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        changeConfiguration(newConfig);
    }


    /**
     * Applies full screen by orientation, for either native video or the WebView player, testing
     * both mode and prevMode with the video test first. After playFromBackupWebView sets mode to
     * MODE_VIDEO_BACKUP with prevMode MODE_VIDEO, the native branch is taken. For a quiz opened
     * after a backup video, prevMode MODE_VIDEO_BACKUP selects the WebView branch.
     */
    private void changeConfiguration(Configuration newConfig) {
        if (mode == MODE_VIDEO || prevMode == MODE_VIDEO) {
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                exitVimeoFullScreen();
            } else {
                enterVimeoFullScreen();
            }
        } else if (mode == MODE_VIDEO_BACKUP || prevMode == MODE_VIDEO_BACKUP) {
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                exitBackupWebViewFullScreen();
            } else {
                enterBackupWebViewFullScreen();
            }
        }
    }

    /**
     * Saves the container's layout params for exitVimeoFullScreen before replacing them with
     * MATCH_PARENT, then hides the action bar, the title buttons and the system UI. The cast
     * requires the container's parent to be a FrameLayout.
     */
    private void enterVimeoFullScreen() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //hide other ui and make the video in fullScreen
        videoLayoutParams = (FrameLayout.LayoutParams) nativePlayerContainer.getLayoutParams();

        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        layoutVideoButtons.setVisibility(View.GONE);
        nativePlayerContainer.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            hideSystemUi();
        }

        isFullScreen = true;
    }

    /**
     * Unlike the native version, it changes no layout and sets no FLAG_FULLSCREEN; the WebView
     * chrome client's custom view provides the full-screen area.
     */
    private void enterBackupWebViewFullScreen() {

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (getSupportActionBar() != null)
            getSupportActionBar().hide();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            hideSystemUi();
        }

        isFullScreen = true;
    }

    /**
     * Runs only after an entry has saved the layout params, so a change to portrait while not in
     * full screen leaves the window untouched.
     */
    private void exitVimeoFullScreen() {

        if (videoLayoutParams != null) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN |
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            if (getSupportActionBar() != null)
                getSupportActionBar().show();

            layoutVideoButtons.setVisibility(View.VISIBLE);
            nativePlayerContainer.setLayoutParams(videoLayoutParams);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                showSystemUi();
            }

            if (linearLayoutManager != null) {
                linearLayoutManager.setScrollSpeed(0f);
                linearLayoutManager.setScrollSpeed(110f);
            }

            isFullScreen = false;
        }
    }

    /**
     * Restores the action bar and system UI and clears keep-screen-on without checking the current
     * state.
     */
    private void exitBackupWebViewFullScreen() {

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (getSupportActionBar() != null)
            getSupportActionBar().show();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            showSystemUi();
        }

        isFullScreen = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up arrow, shown as a close icon, acts like back, including leaving full screen
        // first.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * JavaScript and DOM storage are enabled so the player page and its init and playVimeo calls
     * can run, while media playback still requires a user gesture. The app cache is capped at 1024
     * × 1024 × 8 = 8,388,608 bytes in the app's cache directory. Hardware layers are used from
     * KitKat on, and software layers from Honeycomb up to KitKat.
     */
    private void setWebViewSettings(WebView backupVideoWebView) {

        WebSettings webSettings = backupVideoWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webSettings.setLoadWithOverviewMode(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setMediaPlaybackRequiresUserGesture(true);
        }

        webSettings.setUseWideViewPort(false);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        webSettings.setDomStorageEnabled(true);

        webSettings.setAppCacheMaxSize(1024 * 1024 * 8);

        String appCachePath = getCacheDir().getPath();

        webSettings.setAppCachePath(appCachePath);
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        backupVideoWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
        backupVideoWebView.setScrollbarFadingEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            backupVideoWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            backupVideoWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * Chapter rows take no action; only lecture, assignment and quiz rows move the screen.
     */
    @Override
    public void onCourseChapterClick(int pos, View view, CourseChapterLecture chapter) {

    }

    /**
     * Row taps pass isNext true, so tapping a lecture without a URL leads forward to the next
     * showable item.
     */
    @Override
    public void onCourseLectureClick(int pos, View view, CourseChapterLecture lecture) {
        moveToPosition(pos, true);
    }

    @Override
    public void onCourseAssignmentClick(int pos, View view, CourseAssignmentPdfLinkProject assignmentPdfLinkProject) {
        moveToPosition(pos, true);
    }

    @Override
    public void onCourseQuizClick(int pos, View view, CourseQuiz quiz) {
        moveToPosition(pos, true);
    }

    public int getNavigationMode() {
        return mode;
    }

    /**
     * Sets mode and prevMode to the same value, so changeConfiguration no longer sees an earlier
     * mode through prevMode.
     */
    public void setNavigationMode(int mode) {
        prevMode = mode;
        this.mode = mode;
    }

    /**
     * The media source and player callbacks from here on ignore their events.
     */
    @Override
    public void onDownstreamFormatChanged(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId,
                                          MediaSourceEventListener.MediaLoadData mediaLoadData) {
    }

    @Override
    public void onLoadCanceled(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId,
                               MediaSourceEventListener.LoadEventInfo loadEventInfo,
                               MediaSourceEventListener.MediaLoadData mediaLoadData) {
    }

    @Override
    public void onLoadCompleted(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId,
                                MediaSourceEventListener.LoadEventInfo loadEventInfo,
                                MediaSourceEventListener.MediaLoadData mediaLoadData) {
    }

    @Override
    public void onLoadError(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId,
                            MediaSourceEventListener.LoadEventInfo loadEventInfo,
                            MediaSourceEventListener.MediaLoadData mediaLoadData,
                            IOException error, boolean wasCanceled) {
    }

    @Override
    public void onLoadStarted(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId,
                              MediaSourceEventListener.LoadEventInfo loadEventInfo,
                              MediaSourceEventListener.MediaLoadData mediaLoadData) {
    }

    @Override
    public void onMediaPeriodCreated(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
    }

    @Override
    public void onMediaPeriodReleased(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
    }

    @Override
    public void onReadingStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
    }

    @Override
    public void onSeekProcessed() {
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
    }

    @Override
    public void onUpstreamDiscarded(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId,
                                    MediaSourceEventListener.MediaLoadData mediaLoadData) {
    }

    /**
     * About tab: shows the description passed in its arguments, or No description when it is null.
     * Keeping it in the arguments lets the text survive fragment recreation.
     */
    public static class CourseAboutFragment extends BaseFragment {

        private static final String ARG_DESC = "ARG_DESC";

        public static CourseAboutFragment newInstance(String desc) {

            Bundle args = new Bundle();

            CourseAboutFragment fragment = new CourseAboutFragment();
            args.putString(ARG_DESC, desc);
            fragment.setArguments(args);
            return fragment;
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View rootView = inflater.inflate(R.layout.fragment_course_resources, container, false);
            TextView textView = rootView.findViewById(R.id.course_about_text);

            String desc = getArguments().getString(ARG_DESC);

            textView.setText(desc == null ? "No description" : desc);

            return rootView;
        }
    }

    /**
     * Lists the speed labels and keeps the tick only on the speed whose value equals the player's
     * current speed. It reads the activity's speeds array and exoPlayer when constructed, so it
     * can only be created after both are set, as the speed listener does.
     */
    public class SpeedControlAdapter extends ArrayAdapter<String> {

        Context context;
        String[] speedsValue;
        PlaybackParameters playbackParameters;


        public SpeedControlAdapter(Context context) {
            super(context, R.layout.video_speed_listview, speeds);
            this.context = context;
            speedsValue = getResources().getStringArray(R.array.video_speed_values);

            playbackParameters = exoPlayer.getPlaybackParameters();

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = getLayoutInflater().inflate(R.layout.video_speed_listview, null, true);
            TextView speedText = view.findViewById(R.id.idSpeedItem);
            speedText.setText(speeds[position]);


            ImageView tick = view.findViewById(R.id.idPlaybackTick);

            // only the currently active speed keeps its tick
            if (Float.valueOf(speedsValue[position]) != playbackParameters.speed) {
                tick.setVisibility(View.INVISIBLE);
            }
            return view;
        }
    }

}
