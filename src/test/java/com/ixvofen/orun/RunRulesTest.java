/*
 * Checks the run's core rules one at a time, outside the full flow: how tap speed is added and
 * capped on the track view, how distance, coin, lap and rank text follow the runner's location,
 * how motion is detected on plain RGB frames, which mode and target the mode screen offers to
 * continue an open run, and the byte layout of Pomelo packages and messages. Before each test,
 * RunTest.fakeDevices installs the camera, sensor and step service. The open-run test also uses
 * RunTest's helpers to log in and to post forms. Each test advances the main looper by hand with
 * idleFor, so that posted work and time-based rules move on.
 */
package com.ixvofen.orun;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ixvofen.orun.model.UserModel;
import com.ixvofen.orun.motiondetect.detection.RgbMotionDetection;
import com.ixvofen.orun.pomelo.protocol.PomeloMessage;
import com.ixvofen.orun.pomelo.websocket.PomeloClient;
import com.ixvofen.orun.ui.activity.MainActivity;
import com.ixvofen.orun.ui.activity.ORunModeSelectActivity;
import com.ixvofen.orun.ui.view.CustomTrackView;
import com.ixvofen.orun.utils.SettingHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.util.ReflectionHelpers;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the run rests on: speed, coins, laps, rank, camera motion, the target of an open run,
 * and Pomelo's wire encoding.
 */
@RunWith(RobolectricTestRunner.class)
public class RunRulesTest extends AppTest {

    /**
     * Builds a runner with the same current and last location, so no move from one to the other is
     * pending when the track or activity reads it.
     */
    static UserModel at(int id, float location) {
        UserModel user = new UserModel();
        user.setUser_id(id);
        user.setLocation(location);
        user.setLastLocation(location);
        return user;
    }

    /**
     * Robolectric lacks the front camera, accelerometer and bound step service that MainActivity
     * needs while it is set up.
     */
    @Before
    public void addDevices() {
        RunTest.fakeDevices();
    }

    @Test
    public void speedIsAddedOnlyBelowItsCapAndCoinsLapsAndRankFollowTheLocation() throws Exception {
        // Practice mode keeps the track to the local runner alone, as RunTest's joining test
        // shows, so no other runner's moves change what this test sets.
        SettingHelper.putBoolean(RuntimeEnvironment.getApplication(), "practice_mode", true);
        // Mode 3 is the free run that the mode screen's start button opens.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("run_mode", 3);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        CustomTrackView track = (CustomTrackView) main.findViewById(R.id.trackView);

        // Adding 0.4 and then 0.12 must leave the speed above 0.45 and no higher than their sum of
        // 0.52. A third 0.12 must not raise it further, which shows the cap was reached by then.
        track.setUserSpeed(0.4f);
        track.setUserSpeed(0.12f);
        float capped = track.getUserSpeed();
        assertTrue(capped > 0.45f && capped <= 0.52f);
        track.setUserSpeed(0.12f);
        assertTrue(track.getUserSpeed() <= capped);
        // kept fast for 4.5 s: the speed shown is refreshed, and its later refreshes don't multiply
        for (int tick = 0; tick < 65; tick++) {
            track.setUserSpeed(0.12f);
            // idleFor moves the looper's clock 69 ms ahead and runs what falls due, and sleep lets
            // the same time pass on the wall clock, so rules timed by either clock see 65 × 69 =
            // 4485 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(69));
            Thread.sleep(69);
        }
        // Counts the messages still queued on the paused main looper. If each of the 65 refreshes
        // left its own repeating work behind, the queue would grow with them, so fewer than 50 may
        // wait.
        int pending = ((ShadowPausedMessageQueue) Shadow.extract(Looper.getMainLooper().getQueue())).internalGetSize();
        assertTrue(pending + " messages wait", pending < 50);

        // Moves the runner one metre at a time. At the checked points, coins are whole hundreds
        // (100 → 1, 999 → 9, 1000 → 10) and the lap is whole thousands plus one (999 → lap 1, 1000
        // → lap 2).
        for (int metre = 1; metre <= 1000; metre++) {
            main.onLocationUpdated(at(0, metre));
            if (metre == 100 || metre == 999 || metre == 1000) {
                waitUntil(() -> true);
                assertEquals(metre + " m", ((TextView) main.findViewById(R.id.tvMainDistance)).getText().toString());
                assertEquals("" + metre / 100, ((TextView) main.findViewById(R.id.tvCoin)).getText().toString());
                assertEquals(String.format(main.getString(R.string.lap), metre / 1000 + 1),
                        ((TextView) main.findViewById(R.id.tvLap)).getText().toString());
            }
        }

        // Ids are built around the current user's id so that the runner at 100 is the one the
        // activity and track count as their own.
        int me = ORunApplication.getCurrentUserId();
        UserModel ahead = at(me + 1, 120);
        UserModel behind = at(me + 2, 80);
        UserModel self = at(me, 100);
        // sortByLocation orders by location, farthest first, whatever the input order: 120, 100,
        // 80.
        assertEquals(Arrays.asList(ahead, self, behind),
                main.sortByLocation(new UserModel[]{behind, self, ahead}));
        track.setUserList(new ArrayList<>(Arrays.asList(behind, self, ahead)));
        Thread.sleep(1000);
        track.getRanking();
        // lastRanks is a static that the track fills when it ranks. With one runner ahead at 120
        // and one behind at 80, the test expects 2 and 3 there, matching the local runner being
        // second of three.
        waitUntil(() -> CustomTrackView.lastRanks[0] == 2 && CustomTrackView.lastRanks[1] == 3);
    }

