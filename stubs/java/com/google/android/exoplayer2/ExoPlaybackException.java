// Stand-in for ExoPlayer 2.9's ExoPlaybackException (ExoPlayer 2.9 is not served by the
// registry here): a playback failure reported to Player.EventListener.onPlayerError.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {
}
