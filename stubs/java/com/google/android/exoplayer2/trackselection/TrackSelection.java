// Stand-in for ExoPlayer 2.12/2.13 (no rendering): track selection and its factory.
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {
    interface Factory {
    }
}
