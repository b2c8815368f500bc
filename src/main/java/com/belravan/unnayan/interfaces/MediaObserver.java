package com.belravan.unnayan.interfaces;

import android.app.Activity;
import android.media.MediaPlayer;

/**
 * Runs on its own thread while an audio clip plays and reports the playback percentage to the
 * chat on the UI thread about ten times a second, until stopped or playback ends.
 */
public class MediaObserver implements Runnable {

    private final Activity activity;
    private final MediaPlayer player;
    private final ChatListener listener;
    private volatile boolean stopped = false;

    public MediaObserver(Activity activity, MediaPlayer player, ChatListener listener) {
        this.activity = activity;
        this.player = player;
        this.listener = listener;
    }

    public void stop() {
        stopped = true;
    }

    @Override
    public void run() {
        while (!stopped) {
            try {
                if (!player.isPlaying()) break;
                final int progress = (int) (player.getCurrentPosition() / (double) player.getDuration() * 100);
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!stopped) listener.onAudioMediaProgressChange(progress);
                        }
                    });
                }
                Thread.sleep(100);
            } catch (InterruptedException | IllegalStateException e) {
                break;
            }
        }
    }
}
