// Stand-in for ExoPlayer 2.9's TrackSelector (ExoPlayer 2.9 is not served by the registry here).
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