    @Test
    public void cameraMotionIsSeenWhenManySamplePointsChangeAndNotOnAStillFrame() throws Exception {
        // the detector keeps its frame, check time and count in statics: as a new process has them
        ReflectionHelpers.setStaticField(RgbMotionDetection.class, "previousPixels", null);
        // The static fields are set by name through reflection, so renaming them in the detector
        // breaks this test at run time, not at compile time.
        ReflectionHelpers.setStaticField(RgbMotionDetection.class, "lastCheckTime", 0L);
        ReflectionHelpers.setStaticField(RgbMotionDetection.class, "lastMotionCount", 0);
        RgbMotionDetection detection = new RgbMotionDetection();
        // Frames are 320 × 240 ARGB ints, all zero or all white.
        int[] dark = new int[320 * 240];
        int[] bright = new int[320 * 240];
        Arrays.fill(bright, Color.WHITE);
        // checks are at least 20 ms apart on the app's clock
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
        // The first call only gives the detector a frame to compare with, so its result is not
        // checked.
        detection.detect(dark, 320, 240);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
        // From black to white every sample point changes, so motion is seen. Each call gets a
        // fresh clone, so the frame the detector keeps is never the array the test passes next.
        assertTrue(detection.detect(bright.clone(), 320, 240));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
        // The same white frame a second time changes no sample point, so no motion is reported.
        assertFalse(detection.detect(bright.clone(), 320, 240));
    }

