// Stand-in for ExoPlayer 2.9's DefaultTrackSelector (ExoPlayer 2.9 is not served by the
// registry here); the stand-in player has a single track.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector extends TrackSelector {
    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
    }
}
