// Stand-in for ExoPlayer 2.9's TrackGroupArray (ExoPlayer 2.9 is not served by the registry here): the
// tracks of the media, as passed to onTracksChanged.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}
