// Stand-in for ExoPlayer 2.9's DefaultHttpDataSource (ExoPlayer 2.9 is not served by the
// registry here): its default timeouts.
package com.google.android.exoplayer2.upstream;

public final class DefaultHttpDataSource {
    public static final int DEFAULT_CONNECT_TIMEOUT_MILLIS = 8 * 1000;
    public static final int DEFAULT_READ_TIMEOUT_MILLIS = 8 * 1000;

    private DefaultHttpDataSource() {
    }
}
