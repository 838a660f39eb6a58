/*
 * Tests the otp screen, the PaytmVerfications cashback page, the op_webview_mini billing page and
 * SMS Retriever auto-fill under Robolectric. Each flow types into EditTexts, clicks through
 * SubscriptionTest.click and waits for SERVER to record the expected request. otpIssued pairs that
 * wait with SubscriptionTest.drainTasks so a screen has handled the reply before the code is read
 * back from SERVER. smsArrives replays the retriever broadcast so the auto-fill path runs. Static
 * Globals fields set before the billing page opens decide which intent that page starts.
 */
package com.jalsanex.movietube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.jalsanex.movietube.SubscriptionTest.click;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.auth.api.phone.SmsRetriever;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Paytm cashback, the OTP screen, the operator billing page and OTP auto-fill. */
public class OtpTest extends AppTestBase {
    /**
     * Ten digits, so it passes the length rule that the cashback test probes with nine and eleven.
     */
    private static final String MOBILE = "9876543210";
    /**
     * The application context is used to build intents and send broadcasts.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String started(Activity activity) {
        // Idling first lets any posted startActivity run. Each call pops the next started intent
        // and returns its class name, or null if nothing was started.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Waits until the server has issued the given number of OTPs for MOBILE and the screen has read the last one. */
    private static String otpIssued(int count) {
        // The count is cumulative within a test, so the second OTP is awaited with count 2.
        waitUntil("OTP " + count, () -> SERVER.requests("wsOTPVerificationNew").size() == count);
        SubscriptionTest.drainTasks();
        return SERVER.otp(MOBILE);
    }

