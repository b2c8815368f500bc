// Stand-in for ExoPlayer 2.9's DefaultLoadControl (ExoPlayer 2.9 is not served by the registry here);
// the stand-in player buffers nothing.
package com.google.android.exoplayer2;

public class DefaultLoadControl implements LoadControl {
}
