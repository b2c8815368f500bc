// Stand-in for ExoPlayer 2.9's DefaultRenderersFactory (ExoPlayer 2.9 is not served by the
// registry here); the stand-in player renders nothing.
package com.google.android.exoplayer2;

import android.content.Context;

public class DefaultRenderersFactory implements RenderersFactory {
    public DefaultRenderersFactory(Context context) {
    }
}
