/*
 * Checks MainActivity's home screen against the test server's landing data: category rows, the
 * five-page banner pager, paid markers, search and pull-to-refresh. home stores a registered user
 * in the prefs and waits until the recommendation list has rows. The helpers lay views out on a
 * 1080 by 20000 pixel area so every row binds, then walk the visible TextViews to read texts or
 * find the list row that holds a given title. Clicks are checked through the Intent the activity
 * starts and the AppConfig fields it sets.
 */
package com.jalsanex.movietube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Home, its banners and search, as MainActivity shows them. */
public class HomeTest extends AppTestBase {
    /**
     * A user id the test server accepts; subscribe and the consumption calls below are keyed on
     * it.
     */
    static final String USER = "5001";

    /** MainActivity for a user registered earlier (prefs UserId), once its home rows are shown. */
    static MainActivity home(String userId) {
        // commit writes synchronously, so the user id and phone number are in place before
        // MainActivity reads them during setup.
        prefs().edit().putString("UserId", userId).putString("Phone_no", "9876543210").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil("home rows", () -> {
            RecyclerView list = main.findViewById(R.id.list_recommendation_songs);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
        });
        return main;
    }

    /** Lays the view out on a tall screen so every list binds its rows. */
    static View layout(View v) {
        // A 20000 pixel height lets each RecyclerView bind all of its children instead of only
        // those that fit on a phone screen.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 20000);
        return v;
    }

    /** Visible texts of the TextViews with this id under root, in layout order. */
    static List<String> texts(View root, int id) {
        List<String> out = new ArrayList<>();
        // texts passes a real id and a null text, so only matching TextViews are collected and
        // nothing is ever added to found.
        collect(layout(root), id, null, out, new ArrayList<>());
        return out;
    }

    /** The list row (the child of the nearest RecyclerView or ListView) showing this text. */
    static View row(View root, String text) {
        List<View> found = new ArrayList<>();
        // Id 0 matches every TextView, so this searches all visible text for an exact match.
        collect(layout(root), 0, text, new ArrayList<>(), found);
        assertTrue("no row shows " + text, !found.isEmpty());
        View v = found.get(0);
        while (!(v.getParent() instanceof RecyclerView || v.getParent() instanceof AbsListView || v.getParent() instanceof androidx.viewpager.widget.ViewPager)) v = (View) v.getParent();
        return v;
    }

