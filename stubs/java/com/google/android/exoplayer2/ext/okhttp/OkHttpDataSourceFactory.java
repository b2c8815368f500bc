// Stand-in for ExoPlayer 2.9's OkHttp extension data source factory (ExoPlayer 2.9 is not served
// by the registry here); the stand-in player opens no connection.
package com.google.android.exoplayer2.ext.okhttp;

import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;

import okhttp3.CacheControl;
import okhttp3.Call;

public final class OkHttpDataSourceFactory implements DataSource.Factory {
    public OkHttpDataSourceFactory(Call.Factory callFactory, String userAgent, BandwidthMeter listener,
                                   CacheControl cacheControl) {
    }
}
