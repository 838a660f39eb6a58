/*
 * Drives MainActivity and MyFirebaseMessagingService under Robolectric and checks what they do
 * through views, dialogs, toasts, started intents, shared preferences and the requests SERVER
 * records. Most tests begin with startMain, which blocks until the background subscription check
 * has written the drawer header and HomeFragment fills the body, so later assertions see settled
 * state. pick and signIn drive the navigation drawer and hand back whatever it started. push and
 * posted feed a data message to the messaging service and poll the NotificationManager shadow for
 * the result. Within a test, state carries between steps through prefs(), static AppConfig fields
 * and the current Firebase user.
 */
package com.jalsanex.movietube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen, its drawer, push messages and the sign-in result. */
public class MainScreenTest extends AppTestBase {

    /** Starts MainActivity and waits for the subscription check to fill the header and show home. */
    private static MainActivity startMain() {
        // setup() runs the activity through create, start, resume and visible, but the
        // subscription reply is handled later, hence the wait that follows.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting on both the body fragment and a non-empty header lets callers assert on the
        // header text straight away.
        waitUntil("home shown", () -> body(main) instanceof HomeFragment && header(main).length() > 0);
        return main;
    }

    private static String header(MainActivity main) {
        NavigationView nav = main.findViewById(R.id.navigation_view);
        // The TextView with id signOut in header view 0 is the one that carries the subscription
        // line the tests assert on.
        return ((TextView) nav.getHeaderView(0).findViewById(R.id.signOut)).getText().toString();
    }

    private static Fragment body(MainActivity main) {
        // Returns whatever fragment currently occupies container_body, or null if none has been
        // added.
        return main.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    /**
     * On a first run with empty preferences, the order is: register, find no subscription, ask the
     * age question, then offer login. Back asks to quit, and a second start shows no dialog.
     */
    @Test
    public void mainScreenRegistersChecksSubscriptionAndAsksAgeThenLogin() {
        MainActivity main = startMain();
        waitUntil("user id stored", () -> prefs().getString("UserId", null) != null);
        // The stored id must be the one SERVER assigned to a registration of type GoogleID keyed
        // by the Firebase instance token.
        assertEquals(SERVER.userIdFor("GoogleID", FirebaseInstanceId.getInstance().getToken()), prefs().getString("UserId", null));
        assertEquals("No Subscription", header(main));
        assertTrue(main.hasNoSubscription());

        Dialog age = ShadowDialog.getLatestDialog();
        // Tapping agree while the box is unticked must leave the dialog open and put an error on
        // the checkbox.
        age.findViewById(R.id.txtagree).performClick();
        assertTrue("agreeing needs the tick", age.isShowing());
        assertEquals("Required", ((CheckBox) age.findViewById(R.id.chkIAgree)).getError().toString());
        ((CheckBox) age.findViewById(R.id.chkIAgree)).setChecked(true);
        age.findViewById(R.id.txtagree).performClick();
        assertFalse(age.isShowing());
        // Accepting the age dialog closes it and opens the login dialog, which ShadowDialog then
        // reports as the latest.
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login.isShowing());
        assertNotNull(login.findViewById(R.id.btngoogleLogin));
        login.findViewById(R.id.guestlogin).performClick();
        assertEquals("Continue As 'Guest User'", ShadowToast.getTextOfLatestToast());

        // The quit confirmation's negative button must close it and leave the activity running;
        // the looper is idled so the dismissal runs before isShowing is read.
        main.onBackPressed();
        AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Quit Application", shadowOf(quit).getTitle().toString());
        quit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(quit.isShowing());
        assertFalse(main.isFinishing());

        // The preference file name has a trailing space, and the read only finds the topic if the
        // name matches the one the activity writes character for character.
        assertEquals("mtapp", main.getSharedPreferences("MyPrefsFileINAPP ", Context.MODE_PRIVATE).getString("topic", null));
        main.findViewById(R.id.img_myaccount).performClick();
        assertOpens(coupon_for_user.class, shadowOf(main).getNextStartedActivity());

        startMain(); // the age question is asked on the first run only
        // The latest dialog is still the quit dialog from above, which shows the second start
        // opened no new dialog.
        assertEquals(quit, ShadowDialog.getLatestDialog());
    }

    @Test
    public void storedIdSkipsRegistrationAndExpiryShowsTheSubscription() {
        prefs().edit().putString("UserId", "0").commit(); // "0" is no id: register again
        startMain();
        // Waiting for the stored value to change from "0" shows a fresh registration replaced it.
        waitUntil("registered", () -> !"0".equals(prefs().getString("UserId", "0")));
        assertEquals(1, SERVER.requests("wsUserRegistrationUnhook").size());

        // Each startMain builds a new activity, and the new id 1500 with a 30-day subscription
        // drives the second start.
        prefs().edit().putString("UserId", "1500").commit();
        SERVER.subscribe("1500", 30);
        MainActivity main = startMain();
        // The header text is built from the expiry date SERVER holds for this id.
        assertEquals("Subscription valid till " + SERVER.expiryDate("1500"), header(main));
        assertEquals("Active", AppConfig.subscriptionStatus);
        assertFalse(main.hasNoSubscription());
        // Index 1 is the handset check sent by the second start, because the first start sent
        // index 0; it must carry the stored id.
        assertEquals("1500", SERVER.requests("wsCheckUserHandsetSwitchV1").get(1).get("UserID"));
        // The registration count is still one, so a stored real id skips registration.
        assertEquals(1, SERVER.requests("wsUserRegistrationUnhook").size());
    }

