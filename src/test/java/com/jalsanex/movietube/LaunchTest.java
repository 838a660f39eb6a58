/*
 * Covers the path from application start to the first screen: the install referrer report and
 * remote-config defaults, SplashActivity's online and offline paths, shared links decoded from p1
 * to p4 query parameters, and the child lock. The lock is set through EnableChildLock and checked
 * at launch. Background work runs on real threads, so the tests wait through waitUntil, and settle
 * waits for the AsyncTask pool to go idle before requests are counted.
 */
package com.jalsanex.movietube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.ThreadPoolExecutor;

/** App start, launch, shared links and the child lock. */
public class LaunchTest extends AppTestBase {

    /** Waits until no AsyncTask is running or queued on the shared pool. */
    private static void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Both checks are needed because a task can still wait in the queue while no thread is
        // active.
        waitUntil("background work done", () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
    }

    /** Opens the app from a shared link and returns the intent SplashActivity starts. */
    private static Intent openLink(String query) {
        // Only the query matters to the splash: p1 picks the page type and p2 to p4 carry the ids.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://share.example/?" + query));
        Activity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        Intent next = opened(splash, null);
        // The splash must finish, so pressing back from the linked page does not return to it.
        assertTrue("the splash closes after " + query, splash.isFinishing());
        return next;
    }

    @Test
    public void appStartSetsDefaultsAndReportsTheReferrerOnce() {
        GlobalApplication app = (GlobalApplication) RuntimeEnvironment.getApplication();
        // Robolectric runs the application's onCreate before the test, so the first report is
        // already on its way.
        waitUntil("referrer reported", () -> SERVER.referrers().size() == 1);
        assertTrue(SERVER.referrers().get(0).get("referrerUrl").contains("utm_medium=organic"));
        // The referrer is also kept in the prefs under "IsReferrer", and that is how a later start
        // knows not to send it again.
        waitUntil("referrer kept", () -> prefs().getString("IsReferrer", "").contains("utm_medium=organic"));
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        assertEquals("Terms & Conditions", config.getString("subs_tnc"));

        app.onCreate(); // the next start: the referrer is already kept, so it is not reported again
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // settle makes sure any second report would already have reached the server before the
        // count is checked.
        settle();
        assertEquals(1, SERVER.referrers().size());
    }

    @Test
    public void launchOpensHomeOnlineAndOfflineModeWithoutNetwork() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        MainActivity main = follow(splash, MainActivity.class);
        assertNull(main.getIntent().getStringExtra("OpenFor"));

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With both mobile and wifi cleared the app sees no connection, so the splash asks about
        // offline mode instead of opening home.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        Activity offline = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Open Offline Mode", shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(offline).getNextStartedActivity());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Accepting offline mode opens the downloads screen.
        follow(offline, CurrentDownload.class);
    }

    @Test
    public void sharedLinksOpenTheirPage() {
        // A stale value is set first, so the test can show that a category link clears it.
        AppConfig.subCategoryId = "31"; // the last page catMore showed
        Intent category = openLink("p1=category&p2=2");
        assertEquals("", AppConfig.subCategoryId);
        assertEquals(catMore.class.getName(), category.getComponent().getClassName());
        assertEquals("2", category.getStringExtra("categoryId"));
        assertEquals(1, category.getIntExtra("BCKPosition", -1));

        Intent sub = openLink("p1=subcategory&p2=2&p3=21");
        assertEquals(catMore.class.getName(), sub.getComponent().getClassName());
        // The subcategory link resolves the name "Thrillers" from the server and stores 21 in
        // AppConfig.subCategoryId.
        assertEquals("Thrillers", sub.getStringExtra("CategoryName"));
        assertEquals("21", AppConfig.subCategoryId);

        // p2 is the category, p3 the subcategory and p4 the content id; a free item goes straight
        // to the player.
        Intent free = openLink("p1=content&p2=1&p3=11&p4=101");
        assertEquals(ExoVideoPlayer.class.getName(), free.getComponent().getClassName());
        assertEquals("101", free.getStringExtra("SongId"));
        assertEquals("Highway Chase", free.getStringExtra("SongName"));

        // A paid item goes to MainActivity with OpenFor "subscription", and its id is kept in
        // AppConfig.contentId.
        Intent paid = openLink("p1=content&p2=1&p3=11&p4=102");
        assertEquals(MainActivity.class.getName(), paid.getComponent().getClassName());
        assertEquals("subscription", paid.getStringExtra("OpenFor"));
        assertEquals("102", AppConfig.contentId);

        Intent subscription = openLink("p1=subscription");
        assertEquals(MainActivity.class.getName(), subscription.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, subscription).setup().get();
        follow(main, coupon_for_user.class); // the subscription page opens once the check is done
    }

    @Test
    public void linksOfUnknownTypeOrItemOpenHome() {
        // Both an unknown link type and an unknown content id fall back to plain home, with no
        // OpenFor extra.
        for (String query : new String[]{"p1=bogus&p2=1", "p1=content&p4=999"}) {
            Intent next = openLink(query);
            assertEquals(query, MainActivity.class.getName(), next.getComponent().getClassName());
            assertNull(query, next.getStringExtra("OpenFor"));
        }
    }

    private static void enterPin(Activity lock, String pin) {
        ((EditText) lock.findViewById(R.id.edtPin)).setText(pin);
        lock.findViewById(R.id.btnSubmit).performClick();
    }

    @Test
    public void childLockSetsAPinAndLaunchAsksForIt() {
        EnableChildLock settings = Robolectric.buildActivity(EnableChildLock.class).setup().get();
        // Switching the lock on opens ChildLock in set-up mode, because no "openFor" extra is
        // passed.
        settings.findViewById(R.id.switchButton).performClick();
        ChildLock setUp = follow(settings, ChildLock.class);
        enterPin(setUp, "1234");
        assertEquals("Confirm PIN", ((TextView) setUp.findViewById(R.id.txtTitle)).getText().toString());
        enterPin(setUp, "1234");
        // The second matching entry stores the PIN and turns the lock flag on.
        assertTrue(prefs().getBoolean("isChildLock", false));

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ChildLock check = follow(splash, ChildLock.class);
        // With the lock on, launch goes through ChildLock in validate mode.
        assertEquals("Validate", check.getIntent().getStringExtra("openFor"));
        enterPin(check, "4321");
        // A wrong PIN only sets the field error and starts nothing.
        assertEquals("Wrong PIN", ((EditText) check.findViewById(R.id.edtPin)).getError().toString());
        assertNull(shadowOf(check).getNextStartedActivity());
        enterPin(check, "1234");
        follow(check, MainActivity.class);

        EnableChildLock again = Robolectric.buildActivity(EnableChildLock.class).setup().get();
        again.findViewById(R.id.switchButton).performClick();
        // Switching the lock off clears the flag at once, without asking for the PIN and without
        // opening any screen.
        assertFalse(prefs().getBoolean("isChildLock", true));
        assertNull(shadowOf(again).getNextStartedActivity());
        again.getSupportActionBar().getCustomView().findViewById(R.id.back).performClick();
        assertTrue(again.isFinishing());
        // With the lock off, launch goes straight to home again.
        follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), MainActivity.class);
    }
}
