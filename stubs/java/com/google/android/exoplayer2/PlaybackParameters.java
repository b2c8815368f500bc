// Stand-in for ExoPlayer 2.9's PlaybackParameters (ExoPlayer 2.9 is not served by the registry here):
// playback speed (the stand-in player ignores pitch).
package com.google.android.exoplayer2;

public final class PlaybackParameters {
    static final PlaybackParameters DEFAULT = new PlaybackParameters(1f, 1f);
    public final float speed;

    public PlaybackParameters(float speed, float pitch) {
        this.speed = speed;
    }
}
