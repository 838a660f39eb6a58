// Stand-in for ExoPlayer 2.12/2.13 (no rendering): base of DefaultTrackSelector.
package com.google.android.exoplayer2.trackselection;

public abstract class MappingTrackSelector {
}
