/*
 * Exercises coupon_for_user, the subscription page, together with WebViewActivity for card payment
 * and the Google Play Billing path from MainActivity, checking both what the screens show and what
 * SERVER records. Most tests open the page with openPage, which waits for the page to store a
 * UserId in the "MyPrefsFile" preferences; SERVER's per-user status, expiry dates and transactions
 * are then looked up by that id. Replies are handled by AsyncTasks, so drainTasks runs before
 * views or toasts are read. AppConfig's static fields carry billing and subscription state from
 * MainActivity to the page, so several tests build MainActivity first and wait on those fields.
 */
package com.jalsanex.movietube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/** The subscription page, CCAvenue payment, the Google Play result and the reminder. */
public class SubscriptionTest extends AppTestBase {
    /**
     * Application context used for preferences, system services and building activities outside
     * any single activity.
     */
    private final Context app = org.robolectric.RuntimeEnvironment.getApplication();

    private String userId() {
        // Returns null until a screen has saved a UserId, which openPage uses as its sign that
        // registration finished.
        return app.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getString("UserId", null);
    }

    /** Opens the subscription page as the home screen does and waits until it has registered the user. */
    private coupon_for_user openPage() {
        // setup() runs the activity through create, start and resume, as a real launch would.
        coupon_for_user page = Robolectric.buildActivity(coupon_for_user.class, new Intent(app, coupon_for_user.class)).setup().get();
        waitUntil("registration", () -> userId() != null);
        return page;
    }

    /** Waits until every AsyncTask queued so far on the serial executor has run, then runs what they posted. */
    static void drainTasks() {
        AtomicBoolean done = new AtomicBoolean();
        // The marker depends on the serial executor running tasks in submission order: it can only
        // set the flag after every task queued before it has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        waitUntil("background tasks", done::get);
    }

    static void click(Activity activity, int id) {
        // Asserting performClick's result makes a view with no click listener fail the test
        // instead of silently doing nothing.
        assertTrue(activity.findViewById(id).performClick());
    }

    private static void signIn() {
        // Marks a user as signed in with FirebaseAuth; the email and name reappear in the payment
        // form data checked in ccavenuePaymentSuccessIsRecorded.
        FirebaseAuth.getInstance().updateCurrentUser(new FirebaseUser("viewer@mail.example", "Viewer", null));
    }

