// Stand-in for ExoPlayer 2.12/2.13 (no rendering): HTTP data source factory (nothing is fetched).
package com.google.android.exoplayer2.upstream;

public final class DefaultHttpDataSourceFactory {
    public DefaultHttpDataSourceFactory(String userAgent) {
    }
}