    /** The SMS Retriever's broadcast, sent to the app as Play services sends it. */
    private void smsArrives(String otp) {
        // The whole SMS body, with the code embedded in it, travels in EXTRA_SMS_MESSAGE.
        app.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "Your OTP is:" + otp + " for MovieTube. FA+9qCX9VSu"));
        // Idling lets the registered receiver handle the broadcast before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private otp openOtpScreen() {
        // These extras reappear later as the Phone_no and UserIdPro preferences once verification
        // succeeds.
        Intent intent = new Intent(app, otp.class).putExtra("MobileUserId", "4711").putExtra("Phone_no", MOBILE);
        return Robolectric.buildActivity(otp.class, intent).setup().get();
    }

    @Test
    public void otpScreenRequestsVerifiesAndResends() {
        otp screen = openOtpScreen();
        // Resend stays hidden until the countdown ends.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.btn_resend).getVisibility());
        String first = otpIssued(1);
        // Picks a code that surely differs from the issued one: "000000", or "111111" when
        // "000000" is the real code.
        type(screen, R.id.edt_otp, first.equals("000000") ? "111111" : "000000");
        click(screen, R.id.btn_verify);
        assertEquals("Wrong OTP", ShadowToast.getTextOfLatestToast());
        assertNull(started(screen));

        // 182 seconds of virtual time runs out the countdown; afterwards resend is visible and
        // verify is hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(182));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_resend).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.btn_verify).getVisibility());
        click(screen, R.id.btn_resend);
        // Resend registers the mobile number with SERVER before the second OTP is issued.
        waitUntil("registration", () -> SERVER.userIdFor("MobileNo", MOBILE) != null);
        String second = otpIssued(2);
        // The spaces around the code must not stop it from matching.
        type(screen, R.id.edt_otp, " " + second + " ");
        click(screen, R.id.btn_verify);
        assertEquals(MainActivity.class.getName(), started(screen));
        assertEquals(MOBILE, prefs().getString("Phone_no", null));
        assertEquals("4711", prefs().getString("UserIdPro", null));
    }

    /**
     * An empty phone number makes the OTP request fail with a toast, and resend must come back
     * after the countdown every time.
     */
    @Test
    public void otpScreenReportsAFailedRequestAndOffersResendAgain() {
        Intent intent = new Intent(app, otp.class).putExtra("MobileUserId", "4711").putExtra("Phone_no", "");
        otp screen = Robolectric.buildActivity(otp.class, intent).setup().get();
        // Round 1 checks the request made when the screen opens; round 2 checks the one made by
        // resend.
        for (int request = 1; request <= 2; request++) {
            if (request == 2) click(screen, R.id.btn_resend);
            otpIssued(request);
            assertEquals("Ooops..Something went wrong", ShadowToast.getTextOfLatestToast());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(182));
            assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_resend).getVisibility());
        }
    }

    @Test
    public void backIconClosesTheCashbackPage() {
        PaytmVerfications page = Robolectric.buildActivity(PaytmVerfications.class).setup().get();
        // The number entry layout appears only once the cashback status check has answered.
        waitUntil("cashback status", () -> page.findViewById(R.id.numberlayout).getVisibility() == View.VISIBLE);
        // performClick returns true only when a click listener ran.
        assertTrue(page.getSupportActionBar().getCustomView().findViewById(R.id.back).performClick());
        assertTrue(page.isFinishing());
    }

    @Test
    public void cashbackClaimNeedsTenDigitsAndTheRightOtp() {
        PaytmVerfications page = Robolectric.buildActivity(PaytmVerfications.class).setup().get();
        waitUntil("cashback status", () -> page.findViewById(R.id.numberlayout).getVisibility() == View.VISIBLE);
        // A nine-digit and an eleven-digit number must both be rejected on either side of the
        // ten-digit rule.
        for (String wrong : new String[]{"987654321", "98765432101"}) {
            type(page, R.id.edt_phno, wrong);
            click(page, R.id.btn_register);
            assertEquals("Please Enter Valid Mobile Number", ((EditText) page.findViewById(R.id.edt_phno)).getError().toString());
        }
        type(page, R.id.edt_phno, MOBILE);
        click(page, R.id.btn_register);
        String otp = otpIssued(1);
        assertEquals("OTP Sent", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, page.findViewById(R.id.otplayout).getVisibility());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.btn_resend).getVisibility());
        // Sending the OTP also stores the id SERVER gave the mobile number.
        assertEquals(prefs().getString("UserId", null), SERVER.userIdFor("MobileNo", MOBILE));

        type(page, R.id.edt_otp, otp.equals("000000") ? "111111" : "000000");
        click(page, R.id.btn_verify);
        assertEquals("Wrong OTP", ShadowToast.getTextOfLatestToast());
        type(page, R.id.edt_otp, otp);
        click(page, R.id.btn_verify);
        // Only the right code leads to a cashback claim for the typed number.
        waitUntil("claim", () -> SERVER.cashbackClaims().size() == 1);
        assertEquals(MOBILE, SERVER.cashbackClaims().get(0).get("MobileNo"));
        // MainActivity starts only after the claim reply, so the check polls started.
        waitUntil("home", () -> MainActivity.class.getName().equals(started(page)));
        assertEquals(MOBILE, prefs().getString("Phone_no", null));

        // Next time the status check finds the claim and the page goes straight home.
        PaytmVerfications again = Robolectric.buildActivity(PaytmVerfications.class).setup().get();
        // On a second visit the status check finds the claim, shows the status text, hides number
        // entry and starts MainActivity.
        waitUntil("status", () -> again.findViewById(R.id.cbstatus).getVisibility() == View.VISIBLE);
        assertEquals("You have already applied for Paytm Cashback and its under process", ((TextView) again.findViewById(R.id.cbstatus)).getText().toString());
        assertEquals(MainActivity.class.getName(), started(again));
        assertEquals(View.GONE, again.findViewById(R.id.numberlayout).getVisibility());
    }

    @Test
    public void smsRetrieverFillsAndVerifiesTheOtp() {
        otp screen = openOtpScreen();
        String code = otpIssued(1);
        // The broadcast alone both fills the field and verifies, so MainActivity starts without a
        // tap on verify.
        smsArrives(code);
        assertEquals(code, ((EditText) screen.findViewById(R.id.edt_otp)).getText().toString());
        assertEquals(MainActivity.class.getName(), started(screen));

        PaytmVerfications page = Robolectric.buildActivity(PaytmVerfications.class).setup().get();
        waitUntil("cashback status", () -> page.findViewById(R.id.numberlayout).getVisibility() == View.VISIBLE);
        type(page, R.id.edt_phno, MOBILE);
        click(page, R.id.btn_register);
        // The otp screen earlier in this test already caused the first OTP, so this one is number
        // 2.
        code = otpIssued(2);
        smsArrives(code);
        assertEquals(code, ((EditText) page.findViewById(R.id.edt_otp)).getText().toString());
        // The cashback page also claims without a tap on verify.
        waitUntil("claim", () -> SERVER.cashbackClaims().size() == 1);
    }

    /** Opens the operator billing page, then plays what the page and its script would do (Robolectric's WebView loads nothing). */
    private op_webview_mini billingPageReturns(String html) throws Exception {
        op_webview_mini page = Robolectric.buildActivity(op_webview_mini.class).setup().get();
        WebView view = page.findViewById(R.id.webView1);
        String url = shadowOf(view).getLastLoadedUrl();
        // The first load must be the partner billing address with its fixed query.
        assertTrue(url, url.startsWith("http://203.0.113.10/CommonServices/SELPartnerBillAPI/pBill.aspx?p=1&keyword=clone&tid=1"));
        // Calling onPageFinished directly runs the page client's hook.
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
        // The hook responds by loading a javascript: URL that passes the page HTML to the HTMLOUT
        // interface.
        assertTrue(shadowOf(view).getLastLoadedUrl().startsWith("javascript:window.HTMLOUT.processHTML("));
        SubscriptionTest.processHtml(view, html);
        // Three virtual seconds let any delayed work the page schedules after processing run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return page;
    }

    @Test
    public void operatorBillingPageOpensCatMorePerFlow() throws Exception {
        // The Globals are set before the page opens, and the intent it starts is built from them.
        Globals.subscriptionFor = "Subscription";
        Globals.packId = "P7";
        Globals.contentName = "Gold Pack";
        // The Success JSON is wrapped in a pre element inside the body.
        op_webview_mini page = billingPageReturns("<head><body><pre>{\"Success\":{\"msisdn\":\"919876543210\",\"opid\":\"3\",\"ValidTill\":\"31-Dec-2026\"}}</pre></body></head>");
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(catMore.class.getName(), next.getComponent().getClassName());
        assertEquals("P7", next.getStringExtra("packID"));
        assertEquals("Subscription", next.getStringExtra("subscriptionFOR"));
        assertTrue(next.getStringExtra("TransactionID").startsWith("1"));
        // The msisdn from the reply is stored in preferences, and ValidTill is copied into
        // Globals.validTill.
        assertEquals("919876543210", prefs().getString("msisdn", null));
        assertEquals("31-Dec-2026", Globals.validTill);

        // Not billed: a content flow goes back to the content with its price.
        Globals.subscriptionFor = "Content";
        Globals.downloadUrl = "http://127.0.0.1/media/c1.mp4";
        Globals.price = "10";
        // A Failure reply without a pre element is the not-billed case.
        page = billingPageReturns("<head><body>{\"Failure\":{\"reason\":\"low balance\"}}</body></head>");
        next = shadowOf(page).getNextStartedActivity();
        assertEquals(catMore.class.getName(), next.getComponent().getClassName());
        assertEquals("Content", next.getStringExtra("subscriptionFOR"));
        assertEquals("http://127.0.0.1/media/c1.mp4", next.getStringExtra("DownloadURL"));
        assertEquals("10", next.getStringExtra("Price"));
        // No TransactionID is sent when billing failed.
        assertNull(next.getStringExtra("TransactionID"));
    }
}
