// Stand-in for ExoPlayer 2.9's DefaultHttpDataSourceFactory (ExoPlayer 2.9 is not served by the
// registry here); the stand-in player opens no connection.
package com.google.android.exoplayer2.upstream;

public final class DefaultHttpDataSourceFactory implements DataSource.Factory {
    public DefaultHttpDataSourceFactory(String userAgent, BandwidthMeter listener, int connectTimeoutMillis,
                                        int readTimeoutMillis, boolean allowCrossProtocolRedirects) {
    }
}
