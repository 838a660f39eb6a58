// Stand-in for ExoPlayer 2.12/2.13 (no rendering): bandwidth meter (measures nothing).
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter {
    public DefaultBandwidthMeter() {
    }
}
