/*
 * Plays one topic video of a chapter. A YouTube link plays in the YouTube player, which moves on
 * to the next video when one ends; a Vimeo link plays the HLS link the Vimeo API gives, and any
 * other link its file, in the network player (ExoPlayerBaseFragment); a YouTube player that cannot
 * start or a Vimeo video that cannot be fetched opens in the web player view (full screen through
 * VideoEnabledWebChromeClient), with the title, the description and, when the topic has one, a
 * button that hands the topic's PDF to the host for download. Next and previous ask the host
 * (onVideoListener) to move along the list; they are hidden at the ends of the list.
 */
package com.belravan.unnayan.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belravan.unnayan.R;
import com.belravan.unnayan.helper.VimeoHelper;
import com.belravan.unnayan.libs.VideoEnabledWebView.VideoEnabledWebChromeClient;
import com.belravan.unnayan.libs.VideoEnabledWebView.VideoEnabledWebView;
import com.belravan.unnayan.model.GroupPlugin;
import com.belravan.unnayan.model.video.VideoRegister;
import com.belravan.unnayan.model.video.VideoTopics;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.vimeo.networking.callbacks.ModelCallback;
import com.vimeo.networking.model.Video;
import com.vimeo.networking.model.VideoFile;
import com.vimeo.networking.model.error.VimeoError;

/**
 * Only one player is shown at a time: onViewCreated hides every player container, then playVideo
 * picks a path, and each path shows its own container or falls back to the web view.
 */
public class VideoWatchFragment extends ExoPlayerBaseFragment {

    /**
     * Keys of the arguments Bundle written by newInstance; onCreate reads back the topic and the
     * three position flags.
     */
    private static final String KEY_TOPIC = "key_topic";
    private static final String PROFILE_ID = "profile_id";
    private static final String GROUP_ID = "group_id";
    private static final String KEY_USER_DETAIL = "key_user_details";
    private static final String PLUGIN_ID = "plugin_id";
    private static final String GROUP_PARCEL = "group_parcel";
    private static final String KEY_IS_FIRST = "key_is_first";
    private static final String KEY_IS_LAST = "key_is_last";
    private static final String KEY_IS_ONLY_ONE = "key_is_only_one";
    private static final String KEY_CHAPTER_NAME = "key_chapter_name";
    private static final String YOUTUBE_API_KEY = "YOUR_YOUTUBE_API_KEY";

    /**
     * Container of the network (ExoPlayer) view, made visible only by playOnNetworkPlayer.
     */
    @BindView(R.id.videoView_network_container)
    RelativeLayout vidstaPlayerContainer;
    @BindView(R.id.youtube_fragment_container)
    LinearLayout youtubeFragmentContainer;
    @BindView(R.id.layout_video_title_buttons)
    LinearLayout layoutVideoButtons;
    @BindView(R.id.textView_video_title)
    TextView titleTextView;
    @BindView(R.id.webview_description_video)
    WebView webViewDescription;
    @BindView(R.id.button_pdf_download)
    Button downloadPdfButton;
    @BindView(R.id.button_next_video)
    ImageButton nextButton;
    @BindView(R.id.button_previous_video)
    ImageButton previousButton;
    /**
     * Serves both as a loading overlay while a video is fetched or buffered and, through
     * showVideoNotReady, as the message shown when there is nothing to play.
     */
    @BindView(R.id.video_not_ready_container)
    FrameLayout videoNotReadyContainer;
    @BindView(R.id.video_container_base)
    RelativeLayout videoAllContainerBase;
    @BindView(R.id.video_container_base_other)
    RelativeLayout videoOthersContainerBase;
    @BindView(R.id.video_not_ready_retry)
    TextView videoNotReadyRetry;
    @BindView(R.id.video_not_ready_loader)
    ProgressBar videoNotReadyloader;
    @BindView(R.id.videoView_webview_backup)
    VideoEnabledWebView backupVideoWebView;

