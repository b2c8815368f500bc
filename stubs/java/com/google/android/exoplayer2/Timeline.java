// Stand-in for ExoPlayer 2.9's Timeline (ExoPlayer 2.9 is not served by the registry here): the
// structure of the media being played, as passed to onTimelineChanged.
package com.google.android.exoplayer2;

public abstract class Timeline {
}