    private static void collect(View v, int id, String text, List<String> texts, List<View> found) {
        // Views that are invisible or gone, and everything under them, are skipped, so hidden rows
        // and markers never match.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && (id == 0 || v.getId() == id)) {
            texts.add(((TextView) v).getText().toString());
            if (((TextView) v).getText().toString().equals(text)) found.add(v);
        }
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, text, texts, found);
    }

    static void clickItem(View root, String name) {
        // catimgone is the image in a content row; clicking the image, not the row, opens the
        // item.
        row(root, name).findViewById(R.id.catimgone).performClick();
    }

    @Test
    public void homeShowsBannersAndRowsAndOpensAFreeItemAndARow() {
        MainActivity main = home(USER);
        View home = main.findViewById(R.id.swipe_view);
        // Rows come in server order. "Continue Watching" is absent because this user has watched
        // nothing yet.
        assertEquals(List.of("Action Hits", "Comedy Corner", "Thrillers", "Romance"), texts(home, R.id.tvtitle));
        androidx.viewpager.widget.ViewPager pager = main.findViewById(R.id.pager);
        assertEquals(5, pager.getAdapter().getCount());
        // Advancing the main looper clock by 6000 ms moves the auto-scrolling pager from page 0 to
        // page 1.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(6000));
        assertEquals("banners move on every 6 s", 1, pager.getCurrentItem());
        pager.setCurrentItem(2, false);
        // Swipe-to-refresh is turned off whenever a banner other than the first is showing, so
        // sideways paging is not taken as a pull.
        assertFalse("pull-to-refresh only on the first banner", home.isEnabled());

        clickItem(home, "Highway Chase");
        Intent player = opened(main, ExoVideoPlayer.class);
        assertEquals("101", player.getStringExtra("SongId"));
        assertEquals(SERVER.baseUrl() + "/media/101.mp4", player.getStringExtra("SongPath"));

        row(home, "Thrillers").performClick();
        assertEquals("Thrillers", opened(main, catMore.class).getStringExtra("CategoryName"));
        // Opening a row stores its category and subcategory ids in AppConfig, where catMore reads
        // them.
        assertEquals("2", AppConfig.categoryId);
        assertEquals("21", AppConfig.subCategoryId);
    }

    @Test
    public void paidItemsOpenTheCouponPageUntilSubscribed() {
        MainActivity main = home(USER);
        View home = main.findViewById(R.id.swipe_view);
        // The pre marker is visible on the paid item only; the free one keeps it invisible, not
        // gone.
        assertEquals(View.VISIBLE, row(home, "Iron Harbour").findViewById(R.id.pre).getVisibility());
        assertEquals(View.INVISIBLE, row(home, "Highway Chase").findViewById(R.id.pre).getVisibility());
        clickItem(home, "Iron Harbour");
        opened(main, coupon_for_user.class);

        // Once the server records a subscription, a freshly built home reports "Active" and opens
        // paid items in the player instead of the coupon page.
        SERVER.subscribe(USER, 30);
        main = home(USER);
        home = main.findViewById(R.id.swipe_view);
        assertEquals("Active", AppConfig.subscriptionStatus);
        assertEquals(View.INVISIBLE, row(home, "Iron Harbour").findViewById(R.id.pre).getVisibility());
        clickItem(home, "Iron Harbour");
        assertEquals("102", opened(main, ExoVideoPlayer.class).getStringExtra("SongId"));
    }

    @Test
    public void adBannerShowsOnlyWithoutSubscription() {
        assertEquals(View.VISIBLE, home(USER).findViewById(R.id.startAppBanner).getVisibility());
        SERVER.subscribe(USER, 30);
        assertEquals(View.GONE, home(USER).findViewById(R.id.startAppBanner).getVisibility());
    }

    @Test
    public void pullToRefreshFetchesTheLandingPageAgainWhileReopeningUsesTheCachedOne() throws Exception {
        MainActivity main = home(USER);
        // Recording consumption of 104 on the server means a fresh landing-page fetch gains a
        // "Continue Watching" row.
        ApiClient.callService("{\"ContentId\":\"104\",\"UserID\":\"" + USER + "\"}", "wsAddUserConsumption", "json");
        main.findViewById(R.id.img_Home).performClick();
        waitUntil("home again", () -> main.findViewById(R.id.list_recommendation_songs) != null
                && ((RecyclerView) main.findViewById(R.id.list_recommendation_songs)).getAdapter() != null);
        // The Home tab reuses the cached landing page: still one request, and no "Continue
        // Watching" row yet.
        assertEquals(1, SERVER.requests("wsAppLandingPageContentUnhook").size());
        assertEquals("Action Hits", texts(main.findViewById(R.id.swipe_view), R.id.tvtitle).get(0));

        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_view);
        pull(swipe);
        // Only a pull fetches the landing page again, so the count reaching 2 together with the
        // spinner stopping marks a finished refresh.
        waitUntil("refreshed rows", () -> SERVER.requests("wsAppLandingPageContentUnhook").size() == 2 && !swipe.isRefreshing());
        View watching = row(swipe, "Continue Watching");
        // The "Continue Watching" row has no more arrow, and tapping it starts nothing.
        assertEquals(View.GONE, watching.findViewById(R.id.imgmore).getVisibility());
        watching.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(List.of("Continue Watching", "Action Hits", "Comedy Corner", "Thrillers", "Romance"), texts(swipe, R.id.tvtitle));
    }

    /** The end of a pull-down: the layout calls its refresh listener (Robolectric never ends the spinner animation that does it). */
    private static void pull(SwipeRefreshLayout swipe) throws ReflectiveOperationException {
        // Reads SwipeRefreshLayout's private listener field by name, so this depends on the
        // library's internal field name.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    @Test
    public void bannerTapsOpenContentCategoryOrPack() {
        MainActivity main = home(USER);
        assertEquals("101", banner(main, 0).getStringExtra("SongId"));
        assertEquals(catMore.class.getName(), banner(main, 1).getComponent().getClassName());
        assertEquals("2", AppConfig.categoryId);
        assertEquals("21", AppConfig.subCategoryId);
        assertEquals(coupon_for_user.class.getName(), banner(main, 2).getComponent().getClassName());
        // Without a subscription, banners 2, 3 and 4 all lead to the coupon page, and banner 3
        // does not ask the server about cashback.
        assertEquals(coupon_for_user.class.getName(), banner(main, 4).getComponent().getClassName());
        assertEquals(coupon_for_user.class.getName(), banner(main, 3).getComponent().getClassName());
        assertTrue(SERVER.requests("wsUserGetCBDetails").isEmpty());
    }

    @Test
    public void paytmCashbackBannerChecksTheClaimForSubscribers() {
        SERVER.subscribe(USER, 30);
        MainActivity main = home(USER);
        // For a subscriber, banner 3 first asks wsUserGetCBDetails with the phone number stored in
        // the prefs, then opens PaytmVerfications.
        assertEquals(PaytmVerfications.class.getName(), banner(main, 3).getComponent().getClassName());
        assertEquals("9876543210", SERVER.requests("wsUserGetCBDetails").get(0).get("MobileNo"));

        // Saving a claim for this number and SKU makes the next tap answer with a toast and open
        // nothing.
        ApiClient.callService("{\"MobileNo\":\"9876543210\",\"SKU\":\"" + AppConfig.sku + "\"}", "wsUserSaveCBDetails", "json");
        tapBanner(main, 3);
        waitUntil("cashback answer", () -> ShadowToast.getLatestToast() != null);
        assertEquals("You have already applied for Paytm Cashback and its under process", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** Taps the banner at this index as the pager shows it, and returns what it opened. */
    private static Intent banner(MainActivity main, int index) {
        tapBanner(main, index);
        // A null target makes opened accept whatever activity the banner starts.
        return opened(main, null);
    }

    private static void tapBanner(MainActivity main, int index) {
        androidx.viewpager.widget.ViewPager pager = main.findViewById(R.id.pager);
        // Passing false skips the smooth scroll, so the page is current at once, before the next
        // lookup.
        pager.setCurrentItem(index, false);
        int count = pager.getAdapter().getCount();
        // Each page is found by its position label: index 2 of 5 shows "3/5".
        View page = row(pager, (index + 1) + "/" + count);
        page.findViewById(R.id.image).performClick();
    }

    @Test
    public void searchFiltersTheLandingContentByName() {
        // Consumption is recorded before home loads, so the search list is checked to leave out
        // the "Continue Watching" entry and show only the 9 landing items.
        ApiClient.callService("{\"ContentId\":\"101\",\"UserID\":\"" + USER + "\"}", "wsAddUserConsumption", "json");
        MainActivity main = home(USER);
        main.findViewById(R.id.img_search).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView grid = main.findViewById(R.id.gridContent);
        EditText box = main.findViewById(R.id.textView);
        assertEquals(9, grid.getAdapter().getItemCount());

        // Upper-case "HARBOUR" still matches "Iron Harbour", so the filter ignores case.
        box.setText("HARBOUR");
        assertEquals(List.of("Iron Harbour"), texts(grid, R.id.catonetext));
        row(grid, "Iron Harbour").performClick();
        opened(main, coupon_for_user.class);

        // An empty query brings back all 9 items.
        box.setText("");
        assertEquals(9, grid.getAdapter().getItemCount());
        box.setText("chase");
        assertEquals("Continue Watching is not listed again", List.of("Highway Chase"), texts(grid, R.id.catonetext));
        row(grid, "Highway Chase").performClick();
        assertEquals("101", opened(main, ExoVideoPlayer.class).getStringExtra("SongId"));
        // Opening from search sets the display type to "video" in AppConfig.
        assertEquals("video", AppConfig.currentDisplayType);
    }
}