    @Test
    public void anOpenRunsGoalGivesTheModeAndTargetToContinueWith() throws Exception {
        // openModeSelect logs in as a new account each time it is called. Every goal in the loop
        // therefore runs under the same fresh account, with no open run left from other tests.
        ORunModeSelectActivity select = RunTest.openModeSelect();
        // Goals as the enter request takes them, paired by index with the mode and target to
        // continue with: "5km" → mode 1, target 5; "30min" → mode 2, target 30; "0" → mode 3,
        // target 0.
        String[] goals = {"5km", "30min", "0"};
        int[][] expected = {{1, 5}, {2, 30}, {3, 0}};
        for (int i = 0; i < goals.length; i++) {
            final List<String> entered = new ArrayList<>();
            PomeloClient client = new PomeloClient(new URI("wss://game-api.example:3050"));
            String body = "{\"token\":\"" + ORunApplication.getToken() + "\",\"planet_id\":\"1\",\"goal\":\"" + goals[i] + "\"}";
            // The enter request can only be sent after the handshake, so it is sent from the
            // handshake handler. A checked exception there is rethrown as an AssertionError so
            // that it is not swallowed silently.
            client.setOnHandshakeSuccessHandler((c, json) -> {
                try {
                    c.request("connector.entryHandler.enter", body, m -> entered.add(m.toString()));
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            });
            client.connect();
            // Waits for the enter reply, so the server holds the open run before the mode screen
            // is rebuilt, and closes the connection once the reply is in.
            waitUntil(() -> !entered.isEmpty());
            client.close();

            // A new mode screen built from the same intent asks again for an open run, and
            // Continue only becomes visible once one is found.
            final ORunModeSelectActivity again = Robolectric.buildActivity(ORunModeSelectActivity.class,
                    select.getIntent()).setup().get();
            waitUntil(() -> again.findViewById(R.id.tvContinue).getVisibility() == View.VISIBLE);
            again.findViewById(R.id.tvContinue).performClick();
            Intent resume = RunTest.next(again);
            assertEquals(goals[i], expected[i][0], resume.getIntExtra("run_mode", -1));
            assertEquals(goals[i], expected[i][1], resume.getIntExtra("run_target", -1));
            // Finishes the run on the server, so the next goal's pass starts with no open run.
            RunTest.postForm("/game/finish", "", ORunApplication.getToken());
        }
    }

    @Test
    public void pomeloPackagesAndMessagesEncodeAsTheProtocolSays() throws Exception {
        // A heartbeat with no body is only the four-byte package header: the type byte, then a
        // body length of zero.
        byte[] heartbeat = PomeloMessage.encodePackage(PomeloMessage.TYPE_HEARTBEAT, null);
        assertArrayEquals(new byte[]{3, 0, 0, 0}, heartbeat);

        // Only the head is compared byte for byte. It holds the flag byte, the encoded id 300, the
        // route length 3 and the route "a.b". The JSON body follows it as UTF-8.
        byte[] request = PomeloMessage.encodeMessage(300, PomeloMessage.TYPE_REQUEST, "a.b", "{\"x\":1}");
        byte[] head = {0, (byte) 0xac, 0x02, 3, 'a', '.', 'b'};
        assertArrayEquals(head, Arrays.copyOf(request, head.length));
        assertEquals("{\"x\":1}", new String(request, head.length, request.length - head.length, StandardCharsets.UTF_8));
        // Decoding the same bytes must give back the id, the route and the parsed body.
        PomeloMessage.Message decoded = PomeloMessage.decodeMessage(request);
        assertEquals(300, decoded.getId());
        assertEquals("a.b", decoded.getRoute());
        assertEquals(1, decoded.getBodyJson().getInt("x"));

        // A response carries no route, so its bytes are only the flag byte, the id 5 and the body
        // "{}", and decoding gives a null route.
        byte[] response = PomeloMessage.encodeMessage(5, PomeloMessage.TYPE_RESPONSE, null, "{}");
        assertArrayEquals(new byte[]{4, 5, '{', '}'}, response);
        assertNull(PomeloMessage.decodeMessage(response).getRoute());
        byte[] push = PomeloMessage.encodeMessage(0, PomeloMessage.TYPE_PUSH, "onMove", "{\"location\":2}");
        PomeloMessage.Message pushed = PomeloMessage.decodeMessage(push);
        assertEquals(PomeloMessage.TYPE_PUSH, pushed.getType());
        assertEquals("onMove", pushed.getRoute());
        // The flag byte holds the message type shifted left one bit. A push carries no id, so the
        // next byte is already the route length, 6 for "onMove".
        assertEquals(PomeloMessage.TYPE_PUSH << 1, push[0]);
        assertEquals(6, push[1]);

        // Two packages back to back: the 4-byte heartbeat, then a data package made of a 4-byte
        // header and the 4-byte response, so 12 bytes in all.
        byte[] two = new byte[heartbeat.length + 4 + response.length];
        System.arraycopy(heartbeat, 0, two, 0, 4);
        System.arraycopy(PomeloMessage.encodePackage(PomeloMessage.TYPE_DATA, response), 0, two, 4, 4 + response.length);
        // decodePackages splits the stream by each header's length, so both packages must come
        // back whole.
        List<PomeloMessage.Package> packages = PomeloMessage.decodePackages(two);
        assertEquals(2, packages.size());
        assertEquals(PomeloMessage.TYPE_DATA, packages.get(1).type);
        // The second header is the data type byte followed by a body length of 4, the length of
        // the response.
        assertArrayEquals(new byte[]{4, 0, 0, 4}, Arrays.copyOfRange(two, 4, 8));
        assertArrayEquals(response, packages.get(1).body);
    }
}
