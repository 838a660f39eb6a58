/*
 * Tests ExoVideoPlayer and OfflineVideoPlayer under Robolectric: details of a tapped item,
 * favourites, consumption reports, quality and download choices per plan, saved resume positions,
 * preview deletion, and playback of a downloaded file. open seeds the user id and AppConfig
 * category fields, and keeps the last ActivityController in shown so a test can destroy it. play
 * taps the poster and returns the SimpleExoPlayer behind the PlayerView, and seconds advances the
 * main looper's virtual clock in one-second steps. MovieTubeDatabase is used directly to seed and
 * read saved positions and downloads, and SERVER's recorded requests are the evidence for each
 * report.
 */
package com.jalsanex.movietube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The player (ExoVideoPlayer), offline playback (OfflineVideoPlayer), and the rules they rest on. */
public class PlayerTest extends AppTestBase {
    /**
     * Stored as UserId and used as the subscriber id in SERVER.
     */
    private static final String USER = "1001";
    /**
     * Holds the controller of the player opened last, so a test can drive its lifecycle.
     */
    private static ActivityController<ExoVideoPlayer> shown;

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Opens the player as HomeFragment does for a tapped item of sub-category 11 and waits for its details. */
    private static ExoVideoPlayer open(String id, String name) {
        app().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit().putString("UserId", USER).commit();
        // Category 1 and sub-category 11 appear later in the consumption report and in the share
        // link's p2 and p3.
        AppConfig.categoryId = "1";
        AppConfig.subCategoryId = "11";
        Intent tap = new Intent(app(), ExoVideoPlayer.class);
        tap.putExtra("SongPath", SERVER.baseUrl() + "/media/" + id + ".mp4");
        tap.putExtra("SongName", name);
        tap.putExtra("SongId", id);
        ExoVideoPlayer player = (shown = Robolectric.buildActivity(ExoVideoPlayer.class, tap).setup()).get();
        // The name shows only after the details reply has been handled.
        waitUntil("details of " + name, () -> name.equals(text(player, R.id.videosongname)));
        return player;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the poster, which starts the stream (ready at the next turn of the main looper), and returns the player. */
    private static SimpleExoPlayer play(ExoVideoPlayer screen) {
        screen.findViewById(R.id.disclaimerImage).performClick();
        return player(screen);
    }

    private static SimpleExoPlayer player(ExoVideoPlayer screen) {
        return (SimpleExoPlayer) ((PlayerView) screen.findViewById(R.id.player_view)).getPlayer();
    }

    private static void seconds(int n) {
        for (int i = 0; i < n; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String uri(SimpleExoPlayer player) {
        // Reads the URI of the current media item, which changes when a quality is picked.
        return player.getCurrentMediaItem().playbackProperties.uri.toString();
    }

    private static List<String> ids(List<Map<String, String>> requests, String key) {
        // Collects the key from each request in order, with null wherever a request lacks it.
        List<String> out = new ArrayList<>();
        for (Map<String, String> r : requests) out.add(r.get(key));
        return out;
    }

    /** Picks the item with the given title from the menu the last popup showed. */
    private static void choose(String title) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu menu = popup.getMenu();
        for (int i = 0; i < menu.size(); i++)
            if (menu.getItem(i).getTitle().toString().equals(title)) {
                // The listener is invoked directly, and an AssertionError follows if no item has
                // the title.
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.getItem(i));
                return;
            }
        throw new AssertionError("no menu item " + title);
    }

    @Test
    public void playerShowsPlaysAndReportsTheTappedItem() {
        // A saved position of 42000 ms makes playback start there, as checked after play.
        new MovieTubeDatabase(app()).saveHistory("101", 42000L);
        ExoVideoPlayer screen = open("101", "Highway Chase");
        assertEquals("Two couriers race a stolen truck across the country.", text(screen, R.id.storyDetails));
        RecyclerView related = screen.findViewById(R.id.gv_SongList);
        // SERVER supplies four related items for this id.
        waitUntil("related items", () -> related.getAdapter() != null && related.getAdapter().getItemCount() == 4);

        screen.findViewById(R.id.fav_control).performClick();
        waitUntil("favourite added", () -> SERVER.favourites(USER).contains("101") && "true".equals(AppConfig.favouriteStatus));
        screen.findViewById(R.id.fav_control).performClick();
        // A second tap removes the favourite, and AppConfig.favouriteStatus holds "true" or
        // "false" as strings.
        waitUntil("favourite removed", () -> SERVER.favourites(USER).isEmpty() && "false".equals(AppConfig.favouriteStatus));

        SimpleExoPlayer player = play(screen);
        assertEquals(SERVER.baseUrl() + "/media/101.mp4", uri(player));
        assertEquals(42000, player.getCurrentPosition());
        assertTrue(player.getPlayWhenReady());
        seconds(1);
        // One second of playback produces the first consumption report.
        waitUntil("consumption", () -> SERVER.consumption().size() == 1);
        Map<String, String> used = SERVER.consumption().get(0);
        assertEquals("101", used.get("ContentId"));
        assertEquals(USER, used.get("UserID"));
        assertEquals("11", used.get("SubCategoryID"));
        assertEquals("Highway Chase", used.get("ContentName"));
        play(screen); // a second tap keeps one timer: the next report comes after 16 seconds
        // Fifteen more seconds reach the sixteenth after the first report, so exactly two reports
        // rule out a second timer.
        seconds(15);
        SubscriptionTest.drainTasks();
        assertEquals(2, SERVER.consumption().size());

        screen.findViewById(R.id.shareicon).performClick();
        Intent share = opened(screen, null);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String message = share.getStringExtra(Intent.EXTRA_TEXT);
        // The share text ends with the link parameters for kind, category 1, sub-category 11 and
        // id 101.
        assertTrue(message, message.startsWith("I enjoyed watching Highway Chase") && message.endsWith("p1=content&p2=1&p3=11&p4=101"));

        screen.findViewById(R.id.fullscreenvideo).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.toolbar).getVisibility());
        // Orientation 0 is landscape in full screen, and back restores 1, portrait, along with the
        // toolbar.
        assertEquals(0, screen.getRequestedOrientation());
        screen.onBackPressed();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.toolbar).getVisibility());
        assertEquals(1, screen.getRequestedOrientation());
    }

    @Test
    public void qualityAndDownloadFollowThePlan() throws Exception {
        ExoVideoPlayer screen = open("101", "Highway Chase");
        screen.findViewById(R.id.videoQuality).performClick();
        // Without a plan, choosing HD shows the upgrade prompt.
        choose("HD");
        Dialog upgrade = ShadowDialog.getLatestDialog();
        assertEquals("Your current active subscription package not allowed this operation.\n Do you want to upgrade it now?",
                ((TextView) upgrade.findViewById(android.R.id.message)).getText().toString());
        ShadowDialog.reset();
        screen.findViewById(R.id.setting_quality).performClick();
        assertNotNull(ShadowDialog.getLatestDialog());
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(coupon_for_user.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // a quarterly subscriber plays SD, as MainActivity's subscription check finds
        SERVER.subscribe(USER, 30);
        // MainActivity is built only so that its subscription check sets AppConfig.planType.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil("quarterly plan", () -> "Quarterly".equals(AppConfig.planType));
        screen = open("101", "Highway Chase");
        screen.findViewById(R.id.videoQuality).performClick();
        choose("SD");
        assertEquals(SERVER.baseUrl() + "/media/101.mp4", uri(player(screen)));

        // a yearly CCAvenue subscriber plays HD and downloads
        payYearly(USER);
        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil("yearly plan", () -> "Yearly".equals(AppConfig.planType));
        screen = open("101", "Highway Chase");
        screen.findViewById(R.id.videoQuality).performClick();
        choose("HD");
        // The yearly plan switches playback to the _hd file.
        assertEquals(SERVER.baseUrl() + "/media/101_hd.mp4", uri(player(screen)));

        screen.findViewById(R.id.setting_quality).performClick();
        // HD+ starts CurrentDownload with the _hdplus file, id and name.
        choose("HD+");
        Intent download = shadowOf(screen).getNextStartedActivity();
        assertEquals(CurrentDownload.class.getName(), download.getComponent().getClassName());
        assertEquals("101", download.getStringExtra("movieId"));
        assertEquals("Highway Chase", download.getStringExtra("movieName"));
        assertEquals(SERVER.baseUrl() + "/media/101_hdplus.mp4", download.getStringExtra("moviePath"));
    }

    /**
     * Resume position: kept every third second of playback (none kept: from 0).
     * Preview deletion: sent with the consumption only while between 1 and 40 seconds are left.
     */
    @Test
    public void positionIsKeptAndPreviewDeletedOnlyNearTheEnd() {
        // The property gives the played media a 60-second duration, and the finally block clears
        // it so other tests are unaffected.
        System.setProperty("exoplayer.durationMs", "60000");
        try {
            ExoVideoPlayer screen = open("104", "Wedding Mix-Up");
            // With nothing saved for 104, playback starts at 0.
            assertEquals(0, play(screen).getCurrentPosition());
            seconds(3);
            // The notifyCounter preference counts 3 after three seconds of playback.
            assertEquals(3, app().getSharedPreferences("notifyCounter", Context.MODE_PRIVATE).getInt("watched_stream_Minute", 0));
            screen.onBackPressed();
            // Destroying the activity must stop its timers, which the next check confirms.
            shown.destroy();
            seconds(1);
            assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime()); // no timer left running
            long kept = new MovieTubeDatabase(app()).getHistoryCount("104");
            // The kept position must be within 200 ms of 3000.
            assertTrue("kept " + kept, Math.abs(kept - 3000) < 200);

            MovieTubeDatabase db = new MovieTubeDatabase(app());
            db.saveHistory("203", 59500L);   // the last second: kept
            db.saveHistory("101", 30000L);   // 29 seconds left: deleted
            // At 59500 ms with a 60000 ms duration, 500 ms remain, which is below 1 second, so
            // nothing is deleted. From 30000 ms plus one second played, 29000 ms remain, which is
            // within 40 seconds, so the preview is deleted.
            for (String[] item : new String[][]{{"203", "Monsoon Letters"}, {"101", "Highway Chase"}}) {
                screen = open(item[0], item[1]);
                play(screen);
                seconds(1);
                screen.onBackPressed();
            }
            waitUntil("consumption", () -> SERVER.consumption().size() == 3);
            waitUntil("preview deletion", () -> !SERVER.requests("wsDeleteContentPreview").isEmpty());
            // Consumption reports arrive in the order the items played.
            assertEquals(List.of("104", "203", "101"), ids(SERVER.consumption(), "ContentId"));
            assertEquals(List.of("101"), ids(SERVER.requests("wsDeleteContentPreview"), "contentId"));
            assertEquals(USER, SERVER.requests("wsDeleteContentPreview").get(0).get("userId"));
        } finally {
            System.clearProperty("exoplayer.durationMs");
        }
    }

    @Test
    public void downloadedFilePlaysOffline() throws Exception {
        java.io.File file = new java.io.File(CurrentDownload.getFilesPath(app()), "203.mp4");
        // 1024 zero bytes under the download folder give OfflineVideoPlayer a file to point at.
        java.nio.file.Files.write(file.toPath(), new byte[1024]);
        new MovieTubeDatabase(app()).saveDownload("203", "Monsoon Letters", SERVER.baseUrl() + "/media/203.mp4", "", "0", "01-Jan-2025", "true");
        CurrentDownload downloads = Robolectric.buildActivity(CurrentDownload.class).setup().get();
        RecyclerView list = downloads.findViewById(R.id.gridContent);
        // Measuring and laying out the list makes the RecyclerView create its rows; without this,
        // getChildAt(0) would be null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 1920);
        assertEquals("Monsoon Letters", ((TextView) list.getChildAt(0).findViewById(R.id.catonetext)).getText().toString());
        list.getChildAt(0).performClick();
        // The intent from the row click opens a new OfflineVideoPlayer controller.
        ActivityController<OfflineVideoPlayer> offline = Robolectric.buildActivity(OfflineVideoPlayer.class, opened(downloads, OfflineVideoPlayer.class)).setup();
        PlayerView view = offline.get().findViewById(R.id.video_view);
        SimpleExoPlayer player = (SimpleExoPlayer) view.getPlayer();
        assertEquals(file.getPath(), uri(player));
        assertTrue(player.getPlayWhenReady());

        // sent to the background and back, it plays on from where it was
        player.seekTo(0, 5000);
        // After stop and restart a new player instance exists, and it must reopen the same file at
        // 5000 ms and keep playing.
        offline.pause().stop().restart().resume();
        SimpleExoPlayer again = (SimpleExoPlayer) view.getPlayer();
        assertNotSame(player, again);
        assertEquals(file.getPath(), uri(again));
        assertEquals(5000, again.getCurrentPosition());
        assertTrue(again.getPlayWhenReady());
    }
}
