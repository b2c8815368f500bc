/*
 * Base activity for screens that play a lecture video with ExoPlayer and pause at cue times to
 * show in-video question dialogs. Subclasses supply view ids and callbacks, and they set the uri
 * and cue data through setExoUri and setExoData. onResume then calls initializePlayer when
 * shouldInitializePlayer allows it. releasePlayer records position, window and play state before
 * tearing the player down, and those @State fields seed the next player's seekTo and
 * setPlayWhenReady. Audio focus is requested when a player is built and abandoned on release. When
 * playback ends, a five-second countdown clicks the next-topic button.
 */
package com.belravan.unnayan.activity;

import static android.media.AudioAttributes.CONTENT_TYPE_MUSIC;
import static android.media.AudioAttributes.USAGE_MEDIA;
import static android.media.AudioManager.AUDIOFOCUS_GAIN;
import static android.media.AudioManager.AUDIOFOCUS_LOSS;
import static android.media.AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
import static android.media.AudioManager.STREAM_MUSIC;

import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.AppCompatImageButton;

import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.belravan.unnayan.fragments.ivqs.IVQDialog;
import com.belravan.unnayan.model.course.CourseChapterLecture;
import com.belravan.unnayan.model.ivqs.Cuetime;
import com.belravan.unnayan.model.ivqs.Que;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.PlayerMessage;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.Util;

import icepick.State;

