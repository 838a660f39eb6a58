// Stand-in for ExoPlayer 2.12/2.13 (no rendering): callback that (re)prepares playback.
package com.google.android.exoplayer2;

public interface PlaybackPreparer {
    void preparePlayback();
}
