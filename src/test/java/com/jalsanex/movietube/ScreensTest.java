/*
 * Drives the category page, the upcoming grid, the notifications list, the favourites grid and two
 * web pages through Robolectric, starting each test from the home screen that HomeTest.home builds
 * for USER. Each test finds rows by their visible text with HomeTest.row, clicks them, and checks
 * which activity each click starts and which parameters SERVER recorded for the screen's requests.
 * The grid and drawer helpers make sure queued main-thread work and late adapter data have arrived
 * before any assertion reads the views.
 */
package com.jalsanex.movietube;

import static com.jalsanex.movietube.HomeTest.USER;
import static com.jalsanex.movietube.HomeTest.home;
import static com.jalsanex.movietube.HomeTest.row;
import static com.jalsanex.movietube.HomeTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The category page, upcoming, notifications, favourites and web pages. */
public class ScreensTest extends AppTestBase {

    /** The grid with this id once it shows the expected number of items. */
    private static RecyclerView grid(Activity a, int count) {
        // Waits on the adapter's item count and not just on the view, because the grid can exist
        // before its data arrives; returning early would let later row lookups miss titles.
        waitUntil("grid of " + count, () -> {
            RecyclerView g = a.findViewById(R.id.gridContent);
            return g != null && g.getAdapter() != null && g.getAdapter().getItemCount() == count;
        });
        // Looked up again because the view found inside the condition is local to the lambda.
        return a.findViewById(R.id.gridContent);
    }

    private static void drawer(MainActivity main, int item) {
        // Calls onNavigationItemSelected directly with the menu item instead of opening the drawer
        // and tapping it, so no drawer animation has to be waited for.
        NavigationView nav = main.findViewById(R.id.navigation_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(item));
        // Idling the main looper lets work queued by the selection, such as a fragment change or
        // activity start, run before the caller inspects the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void categoryPageShowsItsBannersAndGridOpensItemsAndShares() {
        MainActivity main = home(USER);
        // Clicking the "Thrillers" row on home starts catMore, which follow picks up.
        row(main.findViewById(R.id.swipe_view), "Thrillers").performClick();
        catMore page = follow(main, catMore.class);
        RecyclerView grid = grid(page, 2);
        assertEquals("Thrillers", ((TextView) page.findViewById(R.id.categoryName)).getText().toString());
        assertEquals(List.of("Silent Witness: The Long Night", "Cold Trail"), texts(grid, R.id.catonetext));
        waitUntil("banners", () -> ((ViewPager) page.findViewById(R.id.product1)).getAdapter() != null);
        assertEquals(2, ((ViewPager) page.findViewById(R.id.product1)).getAdapter().getCount());
        // The banner request carries categoryId "2", the same id that appears as p2=2 in the share
        // text checked below.
        assertEquals("2", SERVER.requests("wsAppPageBannerPack").get(0).get("categoryId"));

        row(grid, "Silent Witness: The Long Night").performClick();
        // The first title opens the player with its SongId, while the second leads to
        // coupon_for_user instead.
        assertEquals("201", opened(page, ExoVideoPlayer.class).getStringExtra("SongId"));
        row(grid, "Cold Trail").performClick();
        opened(page, coupon_for_user.class);

        page.findViewById(R.id.search2).performClick();
        // The view with id search2 acts as the share button here; its intent names no activity
        // class, hence null as the expected class.
        Intent share = opened(page, null);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("watching Thrillers on Tube Night") && text.contains("p1=subcategory&p2=2&p3=21"));
        page.findViewById(R.id.back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void upcomingGridPlaysTrailersAndLocksPaidOnes() {
        MainActivity main = home(USER);
        // img_noti fills a grid inside MainActivity itself rather than starting a new activity, so
        // grid is given main.
        main.findViewById(R.id.img_noti).performClick();
        RecyclerView grid = grid(main, 3);
        assertEquals(List.of("Desert Kings (Trailer)", "Starlight Express", "Royal Heist"), texts(grid, R.id.catonetext));
        assertEquals("1212", SERVER.requests("wsAppSubCategoryData").get(0).get("subCategoryId"));

        row(grid, "Desert Kings (Trailer)").performClick();
        assertEquals("901", opened(main, ExoVideoPlayer.class).getStringExtra("SongId"));
        row(grid, "Starlight Express").performClick();
        // The idle is needed before checking that nothing started; otherwise an activity start
        // still queued on the looper would be missed and the null check would pass without proving
        // anything.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("a free item without a stream opens nothing", shadowOf(main).getNextStartedActivity());
        row(grid, "Royal Heist").performClick();
        opened(main, coupon_for_user.class);
    }

    @Test
    public void notificationsOpenWhatTheMessageNames() {
        MainActivity main = home(USER);
        // The notifications entry is an action view in the static MainActivity.optionsMenu, so its
        // action view is clicked rather than the menu item.
        MainActivity.optionsMenu.findItem(R.id.action_search2).getActionView().performClick(); // the options menu's notifications
        waitUntil("messages", () -> {
            ListView list = main.findViewById(R.id.list_notification);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() == 5;
        });
        ListView list = main.findViewById(R.id.list_notification);
        assertEquals("Welcome to MovieTube! New titles every week.", texts(list, R.id.tv_noti_msg).get(0));

        row(list, "Watch Highway Chase now, free!").performClick();
        assertEquals("101", opened(main, ExoVideoPlayer.class).getStringExtra("SongId"));
        // A content message looks up its item with wsGetDataForShare, sending messageFor
        // "content", before the player opens with SongId 101.
        assertEquals("content", SERVER.requests("wsGetDataForShare").get(0).get("messageFor"));

        row(list, "Welcome to MovieTube! New titles every week.").performClick();
        opened(main, MainActivity.class);
        row(list, "Go premium from just Rs 99.").performClick();
        opened(main, MainActivity.class);
        assertEquals("text needs no look-up", 2, SERVER.requests("wsGetDataForShare").size());

        row(list, "Browse the whole Movies collection.").performClick();
        // The Movies message opens catMore with five items, while the thrillers message below
        // shows the same two titles as the category page test.
        assertEquals(5, grid(follow(main, catMore.class), 5).getAdapter().getItemCount());
        row(list, "New thrillers just added.").performClick();
        assertEquals(List.of("Silent Witness: The Long Night", "Cold Trail"), texts(grid(follow(main, catMore.class), 2), R.id.catonetext));

        // Refresh puts a new HomeFragment in the container, stores "1" under Refresh, and fetches
        // the landing page again, so its request count goes from 1 after the first home load to 2.
        shadowOf(main).clickMenuItem(R.id.action_search3); // the options menu's refresh
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof HomeFragment);
        assertEquals("1", main.getSharedPreferences("MyPrefsFile", 0).getString("Refresh", null));
        waitUntil("landing page fetched again", () -> SERVER.requests("wsAppLandingPageContentUnhook").size() == 2);
    }

