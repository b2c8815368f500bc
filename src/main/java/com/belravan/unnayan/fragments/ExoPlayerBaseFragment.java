/*
 * Base for fragments that play one video from a Uri in an ExoPlayer shown by a PlayerView the
 * subclass supplies. A subclass gives the layout id, sets the Uri with setExoUri, and reacts to
 * loading through onExoVideoLoadingCompleted. The player is created in onStart on API levels above
 * 23 and in onResume otherwise, or whenever none exists. It is released in the matching onStop or
 * onPause. releasePlayer copies position, window and play-when-ready into @State fields, which
 * survive recreation through Icepick, and initializePlayer seeks back to them.
 */
package com.belravan.unnayan.fragments;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.belravan.unnayan.Belravan;
import com.belravan.unnayan.R;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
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
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import icepick.State;

public abstract class ExoPlayerBaseFragment extends BaseFragment implements Player.EventListener, MediaSourceEventListener, BandwidthMeter.EventListener {


    /**
     * Defaults to true so a new player starts at once; releasePlayer replaces it with whatever the
     * player was set to.
     */
    @State
    boolean playWhenReady = true;
    /**
     * Together with playbackPosition, this is where initializePlayer seeks a new player, so
     * playback resumes where the last release left it.
     */
    @State
    int currentWindow;
    @State
    long playbackPosition;
    /**
     * Must be set through setExoUri before initializePlayer runs, or that method throws and no
     * player is built.
     */
    @State
    Uri uri;
    /**
     * Chooses the HLS or the progressive source in buildMediaSource; it is updated only when a new
     * player is created.
     */
    @State
    boolean isHls;

    @State
    boolean isFullScreen = false;

    protected SimpleExoPlayer exoPlayer;
    /**
     * Built in onCreate with this fragment as listener, so samples arrive at onBandwidthSample;
     * also handed to every HTTP data source factory.
     */
    protected DefaultBandwidthMeter BANDWIDTH_METER;
    protected PlayerView exoPlayerView;
    protected ImageButton fullScreen;

    private Handler mainHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created on the thread that runs onCreate, so bandwidth callbacks are posted to that
        // thread's looper.
        mainHandler = new Handler();
        BANDWIDTH_METER = new DefaultBandwidthMeter(mainHandler,this);
        Log.d("Location: ","Exo Player Fragment onCreate");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The subclass id must name a PlayerView in this layout, and the full-screen button is
        // looked up inside that PlayerView.
        exoPlayerView = view.findViewById(getExoPlayerLayoutId());
        exoPlayerView.setUseArtwork(true);
        fullScreen=exoPlayerView.findViewById(R.id.video_fullscreen);
    }

    protected abstract int getExoPlayerLayoutId();

    protected void setExoUri(Uri uri) {
        this.uri = uri;
    }


    /**
     * Builds a player only when none exists, so the isHls argument takes effect only then; every
     * call still builds a fresh media source and prepares it. Throws before touching anything if
     * no Uri is set.
     */
    protected void initializePlayer(boolean isHls) throws Exception {
        if(uri==null)
            throw new Exception("Uri should not be null");
        if (exoPlayer == null) {
            this.isHls = isHls;
            TrackSelection.Factory videoTrackSelectionFactory =
                    new AdaptiveTrackSelection.Factory();
            exoPlayer = ExoPlayerFactory.newSimpleInstance(getActivity(),
                    new DefaultRenderersFactory(getActivity()),
                    new DefaultTrackSelector(videoTrackSelectionFactory),
                    new DefaultLoadControl());

            exoPlayerView.setPlayer(exoPlayer);
            exoPlayer.setPlayWhenReady(playWhenReady);
            // Seeking before prepare restores the saved window and position; on first use both are
            // 0, so playback starts at the beginning.
            exoPlayer.seekTo(currentWindow, playbackPosition);
            exoPlayer.addListener(this);
        }

        //build MediaSource from Uri
        MediaSource mediaSource = buildMediaSource(uri);
        // resetPosition is false, so each prepare keeps the position set by seekTo.
        exoPlayer.prepare(mediaSource, false, false);
    }


    private MediaSource buildMediaSource(Uri uri) {
        // The final true lets HTTP redirects cross between http and https; the bandwidth meter
        // sees every transfer made through this factory.
        DataSource.Factory dataSourceFactory = new DefaultHttpDataSourceFactory(
                Util.getUserAgent(getContext(), "Belravan"), BANDWIDTH_METER,DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS, DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS, true);
        if (isHls)
            return new HlsMediaSource.Factory(dataSourceFactory).
                    createMediaSource(uri);
        else
            return new ExtractorMediaSource.Factory(dataSourceFactory).
                    setExtractorsFactory(new DefaultExtractorsFactory()).createMediaSource(uri);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Example: on API 24 the player is built here and onResume then skips it because one
        // exists. On API 23 this is skipped and onResume builds it. A player started here keeps
        // running while the fragment is visible but paused.
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            try {
                initializePlayer(isHls);
            } catch (Exception e) {
                // A missing Uri is only printed, leaving exoPlayer null; onResume will then try
                // again.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check covers API levels above 23 when onStart failed to build a player.
        if (Util.SDK_INT <= Build.VERSION_CODES.M || exoPlayer == null) {
            try {
                initializePlayer(isHls);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the onResume creation on API 23 and below.
        if (Util.SDK_INT <= Build.VERSION_CODES.M) {
            releasePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the onStart creation on API levels above 23.
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            releasePlayer();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    protected void hideSystemUi() {
        getActivity().getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    protected void showSystemUi() {
        getActivity().getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE  );

    }

    /**
     * Saves position, window and play-when-ready before releasing the player, then nulls it so the
     * next initializePlayer builds a new one from those values.
     */
    protected void releasePlayer() {
        if (exoPlayer != null) {
            playbackPosition = exoPlayer.getCurrentPosition();
            currentWindow = exoPlayer.getCurrentWindowIndex();
            playWhenReady = exoPlayer.getPlayWhenReady();
            exoPlayer.removeListener(this);
            exoPlayer.release();
            exoPlayer = null;

        }
    }

    protected abstract void onExoVideoLoadingCompleted();

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }


    /**
     * The hook runs each time isLoading turns true, not when loading finishes, and can therefore
     * run several times for one video.
     */
    @Override
    public void onLoadingChanged(boolean isLoading) {
        Log.d(TAG, "onLoadingChanged() called with: isLoading = [" + isLoading + "]");
        if (isLoading) {
            onExoVideoLoadingCompleted();
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Log.d(TAG, "onPlayerStateChanged() called with: playWhenReady = [" + playWhenReady + "], playbackState = [" + playbackState + "]");
        // A detached fragment has no activity window to change, so events arriving after detach
        // are ignored.
        if (!isAdded()) {
            return;
        }
        // The screen stays on while the player wants to play and may dim again once it is paused.
        if (playWhenReady) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        else {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Any playback error shows the app's default error dialog; the player is not released
        // here.
        Belravan.showDefaultErrorDialog(getContext());
        error.fillInStackTrace();
    }

    @Override
    public void onBandwidthSample(int elapsedMs, long bytes, long bitrate) {
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }
}
