// Stand-in for ExoPlayer 2.9's DataSource (ExoPlayer 2.9 is not served by the registry here).
package com.google.android.exoplayer2.upstream;

public interface DataSource {
    interface Factory {
    }
}
