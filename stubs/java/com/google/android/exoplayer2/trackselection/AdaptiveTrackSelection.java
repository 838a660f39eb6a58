// Stand-in for ExoPlayer 2.12/2.13 (no rendering): adaptive track selection factory.
package com.google.android.exoplayer2.trackselection;

public class AdaptiveTrackSelection {
    public static class Factory implements TrackSelection.Factory {
        public Factory() {
        }
    }
}
