// Stand-in for ExoPlayer 2.12/2.13 (no rendering): playback parameters (speed is always normal).
package com.google.android.exoplayer2;

public final class PlaybackParameters {
}
