// Stand-in for ExoPlayer 2.12/2.13 (no rendering): timeline passed to onTimelineChanged.
package com.google.android.exoplayer2;

public class Timeline {
}
