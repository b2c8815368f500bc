// Stand-in for ExoPlayer 2.9's TrackSelectionArray (ExoPlayer 2.9 is not served by the registry here):
// the selected tracks, as passed to onTracksChanged.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
