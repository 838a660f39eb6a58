/*
 * Plays the media at the URI given in the "SongPath" extra with ExoPlayer in a full-screen
 * PlayerView. The player is built in onCreate and released in onPause on API 23 and below, or in
 * onStop on later versions. Release saves the play state, window and position in fields, and
 * onResume rebuilds the player from them.
 */
package com.jalsanex.movietube;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.MediaItem;

import com.google.android.exoplayer2.ui.PlayerView;

public class OfflineVideoPlayer extends AppCompatActivity {


    private SimpleExoPlayer player;
    PlayerView playerView;

    /**
     * These three fields carry playback state across release and rebuild; they start at play
     * immediately from the start of window 0.
     */
    private boolean playWhenReady = true;
    private int resumeWindow = 0;
    private long resumePosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_video_player);

        playerView = (PlayerView) findViewById(R.id.video_view);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            String SongPath = (String) extras.get("SongPath");
            String SongName = (String) extras.get("SongName");

            initializePlayer(SongPath);
        }
    }


    private void initializePlayer(String songPath) {



        MediaItem mediaItem = MediaItem.fromUri(songPath);
        SimpleExoPlayer exoPlayer = new SimpleExoPlayer.Builder(this).build();

        playerView.setPlayer(exoPlayer);
        player=exoPlayer;
        player.setPlayWhenReady(playWhenReady);
        player.setMediaItem(mediaItem);
        player.seekTo(resumeWindow, resumePosition);
        player.prepare();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Util.SDK_INT <= 23) {
            releasePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        hideSystemUi();
        // On first launch onCreate has already built the player, so this rebuilds it only after a
        // release.
        if (player == null && getIntent().getExtras() != null) {
            initializePlayer((String) getIntent().getExtras().get("SongPath"));
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // From API 24 an activity can stay visible in multi-window mode while paused, so release
        // waits until the activity is stopped.
        if (Util.SDK_INT > 23) {
            releasePlayer();
        }
    }


    private void releasePlayer() {
        if (player != null) {
            // The state is saved before release so that the next initializePlayer call seeks back
            // to the same window and position.
            playWhenReady = player.getPlayWhenReady();
            resumePosition = player.getCurrentPosition();
            resumeWindow = player.getCurrentWindowIndex();
            player.release();
            player = null;
        }
    }


    @SuppressLint("InlinedApi")
    private void hideSystemUi() {
        playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }
}
