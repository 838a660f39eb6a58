// Stand-in for ExoPlayer 2.12/2.13 (no rendering): ads loader (no ads are loaded).
package com.google.android.exoplayer2.source.ads;

public interface AdsLoader {
    void release();
}
