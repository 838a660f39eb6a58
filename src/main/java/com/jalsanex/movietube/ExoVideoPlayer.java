/*
 * Streams one movie with ExoPlayer and shows its details, a related-content grid and buttons for
 * favourites, sharing, download, stream quality, cast and fullscreen. onCreate reads the intent
 * extras and starts two background web-service calls. The details call fills the per-quality
 * stream URLs and then shows a thumbnail, and tapping the thumbnail creates the player, plays the
 * low-bitrate URL and starts a one-second loop. That loop reports consumption and saves the
 * position to the local history database, which playStream reads back to resume. Before the player
 * is released, its play flag, window, position and track parameters are saved into fields, and
 * onSaveInstanceState writes these same fields to the bundle.
 */
package com.jalsanex.movietube;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;

import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity that also acts as the click listener, the PlayerView retry preparer, the controller
 * visibility listener and the audio-focus listener. All of its state lives in instance fields that
 * the background tasks, the timer loop and the click handlers share on the main thread.
 */
public class ExoVideoPlayer extends androidx.appcompat.app.AppCompatActivity
        implements

        View.OnClickListener, PlaybackPreparer, com.google.android.exoplayer2.ui.PlayerControlView.VisibilityListener, AudioManager.OnAudioFocusChangeListener {
    /**
     * One cookie store for the whole process. onCreate installs it as the default CookieHandler,
     * so HTTP cookies persist across instances of this activity.
     */
    private static final CookieManager cookieManager = new CookieManager();
    /**
     * Created on the main thread, so progressRunnable and its reposts run there too and can touch
     * views and the player directly.
     */
    private final Handler handler = new Handler();
    /**
     * Raw response of the most recent web-service call. Every AsyncTask in this class writes and
     * then parses this one field.
     */
    private String apiResponse;
    /**
     * Editor for the "notifyCounter" preferences. progressRunnable applies the running
     * watchedMinutes total through it on every counted tick.
     */
    SharedPreferences.Editor preferencesEditor;
    SharedPreferences preferences;
    /**
     * Play-when-ready flag saved by savePlayerState. The quality menu reapplies it after
     * recreating the player, so playback keeps the state it had before the switch.
     */
    private boolean autoPlay;
    private com.google.android.exoplayer2.trackselection.DefaultTrackSelector trackSelector;
    /**
     * Player volume read right after the player is created. The audio-focus gain handler restores
     * it and falls back to full volume when it is 0.
     */
    float volume = 0;
    RelativeLayout bannerLayout;
    /**
     * Poster URL from the details response. The download menu treats a length over 5 as a sign
     * that the details have loaded.
     */
    private String imageUrl = "";
    private ImageView favouriteIcon;
    private ImageView shareIcon;
    TextView storyDetailsView;
    TextView storylineView;
    private PlayerView playerView;
    RecyclerView relatedList;
    /**
     * 0 means the normal portrait layout and 1 means fullscreen landscape. toggleFullscreen
     * switches on this value.
     */
    private int screenMode = 0;
    /**
     * Read by onBackPressed: when false, back only leaves fullscreen instead of closing the
     * activity.
     */
    boolean portrait = true;
    TextView titleView;
    private RelativeLayout noneLayout;
    Context contextRef;
    private Toolbar toolbar;
    private SimpleExoPlayer player;
    /**
     * songPath comes from the "SongPath" extra and becomes the fallback low-bitrate URL when the
     * details response has none.
     */
    String songPath, inputFrom = "";
    ProgressBar loadingBar;
    private String contentId, userId, contentName;
    String subCategoryId = "0";
    /**
     * Rows for the related grid, each a map with eight "TAG_..." keys. loadRelatedContent builds
     * it and VideoListAdapter reads it.
     */
    ArrayList<HashMap<String, String>> relatedItems = new ArrayList<>();
    private String categoryName, subCategoryName;
    FirebaseAnalytics analytics;


    /**
     * Static, so the last favourite result is visible across instances. It mirrors
     * AppConfig.favouriteStatus, which the favourite button reads before toggling.
     */
    public static String latestFavouriteResult;
    private com.google.android.exoplayer2.source.ads.AdsLoader adsLoader;
    ConstraintLayout playerContainer;
    /**
     * Saved window and position are written by savePlayerState and onSaveInstanceState.
     * C.INDEX_UNSET and C.TIME_UNSET mark "nothing saved".
     */
    private int windowIndex;
    private long playbackPosition;
    private FrameworkMediaDrm mediaDrm;
    private int songPosition;
    /**
     * Paid status and free-minute count come from the details response. freeMinutes is parsed as
     * an integer there.
     */
    String contentPaidStatus;
    int freeMinutes;
    /**
     * Set true on STATE_READY and false on buffering or end by PlayerEventListener.
     * progressRunnable counts a tick only while this is true.
     */
    public boolean isPlaying = false;
    ImageView playIconView;

    ImageView disclaimerImage;
    /**
     * Running total of counted seconds. It is loaded from preferences at the end of onCreate and
     * written back on every counted tick.
     */
    int watchedMinutes = 0;
    /**
     * Local history store keyed by content id. It is written by progressRunnable and read by
     * playStream to resume.
     */
    MovieTubeDatabase database = new MovieTubeDatabase(this);
    /**
     * Stream URLs per quality; an empty string means that quality is absent, so it is left out of
     * the menus.
     */
    private String mediumBitUrl = "", lowBitUrl = "", highBitUrl = "", playerImageUrl = "";
    private com.google.android.exoplayer2.trackselection.DefaultTrackSelector.Parameters trackSelectorParameters;
    /**
     * Currently chosen stream quality, one of "low", "medium" or "high". The quality menu uses it
     * to pre-check the matching item.
     */
    String selectedQuality = "low";
    /**
     * minutesElapsed drives the consumption reports and tickCounter drives the history saves. Both
     * advance once per counted one-second tick.
     */
    int minutesElapsed = 0, tickCounter = 0;

    static {
        new com.google.android.exoplayer2.upstream.DefaultBandwidthMeter();
        // Accept cookies only from the server that set them. This runs once when the class loads,
        // before onCreate installs the manager as the default.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * Fetches related titles for contentId and shows them in a three-column grid. The list is
     * replaced before the task starts, and the task fills that new list off the main thread.
     * onPostExecute then hands the list to a fresh VideoListAdapter.
     */
    private void loadRelatedContent() {
        final ProgressBar progressBar = findViewById(R.id.progressBar1);
        relatedItems = new ArrayList<HashMap<String, String>>();
        new AsyncTask<String, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(String... f_url) {
                try {
                    String jsonString = "";
                    // The body is assembled by hand. With productCode P and contentId 42 it reads
                    // {"productCode":"P","contentId":"42","contentDisplayType":""}.
                    jsonString = "{";
                    jsonString += "\"productCode\":\"" + AppConfig.productCode + "\"";
                    jsonString += ",\"";
                    jsonString += "contentId\":\"" + contentId + "\"";
                    jsonString += ",\"";
                    jsonString += "contentDisplayType\":\"" + "" + "\"";
                    jsonString += "}";
                    apiResponse = ApiClient.callService(jsonString, "wsContentRelatedData", "json");

                    HashMap<String, String> map = new HashMap<String, String>();
                    String TAG_Result = "Result",
                            TAG_contentId = "contentId",
                            TAG_contentImageURL = "contentImageURL",
                            TAG_contentDisplayType = "contentDisplayType",
                            TAG_downloadURL = "downloadURL",
                            TAG_contentName = "contentName",
                            TAG_version = "version",
                            TAG_contentPrice = "contentPrice",
                            TAG_IsFree = "contentFreePaid";
                    // Any missing key or parse failure throws into the empty catch below. Rows
                    // already added stay in the list, and the remaining rows are dropped.
                    JSONObject json_data = new JSONObject(apiResponse
                            .toString());
                    JSONArray jArray = json_data.getJSONArray(TAG_Result);
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject e = jArray.getJSONObject(i);
                        // These locals shadow the fields of the same name, so parsing a row never
                        // changes the activity's current contentId or contentName.
                        String contentId = e.getString(TAG_contentId);
                        String contentName = e.getString(TAG_contentName);
                        String contentImageURL = e.getString(TAG_contentImageURL);
                        String contentDisplayType = e.getString(TAG_contentDisplayType);
                        String downloadURL = e.getString(TAG_downloadURL);
                        String version = e.getString(TAG_version);
                        String contentPrice = e.getString(TAG_contentPrice);
                        String contentFreePaid = e.getString(TAG_IsFree);

                        // A new map per row, so each list entry keeps its own values. Every row
                        // gets all eight keys, which the adapter relies on when it calls toString
                        // on each value.
                        map = new HashMap<String, String>();
                        map.put("TAG_contentId", contentId);
                        map.put("TAG_contentName", contentName);
                        map.put("TAG_contentImageURL", contentImageURL);
                        map.put("TAG_contentDisplayType", contentDisplayType);
                        map.put("TAG_downloadURL", downloadURL);
                        map.put("TAG_version", version);
                        map.put("TAG_contentPrice", contentPrice);
                        map.put("TAG_IsFree", contentFreePaid);
                        relatedItems.add(map);
                    }
                } catch (Exception ex) {
                }
                // The Bitmap result carries nothing; onPostExecute reads relatedItems directly.
                return null;
            }

            @Override
            protected void onPostExecute(Bitmap bitmapFull) {
                progressBar.setVisibility(View.INVISIBLE);
                // relatedList is looked up in onCreate after this task is started. This callback
                // runs on the main thread only after onCreate returns, so by then the field is
                // set.
                relatedList.setLayoutManager(
                        new GridLayoutManager(ExoVideoPlayer.this, 3));
                relatedList.setItemAnimator(
                        new androidx.recyclerview.widget.DefaultItemAnimator());
                relatedList.setAdapter(new VideoListAdapter(ExoVideoPlayer.this, relatedItems));

            }

            @Override
            protected void onPreExecute() {
                progressBar.setVisibility(View.VISIBLE);
                // Runs on the main thread before doInBackground, so the grid's list starts empty
                // for this fetch.
                relatedItems.clear();
            }
        }.execute(null, null, null);
    }

    /**
     * Puts the player-state fields back to "start fresh": autoPlay on, with no saved window or
     * position. This is used on a fresh create, on a behind-live-window error and on a new intent.
     */
    private void resetPlaybackFlags() {
        autoPlay = true;
        windowIndex = C.INDEX_UNSET;
        playbackPosition = C.TIME_UNSET;
    }

    /**
     * With true, fetches the preview for AppConfig.contentId and then shows title, description,
     * favourite state and the tap-to-play thumbnail. With false, it only hides the thumbnail
     * image. The player view is hidden while the request runs.
     */
    private void loadContentDetails(final Boolean isContent) {
        disclaimerImage.setVisibility(View.VISIBLE);
        titleView.setText("");
        if (isContent) {
            new AsyncTask<String, Void, String>() {
                String isFavorite = "", description = "", name = "";

                @Override
                protected String doInBackground(String... f_url) {
                    try {
                        String jsonString = "";
                        jsonString = "{";
                        // Keys are left unquoted, so with id 42 and user 7 the body is
                        // {contentId:42,userId:7,productCode:6}. The id comes from AppConfig,
                        // which onCreate and the related-grid click both set before calling this.
                        jsonString += "contentId:" + AppConfig.contentId + "";
                        jsonString += ",";
                        jsonString += "userId:" + userId + "";
                        jsonString += ",";
                        jsonString += "productCode:6";
                        jsonString += "}";
                        apiResponse = ApiClient.callService(jsonString, "wsContentPreview", "json");

                        String TAG_Result = "Result",
                                TAG_isFavorite = "isFavorite",
                                TAG_contentImageURL = "contentImageURL",
                                TAG_contentDescription = "contentDescription",
                                TAG_contentName = "contentName",
                                TAG_LowBitUrl = "lowBitURL",
                                TAG_PlayerImage = "playerImage",
                                TAG_MediumBitUrl = "mediumBitURL",
                                TAG_HighBitUrl = "highBitURL",
                                TAG_isFree = "contentFreePaid",
                                TAG_FreeMinutes = "contentFreeMinutes";
                        JSONObject json_data = new JSONObject(apiResponse
                                .toString());
                        JSONArray jArray = json_data.getJSONArray(TAG_Result);
                        // Only the first element of Result is used.
                        JSONObject e = jArray.getJSONObject(0);
                        isFavorite = e.getString(TAG_isFavorite);
                        imageUrl = e.getString(TAG_contentImageURL);
                        description = e.getString(TAG_contentDescription);
                        name = e.getString(TAG_contentName);
                        contentPaidStatus = e.getString(TAG_isFree);
                        // A non-numeric value throws here, and the empty catch then skips every
                        // later assignment, so the stream URLs keep their previous values.
                        freeMinutes = Integer.parseInt(e.getString(TAG_FreeMinutes));
                        // getString renders a JSON null as the text "null", so the next three
                        // lines map that text to "" to mark the quality as absent.
                        lowBitUrl = e.getString(TAG_LowBitUrl) == null ? "" : e.getString(TAG_LowBitUrl);
                        mediumBitUrl = e.getString(TAG_MediumBitUrl) == null ? "" : e.getString(TAG_MediumBitUrl);
                        highBitUrl = e.getString(TAG_HighBitUrl) == null ? "" : e.getString(TAG_HighBitUrl);
                        lowBitUrl = lowBitUrl.equals("null") ? "" : lowBitUrl;
                        mediumBitUrl = mediumBitUrl.equals("null") ? "" : mediumBitUrl;
                        highBitUrl = highBitUrl.equals("null") ? "" : highBitUrl;
                        // With no low-bitrate URL from the server, the path passed in the intent
                        // is played instead, so the thumbnail click still has something to play.
                        if (lowBitUrl.equals("")) lowBitUrl = songPath;
                        playerImageUrl = e.getString(TAG_PlayerImage);
                        latestFavouriteResult = isFavorite;
                        AppConfig.favouriteStatus = isFavorite;
                    } catch (Exception ex) {
                    }
                    // The return value is not used by onPostExecute, which reads the captured
                    // isFavorite instead.
                    return latestFavouriteResult;
                }

                @Override
                protected void onPostExecute(String favourite) {
                    try {
                        // This visibility is immediately overridden by showThumbnail, which hides
                        // the player again until the thumbnail is tapped.
                        playerView.setVisibility(View.VISIBLE);

                        Bundle bundle = new Bundle();
                        // Logs a Content_Play analytics event named after the fetched title each
                        // time details load.
                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, name);

                        analytics.logEvent("Content_Play", bundle);

                        try {
                            showThumbnail(false);
                        } catch (Exception e) {

                        }

                        contentName = name;
                        titleView.setText(name);
                        // Descriptions of five characters or fewer are not shown, so the previous
                        // text stays.
                        if (description.length() > 5)
                            storyDetailsView.setText(description);
                        // The server may send the flag bare or wrapped in quotes, so both
                        // spellings count as a favourite.
                        if (isFavorite.equals("true") || isFavorite.equals("\"true\"")) {
                            favouriteIcon.setBackgroundResource(R.drawable.like_icon_main);
                        } else {
                            favouriteIcon.setBackgroundResource(R.drawable.like_icon);
                        }
                    } catch (Exception ex) {
                    }

                }

                @Override
                protected void onPreExecute() {
                    playerView.setVisibility(View.GONE);
                }
            }.execute(null, null, null);
        } else {
            disclaimerImage.setVisibility(View.GONE);
        }
    }

    /**
     * Self-rescheduling one-second tick. Reposting first keeps the loop alive even if the rest of
     * the body throws, and only onDestroy or startProgressTimer removes it.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(this, 1000); // Run every one second
            if (isPlaying && player != null) {
                // A tick counts only while the player is ready and set to play, so pauses,
                // buffering and the thumbnail state add nothing.
                if (player.getPlayWhenReady()) {

                    minutesElapsed++;
                    watchedMinutes++;
                    preferencesEditor.putInt("watched_stream_Minute", watchedMinutes);
                    preferencesEditor.apply();
                    // Reporting cycle: on the tick that brings the counter to 1, "1000" is sent.
                    // On the tick that brings it to 16, (16 - 1) * 1000 = "15000" is sent and the
                    // counter resets to 0. The next counted tick brings it to 1 again and sends
                    // "1000", so each 16 counted ticks report 16000 in total.
                    if (minutesElapsed == 1) {
                        if (player != null) {
                            ConsumptionTracker.trackConsumption(userId, AppConfig.categoryId, AppConfig.subCategoryId, AppConfig.deviceToken, "" + 1000, contentName, AppConfig.freeStatus, contentId, player.getCurrentPosition(), player.getDuration());
                        }
                    } else if (minutesElapsed > 15) {
                        if (player != null) {
                            ConsumptionTracker.trackConsumption(userId, AppConfig.categoryId, AppConfig.subCategoryId, AppConfig.deviceToken, "" + (minutesElapsed - 1) * 1000, contentName, AppConfig.freeStatus, contentId, player.getCurrentPosition(), player.getDuration());
                            minutesElapsed = 0;
                        }
                    }
                    // Pre-increment: tickCounter goes 1, 2, 3, and on 3 the position is saved and
                    // the counter reset, so history is written every third counted tick.
                    if (++tickCounter > 2) {
                        if (player != null) {
                            database.saveHistory(contentId, player.getCurrentPosition());
                        }
                        tickCounter = 0;
                    }
                }
            }
        }
    };

    /**
     * Creates the player on first use and then, when path is non-null, loads that URL paused and
     * seeks to the saved history position. A null path only guarantees the player exists; onStart,
     * preparePlayback, the permission result and the live-window error handler call it that way.
     */
    private void playStream(String path) {
        if (player == null) {
            Intent intent = getIntent();
            String action = intent.getAction();

            String abrAlgorithm = intent.getStringExtra("abr_algorithm");

            com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory trackSelectionFactory = new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory();
            int extensionRendererMode = isAutoPlayEnabled() ? DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF;
            new DefaultRenderersFactory(/* context= */ this, extensionRendererMode);


            trackSelector = new com.google.android.exoplayer2.trackselection.DefaultTrackSelector(trackSelectionFactory);
            // Applies the selector parameters restored from the saved bundle, or built fresh in
            // onCreate.
            trackSelector.setParameters(trackSelectorParameters);


            player =
                    new SimpleExoPlayer.Builder(/* context= */ this)
                            .build();
            // Player callbacks drive isPlaying, the loading bar and the thumbnail visibility.
            player.addListener(new PlayerEventListener());

            player.addAnalyticsListener(
                    new com.google.android.exoplayer2.util.EventLogger(trackSelector));
            playerView.setPlayer(player);
            // Retry in the PlayerView controls calls back into preparePlayback.
            playerView.setPlaybackPreparer(this);

            com.google.android.exoplayer2.audio.AudioAttributes.Builder builder = new com.google.android.exoplayer2.audio.AudioAttributes.Builder();
            builder.setUsage(C.USAGE_MEDIA);
            builder.setContentType(C.CONTENT_TYPE_MOVIE);
            com.google.android.exoplayer2.audio.AudioAttributes audioAttributes = builder.build();
            // Declares movie playback to the system through its media audio attributes.
            player.setAudioAttributes(audioAttributes);
            if (player != null) {
                volume = player.getVolume();
            }
        }

        boolean haveStartPosition = windowIndex != C.INDEX_UNSET;
        if (path != null) {
            try {
                DefaultHttpDataSourceFactory mediaDataSourceFactory =
                        new DefaultHttpDataSourceFactory("tubenight");
                MediaItem mediaItem = MediaItem.fromUri(path);

                player.setMediaItem(mediaItem);
                // Loads without starting. Each caller chooses when to play: the thumbnail click
                // plays at once, and the quality menu restores autoPlay.
                player.setPlayWhenReady(false);
                player.prepare();
                Long k = database.getHistoryCount(contentId);
                // Resume point: a stored position above 0 ms seeks window 0 there. Any exception
                // in this block, including from the history lookup, is swallowed and leaves the
                // views as they were.
                if (k > 0)
                    player.seekTo(0, k);
                disclaimerImage.setVisibility(View.GONE);
                playerView.setVisibility(View.VISIBLE);
            } catch (Exception exc) {

            }
        }
    }

    /**
     * True only for a source error whose cause chain contains BehindLiveWindowException; the loop
     * walks getCause until it runs out.
     */
    private static boolean isBehindLiveWindow(ExoPlaybackException e) {
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        Throwable cause = e.getSourceException();
        while (cause != null) {
            if (cause instanceof com.google.android.exoplayer2.source.BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    private void releaseAdsLoader() {
        if (adsLoader != null) {
            adsLoader.release();
            adsLoader = null;
            playerView.getOverlayFrameLayout().removeAllViews();
        }
    }

    private void releaseMediaDrm() {
        if (mediaDrm != null) {
            mediaDrm.release();
            mediaDrm = null;
        }
    }

    /**
     * Saves track parameters and play state before release, so later playStream and
     * onSaveInstanceState see the last values. Nulling the player makes the next playStream build
     * a new one. Any exception is swallowed.
     */
    private void releasePlayer() {
        try {
            if (player != null) {
                saveTrackParameters();
                savePlayerState();
                player.release();
                player = null;

                trackSelector = null;
            }
            releaseMediaDrm();
        } catch (Exception ex) {
        }
    }

    /**
     * Focus gain resumes play and restores the saved volume, or 1.0 when it is 0. Every loss
     * variant, including the duckable one, pauses and mutes fully.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // resume playback
                if (player != null) {
                    float vol = volume;
                    player.setPlayWhenReady(true);
                    player.setVolume(vol == 0 ? 1.0f : volume);
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                if (player == null) return;
                player.setPlayWhenReady(false);
                player.setVolume(0);
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (player == null) return;
                player.setPlayWhenReady(false);
                player.setVolume(0);
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                if (player == null) return;
                player.setPlayWhenReady(false);
                player.setVolume(0);
                break;

        }
    }

    /**
     * Marks AppConfig.contentId as a favourite for userId on the server. The server's Result field
     * becomes the new favourite state, both in the static field and in AppConfig. If the call or
     * the parse fails, the earlier value stays, and the icon is redrawn from whatever is returned.
     */
    private void addToFavourites(final String result) {
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... f_url) {
                try {
                    String jsonString = "";
                    jsonString = "{";
                    jsonString += "contentId:" + AppConfig.contentId + "";
                    jsonString += ",";
                    jsonString += "userId:" + userId + "";
                    jsonString += ",";
                    jsonString += "flag:" + "true" + "";
                    jsonString += "}";
                    apiResponse = ApiClient.callService(jsonString, "wsContentAddInFavourite", "json");


                } catch (Exception ex) {
                }
                try {
                    JSONObject json_data = new JSONObject(apiResponse
                            .toString());
                    String TAG_Result = "Result";
                    latestFavouriteResult = json_data.getString(TAG_Result);
                    AppConfig.favouriteStatus = latestFavouriteResult;
                } catch (Exception ex) {

                }
                return latestFavouriteResult;
            }

            @Override
            protected void onPostExecute(String favourite) {
                // The icon is redrawn from the server's answer, overriding the optimistic swap the
                // click handler already made.
                favouriteIcon.setBackgroundResource("true".equals(favourite) || "\"true\"".equals(favourite) ? R.drawable.like_icon_main : R.drawable.like_icon);
            }

        }.execute(null, null, null);
    }


    private void updateTrackInfo() {
        SimpleExoPlayer player = this.player;
        if (player == null) {
            return;
        }
    }

    /**
     * Shows the poster with a play icon over a hidden player and arms the poster as the play
     * button. The parameter is not read.
     */
    private void showThumbnail(boolean set) {

        disclaimerImage.setVisibility(View.VISIBLE);
        playerView.setVisibility(View.INVISIBLE);
        playIconView.setVisibility(View.VISIBLE);
        // A signature from the current time gives each load a new cache key, so the poster is
        // fetched fresh instead of reusing a cached image for the same URL.
        com.bumptech.glide.Glide.with(this).load(playerImageUrl)
                .signature(new com.bumptech.glide.signature.ObjectKey(System.currentTimeMillis()))
                .into(disclaimerImage);
        disclaimerImage.setVisibility(View.VISIBLE);

        disclaimerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens until the details have supplied a low-bitrate URL, or the
                // songPath fallback. playStream creates the player if needed, so setPlayWhenReady
                // below has one to act on.
                if (lowBitUrl.length() > 0) {
                    playIconView.setVisibility(View.GONE);
                    disclaimerImage.setVisibility(View.GONE);
                    playerView.setVisibility(View.VISIBLE);
                    playStream(lowBitUrl);
                    // The timer loop starts here, at the user's first tap, not when the activity
                    // opens.
                    startProgressTimer();
                    player.setPlayWhenReady(true);
                }
            }
        });
    }

    /**
     * Player callbacks that keep the UI flags in step with playback and save state after errors.
     */
    private class PlayerEventListener extends Player.DefaultEventListener implements Player.EventListener {

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, com.google.android.exoplayer2.trackselection.TrackSelectionArray trackSelections) {
            try {
                updateTrackInfo();
                // Any track change on a window other than 0 hides the poster image.
                if (player.getCurrentWindowIndex() != 0)
                    loadContentDetails(false);
            } catch (Exception ex) {
            }
        }


        @Override
        public void onPlayerError(ExoPlaybackException e) {
            try {
                // A stream that fell behind its live window clears the saved position before
                // playStream is called again. Other errors only save the current state.
                if (isBehindLiveWindow(e)) {
                    resetPlaybackFlags();
                    playStream(null);
                } else {
                    savePlayerState();
                    updateTrackInfo();

                }

            } catch (Exception ex) {
            }
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int state) {
            try {
                // Every state change hides the loading bar and the poster. STATE_IDLE leaves
                // isPlaying as it was.
                loadingBar.setVisibility(View.INVISIBLE);
                disclaimerImage.setVisibility(View.GONE);
                if (state == Player.STATE_READY) {
                    isPlaying = true;
                }
                if (state == Player.STATE_ENDED) {
                    isPlaying = false;
                    onPlaybackEnded();
                } else if (state == Player.STATE_BUFFERING) {

                    loadingBar.setVisibility(View.VISIBLE);
                    isPlaying = false;
                }
            } catch (Exception ex) {
            }
        }

        @Override
        public void onPositionDiscontinuity(int repeatMode) {
            try {
                if (player != null) {
                    // Position jumps are saved only when the player reports an error.
                    if (player.getPlaybackError() == null) {
                        return;
                    }
                    savePlayerState();
                }
            } catch (Exception ex) {
            }
        }

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {


        }

        @Override
        public void onRepeatModeChanged(int state) {
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean isActive) {

        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters parameters) {

        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
        }

        @Override
        public void onSeekProcessed() {
        }

    }

    /**
     * Called by the PlayerView retry control; it only makes sure a player exists.
     */
    @Override
    public void preparePlayback() {
        playStream(null);
    }

    @Override
    public void onVisibilityChange(int visibility) {
    }

    /**
     * Snapshot used by releasePlayer and onSaveInstanceState. The position is clamped to at least
     * 0.
     */
    private void savePlayerState() {
        if (player != null) {
            autoPlay = player.getPlayWhenReady();
            windowIndex = player.getCurrentWindowIndex();
            playbackPosition = Math.max(0, player.getContentPosition());
        }
    }

    private void saveTrackParameters() {
        if (trackSelector != null) {
            trackSelectorParameters = trackSelector.getParameters();
        }
    }

    /**
     * Always true, so playStream picks the extension-on renderer mode.
     */
    public boolean isAutoPlayEnabled() {
        return true;
    }
    /**
     * True only when the user is not logged in and the subscription status is not "Active";
     * exitFullscreen shows the banner just in that case.
     */
    public Boolean isSubscriptionInactive() {
        return !AppConfig.isLoggedIn && !AppConfig.subscriptionStatus.equals("Active");
    }
    /**
     * From mode 0 this goes landscape, hides the toolbar, banner and details area, stretches the
     * container and player, and hides the system bars. From mode 1 it delegates to exitFullscreen.
     */
    void toggleFullscreen() {
        if (screenMode == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            noneLayout.setVisibility(View.GONE);
            toolbar.setVisibility(View.GONE);
            bannerLayout.setVisibility(View.GONE);
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            screenMode = 1;
            RelativeLayout.LayoutParams linearParams2 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            linearParams2.setMargins(0, 0, 0, 20);
            playerContainer.setLayoutParams(linearParams2);
            // Clearing portrait makes the back button leave fullscreen instead of closing the
            // activity.
            portrait = false;
            RelativeLayout.LayoutParams rParms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            this.playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            rParms.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rParms.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            rParms.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            rParms.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // A 30 px bottom margin on the player view, inside the container's own 20 px margin.
            rParms.setMargins(0, 0, 0, 30);
            playerView.setLayoutParams(rParms);
        } else if (screenMode == 1) {
            exitFullscreen();
        }
    }

    /**
     * Restores portrait and the toolbar, and puts the player container back to a fixed height
     * below the toolbar. It runs from the fullscreen toggle and from back while in landscape.
     */
    void exitFullscreen() {
        if (isSubscriptionInactive()) {
            bannerLayout.setVisibility(View.VISIBLE);
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        portrait = true;
        screenMode = 0;
        noneLayout.setVisibility(View.VISIBLE);
        toolbar.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        int h = 220;// 220 is the height you want in dp;
        float d = this.getResources().getDisplayMetrics().density;
        // Converts 220 dp to pixels with rounding; at density 2.0 that is (int)(440 + 0.5) = 440
        // px, at 1.5 it is (int)(330 + 0.5) = 330 px.
        int margin_of_10dp = (int) (h * d + 0.5f);
        RelativeLayout.LayoutParams linearParams2 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, margin_of_10dp);

        linearParams2.setMargins(0, 0, 0, 0);
        // Anchors the container under the toolbar container again, since fullscreen replaced its
        // layout params without this rule.
        linearParams2.addRule(RelativeLayout.BELOW, R.id.container_toolbar);
        playerContainer.setLayoutParams(linearParams2);

        RelativeLayout.LayoutParams rParms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        rParms.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rParms.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rParms.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rParms.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        playerView.setLayoutParams(rParms);
    }

    /**
     * Plan gate keyed by AppConfig.planType. "Yearly" allows everything, "SixMonth" allows sd, hd
     * and cast, and quarterly in any letter case allows only sd. Any other plan gets false. So
     * "download" and "hd+" pass only on Yearly; for example, a Quarterly plan asking for "hd" gets
     * false and sees the upgrade dialog.
     */
    boolean isQualityAllowed(String qualityType) {

        if (AppConfig.planType.equals("Yearly")) {
            return true;
        } else if (AppConfig.planType.equals("SixMonth") && (qualityType.equals("sd") || qualityType.equals("hd") || qualityType.equals("cast"))) {
            return true;
        } else if (AppConfig.planType.equalsIgnoreCase("quarterly") && (qualityType.equals("sd"))) {
            return true;
        }
        return false;
    }

    /**
     * Modal prompt that cannot be dismissed by tapping outside. YES opens the coupon screen and
     * closes this player; NO just dismisses it.
     */
    public void showUpgradeDialog() {
        androidx.appcompat.app.AlertDialog.Builder adb = new androidx.appcompat.app.AlertDialog.Builder(this);
        adb.setTitle("MovieTube");
        adb.setMessage("Your current active subscription package not allowed this operation.\n Do you want to upgrade it now?");
        adb.setNegativeButton("NO", null);
        adb.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(ExoVideoPlayer.this, coupon_for_user.class));
                finish();

            }
        });
        adb.setCancelable(false);
        adb.create().show();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // An empty result array means the request was interrupted, so nothing is done. Otherwise
        // the first permission decides between creating the player and closing the activity.
        if (grantResults.length == 0) {
            return;
        }
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            playStream(null);
        } else {
            finish();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int currentOrientation = newConfig.orientation;

    }

    /**
     * Builds the screen, restores or resets the player state, starts the detail and
     * related-content fetches, and wires every button. The fetches are started before relatedList,
     * storyDetailsView and favouriteIcon are looked up further down. Their results are delivered
     * on the main thread only after this method returns, so those fields are set by then.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exo_video_player);

        loadingBar = (ProgressBar) findViewById(R.id.progressBar1);
        loadingBar.setVisibility(View.INVISIBLE);
        disclaimerImage = (ImageView) findViewById(R.id.disclaimerImage);
        // Slide-in animation for entering the activity.
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        analytics = FirebaseAnalytics.getInstance(this);
        playIconView = (ImageView) findViewById(R.id.playIcon);

        RelativeLayout playerLin = (RelativeLayout) findViewById(R.id.playerImageLiner);

        playerContainer = (ConstraintLayout) findViewById(R.id.consPlayer);

        noneLayout = (RelativeLayout) findViewById(R.id.gnone);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        bannerLayout = findViewById(R.id.startAppBanner);

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        getSupportActionBar().setCustomView(R.layout.actionbar_layout);

        getSupportActionBar().setElevation(0);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        LayoutInflater inflater = getLayoutInflater();
        LinearLayout customNav = (LinearLayout) inflater.inflate(R.layout.actionbar_layout, null);
        Intent intentitem = getIntent();
        ImageView backIcon = (ImageView) toolbar.findViewById(R.id.back);
        ImageView searchIcont2 = (ImageView) toolbar.findViewById(R.id.search2);
        searchIcont2.setVisibility(View.GONE);
        final ImageView searchIcont = (ImageView) toolbar.findViewById(R.id.search);

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }

        });
        searchIcont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
                Intent i = new Intent(ExoVideoPlayer.this, MainActivity.class);
                startActivity(i);
            }
        });
        preferences = getSharedPreferences("notifyCounter", Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();

        SharedPreferences settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        // An empty user id is sent when no one is stored under "UserId".
        userId = settings.getString("UserId", "");

        contextRef = this;

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        ImageView live = (ImageView) findViewById(R.id.liveblink);

        songPosition = getIntent().getIntExtra("SongPosition", 0);

        titleView = (TextView) findViewById(R.id.videosongname);

        CookieHandler currentHandler = CookieHandler.getDefault();
        // Installs the shared cookie store only if another handler is not already the default, so
        // repeated creates do not reset it.
        if (currentHandler != cookieManager) {
            CookieHandler.setDefault(cookieManager);
        }
        playerView = this.findViewById(R.id.player_view);
        playerView.setControllerVisibilityListener(this);
        playerView.requestFocus();

        // A recreated activity takes back the parameters, flags and position written by
        // onSaveInstanceState; a fresh one starts with default parameters and unset position.
        if (savedInstanceState != null) {
            trackSelectorParameters = savedInstanceState.getParcelable("track_selector_parameters");
            autoPlay = savedInstanceState.getBoolean("auto_play");
            windowIndex = savedInstanceState.getInt("window");
            playbackPosition = savedInstanceState.getLong("position");
        } else {
            trackSelectorParameters = new com.google.android.exoplayer2.trackselection.DefaultTrackSelector.ParametersBuilder().build();
            resetPlaybackFlags();
        }


        latestFavouriteResult = AppConfig.favouriteStatus;
        DownloadManager manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            songPath = (String) extras.get("SongPath");

            contentName = (String) extras.get("SongName");

            titleView.setText(contentName);
            String SongCategoryId = (String) extras.get("Category_ID");
            subCategoryId = (String) extras.get("subCategoryId");
            if (subCategoryId == null) subCategoryId = "0";
            contentId = (String) extras.get("SongId");
            // loadContentDetails and the favourite calls read the id from AppConfig, so it must be
            // set before they start.
            AppConfig.contentId = contentId;

            inputFrom = (String) extras.get("inputFrom");
            categoryName = (String) extras.get("CategoryName");
            String displayType = (String) extras.get("DisplayType");
            inputFrom = (String) extras.get("inputFrom");
            // Absent category names become empty strings rather than null.
            categoryName = (extras.get("CategoryName") != null) ? (String) extras.get("CategoryName") : "";
            subCategoryName = (extras.get("subCategoryName") != null) ? (String) extras.get("subCategoryName") : "";

            if (extras.get("DisplayType") != null)
                displayType = (String) extras.get("DisplayType");
            // Both fetches run only when the intent carries extras. Without extras, the title,
            // URLs and grid stay empty and the poster never becomes playable.
            loadContentDetails(true);
            loadRelatedContent();
        }

        noneLayout.setVisibility(View.VISIBLE);
        screenMode = 0;

        relatedList = findViewById(R.id.gv_SongList);
        Intent intent2 = getIntent();
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        final ImageView arrowIcon = (ImageView) findViewById(R.id.arrowdown);
        storyDetailsView = findViewById(R.id.storyDetails);
        storylineView = findViewById(R.id.storyline);
        // Collapses or expands the story text, swapping the arrow icon to match.
        arrowIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (storyDetailsView.isShown()) {
                    storyDetailsView.setVisibility(View.GONE);
                    storylineView.setVisibility(View.GONE);
                    arrowIcon.setImageResource(R.drawable.expand);
                } else {
                    storyDetailsView.setVisibility(View.VISIBLE);
                    storylineView.setVisibility(View.VISIBLE);
                    arrowIcon.setImageResource(R.drawable.collaps);
                }
            }
        });
        ImageView fullScreenIcon = (ImageView) findViewById(R.id.fullscreenvideo);
        fullScreenIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                toggleFullscreen();
            }
        });
        shareIcon = (ImageView) findViewById(R.id.shareicon);

        shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The share link carries the category, subcategory and content ids from AppConfig.
                // shareContent turns it into a short dynamic link.
                String link = "http://share.example/index.aspx?p1=content&p2=" + AppConfig.categoryId + "&p3=" + AppConfig.subCategoryId + "&p4=" + AppConfig.contentId;
                String imgLink = imageUrl;
                String pictureName = contentName;
                String Massage = "I enjoyed watching " + contentName + " on Tube Night. You too can experience the delight.Click to watch now";
                shareContent("all", link, pictureName, "Experience The Pleasure ", Massage, imgLink);
            }
        });
        favouriteIcon = (ImageView) findViewById(R.id.fav_control);

        favouriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Flips the favourite state at once in the icon, then asks the server; the
                // server's reply redraws the icon again when it arrives.
                try {
                    latestFavouriteResult = AppConfig.favouriteStatus;
                    if (latestFavouriteResult.equals("true") || latestFavouriteResult.equals("\"true\"")) {
                        favouriteIcon.setBackgroundResource(R.drawable.like_icon);
                        removeFromFavourites("");
                    } else {
                        favouriteIcon.setBackgroundResource(R.drawable.like_icon_main);
                        addToFavourites("");
                    }
                } catch (Exception ex) {
                }
            }
        });
        final ImageView qualitySetting = (ImageView) findViewById(R.id.setting_quality);
        qualitySetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // Offline download needs the "download" permission, which only the Yearly plan
                // grants, and loaded details.
                if (isQualityAllowed("download")) {
                    if (imageUrl.length() > 5) {
                        PopupMenu popup = new PopupMenu(ExoVideoPlayer.this, qualitySetting);
                        if (lowBitUrl.length() > 0) {
                            popup.getMenu().add("SD");
                        }
                        if (mediumBitUrl.length() > 0) {
                            popup.getMenu().add("HD");
                        }
                        if (highBitUrl.length() > 0) {
                            popup.getMenu().add("HD+");
                        }
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                // Menu titles are lowercased, so SD, HD and HD+ become sd, hd and
                                // hd+. Anything else keeps the low-bitrate URL, and choosing SD
                                // leaves selectedQuality as it was.
                                String quality =
                                        item.getTitle().toString().toLowerCase();
                                String url = lowBitUrl;
                                if (quality.equals("hd")) {
                                    selectedQuality = "medium";
                                    url = mediumBitUrl;
                                } else if (quality.equals("hd+")) {
                                    selectedQuality = "high";
                                    url = highBitUrl;
                                }
                                // The download itself happens in CurrentDownload, which receives
                                // the title, chosen URL, poster and id.
                                Intent intent = new Intent(ExoVideoPlayer.this, CurrentDownload.class);
                                intent.putExtra("movieName", contentName);
                                intent.putExtra("moviePath", url);
                                intent.putExtra("movieImage", imageUrl);
                                intent.putExtra("movieId", contentId);
                                ExoVideoPlayer.this.startActivity(intent);
                                return true;
                            }
                        });
                        popup.show();
                    } else {
                        Toast.makeText(contextRef, "Please wait while we getting movie configuration.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    showUpgradeDialog();

                }
            }
        });
        final ImageView quality = (ImageView) findViewById(R.id.videoQuality);
        quality.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Lists only qualities whose URL is non-empty, with the current selectedQuality
                // shown checked.
                PopupMenu popup = new PopupMenu(ExoVideoPlayer.this, quality);
                if (lowBitUrl.length() > 0) {
                    if (selectedQuality.equals("low")) {
                        popup.getMenu().add("SD").setCheckable(true).setChecked(true);
                    } else {
                        popup.getMenu().add("SD").setCheckable(true);
                    }

                }
                if (mediumBitUrl.length() > 0) {
                    if (selectedQuality.equals("medium")) {
                        popup.getMenu().add("HD").setCheckable(true).setChecked(true);
                    } else {
                        popup.getMenu().add("HD").setCheckable(true);
                    }
                }
                if (highBitUrl.length() > 0) {
                    if (selectedQuality.equals("high")) {
                        popup.getMenu().add("HD+").setCheckable(true).setChecked(true);
                    } else {
                        popup.getMenu().add("HD+").setCheckable(true);
                    }
                }
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        String quality =
                                item.getTitle().toString().toLowerCase();
                        // For example, on a SixMonth plan "hd" passes but "hd+" opens the upgrade
                        // dialog.
                        if (isQualityAllowed(quality)) {
                            String url = lowBitUrl;
                            if (quality.equals("hd")) {
                                selectedQuality = "medium";
                                url = mediumBitUrl;
                            } else if (quality.equals("hd+")) {
                                selectedQuality = "high";
                                url = highBitUrl;
                            }
                            if (url.length() > 0) {
                                // Releasing first saves autoPlay and the position. The new player
                                // then resumes from the history position and takes over the old
                                // play/pause state.
                                releasePlayer();
                                playStream(url);
                                player.setPlayWhenReady(autoPlay);
                            } else {
                                Toast.makeText(ExoVideoPlayer.this, "Unable to process", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            showUpgradeDialog();
                        }


                        return true;
                    }
                });
                popup.show();
            }
        });
        ImageView cast = (ImageView) findViewById(R.id.cast);

        cast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                if (isQualityAllowed("cast")) {
                    try {
                        // Opens the wireless display settings; if no activity handles that, it
                        // tries the cast settings, and only if both fail does it show a toast.
                        startActivity(new Intent("android.settings.WIFI_DISPLAY_SETTINGS"));
                    } catch (ActivityNotFoundException anfe) {
                        anfe.printStackTrace();
                        try {
                            startActivity(new Intent("android.settings.CAST_SETTINGS"));
                        } catch (Exception cst) {
                            Toast.makeText(getApplicationContext(), "Device not supported cast", Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    showUpgradeDialog();
                }

            }
        });


        // The cumulative watched-seconds count continues from the stored total rather than
        // starting at zero.
        watchedMinutes = preferences.getInt("watched_stream_Minute", 0);

        int k = preferences.getInt("stream_Minute", 0);


    }


    /**
     * Clears the coupon source flag before opening the coupon screen from a locked related item.
     */
    private void openCouponPage() {
        AppConfig.couponSourceFlag = 0;
        Intent i = new Intent(ExoVideoPlayer.this, coupon_for_user.class);
        startActivity(i);
    }


    /**
     * In portrait, back releases the player and closes the activity, with a slide-out animation
     * and optionally MainActivity opened behind it. In landscape it only leaves fullscreen.
     */
    @Override
    public void onBackPressed() {
        if (portrait == true) {
            releasePlayer();
            super.onBackPressed();
            overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
            if (AppConfig.openMainOnExit == "true") {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
            }
            finish();
        } else {
            exitFullscreen();
        }
    }

    /**
     * On API levels above 23 the player object is created as soon as the activity starts, before
     * any media is loaded.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (Util.SDK_INT > 23) {
            playStream(null);
        }
    }

    /**
     * Any existing player is set to play whenever the activity resumes, whatever its state was
     * when it paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (player != null) player.setPlayWhenReady(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (player != null)
            player.setPlayWhenReady(false);

    }

    @Override
    public void onStop() {
        super.onStop();
        if (player != null)
            player.setPlayWhenReady(false);
    }

    private void onPlaybackEnded() {
    }

    /**
     * Removing the callbacks is what stops the self-reposting progressRunnable loop; releasing the
     * player alone would leave it running.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseAdsLoader();
        releasePlayer();
        handler.removeCallbacks(progressRunnable);
    }

    /**
     * Drops the current player and its saved position, so the next playStream builds a new player
     * from the start. getIntent returns the new intent from now on.
     */
    @Override
    public void onNewIntent(Intent intent) {
        releasePlayer();
        resetPlaybackFlags();

        setIntent(intent);
    }

    /**
     * Writes the same four keys that onCreate reads back when the activity is recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        saveTrackParameters();
        savePlayerState();
        outState.putParcelable("track_selector_parameters", trackSelectorParameters);
        outState.putBoolean("auto_play", autoPlay);
        outState.putInt("window", windowIndex);
        outState.putLong("position", playbackPosition);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The player view gets key events first, so media and navigation keys control playback
        // before the activity handles them.
        return playerView.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    /**
     * Same request as addToFavourites but with flag false. The server's Result again becomes the
     * favourite state and decides the icon.
     */
    private void removeFromFavourites(final String result) {
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... f_url) {
                try {
                    String jsonString = "";
                    jsonString = "{";
                    jsonString += "contentId:" + AppConfig.contentId + "";
                    jsonString += ",";
                    jsonString += "userId:" + userId + "";
                    jsonString += ",";
                    jsonString += "flag:" + "false" + "";
                    jsonString += "}";
                    apiResponse = ApiClient.callService(jsonString, "wsContentAddInFavourite", "json");

                } catch (Exception ex) {
                }
                try {
                    JSONObject json_data = new JSONObject(apiResponse
                            .toString());
                    String TAG_Result = "Result";

                    latestFavouriteResult = json_data.getString(TAG_Result);
                    AppConfig.favouriteStatus = latestFavouriteResult;
                } catch (Exception ex) {
                }
                return latestFavouriteResult;
            }

            @Override
            protected void onPostExecute(String favourite) {
                favouriteIcon.setBackgroundResource("true".equals(favourite) || "\"true\"".equals(favourite) ? R.drawable.like_icon_main : R.drawable.like_icon);
            }

        }.execute(null, null, null);
    }

    /**
     * Builds a Firebase short dynamic link for url that opens this app package (minimum version
     * 1), then shares the message plus that link as plain text. If link creation fails, the
     * APP_LINK resource is appended instead. The social preview uses the DefaultImage resource
     * rather than imgLink.
     */
    public void shareContent(final String sharingMedium, String url, String pictureName, String Subject, final String Massage, final String imgLink) {
        try {
            final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);

            shareIntent.putExtra(Intent.EXTRA_TITLE, pictureName);

            final String packageName = "com." + sharingMedium;

            String defaImage = getResources().getString(R.string.DefaultImage);

            com.google.firebase.dynamiclinks.DynamicLink.Builder linkBuilder = com.google.firebase.dynamiclinks.FirebaseDynamicLinks.getInstance().createDynamicLink();
            linkBuilder.setLink(Uri.parse(url));
            linkBuilder.setDynamicLinkDomain("links.example");

            com.google.firebase.dynamiclinks.DynamicLink.AndroidParameters.Builder androidParameters = new com.google.firebase.dynamiclinks.DynamicLink.AndroidParameters.Builder("com.jalsanex.movietube");
            androidParameters.setMinimumVersion(1);
            linkBuilder.setAndroidParameters(androidParameters.build());

            com.google.firebase.dynamiclinks.DynamicLink.SocialMetaTagParameters.Builder socialMetaTags = new com.google.firebase.dynamiclinks.DynamicLink.SocialMetaTagParameters.Builder();
            socialMetaTags.setTitle(pictureName);
            socialMetaTags.setDescription(Subject);
            socialMetaTags.setImageUrl(Uri.parse(defaImage));
            linkBuilder.setSocialMetaTagParameters(socialMetaTags.build());

            linkBuilder.buildShortDynamicLink().addOnCompleteListener(this, new com.google.android.gms.tasks.OnCompleteListener<com.google.firebase.dynamiclinks.ShortDynamicLink>() {
                @Override
                public void onComplete(com.google.android.gms.tasks.Task<com.google.firebase.dynamiclinks.ShortDynamicLink> task) {
                    // The share sheet opens only after the link task completes, whether it
                    // succeeded or not.
                    if (task.isSuccessful()) {
                        // Short link created
                        Uri shortLink = task.getResult().getShortLink();

                        shareIntent.putExtra(Intent.EXTRA_TEXT, Massage + " " + shortLink);

                    } else {
                        // Fall back to the app link
                        shareIntent.putExtra(Intent.EXTRA_TEXT, Massage + " " + getResources().getString(R.string.APP_LINK));
                    }
                    shareIntent.setType("text/plain");


                    startActivity(shareIntent);
                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * Removing before posting ensures only one loop runs, however often the poster is tapped; the
     * first tick fires one second later.
     */
    private void startProgressTimer() {
        handler.removeCallbacks(progressRunnable);
        handler.postDelayed(progressRunnable, 1000);
    }

    /**
     * Binds the related-content rows to a grid of title, thumbnail and lock icon. A tap on an
     * unlocked row loads that title into this same player screen.
     */
    class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private ArrayList<HashMap<String, String>> items;

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView titleText;
            ImageView thumbnail;

            ImageView lockIcon;

            public ViewHolder(View view) {
                super(view);

                titleText = (TextView) view.findViewById(R.id.catonetext);
                thumbnail = (ImageView) view.findViewById(R.id.catimgone);
                lockIcon = (ImageView) view.findViewById(R.id.pre);
            }

        }

        public VideoListAdapter(Context cTx, ArrayList<HashMap<String, String>> data) {
            this.items = data;
        }


        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_of_sublistview_new, parent, false);

            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ViewHolder myView = (ViewHolder) holder;

            // Content counts as open when the subscription is "Active" or the row's flag reads
            // "free" in any letter case; otherwise the lock icon shows.
            final String contentIsFree = items.get(position).get("TAG_IsFree").toString();
            if (AppConfig.subscriptionStatus.equals("Active") || contentIsFree.toLowerCase().equals("free")) {
                myView.lockIcon.setVisibility(View.INVISIBLE);
            } else {
                myView.lockIcon.setVisibility(View.VISIBLE);
            }
            myView.titleText
                    .setText(items.get(position).get("TAG_contentName")
                            .toString());

            com.bumptech.glide.Glide.with(ExoVideoPlayer.this)
                    .load(items.get(position).get("TAG_contentImageURL")
                            .toString().trim()).placeholder(R.drawable.loaderstatic)
                    .into(myView.thumbnail);

            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "2");
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, items.get(position).get("TAG_IsFree") + "Content Click");
                    analytics.logEvent("Content_Click", bundle);

                    // The same openness rule as the lock icon. Open items copy their fields into
                    // AppConfig, switch contentId, reset the quality to low, release the player
                    // and reload details. Locked items go to the coupon page.
                    if (AppConfig.subscriptionStatus.equals("Active") || items.get(position).get("TAG_IsFree").toLowerCase().equals("free")) {
                        AppConfig.contentImage = items.get(position).get("TAG_contentImageURL").toString();
                        AppConfig.contentName = items.get(position).get("TAG_contentName").toString();
                        AppConfig.downloadUrl = items.get(position).get("TAG_downloadURL").toString();
                        AppConfig.contentType = "Content";
                        AppConfig.contentId = items.get(position).get("TAG_contentId").toString();
                        AppConfig.contentVersion = items.get(position).get("TAG_version").toString();
                        AppConfig.contentPrice = items.get(position).get("TAG_contentPrice").toString();
                        AppConfig.downloadUrl = items.get(position).get("TAG_downloadURL").toString();
                        AppConfig.contentType = "Content";
                        AppConfig.contentImage = items.get(position).get("TAG_contentImageURL").toString();
                        AppConfig.contentId = items.get(position).get("TAG_contentId").toString();
                        AppConfig.contentName = items.get(position).get("TAG_contentName").toString();
                        AppConfig.contentDisplayType = items.get(position).get("TAG_contentDisplayType").toString();
                        AppConfig.thumbnailUrl = items.get(position).get("TAG_contentImageURL").toString();

                        contentId = items.get(position).get("TAG_contentId").toString();
                        selectedQuality = "low";

                        // Releasing here means the new title starts from the poster and a fresh
                        // player; the grid itself keeps its current list.
                        releasePlayer();
                        loadContentDetails(true);
                    } else {
                        openCouponPage();
                    }
                }
            });
        }
    }

}
