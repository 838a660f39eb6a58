// Stand-in for ExoPlayer 2.12/2.13 (no rendering): keeps the media item, play-when-ready, window/position, state and listeners; the position runs on SystemClock while ready and playing; the duration is unknown (C.TIME_UNSET) unless the system property "exoplayer.durationMs" gives one.
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {
    private final Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private MediaItem mediaItem;
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private int windowIndex;
    private long positionMs;
    private long positionSetAtMs;
    private float volume = 1f;

    private SimpleExoPlayer() {
    }

    public static final class Builder {
        public Builder(Context context) {
        }

        public SimpleExoPlayer build() {
            return new SimpleExoPlayer();
        }
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    /**
     * The listener is ignored, so no analytics events ever reach it, unlike ExoPlayer, which
     * reports them.
     */
    public void addAnalyticsListener(AnalyticsListener listener) {
    }

    /**
     * The attributes are ignored here, while ExoPlayer applies them to its audio output.
     */
    public void setAudioAttributes(AudioAttributes audioAttributes) {
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void setMediaItem(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
        windowIndex = 0;
        setPosition(0);
    }

    public MediaItem getCurrentMediaItem() {
        return mediaItem;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) return;
        setPosition(getCurrentPosition());
        this.playWhenReady = playWhenReady;
        for (EventListener listener : listeners) listener.onPlayerStateChanged(playWhenReady, playbackState);
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void prepare() {
        if (mediaItem == null) {
            setState(STATE_ENDED);
            return;
        }
        for (EventListener listener : listeners) listener.onTimelineChanged(new Timeline(), null, TIMELINE_CHANGE_REASON_PLAYLIST_CHANGED);
        setState(STATE_BUFFERING);
        // Ready comes one looper turn later, with empty tracks and nothing loaded; the check
        // inside skips it if the state has already left BUFFERING.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (playbackState != STATE_BUFFERING) return;
                for (EventListener listener : listeners) listener.onTracksChanged(new TrackGroupArray(), new TrackSelectionArray());
                setState(STATE_READY);
            }
        });
    }

    public void seekTo(int windowIndex, long positionMs) {
        this.windowIndex = windowIndex;
        setPosition(positionMs);
        for (EventListener listener : listeners) {
            listener.onPositionDiscontinuity(DISCONTINUITY_REASON_SEEK);
            listener.onSeekProcessed();
        }
    }

    public long getCurrentPosition() {
        long position = positionMs;
        if (playWhenReady && playbackState == STATE_READY) position += SystemClock.elapsedRealtime() - positionSetAtMs;
        long duration = getDuration();
        return duration == C.TIME_UNSET ? position : Math.min(position, duration);
    }

    public long getContentPosition() {
        return getCurrentPosition();
    }

    public long getDuration() {
        // The duration comes from the system property, not from the media; without it, the
        // duration stays unknown and the position is never capped.
        return mediaItem == null ? C.TIME_UNSET : Long.getLong("exoplayer.durationMs", C.TIME_UNSET);
    }

    public int getCurrentWindowIndex() {
        return windowIndex;
    }

    public ExoPlaybackException getPlaybackError() {
        // Always null in this stub, which never fails, unlike ExoPlayer, which returns the last
        // playback error.
        return null;
    }

    public void release() {
        setPosition(getCurrentPosition());
        playbackState = STATE_IDLE;
        listeners.clear();
        handler.removeCallbacksAndMessages(null);
    }

    private void setState(int state) {
        setPosition(getCurrentPosition());
        playbackState = state;
        for (EventListener listener : listeners) listener.onPlayerStateChanged(playWhenReady, state);
    }

    private void setPosition(long positionMs) {
        this.positionMs = positionMs;
        positionSetAtMs = SystemClock.elapsedRealtime();
    }
}
