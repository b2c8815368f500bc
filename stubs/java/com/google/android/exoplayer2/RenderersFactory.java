// Stand-in for ExoPlayer 2.9's RenderersFactory (ExoPlayer 2.9 is not served by the registry here).
package com.google.android.exoplayer2;

public interface RenderersFactory {
}