    /**
     * Null when the arguments hold no topic; onViewCreated then shows the not-ready message and
     * sets up nothing else.
     */
    private VideoTopics.DataEntity.TopicsEntity topic;
    private boolean isFirstVideo;
    private boolean isLastVideo;
    private boolean isOnlyOneVideo;
    /**
     * Created only by playInWebView, so it stays null for the YouTube and network players, and
     * onCustomBack then has nothing to close.
     */
    private VideoEnabledWebChromeClient webChromeClient;
    /**
     * Follows the web player's full-screen state through the toggle callback.
     */
    private boolean isFullScreen;
    /**
     * Set only when the hosting activity implements onVideoListener; while it is null, next,
     * previous and the PDF button do nothing.
     */
    private onVideoListener listener;
    /**
     * Kept so onDestroyView can release the YouTube player; null until initialization succeeds.
     */
    private YouTubePlayer youtubePlayer;

    /**
     * The host moves through its list of videos: next true for the following one, false for the
     * previous one.
     */
    public interface onVideoListener {
        void onVideoEnded(boolean next);

        void onVideoMaterialDownload(Uri uri, String filename);
    }

    /**
     * isOnlyOneVideo hides both arrows, whatever the first and last flags say.
     */
    public static VideoWatchFragment newInstance(VideoTopics.DataEntity.TopicsEntity topic, String profileId,
                                                 String groupId, VideoRegister userBundle, String pluginId,
                                                 GroupPlugin groupPlugin, boolean isFirstVideo, boolean isLastVideo,
                                                 boolean isOnlyOneVideo, String chapterName) {
        VideoWatchFragment fragment = new VideoWatchFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_TOPIC, topic);
        args.putString(PROFILE_ID, profileId);
        args.putString(GROUP_ID, groupId);
        args.putParcelable(KEY_USER_DETAIL, userBundle);
        args.putString(PLUGIN_ID, pluginId);
        args.putParcelable(GROUP_PARCEL, groupPlugin);
        args.putBoolean(KEY_IS_FIRST, isFirstVideo);
        args.putBoolean(KEY_IS_LAST, isLastVideo);
        args.putBoolean(KEY_IS_ONLY_ONE, isOnlyOneVideo);
        args.putString(KEY_CHAPTER_NAME, chapterName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof onVideoListener) {
            listener = (onVideoListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the flags stay false and topic stays null.
        if (getArguments() != null) {
            topic = getArguments().getParcelable(KEY_TOPIC);
            isFirstVideo = getArguments().getBoolean(KEY_IS_FIRST);
            isLastVideo = getArguments().getBoolean(KEY_IS_LAST);
            isOnlyOneVideo = getArguments().getBoolean(KEY_IS_ONLY_ONE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_watch, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        // For the first of three videos, previous is INVISIBLE and next is VISIBLE. INVISIBLE,
        // unlike GONE, keeps the buttons' space in the layout.
        previousButton.setVisibility(isFirstVideo || isOnlyOneVideo ? View.INVISIBLE : View.VISIBLE);
        nextButton.setVisibility(isLastVideo || isOnlyOneVideo ? View.INVISIBLE : View.VISIBLE);
        // All players start hidden; the chosen path below shows only its own.
        vidstaPlayerContainer.setVisibility(View.GONE);
        youtubeFragmentContainer.setVisibility(View.GONE);
        backupVideoWebView.setVisibility(View.GONE);
        videoNotReadyContainer.setVisibility(View.GONE);

        // A topic without its inner data has no title, description or link, so only the not-ready
        // message is shown.
        if (topic == null || topic.getTpc() == null) {
            showVideoNotReady();
            return;
        }
        titleTextView.setText(topic.getTpc().getName());
        String description = topic.getTpc().getDesc();
        if (description != null) {
            // The description is HTML text, loaded as content rather than fetched as a URL.
            webViewDescription.loadDataWithBaseURL(null, description, "text/html", "utf-8", null);
        } else {
            webViewDescription.setVisibility(View.GONE);
        }
        setupPdfButton();
        playVideo();
    }

    private void setupPdfButton() {
        final String pdfUrl = topic.getTpc().getPdfUrl();
        // An empty link counts as none, and the button is hidden.
        if (pdfUrl == null || pdfUrl.isEmpty()) {
            downloadPdfButton.setVisibility(View.GONE);
            return;
        }
        downloadPdfButton.setVisibility(View.VISIBLE);
        downloadPdfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The topic name is passed as the file name; the host does the download.
                    listener.onVideoMaterialDownload(Uri.parse(pdfUrl), topic.getTpc().getName());
                }
            }
        });
    }

    private void playVideo() {
        final String videoUrl = topic.getTpc().getVideoUrl();
        // With no link, the not-ready message is shown instead of a player.
        if (videoUrl == null || videoUrl.isEmpty()) {
            showVideoNotReady();
            return;
        }
        Uri uri = Uri.parse(videoUrl);
        // A link without a host, such as a bare path, gets an empty host, fails both tests below
        // and goes to the network player.
        String host = uri.getHost() == null ? "" : uri.getHost();
        String youtubeId = host.contains("youtu.be") ? uri.getLastPathSegment() : host.contains("youtube") ? uri.getQueryParameter("v") : null;
        if (youtubeId != null) {
            playOnYoutube(youtubeId, videoUrl);
        } else if (host.contains("vimeo.com")) {
            playOnVimeo(uri, videoUrl);
        } else {
            playOnNetworkPlayer(uri, false);
        }
    }

    private void playOnVimeo(Uri uri, final String videoUrl) {
        // The overlay covers the wait for the Vimeo API reply.
        videoNotReadyContainer.setVisibility(View.VISIBLE);
        VimeoHelper.init(getString(R.string.vimeo_access), getString(R.string.VIMEO_API_BASE_URL));
        VimeoHelper.fetchVimeoVideo(uri, new ModelCallback<Video>(Video.class) {
            @Override
            public void success(Video video) {
                // If any level is missing (no video, no play data or no HLS file), hls is null.
                VideoFile hls = video == null || video.getPlay() == null ? null : video.getPlay().getHlsVideoFile();
                if (hls == null) {
                    // Reuses the failure path with a null error, so a video without an HLS file
                    // falls back to the web view just like a failed request.
                    failure(null);
                } else if (getView() != null) {
                    playOnNetworkPlayer(Uri.parse(hls.getLink()), true);
                }
            }

            @Override
            public void failure(VimeoError error) {
                // Replies that arrive after the view is gone are ignored.
                if (getView() == null) return;
                videoNotReadyContainer.setVisibility(View.GONE);
                playInWebView(videoUrl);
            }
        });
    }

    private void playOnNetworkPlayer(Uri uri, boolean isHls) {
        vidstaPlayerContainer.setVisibility(View.VISIBLE);
        // The overlay stays up until the base class reports loading done through
        // onExoVideoLoadingCompleted.
        videoNotReadyContainer.setVisibility(View.VISIBLE);
        setExoUri(uri);
        // Exceptions from initializePlayer are printed and not passed on to the caller.
        try {
            initializePlayer(isHls);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getExoPlayerLayoutId() {
        // Id of the ExoPlayer view inside fragment_video_watch, handed to the base class.
        return R.id.video_view_exo;
    }

    @Override
    protected void onExoVideoLoadingCompleted() {
        videoNotReadyContainer.setVisibility(View.GONE);
    }

    private void playOnYoutube(final String videoId, final String videoUrl) {
        youtubeFragmentContainer.setVisibility(View.VISIBLE);
        YouTubePlayerSupportFragment youtubeFragment = new YouTubePlayerSupportFragment();
        // commitNow runs the transaction at once, so the child fragment is in place before
        // initialize is called on the next line.
        getChildFragmentManager().beginTransaction().replace(R.id.youtube_fragment_container, youtubeFragment).commitNow();
        youtubeFragment.initialize(YOUTUBE_API_KEY, new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
                youtubePlayer = player;
                player.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
                    @Override
                    public void onLoading() {
                    }

                    @Override
                    public void onLoaded(String id) {
                    }

                    @Override
                    public void onAdStarted() {
                    }

                    @Override
                    public void onVideoStarted() {
                    }

                    @Override
                    public void onVideoEnded() {
                        // Moves on only when a next video exists, the same rule that decides the
                        // next button's visibility.
                        if (!isLastVideo && !isOnlyOneVideo) nextVideoClick();
                    }

                    @Override
                    public void onError(YouTubePlayer.ErrorReason reason) {
                    }
                });
                // A restored player keeps its earlier video and position; loading again would
                // start it over.
                if (!wasRestored) player.loadVideo(videoId);
            }

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
                // Initialization can fail after the view is gone, and then nothing is switched.
                if (getView() == null) return;
                youtubeFragmentContainer.setVisibility(View.GONE);
                playInWebView(videoUrl);
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void playInWebView(String videoUrl) {
        // Web pages that embed a player need JavaScript and DOM storage.
        backupVideoWebView.getSettings().setJavaScriptEnabled(true);
        backupVideoWebView.getSettings().setDomStorageEnabled(true);
        webChromeClient = new VideoEnabledWebChromeClient(videoAllContainerBase, videoOthersContainerBase,
                null, backupVideoWebView, null);
        webChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback() {
            @Override
            public void toggledFullscreen(boolean fullscreen) {
                // Recorded before the activity check, so onCustomBack still sees the state when
                // the activity is gone.
                isFullScreen = fullscreen;
                if (getActivity() == null) return;
                // Full screen turns to sensor landscape, and leaving it forces portrait whatever
                // the orientation was before.
                getActivity().setRequestedOrientation(fullscreen
                        ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                        : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });
        backupVideoWebView.setWebChromeClient(webChromeClient);
        backupVideoWebView.setVisibility(View.VISIBLE);
        // The topic's own link is opened as a page, not the Vimeo HLS link or the YouTube id.
        backupVideoWebView.loadUrl(videoUrl);
    }

    private void showVideoNotReady() {
        // The loader is hidden so only the not-ready text shows; no click action is set on that
        // text here.
        backupVideoWebView.setVisibility(View.GONE);
        videoNotReadyContainer.setVisibility(View.VISIBLE);
        videoNotReadyloader.setVisibility(View.GONE);
        videoNotReadyRetry.setText(R.string.video_not_ready);
    }

    /**
     * A full-screen video leaves full screen first; true means the back press was used here.
     */
    public boolean onCustomBack() {
        // Only the web player's full screen is handled here; with the other players this returns
        // false and the host handles back.
        if (isFullScreen && webChromeClient != null) {
            webChromeClient.onHideCustomView();
            return true;
        }
        return false;
    }

    @OnClick(R.id.button_next_video)
    void nextVideoClick() {
        // Also called when a YouTube video ends; without a listener nothing happens.
        if (listener != null) listener.onVideoEnded(true);
    }

    @OnClick(R.id.button_previous_video)
    void previousVideoClick() {
        if (listener != null) listener.onVideoEnded(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The web view is paused and resumed along with the fragment, so its page and media follow
        // the fragment's state.
        if (backupVideoWebView != null) backupVideoWebView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (backupVideoWebView != null) backupVideoWebView.onResume();
    }

    @Override
    public void onDestroyView() {
        // The YouTube player is released and the web view destroyed before the base class tears
        // the view down.
        if (youtubePlayer != null) youtubePlayer.release();
        if (backupVideoWebView != null) backupVideoWebView.destroy();
        super.onDestroyView();
    }
}