    /**
     * Runs the drawer action for the item and idles the main looper so posted navigation
     * completes. It then pops the next started activity intent, which is null when the item only
     * swapped a fragment or opened a dialog.
     */
    private static Intent pick(MainActivity main, int item) {
        Menu menu = ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu();
        menu.performIdentifierAction(item, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> page, Intent started) {
        // Compares class names only. Callers check action and extras where those matter, and a
        // null intent makes this throw a NullPointerException.
        assertEquals(page.getName(), started.getComponent().getClassName());
    }

    @Test
    public void drawerItemsOpenTheirPages() {
        MainActivity main = startMain();
        Intent share = pick(main, R.id.drawer_recomm);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the short_dec string followed by a space and the site address.
        assertEquals(main.getString(R.string.short_dec) + " http://app-site.example", share.getStringExtra(Intent.EXTRA_TEXT));
        assertOpens(CurrentDownload.class, pick(main, R.id.drawer_mydownload));
        assertOpens(Grievance.class, pick(main, R.id.drawer_grievance));
        assertOpens(EnableChildLock.class, pick(main, R.id.childlock));
        assertOpens(coupon_for_user.class, pick(main, R.id.coupon));
        // Reaching coupons through the drawer sets AppConfig.couponFromMenu to 1.
        assertEquals(1, AppConfig.couponFromMenu);
        // Favourites starts no activity; it replaces the body fragment instead.
        assertNull(pick(main, R.id.drawer_fav));
        assertTrue(body(main) instanceof FavouriteSongsFragment);
        // The three web pages share WebPageFragment and differ only in the mode argument; the two
        // arrays pair each item id with its mode by index.
        int[] pages = {R.id.drawer_privacy, R.id.drawer_contact, R.id.drawer_tn};
        String[] modes = {"privacy", "contact", "terms"};
        for (int i = 0; i < pages.length; i++) {
            pick(main, pages[i]);
            assertTrue(body(main) instanceof WebPageFragment);
            assertEquals(modes[i], body(main).getArguments().getString("mode"));
        }

        // Nobody is signed in at this point, so the logout item shows the login dialog instead of
        // signing out.
        pick(main, R.id.logout); // signed out: asks to sign in
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btngoogleLogin));
        // A signed-in user is installed directly, and onResume is called so the drawer rebuilds
        // its menu for that user.
        FirebaseAuth.getInstance().updateCurrentUser(new FirebaseUser("ravi@example.com", "Ravi", null));
        main.onResume();
        Menu menu = ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu();
        assertTrue(menu.findItem(R.id.logout).isVisible());
        // With a user present, the same item signs out, shows a toast and hides itself again.
        pick(main, R.id.logout);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals("Logout successfully", ShadowToast.getTextOfLatestToast());
        assertFalse(menu.findItem(R.id.logout).isVisible());
    }

    /** Opens the login dialog from the drawer, taps Google sign-in and returns the sign-in request. */
    private static ShadowActivity.IntentForResult signIn(MainActivity main) {
        pick(main, R.id.logout);
        ShadowDialog.getLatestDialog().findViewById(R.id.btngoogleLogin).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // Robolectric's receiveResult later uses this intent to find the matching request code.
        assertEquals("com.firebase.ui.auth.SIGN_IN", request.intent.getAction());
        return request;
    }

    @Test
    public void signInResultRegistersTheUser() {
        MainActivity main = startMain();
        // Waiting for the startup registration first makes the sign-in registration the second
        // recorded request, at index 1.
        waitUntil("first registration", () -> SERVER.requests("wsUserRegistrationUnhook").size() == 1);
        ShadowActivity.IntentForResult request = signIn(main);
        // The user is set before the result arrives, and the toast must use that user's display
        // name.
        FirebaseAuth.getInstance().updateCurrentUser(new FirebaseUser("asha@example.com", "Asha", "+919800000001"));
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        assertEquals("Continue as Asha", ShadowToast.getTextOfLatestToast());
        // The sign-in registration is keyed by email, and its mobile number comes from the
        // signed-in user.
        waitUntil("registered by email", () -> SERVER.userIdFor("Email", "asha@example.com") != null);
        assertEquals("+919800000001", SERVER.requests("wsUserRegistrationUnhook").get(1).get("MobileNo"));
        // The id from the email registration replaces the one stored at startup.
        waitUntil("id stored", () -> SERVER.userIdFor("Email", "asha@example.com").equals(prefs().getString("UserId", null)));
    }

    /**
     * Both a cancelled result and an OK result with no current user must show the failure toast
     * and send no registration beyond the startup one.
     */
    @Test
    public void signInCancelledOrWithoutAUserIsRefused() {
        MainActivity main = startMain();
        waitUntil("first registration", () -> SERVER.requests("wsUserRegistrationUnhook").size() == 1);
        shadowOf(main).receiveResult(signIn(main).intent, Activity.RESULT_CANCELED, null);
        assertEquals("Unable to Login", ShadowToast.getTextOfLatestToast());
        // Clearing toasts stops the second assertion from passing on the first failure's toast.
        ShadowToast.reset();
        shadowOf(main).receiveResult(signIn(main).intent, Activity.RESULT_OK, new Intent());
        assertEquals("Unable to Login", ShadowToast.getTextOfLatestToast());
        assertEquals(1, SERVER.requests("wsUserRegistrationUnhook").size());
    }

    private static void push(MyFirebaseMessagingService service, String... pairs) {
        Bundle data = new Bundle();
        // Keys and values alternate, so an odd number of arguments throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < pairs.length; i += 2) data.putString(pairs[i], pairs[i + 1]);
        service.onMessageReceived(new RemoteMessage(data));
    }

    private static Notification posted(NotificationManager nm, int id) {
        Notification[] found = new Notification[1];
        // The one-element array lets the lambda keep what it found, since a captured local must be
        // effectively final.
        waitUntil("notification " + id, () -> (found[0] = shadowOf(nm).getNotification(id)) != null);
        return found[0];
    }

    @Test
    public void pushMessagesPostNotifications() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // A message with only Message set is posted under id 0, in a channel registered with the
        // manager, and opens the APP_LINK address.
        push(service, "Message", "New Update Available: version 2");
        Notification update = posted(nm, 0);
        assertTrue(nm.getNotificationChannels().stream().anyMatch(c -> c.getId().equals(update.getChannelId())));
        assertEquals("New Update Available: version 2", update.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(service.getString(R.string.APP_LINK), shadowOf(update.contentIntent).getSavedIntent().getDataString());

        // A content message is posted under id 1999, opens ExoVideoPlayer on its Content_Id, and
        // makes SERVER record a share-data request for "content".
        push(service, "Title", "Highway Chase", "Message", "Watch Highway Chase now, free!", "Message_For", "content",
                "Category_Id", "1", "Sub_Category_Id", "11", "Content_Id", "101");
        Notification link = posted(nm, 1999);
        assertEquals("Highway Chase", link.extras.getString(Notification.EXTRA_TITLE));
        Intent open = shadowOf(link.contentIntent).getSavedIntent();
        assertOpens(ExoVideoPlayer.class, open);
        assertEquals("101", open.getStringExtra("SongId"));
        assertEquals("content", SERVER.requests("wsGetDataForShare").get(0).get("messageFor"));
    }

    @Test
    public void pushMessagesOfOtherKinds() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        push(service, "Message", "Hi", "Message_For", "content", "Content_Id", "101"); // too short to show
        push(service, "Title", "Thrillers", "Message", "New thrillers just added.", "Message_For", "subcategory",
                "Category_Id", "2", "Sub_Category_Id", "21");
        // The sub-category message opens catMore titled with the message's Title.
        Intent open = shadowOf(posted(nm, 1999).contentIntent).getSavedIntent();
        assertOpens(catMore.class, open);
        assertEquals("Thrillers", open.getStringExtra("CategoryName"));
        // Only one notification exists, so the earlier short message posted nothing.
        assertEquals(1, shadowOf(nm).size());

        // Clearing the manager makes posted wait for the next id 1999 notification instead of
        // returning the previous one.
        nm.cancelAll();
        push(service, "Title", "Movies", "Message", "Browse the whole Movies collection.", "Message_For", "category", "Category_Id", "2");
        open = shadowOf(posted(nm, 1999).contentIntent).getSavedIntent();
        assertOpens(catMore.class, open);
        // A category message resets AppConfig.subCategoryId, so the value left by the sub-category
        // message cannot carry over.
        assertEquals("not the last sub-category", "", AppConfig.subCategoryId);

        nm.cancelAll();
        // A text message with Image_Url opens SplashActivity and uses the big picture style with
        // the fetched image.
        push(service, "Title", "Welcome", "Message", "Welcome to MovieTube!", "Message_For", "text",
                "Image_Url", SERVER.baseUrl() + "/img/push1.png");
        Notification picture = posted(nm, 1999);
        assertOpens(SplashActivity.class, shadowOf(picture.contentIntent).getSavedIntent());
        assertEquals("android.app.Notification$BigPictureStyle", picture.extras.getString(Notification.EXTRA_TEMPLATE));
        // Of the four pushes, only two reach SERVER's wsGetDataForShare.
        assertEquals(2, SERVER.requests("wsGetDataForShare").size());
    }
}
