// Stand-in for ExoPlayer 2.12/2.13 (no rendering): media DRM (never opened).
package com.google.android.exoplayer2.drm;

public final class FrameworkMediaDrm {
    public void release() {
    }
}
