// Stand-in for ExoPlayer 2.12/2.13 (no rendering): analytics listener (no events are reported).
package com.google.android.exoplayer2.analytics;

public interface AnalyticsListener {
}