    private static String label(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static TextView text(Dialog dialog, int id) {
        return dialog.findViewById(id);
    }

    @Test
    public void couponActivatesSubscriptionWithItsExpiry() {
        // The coupon is registered with SERVER before the page opens, so the page's check finds
        // it.
        SERVER.addCoupon("WELCOME30", 30);
        coupon_for_user page = openPage();
        ((EditText) page.findViewById(R.id.edt_CouponCode)).setText("WELCOME30");
        click(page, R.id.btn_verify);
        // Waits for both the activation request and the result dialog, then drains the tasks so
        // the user's status has been updated before it is read.
        waitUntil("activation", () -> SERVER.requests("wsCheckValidCoupon").size() == 1 && ShadowDialog.getLatestDialog() != null);
        drainTasks();
        assertEquals("Active", SERVER.status(userId()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The expected text is built from the expiry SERVER stored for this user rather than a
        // fixed value.
        assertEquals("Coupon Activated Successfull ExpiryDate is:- " + SERVER.expiryDate(userId()),
                text(dialog, android.R.id.message).getText().toString());
        assertTrue(((android.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick());
        // Idling lets the start of MainActivity, triggered by the positive button, take place
        // before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backIconClosesThePage() {
        coupon_for_user page = openPage();
        // The back icon lives in the action bar's custom view.
        assertTrue(page.getSupportActionBar().getCustomView().findViewById(R.id.back).performClick());
        assertTrue(page.isFinishing());
    }

    @Test
    public void emptyOrUnknownCouponIsRefused() {
        coupon_for_user page = openPage();
        EditText code = page.findViewById(R.id.edt_CouponCode);
        TextView label = page.findViewById(R.id.lblSubStatusTop);
        click(page, R.id.btn_verify);
        // An empty field only sets the "Required" error; no coupon check is sent.
        assertEquals("Required", code.getError().toString());
        assertTrue(SERVER.requests("wsCheckCouponForMobile").isEmpty());

        code.setText("NOSUCHCODE");
        click(page, R.id.btn_verify);
        // An unknown code gets one check request and no activation request, so the status stays
        // Inactive.
        waitUntil("coupon check", () -> SERVER.requests("wsCheckCouponForMobile").size() == 1);
        drainTasks();
        assertEquals(" Invalid Coupon ", label.getText().toString());
        assertEquals("Invalid Coupon", ShadowToast.getTextOfLatestToast());
        assertTrue(SERVER.requests("wsCheckValidCoupon").isEmpty());
        assertEquals("Inactive", SERVER.status(userId()));
    }

    @Test
    public void paymentNeedsSignInAndGooglePlayLeavesUserUnpaid() {
        // MainActivity is built first so that AppConfig.billingClient exists; the Google Play
        // choice later in this test depends on it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil("billing client", () -> AppConfig.billingClient != null && userId() != null);
        coupon_for_user page = openPage();
        // With no signed-in user, choosing the quarterly plan still checks its radio button but
        // shows a toast and a login dialog.
        click(page, R.id.layquarter);
        assertTrue(((android.widget.RadioButton) page.findViewById(R.id.qname)).isChecked());
        assertEquals("Login first to continue..", ShadowToast.getTextOfLatestToast());
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login.findViewById(R.id.btngoogleLogin).performClick());
        // The sign-in intent is kept so that both a cancelled and a successful result can be
        // replayed to the page.
        Intent signInIntent = shadowOf(page).getNextStartedActivityForResult().intent;

        // A cancelled sign-in shows a toast and no payment-method sheet.
        shadowOf(page).receiveResult(signInIntent, Activity.RESULT_CANCELED, null);
        assertEquals("Unable to Login", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof com.google.android.material.bottomsheet.BottomSheetDialog);

        signIn();
        // After signIn, a successful result opens the bottom sheet of payment methods.
        shadowOf(page).receiveResult(signInIntent, Activity.RESULT_OK, new Intent());
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof com.google.android.material.bottomsheet.BottomSheetDialog);
        assertTrue(sheet.findViewById(R.id.cardGoogle).performClick());
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // The scheduled reminder alarm is the signal that the Google Play failure path has
        // finished.
        waitUntil("billing result", () -> alarms.peekNextScheduledAlarm() != null);
        assertEquals("Unable to Subscribe Google Play Billing", ShadowToast.getTextOfLatestToast());
        // The failure leaves AppConfig.subscriptionStatus empty, logs no transaction and keeps the
        // user Inactive.
        assertEquals("", AppConfig.subscriptionStatus);
        assertTrue(SERVER.transactions().isEmpty());
        assertEquals("Inactive", SERVER.status(userId()));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm()); // the reminder, an hour later
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Firing the alarm posts a notification whose text is the alarmBody string.
        Notification reminder = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.alarmBody), shadowOf(reminder).getContentText().toString());
    }

