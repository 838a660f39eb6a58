// Stand-in for ExoPlayer 2.12/2.13 (no rendering): constants used by the app and the stand-in player.
package com.google.android.exoplayer2;

public final class C {
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;
    public static final int INDEX_UNSET = -1;
    public static final int USAGE_MEDIA = 1;
    public static final int CONTENT_TYPE_MOVIE = 3;

    private C() {
    }
}
