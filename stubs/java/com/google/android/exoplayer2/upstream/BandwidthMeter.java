// Stand-in for ExoPlayer 2.9's BandwidthMeter (ExoPlayer 2.9 is not served by the registry here).
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
    interface EventListener {
        void onBandwidthSample(int elapsedMs, long bytes, long bitrate);
    }
}
