// Stand-in for ExoPlayer 2.9's SimpleExoPlayer (ExoPlayer 2.9 is not served by the registry here).
// Nothing is decoded or drawn: the player keeps its media source, play-when-ready flag, position
// (which advances with the clock at the playback speed while playing) and state, tells its
// listeners of changes on the main thread, and delivers messages when their position is reached.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final List<PlayerMessage> messages = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MediaSource mediaSource;
    private boolean playWhenReady;
    private int state = STATE_IDLE;
    private int windowIndex;
    private long positionMs;
    private long clockBaseMs;
    private PlaybackParameters parameters = PlaybackParameters.DEFAULT;

    SimpleExoPlayer() {
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    /**
     * Nothing is read from the source and resetState is ignored. The state goes to
     * STATE_BUFFERING, then, on a later main-thread turn, to STATE_READY if the player is still
     * buffering that same source. onTimelineChanged and onTracksChanged are never sent, unlike in
     * the library.
     */
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        this.mediaSource = mediaSource;
        if (resetPosition) seekTo(0, 0);
        setState(STATE_BUFFERING);
        mainHandler.post(() -> {
            for (EventListener listener : listeners) listener.onLoadingChanged(true);
        });
        mainHandler.post(() -> {
            if (this.mediaSource != mediaSource || state != STATE_BUFFERING) return;
            for (EventListener listener : listeners) listener.onLoadingChanged(false);
            setState(STATE_READY);
        });
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) return;
        foldPosition();
        this.playWhenReady = playWhenReady;
        notifyState();
    }

    /**
     * Only onSeekProcessed is sent, not the onPositionDiscontinuity that the library also reports
     * for a seek.
     */
    public void seekTo(int windowIndex, long positionMs) {
        this.windowIndex = windowIndex;
        this.positionMs = Math.max(0, positionMs);
        clockBaseMs = SystemClock.uptimeMillis();
        reschedule();
        mainHandler.post(() -> {
            for (EventListener listener : listeners) listener.onSeekProcessed();
        });
    }

    public void seekToDefaultPosition() {
        seekTo(windowIndex, 0);
    }

    /**
     * No media length is known here, so the position grows without end while playing and
     * STATE_ENDED is never reached.
     */
    public long getCurrentPosition() {
        return isPlaying()
                ? positionMs + (long) ((SystemClock.uptimeMillis() - clockBaseMs) * parameters.speed)
                : positionMs;
    }

    public int getCurrentWindowIndex() {
        return windowIndex;
    }

    public PlaybackParameters getPlaybackParameters() {
        return parameters;
    }

    public void setPlaybackParameters(PlaybackParameters parameters) {
        foldPosition();
        this.parameters = parameters == null ? PlaybackParameters.DEFAULT : parameters;
        reschedule();
        final PlaybackParameters changed = this.parameters;
        mainHandler.post(() -> {
            for (EventListener listener : listeners) listener.onPlaybackParametersChanged(changed);
        });
    }

    public PlayerMessage createMessage(PlayerMessage.Target target) {
        return new PlayerMessage(this, target);
    }

    public void clearVideoSurface() {
    }

    public void stop() {
        foldPosition();
        setState(STATE_IDLE);
    }

    public void release() {
        foldPosition();
        state = STATE_IDLE;
        for (PlayerMessage message : messages) message.handler.removeCallbacks(message.delivery);
        messages.clear();
        listeners.clear();
    }

    void schedule(PlayerMessage message) {
        messages.add(message);
        reschedule();
    }

    void deliver(PlayerMessage message) {
        if (!messages.contains(message)) return;
        if (getCurrentPosition() < message.positionMs) {
            reschedule();
            return;
        }
        messages.remove(message);
        try {
            // The target always gets type 0 and a null payload, because this PlayerMessage stores
            // neither.
            message.target.handleMessage(0, null);
        } catch (ExoPlaybackException e) {
            for (EventListener listener : listeners) listener.onPlayerError(e);
        }
    }

    private boolean isPlaying() {
        return playWhenReady && state == STATE_READY;
    }

    private void foldPosition() {
        positionMs = getCurrentPosition();
        clockBaseMs = SystemClock.uptimeMillis();
    }

    private void setState(int state) {
        foldPosition();
        this.state = state;
        notifyState();
    }

    private void notifyState() {
        reschedule();
        final boolean ready = playWhenReady;
        final int current = state;
        mainHandler.post(() -> {
            for (EventListener listener : listeners) listener.onPlayerStateChanged(ready, current);
        });
    }

    /** Posts each pending message for the moment playback will reach it, if playing. */
    private void reschedule() {
        long now = getCurrentPosition();
        for (PlayerMessage message : messages) {
            message.handler.removeCallbacks(message.delivery);
            if (isPlaying() && message.positionMs >= now) {
                message.handler.postDelayed(message.delivery, (long) Math.ceil((message.positionMs - now) / parameters.speed));
            }
        }
    }
}
