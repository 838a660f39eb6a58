// Stand-in for ExoPlayer 2.12/2.13 (no rendering): track groups passed to onTracksChanged.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}
