// Stand-in for ExoPlayer 2.12/2.13 (no rendering): track selections passed to onTracksChanged.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
    public TrackSelectionArray(TrackSelection... trackSelections) {
    }
}
