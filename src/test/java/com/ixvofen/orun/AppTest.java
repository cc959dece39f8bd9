/*
 * Shared base of the Robolectric job tests. Before each test it starts StandIn, pauses the
 * choreographer and resets the app's static state through reflection. After each test it checks
 * that no request used plain HTTP. Subclasses start the app with launch, act as other users
 * through post, and use waitUntil for anything that depends on a server reply, because those
 * replies come on other threads.
 */
package com.ixvofen.orun;

import android.content.Intent;
import android.os.Looper;

import com.ixvofen.orun.support.database.DatabaseHelper;
import com.ixvofen.orun.ui.activity.StarActivity;
import com.ixvofen.orun.utils.BaseAsyncClient;
import com.ixvofen.orun.utils.SettingHelper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import org.json.JSONObject;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the job tests: the stand-in server runs in-process, and the app starts the way Android
 * starts it. Frames only advance with the test's clock, so the app's endless animations end.
 */
public abstract class AppTest {

    @Before
    public void startStandIn() throws Exception {
        StandIn.start();
        ShadowChoreographer.setPaused(true);
        // Each test gets a new application: the app's static caches of the last one's prefs,
        // database, HTTP client and login go, as they would with a new process.
        clearStatic(SettingHelper.class, "preferences");
        clearStatic(SettingHelper.class, "editor");
        clearStatic(DatabaseHelper.class, "instance");
        clearStatic(BaseAsyncClient.class, "client");
        // An empty token and id 0 make the app start logged out; the subclasses' start helpers
        // wait for these to change to know that the login finished.
        ORunApplication.token = "";
        ORunApplication.userId = 0;
        // HomeTest shows that the channel decides whether a NEW_LETTER push lights the message
        // badge, so each test starts with none.
        ORunApplication.setChannel("");
        // Cleared before the test, so the check after it sees only this test's cleartext requests.
        StandIn.CLEARTEXT_PATHS.clear();
    }

    /** Every job talks to the servers over TLS: no request of the test reached the plain HTTP port. */
    @After
    public void noCleartextRequest() {
        // Compared as a string, so a failure message lists the offending paths.
        assertEquals("[]", StandIn.CLEARTEXT_PATHS.toString());
    }

    /**
     * Sets a static field to null by name. A renamed field throws NoSuchFieldException and fails
     * every test at setup.
     */
    private static void clearStatic(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Launches the manifest's launcher activity (StarActivity) through its launcher intent. */
    protected static ActivityController<StarActivity> launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.ixvofen.orun");
        // setup() takes the activity through create, start and resume, so its own start-up
        // requests are under way when this returns.
        return Robolectric.buildActivity(StarActivity.class, launch).setup();
    }

    /** Posts a form (name, value, ...) to the stand-in, as another device would, and returns its reply. */
    protected static JSONObject post(String path, String token, String... form) throws Exception {
        // No timeout is set, so a reply that never comes holds the test here instead of in
        // waitUntil.
        HttpURLConnection c = (HttpURLConnection) new URL("https://service.example/" + path).openConnection();
        c.setDoOutput(true);
        if (token != null) {
            c.setRequestProperty("Authorization", token);
        }
        StringBuilder body = new StringBuilder();
        // form alternates name and value, and only the values are URL-encoded. An odd-length form
        // throws on its last name.
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Bodies of status 400 and up are read from the error stream and still parsed as JSON, so
        // tests can check a refusal's message. The \A delimiter reads the whole stream as one
        // token; an empty body makes next() throw.
        try (Scanner in = new Scanner(c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream(), "UTF-8")) {
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    /**
     * Runs the main looper, 20 ms of its clock at a time, until the condition holds, while the
     * servers answer on their own threads.
     */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        // The 30 s deadline is wall-clock time because the servers' threads run in real time. Each
        // round moves the looper 20 ms, checks the condition, then sleeps 20 ms so those threads
        // can work. A condition that is already true still costs one idle.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting");
    }
}
