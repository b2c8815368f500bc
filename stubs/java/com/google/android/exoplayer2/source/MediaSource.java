// Stand-in for ExoPlayer 2.9's MediaSource (ExoPlayer 2.9 is not served by the registry here): the
// media a player is prepared with.
package com.google.android.exoplayer2.source;

public interface MediaSource {
    /** Identifies a period of the media, as passed to MediaSourceEventListener. */
    final class MediaPeriodId {
    }
}
