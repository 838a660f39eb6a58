/*
 * Drives CurrentDownload end to end against the test server's /media files. The tests check the
 * Start/Pause/Resume button, the progress notification, the IsDownload flag in MovieTubeDatabase
 * and the file in the app's files directory. The server's mediaChunkDelayMillis slows the transfer
 * so a test can act mid-download, and fullSpeed resets it afterwards. When a download finishes or
 * is cancelled, the screen starts a new CurrentDownload, which follow builds so the finished list
 * can be checked.
 */
package com.jalsanex.movietube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubserver.StandInServer;

/** Downloads (CurrentDownload): a real download from the stand-in service into the app's files dir. */
public class DownloadTest extends AppTestBase {
    /**
     * The id the download screen posts its progress notification under; it is read back through
     * Robolectric's NotificationManager shadow.
     */
    private static final int NOTIFICATION = 19899;

    @After
    public void fullSpeed() {
        // SERVER is static and shared by every test class in the JVM, so a delay left set here
        // would slow every later download.
        SERVER.mediaChunkDelayMillis = 0;
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Opens the download screen as the player's download menu does for content 101 with the given stream. */
    private static CurrentDownload open(String moviePath) {
        // The extras mirror what the player's download menu passes for content 101. The image
        // comes from the test server so nothing leaves loopback.
        Intent intent = new Intent(app(), CurrentDownload.class);
        intent.putExtra("movieName", "Highway Chase");
        intent.putExtra("moviePath", moviePath);
        intent.putExtra("movieImage", SERVER.baseUrl() + "/img/101.png");
        intent.putExtra("movieId", "101");
        return Robolectric.buildActivity(CurrentDownload.class, intent).setup().get();
    }

    private static Notification notification() {
        // Returns null when nothing is posted under that id, which the cancel test relies on.
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(NOTIFICATION);
    }

    private static boolean ongoing(Notification n) {
        return (n.flags & Notification.FLAG_ONGOING_EVENT) != 0;
    }

    private static String row(String id) {
        // The IsDownload column reads "false" while a download runs or after it fails, and "true"
        // once the file is complete.
        return new MovieTubeDatabase(app()).getDownloadById(id).get("IsDownload");
    }

    private static int listed(CurrentDownload screen) {
        RecyclerView grid = screen.findViewById(R.id.gridContent);
        // A list with no adapter counts as zero rows, so a screen that shows no list still
        // compares cleanly.
        return grid.getAdapter() == null ? 0 : grid.getAdapter().getItemCount();
    }

    @Test
    public void downloadRunsPausesResumesAndIsListed() {
        // 40 ms per chunk keeps the 0.25 MB transfer slow enough for the Pause click to land
        // before it ends.
        SERVER.mediaChunkDelayMillis = 40;
        CurrentDownload screen = open(SERVER.baseUrl() + "/media/101.mp4");
        assertEquals("Highway Chase", ((TextView) screen.findViewById(R.id.txtDownloadName)).getText().toString());
        Button start = screen.findViewById(R.id.buttonOne);
        ProgressBar progress = screen.findViewById(R.id.progressBarOne);

        start.performClick();
        waitUntil("progress", () -> progress.getProgress() > 0 && start.getText().toString().equals("Pause"));
        assertEquals("false", row("101"));
        Notification running = notification();
        assertTrue(ongoing(running));
        assertEquals(CurrentDownload.class.getName(), shadowOf(running.contentIntent).getSavedIntent().getComponent().getClassName());
        // The progress label ends with the total size, so "/0.25Mb" shows that the length came
        // from the server response.
        assertTrue(((TextView) screen.findViewById(R.id.textViewProgressOne)).getText().toString().endsWith("/0.25Mb"));

        start.performClick();
        waitUntil("paused", () -> start.getText().toString().equals("Resume"));
        // The directory is resolved while the download is paused, before the resume completes it.
        File dir = new File(CurrentDownload.getFilesPath(app()));
        start.performClick();
        // Completing the download starts a fresh CurrentDownload, which becomes the finished list
        // checked below.
        CurrentDownload list = follow(screen, CurrentDownload.class);

        // The full MEDIA_BYTES length after a pause and resume shows the resumed part neither
        // repeated nor skipped bytes.
        assertEquals(StandInServer.MEDIA_BYTES, new File(dir, "101.mp4").length());
        assertEquals("true", row("101"));
        assertFalse(ongoing(notification()));
        assertEquals(100, notification().extras.getInt(Notification.EXTRA_PROGRESS));
        // On the list screen the in-progress panel is hidden and exactly the one finished download
        // is listed.
        assertEquals(View.GONE, list.findViewById(R.id.constraintDownload).getVisibility());
        assertEquals(1, listed(list));
    }

    /** A download paused and left goes on from the reopened screen; its progress notification alerts once. */
    @Test
    public void pausedDownloadGoesOnFromTheReopenedScreen() {
        SERVER.mediaChunkDelayMillis = 40;
        CurrentDownload screen = open(SERVER.baseUrl() + "/media/101.mp4");
        Button start = screen.findViewById(R.id.buttonOne);
        start.performClick();
        waitUntil("progress", () -> start.getText().toString().equals("Pause"));
        // FLAG_ONLY_ALERT_ONCE stops each progress update from sounding or vibrating again.
        assertTrue((notification().flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0);
        start.performClick();
        waitUntil("paused", () -> start.getText().toString().equals("Resume"));
        screen.finish();

        // Opened with no extras, the screen picks up the paused download left behind by the
        // earlier screen.
        CurrentDownload again = Robolectric.buildActivity(CurrentDownload.class).setup().get();
        Button resume = again.findViewById(R.id.buttonOne);
        resume.performClick();
        // The wait also requires the button to be enabled, so a click that is still starting up
        // does not count as resumed.
        waitUntil("resumed", () -> resume.isEnabled() && resume.getText().toString().equals("Pause"));
        CurrentDownload list = follow(again, CurrentDownload.class);
        assertEquals(StandInServer.MEDIA_BYTES, new File(CurrentDownload.getFilesPath(app()), "101.mp4").length());
        assertEquals(1, listed(list));
    }

    /** A download that fails or is cancelled is never listed as finished. */
    @Test
    public void failedOrCancelledDownloadIsNotListed() {
        SERVER.mediaChunkDelayMillis = 40;
        CurrentDownload screen = open(SERVER.baseUrl() + "/media/101.mp4");
        ProgressBar progress = screen.findViewById(R.id.progressBarOne);
        screen.findViewById(R.id.buttonOne).performClick();
        waitUntil("progress", () -> progress.getProgress() > 0);
        // Cancelling must remove the database row, the notification and the partial file, and the
        // new screen must list nothing.
        screen.findViewById(R.id.buttonCancelOne).performClick();
        CurrentDownload after = follow(screen, CurrentDownload.class);
        assertTrue(new MovieTubeDatabase(app()).getDownloadById("101").isEmpty());
        assertNull(notification());
        assertFalse(new File(CurrentDownload.getFilesPath(app()), "101.mp4").exists());
        assertEquals(View.GONE, after.findViewById(R.id.constraintDownload).getVisibility());
        assertEquals(0, listed(after));

        // A path outside /media makes the download fail. The screen then shows an "Error" toast
        // and returns to an enabled Start button.
        screen = open(SERVER.baseUrl() + "/movies/101.mp4");
        Button start = screen.findViewById(R.id.buttonOne);
        start.performClick();
        waitUntil("failure", () -> "Error".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Start", start.getText().toString());
        assertTrue(start.isEnabled());
        assertFalse(ongoing(notification()));
        assertEquals("false", row("101"));
        CurrentDownload again = Robolectric.buildActivity(CurrentDownload.class).setup().get();
        assertEquals(0, listed(again));
        // The failed entry still supplies the name on a reopened screen, but it is not counted as
        // a finished download.
        assertEquals("Highway Chase", ((TextView) again.findViewById(R.id.txtDownloadName)).getText().toString());
    }

    @Test
    public void replacingAFinishedDownloadAsksFirst() {
        // Seeds a finished download of 101 so that opening a different stream for the same id hits
        // the replace prompt.
        new MovieTubeDatabase(app()).saveDownload("101", "Highway Chase", SERVER.baseUrl() + "/media/101.mp4", "", "0", "01-Jan-2025", "true");
        CurrentDownload screen = open(SERVER.baseUrl() + "/media/101_hd.mp4");
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // Declining the prompt closes the screen without touching the stored download.
        ask.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());

        screen = open(SERVER.baseUrl() + "/media/101_hd.mp4");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.buttonOne).performClick();
        follow(screen, CurrentDownload.class);
        // Accepting the prompt and downloading again overwrites the row's Path with the new stream
        // and marks it finished.
        assertEquals(SERVER.baseUrl() + "/media/101_hd.mp4", new MovieTubeDatabase(app()).getDownloadById("101").get("Path"));
        assertEquals("true", row("101"));
    }
}
