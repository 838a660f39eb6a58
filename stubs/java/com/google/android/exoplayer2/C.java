// Stand-in for ExoPlayer 2.12/2.13 (no rendering): constants used by the stand-in player.
package com.google.android.exoplayer2;

public final class C {
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private C() {
    }
}
