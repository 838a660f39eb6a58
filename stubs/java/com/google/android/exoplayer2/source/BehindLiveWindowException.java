// Stand-in for ExoPlayer 2.12/2.13 (no rendering): source error for a position behind the live window.
package com.google.android.exoplayer2.source;

import java.io.IOException;

public final class BehindLiveWindowException extends IOException {
}
