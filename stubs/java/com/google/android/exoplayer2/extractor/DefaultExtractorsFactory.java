// Stand-in for ExoPlayer 2.9's DefaultExtractorsFactory (ExoPlayer 2.9 is not served by the
// registry here); the stand-in player parses no container.
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory {
}
