// Stand-in for the YouTube Android Player API's YouTubePlayerSupportFragment (the API is not
// served by the registry here), as an androidx Fragment. Nothing is streamed: its player keeps the
// loaded video id and play state, counts the position while "playing", and tells its listeners
// (later, on the main thread, as the real player does). The video, position and play state are
// kept in the saved state, so a recreated fragment's player resumes and reports wasRestored.
package com.google.android.youtube.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {
    private static final String KEY_VIDEO = "youtube.videoId";
    private static final String KEY_POSITION = "youtube.position";
    private static final String KEY_PLAYING = "youtube.playing";
    private final Player player = new Player();
    private boolean restored;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.getString(KEY_VIDEO) != null) {
            player.videoId = savedInstanceState.getString(KEY_VIDEO);
            player.positionMillis = savedInstanceState.getInt(KEY_POSITION);
            if (savedInstanceState.getBoolean(KEY_PLAYING)) player.playingSince = SystemClock.uptimeMillis();
            restored = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only an empty frame is returned, so no video or player controls are shown, unlike the
        // library's fragment.
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_VIDEO, player.videoId);
        outState.putInt(KEY_POSITION, player.getCurrentTimeMillis());
        outState.putBoolean(KEY_PLAYING, player.playingSince >= 0);
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationSuccess(this, player, restored));
    }

    private static class Player implements YouTubePlayer {
        String videoId;
        int positionMillis;
        long playingSince = -1;
        PlayerStateChangeListener stateListener;
        PlaybackEventListener playbackListener;

        @Override
        public void loadVideo(String videoId) {
            this.videoId = videoId;
            positionMillis = 0;
            playingSince = -1;
            if (stateListener != null) stateListener.onLoading();
            new Handler(Looper.getMainLooper()).post(() -> {
                if (stateListener != null) stateListener.onLoaded(videoId);
                play();
                if (stateListener != null) stateListener.onVideoStarted();
            });
        }

        @Override
        public void play() {
            if (videoId == null || playingSince >= 0) return;
            playingSince = SystemClock.uptimeMillis();
            if (playbackListener != null) playbackListener.onPlaying();
        }

        @Override
        public void pause() {
            if (playingSince < 0) return;
            positionMillis = getCurrentTimeMillis();
            playingSince = -1;
            if (playbackListener != null) playbackListener.onPaused();
        }

        @Override
        public int getCurrentTimeMillis() {
            // No video length is known here, so the position keeps growing while playing and
            // onVideoEnded is never called.
            return playingSince < 0 ? positionMillis : positionMillis + (int) (SystemClock.uptimeMillis() - playingSince);
        }

        @Override
        public void release() {
            if (playingSince >= 0 && playbackListener != null) playbackListener.onStopped();
            playingSince = -1;
            stateListener = null;
            playbackListener = null;
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            stateListener = listener;
        }

        @Override
        public void setPlaybackEventListener(PlaybackEventListener listener) {
            playbackListener = listener;
        }
    }
}
