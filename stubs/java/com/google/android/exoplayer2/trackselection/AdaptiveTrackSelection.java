// Stand-in for ExoPlayer 2.9's AdaptiveTrackSelection (ExoPlayer 2.9 is not served by the
// registry here); the stand-in player has a single track.
package com.google.android.exoplayer2.trackselection;

public final class AdaptiveTrackSelection implements TrackSelection {
    private AdaptiveTrackSelection() {
    }

    public static final class Factory implements TrackSelection.Factory {
    }
}
