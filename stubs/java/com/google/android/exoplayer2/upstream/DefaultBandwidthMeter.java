// Stand-in for ExoPlayer 2.9's DefaultBandwidthMeter (ExoPlayer 2.9 is not served by the
// registry here); the stand-in player transfers nothing, so no samples are reported.
package com.google.android.exoplayer2.upstream;

import android.os.Handler;

public final class DefaultBandwidthMeter implements BandwidthMeter {
    public DefaultBandwidthMeter() {
    }

    public DefaultBandwidthMeter(Handler eventHandler, BandwidthMeter.EventListener eventListener) {
    }
}