    @Test
    public void termsComeFromRemoteConfigAndActivePlanIsShown() throws Exception {
        // The default is set before the page opens, so the terms dialog reads it.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("subs_tnc", "<p>Renews every <b>quarter</b></p>"));
        coupon_for_user page = openPage();
        // The status block stays hidden while the user has no active plan.
        assertEquals(View.GONE, page.findViewById(R.id.linSubsStatus).getVisibility());
        click(page, R.id.alreadySubscribe);
        Dialog terms = ShadowDialog.getLatestDialog();
        // The dialog strips the markup, so "<p>Renews every <b>quarter</b></p>" reads "Renews
        // every quarter" once trimmed.
        assertEquals("Renews every quarter", text(terms, R.id.textmsg).getText().toString().trim());

        payYearly(userId());
        // After payYearly, a fresh MainActivity's subscription check sets
        // AppConfig.subscriptionStatus to Active.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil("subscription check", () -> "Active".equals(AppConfig.subscriptionStatus));
        drainTasks();
        // A new page is built because the first was created while the user was inactive.
        coupon_for_user active = Robolectric.buildActivity(coupon_for_user.class).setup().get();
        assertEquals(View.VISIBLE, active.findViewById(R.id.linSubsStatus).getVisibility());
        assertEquals("CHOOSE YOUR PLAN TO UPGRADE PACKAGE", label(active, R.id.txtChoosePlan));
        assertEquals("Subscription Ends: " + SERVER.expiryDate(userId()), label(active, R.id.lblSubEnd));
        assertEquals("Amount Paid: Rs.249", label(active, R.id.lblSubPrice));
        assertEquals("Package: CCavenue Yearly", label(active, R.id.lblSubPack));
        SERVER.addCoupon("EXTRA", 7);
        ((EditText) active.findViewById(R.id.edt_CouponCode)).setText("EXTRA");
        click(active, R.id.btn_verify);
        // With a yearly plan active, the coupon is refused on the page itself: the label changes
        // and no coupon check is sent.
        assertEquals("Your Yearly subscription is already active.", label(active, R.id.lblSubStatusTop));
        assertTrue(SERVER.requests("wsCheckCouponForMobile").isEmpty());
        main.finish();

        // a six-month Google Play subscriber, as MainActivity's billing check finds
        BillingClient.addTestPurchase(app, new Purchase("{\"productId\":\"movietube_six_month_199\",\"purchaseTime\":1767268800000,\"purchaseState\":1,\"acknowledged\":true}", ""));
        // This MainActivity's billing check finds the six-month purchase and sets
        // AppConfig.isGooglePurchase.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil("Google plan", () -> AppConfig.isGooglePurchase);
        drainTasks();
        coupon_for_user google = Robolectric.buildActivity(coupon_for_user.class).setup().get();
        // The start label shows the purchaseTime as a day-month-year date followed by more text,
        // so only the prefix is compared.
        assertTrue(label(google, R.id.lblSubsStart).startsWith("Subscription Start: 01-Jan-2026 "));
        assertEquals("Package : Google SixMonth", label(google, R.id.lblSubPack));
        // Picking the same six-month plan is refused, since only a higher pack may be chosen.
        click(google, R.id.laysixmonth);
        assertEquals("Dear user, you can only upgrade to higher pricing pack.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ccavenuePaymentSuccessIsRecorded() throws Exception {
        // Signing in first means picking the yearly plan opens the payment sheet directly, with no
        // login dialog.
        signIn();
        coupon_for_user page = openPage();
        click(page, R.id.layyear);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.cardCcAvenue).performClick());
        // peek leaves the intent queued for follow below while its extras are checked.
        Intent pay = shadowOf(page).peekNextStartedActivity();
        assertEquals(SERVER.baseUrl() + "/CCavenu/GetRSA.aspx", pay.getStringExtra("rsa_key_url"));
        assertEquals("movietube_yearly_249", pay.getStringExtra("sku"));
        WebViewActivity web = follow(page, WebViewActivity.class);
        WebView view = web.findViewById(R.id.webview);
        // The HTMLOUT bridge being registered is the sign that the payment page has been set up.
        waitUntil("payment page", () -> shadowOf(view).getJavascriptInterface("HTMLOUT") != null);
        // SERVER.decrypt recovers the plain form data from encData, showing the amount of 249 and
        // the signed-in user's name and email.
        String plain = SERVER.decrypt(web.encData);
        assertTrue(plain, plain.startsWith("amount=249&currency=INR&billing_name=Viewer&"));
        assertTrue(plain, plain.contains("billing_email=viewer@mail.example&"));

