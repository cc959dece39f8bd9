/*
 * Drives whole runs end to end through the app's screens: logging in on the home screen, choosing
 * a mode and target, joining a planet's room, speeding up by taps, steps and camera motion, the
 * HUD and rank, the sound cue, the menu, and finishing. Other runners are played by Rival, which
 * logs in over HTTP and enters the room with the app's own PomeloClient. postForm and status read
 * the server's view of the current run. Every run that join builds and every rival client is kept
 * in a static list, so that leaveTheRoom closes them all after each test, before the next test
 * logs in again.
 */
package com.ixvofen.orun;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixvofen.orun.model.RunInfoModel;
import com.ixvofen.orun.model.UserModel;
import com.ixvofen.orun.pomelo.websocket.PomeloClient;
import com.ixvofen.orun.step.StepService;
import com.ixvofen.orun.ui.adapter.RankListAdapter;
import com.ixvofen.orun.ui.activity.MainActivity;
import com.ixvofen.orun.ui.activity.ORunModeDetailSelectActivity;
import com.ixvofen.orun.ui.activity.ORunModeSelectActivity;
import com.ixvofen.orun.ui.activity.RunGradeActivity;
import com.ixvofen.orun.ui.activity.StarActivity;
import com.ixvofen.orun.ui.view.CustomTrackView;
import com.ixvofen.orun.utils.SettingHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J11–J22: the run, from a planet of the home screen to the result, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RunTest extends AppTest {

    /** The runners and runs of a test, which leave the planet's room when it ends. */
    static final List<PomeloClient> rivals = new ArrayList<>();
    /**
     * Controllers of the runs started by join or by a test. The list is static so the static
     * helpers can register runs in it.
     */
    static final List<ActivityController<MainActivity>> runs = new ArrayList<>();

    @Before
    public void addDevices() {
        fakeDevices();
    }

    @After
    public void leaveTheRoom() {
        // The list is copied and cleared before anything is torn down, so the next test starts
        // with an empty list even if a pause or destroy throws.
        List<ActivityController<MainActivity>> ended = new ArrayList<>(runs);
        runs.clear();
        for (PomeloClient rival : rivals) {
            rival.close();
        }
        rivals.clear();
        for (ActivityController<MainActivity> run : ended) {
            run.pause().stop().destroy();
        }
    }

    /** Robolectric has no front camera, no accelerometer and no bound service of its own. */
    static void fakeDevices() {
        // Registers a front-facing camera, so the face button finds one to open.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, front);
        Application app = RuntimeEnvironment.getApplication();
        // Adds an accelerometer, so the run's step detection has a sensor to listen to.
        shadowOf((SensorManager) app.getSystemService(Application.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // Creates the step service and makes a bindService call for it connect to that service's
        // binder, as a bound service would on a device.
        StepService steps = Robolectric.setupService(StepService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, StepService.class),
                new ComponentName(app, StepService.class), steps.onBind(null));
    }

    /** A new device (so a new account) logs in on the home screen and taps the first planet. */
    static ORunModeSelectActivity openModeSelect() throws Exception {
        // A new, time-based imei each call makes the app log in as a new device and so as a new
        // account.
        RuntimeEnvironment.getApplication().getSharedPreferences("myapp_imei", 0).edit()
                .putString("imei", "run-" + System.nanoTime()).commit();
        StarActivity star = launch().get();
        final ViewPager pager = (ViewPager) star.findViewById(R.id.vpPlanet);
        // Waits for both the login (a user id) and the planet pager's pages before tapping.
        waitUntil(() -> ORunApplication.getCurrentUserId() > 0 && pager.getChildCount() > 0);
        // Screens the home screen started while loading are taken off first, so next(star) then
        // returns the one opened by the planet tap.
        drain(star);
        pager.getChildAt(0).findViewById(R.id.planet_image).performClick();
        return Robolectric.buildActivity(ORunModeSelectActivity.class, next(star)).setup().get();
    }

    /** Logs in, starts a free run and waits until the runner is on the track. */
    static ActivityController<MainActivity> join() throws Exception {
        ORunModeSelectActivity select = openModeSelect();
        select.findViewById(R.id.tvStart).performClick();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next(select)).setup();
        runs.add(main);
        final CustomTrackView track = (CustomTrackView) main.get().findViewById(R.id.trackView);
        // The runner is on the track once its own id is in the track's user map, which shows the
        // room has been entered.
        waitUntil(() -> track.getUserMap().containsKey(ORunApplication.getCurrentUserId()));
        drain(main.get());
        return main;
    }

    static void drain(Activity activity) {
        // Each call takes the oldest unread started intent off the queue, so the loop ends once
        // none is left.
        while (next(activity) != null) {
            // screens the app opened on the way, such as the guides of a first start
        }
    }

    /** Whether the view's own animation thread still runs. */
    static boolean animating(View view) {
        // A thread counts only if it is alive, its class is nested in the view's class, and its
        // enclosing instance (this$0) is this very view. Threads of another view of the same class
        // are therefore ignored.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.isAlive() && thread.getClass().getName().startsWith(view.getClass().getName() + "$")
                    && ReflectionHelpers.getField(thread, "this$0") == view) {
                return true;
            }
        }
        return false;
    }

    /** Picks an item of the latest list dialog. */
    static void choose(int position) {
        ListView list = ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView();
        // Builds the item's view and clicks it the way the list would when that row is tapped.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    static Intent next(Activity activity) {
        // Returns the oldest started intent not yet read and removes it, or null when none is
        // left.
        return shadowOf(activity).getNextStartedActivity();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static JSONObject postForm(String path, String form, String token) throws Exception {
        // The Authorization header is sent only when a token is given; the login calls pass null.
        // The reply body is parsed as one JSON object.
        HttpURLConnection c = (HttpURLConnection) new URL("https://service.example" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        if (token != null) {
            c.setRequestProperty("Authorization", token);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    static JSONObject status() throws Exception {
        // The server's view of the current user's run, read by the tests for "online" and
        // "distance".
        return postForm("/game/online_status", "", ORunApplication.getToken());
    }

    /** A second runner on the first planet, driven with the app's own Pomelo client. */
    static class Rival {
        final int id;
        final PomeloClient client;
        /**
         * Pushes are added on the client's thread while the test reads them, hence a copy-on-write
         * list.
         */
        final List<String> pushes = new CopyOnWriteArrayList<>();
        /**
         * Written on the client's thread and polled by waitUntil on the test thread, hence
         * volatile.
         */
        volatile JSONObject entered;

        Rival(String goal) throws Exception {
            // A unique gamecenter id makes every rival a new account.
            this(postForm("/account/gamecenter_login", "gamecenter_id=rival-" + System.nanoTime(), null), goal);
        }

        Rival(JSONObject login, String goal) throws Exception {
            id = login.getInt("user_id");
            final String token = login.getString("token");
            client = new PomeloClient(new URI("wss://game-api.example:3050"));
            // Enter is sent from the handshake handler. Its reply lands in entered, which the
            // constructor waits for.
            client.setOnHandshakeSuccessHandler((c, json) -> request("connector.entryHandler.enter",
                    "{\"token\":\"" + token + "\",\"planet_id\":\"1\",\"goal\":\"" + goal + "\"}"));
            client.setOnDataReceiveHandler(pushes::add);
            client.connect();
            // The client is registered before the wait, so teardown closes it even if the wait
            // times out.
            rivals.add(client);
            waitUntil(() -> entered != null);
        }

        void request(String route, String body) {
            try {
                // Every reply, to enter or to move, is stored in entered, so callers clear it
                // before sending and wait for it to be filled again.
                client.request(route, body, m -> entered = m.getBodyJson());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }

        void moveTo(float location) throws Exception {
            // Cleared first, so the wait sees this move's reply and not an earlier one.
            entered = null;
            request("loop.loopHandler.move", "{\"location\":" + location + "}");
            waitUntil(() -> entered != null);
        }
    }

    /** Taps the track, as often as it takes, until the condition holds. */
    static void tapUntil(Activity main, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // The condition is checked before each tap, so a condition that already holds means no tap
        // at all. Each tap is a down and an up at (1, 1), followed by 600 ms on both clocks in 20
        // ms steps. The whole loop is given 30 s.
        View track = main.findViewById(R.id.trackView);
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out tapping", System.currentTimeMillis() < end);
            long now = SystemClock.uptimeMillis();
            track.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
            track.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
            long until = System.currentTimeMillis() + 600;
            while (System.currentTimeMillis() < until) {
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
                Thread.sleep(20);
            }
        }
    }

    /** J11 */
    @Test
    public void modeSelectOpensTheTargetScreenOrAFreeRunAndContinuesAnOpenRun() throws Exception {
        ORunModeSelectActivity select = openModeSelect();
        // The distance button opens the target screen with mode 1 for planet 1.
        select.findViewById(R.id.tvDistance).performClick();
        Intent distance = next(select);
        assertEquals(ORunModeDetailSelectActivity.class.getName(), distance.getComponent().getClassName());
        assertEquals(1, distance.getIntExtra("run_mode", 0));
        assertEquals(1, distance.getIntExtra("planet_id", 0));
        select.findViewById(R.id.tvTime).performClick();
        assertEquals(2, next(select).getIntExtra("run_mode", 0));
        // A new account has no open run, so Continue stays hidden.
        assertEquals(View.GONE, select.findViewById(R.id.tvContinue).getVisibility());
        // The start button skips the target screen and opens the free run directly, with mode 3.
        select.findViewById(R.id.tvStart).performClick();
        Intent free = next(select);
        assertEquals(MainActivity.class.getName(), free.getComponent().getClassName());
        assertEquals(3, free.getIntExtra("run_mode", 0));

        ORunModeDetailSelectActivity targets = Robolectric.buildActivity(ORunModeDetailSelectActivity.class, distance)
                .setup().get();
        targets.findViewById(R.id.tv_target_2).performClick();
        Intent run = next(targets);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, run).setup();
        final CustomTrackView track = (CustomTrackView) main.get().findViewById(R.id.trackView);
        // The run is open only once the own runner is on the track and the server reports it
        // online.
        waitUntil(() -> track.getUserMap().containsKey(ORunApplication.getCurrentUserId())
                && status().getBoolean("online"));
        // Destroying the screen without finishing leaves the run open on the server, which the
        // rebuilt mode screen then offers to continue.
        main.pause().stop().destroy();
        drain(select);

        final ORunModeSelectActivity again = Robolectric.buildActivity(ORunModeSelectActivity.class,
                select.getIntent()).setup().get();
        waitUntil(() -> again.findViewById(R.id.tvContinue).getVisibility() == View.VISIBLE);
        again.findViewById(R.id.tvContinue).performClick();
        Intent resume = next(again);
        assertEquals(MainActivity.class.getName(), resume.getComponent().getClassName());
        assertEquals(1, resume.getIntExtra("run_mode", 0));
        // The continued run keeps the mode and target it was started with.
        assertEquals(run.getIntExtra("run_target", 0), resume.getIntExtra("run_target", -1));
        again.findViewById(R.id.tvDistance).performClick();
        // Choosing a new mode hides Continue again.
        assertEquals(View.GONE, again.findViewById(R.id.tvContinue).getVisibility());
        waitUntil(() -> !status().getBoolean("online"));
    }

    /** J12 */
    @Test
    public void targetScreenShowsThePresetsWithTheirUnitAndTakesAnyOtherTarget() throws Exception {
        ORunModeSelectActivity select = openModeSelect();
        select.findViewById(R.id.tvDistance).performClick();
        ORunModeDetailSelectActivity distance = Robolectric.buildActivity(ORunModeDetailSelectActivity.class,
                next(select)).setup().get();
        // Presets are labelled with their unit, from the first at 1 km to the seventh at 21 km.
        assertEquals("1 km", text(distance, R.id.tv_target_1));
        assertEquals("21 km", text(distance, R.id.tv_target_7));
        distance.findViewById(R.id.tv_target_4).performClick();
        Intent run = next(distance);
        assertEquals(MainActivity.class.getName(), run.getComponent().getClassName());
        assertEquals(1, run.getIntExtra("run_mode", 0));
        // The fourth distance preset starts a run with a target of 5.
        assertEquals(5, run.getIntExtra("run_target", 0));

        select.findViewById(R.id.tvTime).performClick();
        ORunModeDetailSelectActivity time = Robolectric.buildActivity(ORunModeDetailSelectActivity.class,
                next(select)).setup().get();
        assertEquals("30 min", text(time, R.id.tv_target_4));
        // The eighth item asks for a target in a dialog instead of starting a run itself.
        time.findViewById(R.id.tv_target_8).performClick();
        MaterialDialog more = (MaterialDialog) ShadowDialog.getLatestDialog();
        more.getInputEditText().setText("25");
        more.getActionButton(DialogAction.POSITIVE).performClick();
        run = next(time);
        assertEquals(2, run.getIntExtra("run_mode", 0));
        assertEquals(25, run.getIntExtra("run_target", -1));
        time.findViewById(R.id.tv_target_8).performClick();
        more = (MaterialDialog) ShadowDialog.getLatestDialog();
        more.getInputEditText().setText("");
        more.getActionButton(DialogAction.POSITIVE).performClick();
        // An empty entry starts the run with target 0.
        assertEquals(0, next(time).getIntExtra("run_target", -1));
        time.findViewById(R.id.tv_target_8).performClick();
        more = (MaterialDialog) ShadowDialog.getLatestDialog();
        more.getInputEditText().setText("99999999999");
        more.getActionButton(DialogAction.POSITIVE).performClick();
        // A number too large for an int starts no run at all.
        assertNull(next(time));
    }

    /** J13 */
    @Test
    public void joiningPutsAllRunnersOfThePlanetOnTheTrackAndPracticeRunsAlone() throws Exception {
        // The rival enters first, so the own runner finds it in the user map as soon as it joins.
        Rival rival = new Rival("0");
        MainActivity main = join().get();
        CustomTrackView track = (CustomTrackView) main.findViewById(R.id.trackView);
        assertTrue(track.getUserMap().containsKey(rival.id));
        waitUntil(() -> rival.pushes.toString().contains("onJoin"));
        // The rival's first push names the runner who joined.
        assertTrue(rival.pushes.get(0).contains("\"user_id\":" + ORunApplication.getCurrentUserId()));
        rival.client.close();

        SettingHelper.putBoolean(main, "practice_mode", true);
        // The same intent in practice mode puts only the own runner on the track.
        MainActivity alone = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup().get();
        CustomTrackView aloneTrack = (CustomTrackView) alone.findViewById(R.id.trackView);
        assertEquals(1, aloneTrack.getUserMap().size());
        assertTrue(aloneTrack.getUserMap().containsKey(ORunApplication.getCurrentUserId()));
    }

    /** J16 */
    @Test
    public void theFaceButtonTogglesTheFrontCameraWhoseMotionSpeedsTheRunnerUp() throws Exception {
        final MainActivity main = join().get();
        main.findViewById(R.id.ivMenuFaceDetect).performClick();
        // The face button shows the camera frame.
        assertEquals(View.VISIBLE, main.findViewById(R.id.frameLayout).getVisibility());
        SurfaceView preview = (SurfaceView) main.findViewById(R.id.preview);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // The fake holder never creates a surface by itself, so its callbacks are called by hand
        // at 320 × 240, as a device would call them.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, 320, 240);
        }
        Camera camera = ReflectionHelpers.getStaticField(MainActivity.class, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        final TextView message = (TextView) main.findViewById(R.id.tvMessage);
        long end = System.currentTimeMillis() + 20000;
        for (int k = 0; !(message.getText().toString().equals("检测到移动") && status().getDouble("distance") > 0); k++) {
            assertTrue("timed out moving", System.currentTimeMillis() < end);
            // NV21 frames whose top rows are bright, a changed number of rows from one to the next
            byte[] frame = new byte[size.width * size.height * 3 / 2];
            Arrays.fill(frame, (byte) 128);
            // The bright part is a changing number of tenths of the rows, cycling 0, 1, 3, 6, 2,
            // 7. For a height of 240 and k = 2, that is 240 × 3 / 10 = 72 rows, or 72 × width
            // bytes. Consecutive frames therefore always differ.
            int bright = size.height * new int[]{0, 1, 3, 6, 2, 7}[k % 6] / 10 * size.width;
            Arrays.fill(frame, 0, size.width * size.height, (byte) 16);
            Arrays.fill(frame, 0, bright, (byte) 235);
            shadowOf(camera).invokePreviewCallback(frame);
            // Each frame is followed by 300 ms on both clocks. The loop runs until the message
            // shows the expected text and the server reports some distance.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
            Thread.sleep(300);
        }
        main.findViewById(R.id.ivMenuFaceDetect).performClick();
        // A second click hides the camera frame.
        assertEquals(View.GONE, main.findViewById(R.id.frameLayout).getVisibility());

        // on again, the runner still sees whether motion was seen
        main.findViewById(R.id.ivMenuFaceDetect).performClick();
        byte[] still = new byte[size.width * size.height * 3 / 2];
        // Every byte is 128, so each still frame equals the one before it and no motion can be
        // seen.
        Arrays.fill(still, (byte) 128);
        for (end = System.currentTimeMillis() + 20000; !message.getText().toString().equals("未检测到移动"); ) {
            assertTrue("timed out standing still", System.currentTimeMillis() < end);
            shadowOf(camera).invokePreviewCallback(still);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
            Thread.sleep(300);
        }
        assertEquals(View.VISIBLE, message.getVisibility());
    }

    /** J17 */
    @Test
    public void theHudFollowsTheRaceWhichTheServerSeesAndOthersJoinMoveAndLeave() throws Exception {
        Rival rival = new Rival("0");
        // The rival is moved to 300 before the own runner joins, so it is ahead and the own rank
        // becomes 2/2.
        rival.moveTo(300);
        final MainActivity main = join().get();
        final CustomTrackView track = (CustomTrackView) main.findViewById(R.id.trackView);
        final int me = ORunApplication.getCurrentUserId();

        // Taps until the distance no longer starts at 0, the clock shows between 1 and 59 seconds,
        // the server has some distance, and the rank reads 2/2.
        tapUntil(main, () -> !text(main, R.id.tvMainDistance).startsWith("0 ")
                && text(main, R.id.tvTime).matches("00 : 0[1-9]|\\d\\d : [1-5]\\d")
                && status().getDouble("distance") > 0 && text(main, R.id.tvRank).equals("2/2"));
        assertTrue(text(main, R.id.tvSpeed).contains("0."));
        assertEquals(String.format(main.getString(R.string.lap), 1), text(main, R.id.tvLap));
        assertTrue(rival.pushes.toString().contains("onMove"));

        rival.moveTo(310);
        // A rival's move reaches the track as that runner's goal location.
        waitUntil(() -> track.getUserMap().get(rival.id).getGoalLocation() == 310);

        Rival third = new Rival("0");
        // A third runner appears on the track when it enters and leaves it once its client closes,
        // while the own runner stays.
        waitUntil(() -> track.getUserMap().containsKey(third.id));
        third.client.close();
        waitUntil(() -> !track.getUserMap().containsKey(third.id));
        assertTrue(track.getUserMap().containsKey(me));
    }

    /** J14 */
    @Test
    public void accelerometerStepsSpeedTheRunnerUp() throws Exception {
        final MainActivity main = join().get();
        final CustomTrackView track = (CustomTrackView) main.findViewById(R.id.trackView);
        SensorManager sensors = (SensorManager) main.getApplication().getSystemService(Application.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        long end = System.currentTimeMillis() + 15000;
        // Alternating z values of 2 and 16 imitate steps. The loop runs until the server reports
        // some distance, with 15 s allowed.
        for (int i = 0; status().getDouble("distance") == 0; i++) {
            assertTrue("timed out stepping", System.currentTimeMillis() < end);
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[]{0, 0, i % 2 == 0 ? 2 : 16}).setTimestamp(System.nanoTime()).build());
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
            Thread.sleep(300);
        }
        // The speed label must show a fraction with at least one non-zero digit.
        assertTrue(text(main, R.id.tvSpeed).matches("速度 : 0\\.\\d*[1-9]\\d*"));
    }

    /** J15 */
    @Test
    public void eachTapSpeedsTheRunnerUpButNotTwiceWithinTheThrottle() throws Exception {
        final MainActivity main = join().get();
        final CustomTrackView track = (CustomTrackView) main.findViewById(R.id.trackView);
        // A new runner starts at speed 0.
        assertEquals(0f, track.getUserSpeed(), 0f);
        long now = SystemClock.uptimeMillis();
        // Two downs with the same timestamp fall within the throttle, so only one tap's worth is
        // added: above 0.05 and at most 0.12.
        track.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        track.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        float once = track.getUserSpeed();
        assertTrue(once > 0.05f && once <= 0.12f);
        // Taps 600 ms apart are outside the throttle, so they add up until the speed passes 0.2.
        tapUntil(main, () -> track.getUserSpeed() > 0.2f);
    }

    /** J18 */
    @Test
    public void tappingAnotherRunnersAvatarShowsTheirAccount() throws Exception {
        Rival rival = new Rival("0");
        rival.moveTo(100);
        final MainActivity main = join().get();
        final UserModel other = ((CustomTrackView) main.findViewById(R.id.trackView)).getUserMap().get(rival.id);
        final View track = main.findViewById(R.id.trackView);
        // Drawing needs the laid-out size, so the test waits for a width first.
        waitUntil(() -> track.getWidth() > 0);
        // Robolectric's window has no surface to draw on, so the test draws the track as the screen would
        track.draw(new Canvas(Bitmap.createBitmap(track.getWidth(), track.getHeight(), Bitmap.Config.ARGB_8888)));
        // After the draw the avatar has been placed somewhere other than (20, 20).
        assertTrue(other.getCurrentX() != 20 || other.getCurrentY() != 20);
        // 1000 m on, a whole lap, the runner is drawn at the same place
        int x = other.getCurrentX(), y = other.getCurrentY();
        Canvas lap = new Canvas(Bitmap.createBitmap(track.getWidth(), track.getHeight(), Bitmap.Config.ARGB_8888));
        // A location one lap further on must draw within 1 px of the same place. The location is
        // then restored and drawn again, so the touch below finds the avatar where it really is.
        other.setLocation(other.getLocation() + 1000);
        other.draw(lap, track.getWidth(), track.getHeight());
        other.setLocation(other.getLocation() - 1000);
        assertEquals(x, other.getCurrentX(), 1);
        assertEquals(y, other.getCurrentY(), 1);
        other.draw(lap, track.getWidth(), track.getHeight());
        long now = SystemClock.uptimeMillis();
        // A touch 5 px inside the avatar's drawn corner opens that runner's account dialog.
        track.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                other.getCurrentX() + 5, other.getCurrentY() + 5, 0));
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        MaterialDialog account = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(other.getNickname(), ((TextView) account.getCustomView().findViewById(R.id.text_nick_name))
                .getText().toString());
    }

    /** J19 */
    @Test
    public void theRankAreaListsTheRunnersByLocation() throws Exception {
        Rival rival = new Rival("0");
        // The rival at 50 is ahead of the own runner, who has just joined, so the rival heads the
        // list.
        rival.moveTo(50);
        MainActivity main = join().get();
        main.findViewById(R.id.llRannk).performClick();
        ListView list = ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView();
        List<UserModel> users = ((RankListAdapter) list.getAdapter()).getUsers();
        assertEquals(rival.id, users.get(0).getUser_id());
        for (int i = 1; i < users.size(); i++) {
            // Each entry's location is no lower than the next one's.
            assertTrue(users.get(i - 1).getLocation() >= users.get(i).getLocation());
        }
    }

    /** J20 */
    @Test
    public void theSoundButtonTogglesTheCueOfARivalCloseBy() throws Exception {
        // 1 m ahead as the runner joins: the track only moves runners as it draws, so the rank keeps that
        Rival rival = new Rival("0");
        rival.moveTo(1);
        MainActivity main = join().get();
        View sound = main.findViewById(R.id.ivMenuSound);
        // Sound starts off, so a rival ranking ahead plays no cue.
        assertFalse(cueAfterRankOf(main, rival, 2));
        sound.performClick();
        // The button's background shows whether sound is on.
        assertEquals(R.mipmap.ic_speech_on, shadowOf(sound.getBackground()).getCreatedFromResId());
        assertTrue(cueAfterRankOf(main, rival, 3));
        sound.performClick();
        assertEquals(R.mipmap.ic_speech_off, shadowOf(sound.getBackground()).getCreatedFromResId());
        assertFalse(cueAfterRankOf(main, rival, 4));
    }

    /** Moves the rival, once the live rank may run again, and tells whether its cue played. */
    static boolean cueAfterRankOf(MainActivity main, Rival rival, float location) throws Exception {
        // The activity's own SoundPool is read from its field, so played sounds can be checked
        // through the shadow.
        ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(main, "soundPool"));
        // as though the last rank was 6 s ago, on the wall clock and on the looper's
        ReflectionHelpers.setField(main, "lastRankTime", 0L);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(7));
        // Clears earlier plays, so only this move's cue counts.
        pool.clearPlayed();
        // Keeps the current list, so the wait can tell when the rank has run again and replaced
        // it.
        Object rank = ReflectionHelpers.getField(main, "aheadUsers");
        rival.moveTo(location);
        waitUntil(() -> ReflectionHelpers.getField(main, "aheadUsers") != rank);
        List<UserModel> ahead = ReflectionHelpers.getField(main, "aheadUsers");
        // The rival must now be first among those ahead.
        assertEquals(rival.id, ahead.get(0).getUser_id());
        // Either cue resource counts as a cue played.
        return pool.wasResourcePlayed(R.raw.start) || pool.wasResourcePlayed(R.raw.stop);
    }

    /** J21 */
    @Test
    public void theMenuAndBackOfferHomeCloseAndFinish() throws Exception {
        MainActivity main = join().get();
        // Back opens a dialog instead of finishing the screen.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(main.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The second item only closes the dialog, and the run goes on.
        choose(1);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(main.isFinishing());
        main.findViewById(R.id.ivMainMenu).performClick();
        // The first menu item goes home and finishes the run's screen.
        choose(0);
        assertEquals(StarActivity.class.getName(), next(main).getComponent().getClassName());
        assertTrue(main.isFinishing());

        // the closed screen's track, clouds and feet stop animating
        View[] animated = {main.findViewById(R.id.trackView), main.findViewById(R.id.floatCloudView),
                main.findViewById(R.id.footView)};
        // Taken out of the list, so teardown does not destroy this run a second time.
        runs.remove(0).pause().stop().destroy();
        waitUntil(() -> !animating(animated[0]) && !animating(animated[1]) && !animating(animated[2]));

        // a one-minute run in time mode finishes by itself once its runner has run that minute
        Intent timed = new Intent(main.getIntent()).putExtra("run_mode", 2).putExtra("run_target", 1);
        final ActivityController<MainActivity> run = Robolectric.buildActivity(MainActivity.class, timed).setup();
        runs.add(run);
        final CustomTrackView track = (CustomTrackView) run.get().findViewById(R.id.trackView);
        waitUntil(() -> track.getUserMap().containsKey(ORunApplication.getCurrentUserId()));
        // Sets the elapsed time to the whole minute; the test then taps until runInfo reports the
        // run done and the finish dialog shows.
        ReflectionHelpers.setField(run.get(), "elapsedSeconds", 60);
        tapUntil(run.get(), () -> ((RunInfoModel) ReflectionHelpers.getField(run.get(), "runInfo")).isDone);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** J22 */
    @Test
    public void finishingSendsTheRunAndOpensTheResultOrKeepsItLocallyInPractice() throws Exception {
        final MainActivity main = join().get();
        // Taps until the server has some distance, so the finished run has something to record.
        tapUntil(main, () -> status().getDouble("distance") > 0);
        main.findViewById(R.id.ivMainMenu).performClick();
        // The third menu item finishes the run. The result screen gets the user, the run info, the
        // rank and end lists, and a planet length of 1 × 100000.
        choose(2);
        Intent result = next(main);
        assertEquals(RunGradeActivity.class.getName(), result.getComponent().getClassName());
        UserModel user = result.getParcelableExtra("userModel");
        assertEquals(ORunApplication.getCurrentUserId(), user.getUser_id());
        assertTrue(result.hasExtra("runInfo") && result.hasExtra("rankList") && result.hasExtra("endList"));
        assertEquals(1L * 100000, result.getLongExtra("planet_length", 0));
        main.findViewById(R.id.ivMainMenu).performClick();
        choose(2);
        // Finishing a second time starts no screen.
        assertNull(next(main));
        waitUntil(() -> !status().getBoolean("online"));
        // The finished run appears in the account's record with its distance.
        JSONObject record = postForm("/game/my_record", "", ORunApplication.getToken()).getJSONArray("data")
                .getJSONObject(0);
        assertTrue(record.getDouble("distance") > 0);

        SettingHelper.putBoolean(main, "practice_mode", true);
        // A practice run reaches the result screen in the same way but keeps the run in the
        // game_finish setting, and the server never shows it online.
        final MainActivity alone = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup().get();
        drain(alone);
        waitUntil(() -> alone.findViewById(R.id.trackView).getWidth() > 0);
        alone.findViewById(R.id.ivMainMenu).performClick();
        choose(2);
        assertEquals(RunGradeActivity.class.getName(), next(alone).getComponent().getClassName());
        assertTrue(SettingHelper.getString(alone, "game_finish", "").contains("runTime"));
        assertFalse(status().getBoolean("online"));
    }
}