    @Test
    public void favouritesListTheUsersPicks() {
        // Favourites are added through the API before home opens, so the drawer's favourites grid
        // has exactly these two entries to show.
        ApiClient.callService("{\"userId\":\"" + USER + "\",\"contentId\":\"102\",\"flag\":\"true\"}", "wsContentAddInFavourite", "json");
        ApiClient.callService("{\"userId\":\"" + USER + "\",\"contentId\":\"203\",\"flag\":\"true\"}", "wsContentAddInFavourite", "json");
        MainActivity main = home(USER);
        drawer(main, R.id.drawer_fav);
        RecyclerView grid = grid(main, 2);
        assertEquals(List.of("Iron Harbour", "Monsoon Letters"), texts(grid, R.id.catonetext));
        row(grid, "Monsoon Letters").performClick();
        assertEquals("203", opened(main, ExoVideoPlayer.class).getStringExtra("SongId"));
        row(grid, "Iron Harbour").performClick();
        opened(main, coupon_for_user.class);
    }

    @Test
    public void webPagesLoadTheirAddresses() {
        MainActivity main = home(USER);
        // The terms link sits in the dialog that home shows on start, reached through
        // ShadowDialog's latest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.tc).performClick();
        CoomnWebView terms = follow(main, CoomnWebView.class);
        assertEquals("Movie Tube", terms.getTitle().toString());
        assertEquals("http://docs.example/movietube/legal%20docs/Terms%20%26%20Privacy%20Policy.html", loaded(terms, R.id.webView));

        drawer(main, R.id.drawer_grievance);
        Grievance grievance = follow(main, Grievance.class);
        assertEquals("https://webservice.vendor.example/phaseiiservice/GrievanceMovieTube.aspx", loaded(grievance, R.id.customWebView));
        // Grievance's back button lives in the action bar's custom view, not in the activity's own
        // layout.
        grievance.getSupportActionBar().getCustomView().findViewById(R.id.back).performClick();
        assertTrue(grievance.isFinishing());
    }

    private static String loaded(Activity a, int id) {
        // Robolectric fetches no page, so this only tells which address the WebView with that id
        // was last asked to load.
        return shadowOf((WebView) a.findViewById(id)).getLastLoadedUrl();
    }
}
