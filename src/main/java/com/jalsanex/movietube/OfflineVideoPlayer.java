package com.jalsanex.movietube;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import c.c.a.c.h2.k0;
import c.c.a.c.q1;
import c.c.a.c.u0;

import com.google.android.exoplayer2.ui.PlayerView;

public class OfflineVideoPlayer extends AppCompatActivity {


    private q1 player;
    PlayerView playerView;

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


    private void initializePlayer(String SongName) {



        u0 mediaItem = u0.c(SongName);
        q1 exoPlayer = new q1.b_2(this).u();

        playerView.setPlayer(exoPlayer);
        player=exoPlayer;
        player.f(playWhenReady);
        player.b0(mediaItem);
        player.k(resumeWindow, resumePosition);
        player.V0();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (k0.a <= 23) {
            releasePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        hideSystemUi();

    }

    @Override
    public void onStop() {
        super.onStop();
        if (k0.a > 23) {
            releasePlayer();
        }
    }


    private void releasePlayer() {
        if (player != null) {
            playWhenReady = player.n();
            resumePosition = player.W();
            resumeWindow = player.R();
            player.W0();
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