import java.util.List;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class ExoPlayerBaseActivity extends BaseActivity implements Player.EventListener,
        MediaSourceEventListener, BandwidthMeter.EventListener, AudioManager.OnAudioFocusChangeListener {



    private TextView tickingTextview;
    private Button playNextWhenEnd;
    private Button cancelAutoplay;
    private FrameLayout videoEndLayout;
    protected AppCompatImageButton speed;
    private AudioAttributes playerAttr;
    protected ImageButton fullScreen;
    /**
     * The autoplay countdown started when playback ends. It is cancelled in onPause, when another
     * ending starts a new one, or by the cancel button.
     */
    public CountDownTimer countDownTimer;
    @State
    boolean playWhenReady = true;
    @State
    int currentWindow;
    @State
    long playbackPosition;

    @State
    Uri uri;
    @State
    boolean isHls;
    @State
    public boolean isFullScreen = false;

    protected PlayerView exoPlayerView;
    private AudioManager am;
    /**
     * Created in onCreate and handed to the OkHttp data source so that transfers report to it.
     */
    protected DefaultBandwidthMeter BANDWIDTH_METER;
    /**
     * Null before the first initializePlayer and again after releasePlayer; several callbacks
     * check for this before touching it.
     */
    protected SimpleExoPlayer exoPlayer;
    /**
     * Checked in onResume; returning false skips player creation for that resume.
     */
    protected abstract boolean shouldInitializePlayer();

    protected abstract int getExoPlayerLayoutId();
    protected abstract int getTickingTextViewId();
    protected abstract int getNextWhenEndId();
    protected abstract int getVideoEndLayoutId();
    /**
     * Called from onLoadingChanged every time loading stops, not only once per video.
     */
    protected abstract void onExoVideoLoadingCompleted();
    /**
     * Called only when playback reaches STATE_ENDED, before the next-topic countdown is set up.
     */
    protected abstract void onPlayerStateChangedCallBack(boolean playWhenReady, int playbackState);
    /**
     * Supplies the title for the countdown text; returning null suppresses the end-of-video layout
     * and countdown.
     */
    protected abstract String getNextTopicText();
    /**
     * Built only on API 26 and above; releasePlayer also uses it to abandon focus.
     */
    private AudioFocusRequest focusRequest;
    String courseToken, profileId;
    CourseChapterLecture lecture;

    private Handler	mainHandler;
    /**
     * One OkHttp disk cache shared by every instance of this activity, created on the first
     * buildMediaSource call.
     */
    private static Cache exoCache;


    /**
     * Views are found through the subclass's id getters, so their layout must be inflated by the
     * time super.onCreate returns. The cancel button uses a fixed id, and the full-screen and
     * speed buttons are looked up inside the player view.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainHandler	= new Handler();
        BANDWIDTH_METER = new DefaultBandwidthMeter();
        exoPlayerView = findViewById(getExoPlayerLayoutId());
        videoEndLayout = findViewById(getVideoEndLayoutId());
        playNextWhenEnd = findViewById(getNextWhenEndId());
        cancelAutoplay =  findViewById(R.id.idCancel);
        tickingTextview = findViewById(getTickingTextViewId());
        exoPlayerView.setUseArtwork(false);
        am= (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        fullScreen = exoPlayerView.findViewById(R.id.video_fullscreen);
        speed = exoPlayerView.findViewById(R.id.video_speed);
        Log.d("Location: ","Exo Player Activity onCreate");
    }

    /**
     * Only stores the uri; it takes effect the next time initializePlayer prepares a source.
     */
    protected void setExoUri(Uri videoUri){
        this.uri = videoUri;
    }

    /**
     * Must run before initializePlayer, which walks cueArray. handleIVQRequest reads lecture, and
     * the token and profile id go into each IVQDialog.
     */
    protected void setExoData(JSONArray cueArray, CourseChapterLecture lecture,String courseToken, String profileId){
        this.cueArray = cueArray;
        this.lecture = lecture;
        this.courseToken = courseToken;
        this.profileId = profileId;
    }

    /**
     * Builds the player only when none exists, but prepares a new media source and schedules cue
     * messages on every call. reset and resetState go straight to prepare. isHls is stored only
     * when a new player is built, so a reused player keeps the earlier value when buildMediaSource
     * picks the source type.
     */
    protected void initializePlayer(boolean isHls,boolean reset, boolean resetState) throws Exception {
        Log.d("Location: ","Intialize Player");
        // Thrown before any state changes; onResume catches and logs it.
        if(uri == null)
            throw new Exception("Uri should not be null");
        if(exoPlayer == null){
            this.isHls = isHls;
            TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
            RenderersFactory renderersFactory = new DefaultRenderersFactory(this);
            TrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
            LoadControl loadControl = new DefaultLoadControl();
            exoPlayer = ExoPlayerFactory.newSimpleInstance(this , renderersFactory, trackSelector, loadControl);
            exoPlayerView.setPlayer(exoPlayer);
            exoPlayer.addListener(this);
            // playerAttr stays null below Lollipop; only the API 26 focus request built next reads
            // it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                playerAttr = new AudioAttributes.Builder()
                        .setContentType(CONTENT_TYPE_MUSIC)
                        .setUsage(USAGE_MEDIA)
                        .build();
            }
            // On API 26 and above, focus goes through an AudioFocusRequest that accepts a delayed
            // gain. Older versions use the stream-based request in requestFocus.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                focusRequest = new AudioFocusRequest.Builder(AUDIOFOCUS_GAIN)
                        .setAudioAttributes(playerAttr)
                        .setAcceptsDelayedFocusGain(true)
                        .setOnAudioFocusChangeListener(this)
                        .build();
            }
            // Resumes from the position saved by releasePlayer or restored from the Bundle; both
            // are 0 on a fresh start or after onNewIntent.
            exoPlayer.seekTo(currentWindow, playbackPosition);
            // Without granted focus, playWhenReady is not applied and the player keeps ExoPlayer's
            // default paused state until onAudioFocusChange receives AUDIOFOCUS_GAIN.
            if (requestFocus()) {
                exoPlayer.setPlayWhenReady(playWhenReady);
            }
        }

        MediaSource mediaSource = buildMediaSource(uri);

        // Runs for an existing player too, replacing its current source.
        exoPlayer.prepare(mediaSource,reset,resetState);

        // Schedule an in-video question at every cue time
        for (int i = 0; i<cueArray.length(); i++) {
            try {
                // cuetime is in seconds and setPosition takes milliseconds, so a cue of 75 fires
                // at 75000 ms.
                cue = cueArray.getJSONObject(i).getInt("cuetime");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // cue is read when the message is built, so each message keeps its own position even
            // though cue is a shared field. handleIVQRequest runs on a Handler bound to the
            // calling thread's looper.
            exoPlayer.createMessage(new PlayerMessage.Target() {
                @Override
                public void handleMessage(int messageType, @Nullable Object payload) throws ExoPlaybackException {
                    handleIVQRequest();
                }
            }).setPosition(cue *1000).setHandler(new Handler()).send();
        }
    }

    /**
     * Both source types read through an OkHttp client backed by the shared cache, with requests
     * carrying an immutable Cache-Control directive. The isHls field chooses between an HLS source
     * and a progressive extractor source.
     */
    private MediaSource buildMediaSource(Uri uri) {
        Log.d("Location: ","buildMediaSource");

        String userAgent = Util.getUserAgent(this, "Belravan");

        if (exoCache == null) {
            // 1024000 bytes, about 1 MB, in the app's cache directory; created once per process
            // because the field is static.
            exoCache = new Cache(getApplicationContext().getCacheDir(), 1024000L);
        }
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .cache(exoCache);

        DataSource.Factory manifestDataSourceFactory =
                new OkHttpDataSourceFactory(builder.build(), userAgent, BANDWIDTH_METER, new CacheControl.Builder().immutable().build());

        if(isHls)
            return new HlsMediaSource.Factory(manifestDataSourceFactory).createMediaSource(uri);
        else
            return new ExtractorMediaSource.Factory(manifestDataSourceFactory).setExtractorsFactory(new DefaultExtractorsFactory()).createMediaSource(uri);



    }

    /**
     * Scratch value for the cue currently being scheduled in initializePlayer's loop.
     */
    int cue;
    /**
     * Cue entries, each a JSON object with an integer cuetime in seconds.
     */
    JSONArray cueArray;
    /**
     * Pauses playback, truncates the position to whole seconds and walks the lecture's cue times.
     * The index of the first equal entry picks the question from getQues, so cue times and
     * questions must be in the same order. For example, at 75400 ms currentTime is 75, and if the
     * third cue time is 75 the third question is shown. With no match, playback stays paused and
     * no dialog appears.
     */
    private void handleIVQRequest() {
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
        }
        String lectureId = lecture.getId();
        List<Cuetime> cueTimeList = lecture.getIvqs().getCuetime();
        int currentTime = (int) (exoPlayer.getCurrentPosition()/1000);
        int queNum = 0;
        for (Cuetime cuetime: cueTimeList){
            if(cuetime.getCueTime() == currentTime){
                // A cue after 0 seconds re-posts a message at the same second so that cue can
                // trigger again; a cue at 0 is not re-posted.
                if(currentTime!= 0){
                    exoPlayer.createMessage(new PlayerMessage.Target() {
                        @Override
                        public void handleMessage(int messageType, @Nullable Object payload) throws ExoPlaybackException {
                            handleIVQRequest();
                        }
                    }).setPosition(currentTime *1000).setHandler(new Handler()).send();
                }

                Que que = lecture.getIvqs().getQues().get(queNum);

                IVQDialog ivqDialog = new IVQDialog(que, courseToken,profileId,lectureId,"Exo");
                ivqDialog.show(getSupportFragmentManager(),"IVQ");
                break;
            }
            queNum++;
        }
    }

    /**
     * Counterpart to the pause in handleIVQRequest; does nothing once the player has been
     * released.
     */
    public void ivqResumeVideoExo() {
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(true);
        }
    }


    /**
     * Returns true only for AUDIOFOCUS_REQUEST_GRANTED. A delayed grant on API 26 and above
     * returns false here and arrives later through onAudioFocusChange. On those versions,
     * focusRequest must already be built by initializePlayer.
     */
    public boolean requestFocus() {
        int result  = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ?   am.requestAudioFocus(focusRequest)
                :   am.requestAudioFocus(this, STREAM_MUSIC, AUDIOFOCUS_GAIN);
        return AUDIOFOCUS_REQUEST_GRANTED == result;
    }

    /**
     * Drops the current player and zeroes window and position, so the next initializePlayer starts
     * the new content from the beginning. playWhenReady keeps the value releasePlayer just saved.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        releasePlayer();
        playbackPosition =0;
        currentWindow = 0;
        setIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // On API 23 and below the player is released in onPause, so it is rebuilt on every resume.
        // On newer versions it is released in onStop and rebuilt only when it is null.
        if ((Util.SDK_INT <= Build.VERSION_CODES.M || exoPlayer == null) && shouldInitializePlayer()) {
            try {
                initializePlayer(isHls,false,false);
            } catch (Exception e) {
                Log.d(TAG, "onResume: "+e.getMessage());
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Util.SDK_INT <= Build.VERSION_CODES.M) {
            releasePlayer();
        }
        // Stops the autoplay countdown so it cannot click next while the screen is paused.
        if (countDownTimer !=null){
            countDownTimer.cancel();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Complements the check in onPause, so exactly one of the two releases the player,
        // depending on API level.
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            releasePlayer();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {


        // The player view gets the first chance at key events such as media keys; the activity's
        // default handling runs only when the view does not consume them.
        return exoPlayerView.dispatchKeyEvent(keyEvent) || super.dispatchKeyEvent(keyEvent);
    }

    /**
     * Immersive sticky full screen: the status and navigation bars are hidden, while the layout
     * flags keep content laid out as if the bars were absent, so nothing shifts when they reappear
     * on a swipe.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    protected void hideSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE|
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Drops the hide flags but keeps the layout flags, so the bars return over the content without
     * a relayout.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    protected void showSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }



    protected void releasePlayer() {
        if (exoPlayer != null) {
            playbackPosition = exoPlayer.getCurrentPosition();
            currentWindow = exoPlayer.getCurrentWindowIndex();
            playWhenReady = exoPlayer.getPlayWhenReady();
            exoPlayer.stop();
            exoPlayer.clearVideoSurface();
            exoPlayer.removeListener(this);
            exoPlayer.release();
            exoPlayer = null;
            // Abandons focus the same way it was requested: through focusRequest on API 26 and
            // above, through the listener otherwise.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (focusRequest != null) {
                    am.abandonAudioFocusRequest(focusRequest);
                }
            } else {
                am.abandonAudioFocus(this);
            }

        }
    }



    @Override
    public void onTracksChanged(TrackGroupArray trackGroupArray, TrackSelectionArray trackSelectionArray) {
        Log.d(TAG, "onTracksChanged() called with: trackGroups = [" + trackGroupArray + "], trackSelections = [" + trackSelectionArray + "]");
    }

    /**
     * Loading can stop and restart many times during one playback, and each stop calls
     * onExoVideoLoadingCompleted.
     */
    @Override
    public void onLoadingChanged(boolean isLoading) {
        Log.d(TAG, "onLoadingChanged() called with: isLoading = [" + isLoading + "]");
        if(!isLoading){
            onExoVideoLoadingCompleted();
        }
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    /**
     * Keeps the screen on only while playWhenReady is true. On STATE_ENDED it notifies the
     * subclass and, when a next topic exists, shows the end layout with a five-second countdown.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Log.d(TAG, "onPlayerStateChanged() called with: playWhenReady = [" + playWhenReady + "], playbackState = [" + playbackState + "]");
        if (playWhenReady) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        if (playbackState == Player.STATE_ENDED ) {
            onPlayerStateChangedCallBack(playWhenReady,playbackState);
            String s = getNextTopicText();
            if (s!=null) {
                videoEndLayout.setVisibility(View.VISIBLE);
                // Cancels a countdown from an earlier ending so two timers never click next.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // 5000 ms in total with 1000 ms ticks; the text shows whole seconds remaining, for
                // example 4 when 4700 ms remain.
                countDownTimer = new CountDownTimer (5*1000,1000) {
                    @Override
                    public void onTick(long l) {
                        String text = "Next : "+getNextTopicText() + " in " + l / 1000 + " sec";
                        tickingTextview.setText(text);
                    }

                    @Override
                    public void onFinish() {
                        videoEndLayout.setVisibility(View.GONE);
                        // performClick runs the next button's listener as if the user had tapped
                        // it.
                        playNextWhenEnd.performClick();
                        this.cancel();
                    }
                }.start();
                // Acts only while a player exists: it stops the countdown and hides the end
                // layout.
                cancelAutoplay.setOnClickListener(b -> {
                    if (exoPlayer != null) {
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        videoEndLayout.setVisibility(View.GONE);
                    }
                });
            }

        }


    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Belravan.showDefaultErrorDialog(this);
        error.fillInStackTrace();
    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onSeekProcessed() {

    }

    @Override
    public void onBandwidthSample(int elapsedMs, long bytes, long bitrate) {

    }

    /**
     * Pauses on permanent loss and, on gain, restores the stored playWhenReady rather than forcing
     * play. This also covers a delayed grant after requestFocus. Other focus changes such as
     * transient losses are ignored.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        if(exoPlayer == null)
            return;

        if (focusChange == AUDIOFOCUS_LOSS) {
            exoPlayer.setPlayWhenReady(false);
        } else if (focusChange == AUDIOFOCUS_GAIN) {
            exoPlayer.setPlayWhenReady(playWhenReady);
        }
    }

}