        // Calling onPageFinished with the redirect address plus a query acts as if the payment
        // site had redirected, and the activity answers by loading a javascript: call to
        // processHTML.
        shadowOf(view).getWebViewClient().onPageFinished(view, pay.getStringExtra("redirect_url") + "?order=1");
        assertTrue(shadowOf(view).getLastLoadedUrl().startsWith("javascript:window.HTMLOUT.processHTML("));
        // No script runs here, so processHtml hands the bridge a success page directly.
        processHtml(view, "<head><body>Order status: Success</body></head>");
        // A started activity marks the point where the transaction has been sent.
        waitUntil("transaction", () -> shadowOf(web).getNextStartedActivity() != null);
        List<Map<String, String>> sent = SERVER.transactions();
        assertEquals(1, sent.size());
        assertEquals("249", sent.get(0).get("TXNAMOUNT"));
        assertEquals(pay.getStringExtra("orderId"), sent.get(0).get("ORDERID"));
        assertEquals("Active", SERVER.status(userId()));
        assertTrue(web.isFinishing());
        // Success leaves no reminder notification, unlike the failure and abort cases below.
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }

    @Test
    public void ccavenueFailureOrAbortRemindsAndGoesBack() throws Exception {
        // Each pair holds the page status text and the toast expected for it.
        for (String[] page : new String[][]{{"Order status: Failure", "Transaction Declined! Please try again."},
                {"Order status: Aborted", "Transaction Cancelled!  Please try again."}}) {
            // Clearing notifications first makes the count of one refer only to this pass.
            app.getSystemService(NotificationManager.class).cancelAll();
            // WebViewActivity is started directly with the extras the subscription page would
            // pass.
            Intent intent = new Intent(app, WebViewActivity.class).putExtra("rsa_key_url", SERVER.baseUrl() + "/CCavenu/GetRSA.aspx")
                    .putExtra("amount", "99").putExtra("sku", "movietube_quarterly99").putExtra("orderId", "1").putExtra("currency", "INR");
            WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
            WebView view = web.findViewById(R.id.webview);
            waitUntil("payment page", () -> shadowOf(view).getJavascriptInterface("HTMLOUT") != null);
            processHtml(view, "<head>" + page[0] + "</head>");
            assertEquals(page[1], ShadowToast.getTextOfLatestToast());
            List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
            assertEquals(1, shown.size());
            assertEquals(app.getString(R.string.alarmTitle), shadowOf(shown.get(0)).getContentTitle().toString());
            assertTrue(web.isFinishing());
        }
        // Neither failure nor abort logs a transaction.
        assertTrue(SERVER.transactions().isEmpty());
    }

    /** What the page's script hands to the "HTMLOUT" bridge (Robolectric's WebView runs no script). */
    static void processHtml(WebView view, String html) throws Exception {
        Object bridge = shadowOf(view).getJavascriptInterface("HTMLOUT");
        // The bridge's class is only known at run time, so processHTML is found by reflection and
        // made accessible before it is invoked with the HTML.
        Method process = bridge.getClass().getDeclaredMethod("processHTML", String.class);
        process.setAccessible(true);
        process.invoke(bridge, html);
    }

    @Test
    public void googlePlayPurchaseIsAcknowledgedAndLogged() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil("billing client", () -> AppConfig.billingClient != null && userId() != null);
        drainTasks();
        // Consumes the activity MainActivity started at launch, so that opened at the end sees the
        // one caused by the purchase.
        shadowOf(main).getNextStartedActivity();
        // The assertion below treats this purchase as pending, so it must not be logged.
        BillingClient.addTestPurchase(main, new Purchase("{\"orderId\":\"GPA.1\",\"productId\":\"movietube_six_month_199\",\"purchaseState\":4,"
                + "\"purchaseToken\":\"tok-pending\"}", "sig"));
        // Idling gives any logging work queued on the main thread the chance to run before the
        // empty check.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue("a pending purchase is not logged", SERVER.transactions().isEmpty());

        // This unacknowledged quarterly purchase is acknowledged and logged with its SKU, a price
        // of 99 and its order id as TransactionId, and it makes the user Active.
        BillingClient.addTestPurchase(main, new Purchase("{\"orderId\":\"GPA.2\",\"productId\":\"movietube_quarterly99\",\"purchaseState\":0,"
                + "\"purchaseToken\":\"tok\",\"acknowledged\":false}", "sig"));
        waitUntil("purchase logged", () -> SERVER.transactions().size() == 1);
        Map<String, String> log = SERVER.transactions().get(0);
        assertEquals("movietube_quarterly99", log.get("SKU"));
        assertEquals("99", log.get("Price"));
        assertEquals("GPA.2", log.get("TransactionId"));
        assertEquals("Active", AppConfig.subscriptionStatus);
        assertEquals("Active", SERVER.status(userId()));
        opened(main, SplashActivity.class); // the app restarts
    }
}
