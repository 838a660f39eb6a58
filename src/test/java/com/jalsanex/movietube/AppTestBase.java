package com.jalsanex.movietube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.StandInServer;

/** Runs the app under Robolectric against the stand-in web service (one per JVM, on loopback). */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * One server for the whole JVM, started when this class loads.
     */
    static final StandInServer SERVER = StandInServer.start();

    private static final Map<Field, Object> INITIAL = new HashMap<>();

    static {
        // Set in the static block, so the property is in place before any test runs.
        System.setProperty("movietube.server", SERVER.baseUrl());
        try {
            // Snapshot of AppConfig's static fields. Screens store values there, and tests assert
            // on them.
            for (Field field : AppConfig.class.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) INITIAL.put(field, field.get(null));
            }
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /** Each test starts from a fresh web service, the app's initial shared state and no signed-in user. */
    @Before
    public void resetState() throws IllegalAccessException {
        SERVER.reset();
        // Restores the snapshot by reference. An object changed in place keeps its changes.
        for (Map.Entry<Field, Object> entry : INITIAL.entrySet()) entry.getKey().set(null, entry.getValue());
        FirebaseAuth.getInstance().signOut();
    }

    /** The app's own preferences, "MyPrefsFile". */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
    }

    /** A yearly CCAvenue payment, as WebViewActivity records it with the web service. */
    static void payYearly(String userId) {
        ApiClient.callService("{\"UserID\":\"" + userId + "\",\"STATUS\":\"Success\",\"ProductSKU\":\"movietube_yearly_249\",\"TXNAMOUNT\":\"249\"}",
                "wsAddPaytmSubscriptionTransaction", "json");
    }

    /** Runs the main looper until the condition holds; AsyncTasks and downloads run on real threads. */
    static void waitUntil(String what, BooleanSupplier condition) {
        // A 15 s budget, polled every 20 ms.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // The main looper is idled on every pass, so callbacks posted from background threads
            // get to run.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The next activity started, waited for and checked to be of the given class (any when null). */
    static Intent opened(Activity from, Class<?> target) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity consumes the intent, so the lambda keeps it in the array. A
        // second call would see the next one.
        waitUntil("an activity started", () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        if (target != null) assertEquals(target.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Waits for the activity to start another one of the given class, and starts that one. */
    static <T extends Activity> T follow(Activity from, Class<T> target) {
        // setup drives the activity through create, start and resume.
        return Robolectric.buildActivity(target, opened(from, target)).setup().get();
    }
}
