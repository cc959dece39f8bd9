/*
 * Drives the app's push receiver by sending it the broadcast the push SDK delivers, then checks
 * three outcomes: the PushMessageModel posted on the default EventBus, the notification posted
 * under id 10000 and the activity its content intent opens, and the unread dots on the home and
 * chat screens. push builds the JSON payload and pushPayload sends it, then blocks until the
 * receiver has logged twice under its tag, so every assertion after a push sees that push's
 * effects. State carried between steps includes the chat channel set through
 * ORunApplication.setChannel, the notify_friend_onoffline setting and the shadowed notification
 * manager, which shown() empties before each push.
 */
package com.ixvofen.orun;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ixvofen.orun.model.PushMessageModel;
import com.ixvofen.orun.receiver.PushReceiver;
import com.ixvofen.orun.ui.activity.ChatListActivity;
import com.ixvofen.orun.ui.activity.FriendsActivity;
import com.ixvofen.orun.ui.activity.StarActivity;
import com.ixvofen.orun.ui.activity.UserInfoActivity;
import com.ixvofen.orun.utils.SettingHelper;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J36: Getui's broadcast reaches PushReceiver, which posts the message on EventBus and shows the
 * notification that opens the screen for its type.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTest {

    @Test
    public void friendRequestPushMarksTheHomeScreenAndItsNotificationOpensFriends() throws Exception {
        StarActivity star = FriendsTest.start();
        JSONObject asker = FriendsTest.account("p");
        // The request is made through the server first, so the push stands for a real pending
        // request; the request alone must leave the home dot hidden, so that only the push below
        // can have shown it.
        FriendsTest.post("user/add_friend", asker.getString("token"), "user_id", "" + FriendsTest.me(), "ps", "");
        assertFalse(badge(star, R.id.iv_friend).isShown());

        // A timestamp of 0 passes the age check exercised in the third test, so this push is never
        // dropped as old.
        push("FRIEND_ADD", asker.getInt("user_id"), asker.getString("nickname") + " asks", 0);

        assertTrue(badge(star, R.id.iv_friend).isShown());
        // Every push in these tests is read back from notification id 10000, so each new push
        // replaces the one before; the title is the payload's title field, which push() builds as
        // type, a space and msg.
        Notification notification = notifications().getNotification(10000);
        assertEquals("FRIEND_ADD " + asker.getString("nickname") + " asks",
                shadowOf(notification).getContentTitle().toString());
        assertEquals(FriendsActivity.class.getName(), opens(notification));
    }

    @Test
    public void eachPushTypeIsPostedAndItsNotificationOpensItsScreen() throws Exception {
        // Registered on the default bus and unregistered in the finally block, so the collector
        // does not keep receiving events in later tests.
        Received received = new Received();
        EventBus.getDefault().register(received);
        // Each row pairs a message type with the activity its notification must open; all five
        // friend types share FriendsActivity.
        String[][] cases = {{"ACHIEVEMENT", UserInfoActivity.class.getName()},
                {"FRIEND_ADD", FriendsActivity.class.getName()}, {"FRIEND_CONFIRM", FriendsActivity.class.getName()},
                {"FRIEND_REJECT", FriendsActivity.class.getName()}, {"FRIEND_START", FriendsActivity.class.getName()},
                {"FRIEND_FINISH", FriendsActivity.class.getName()}, {"NEW_LETTER", ChatListActivity.class.getName()}};
        try {
            // An empty channel means no chat is open, so NEW_LETTER opens ChatListActivity; the
            // channel is application-wide, which is why the finally block resets it for the tests
            // that follow.
            ORunApplication.setChannel("");
            for (String[] c : cases) {
                push(c[0], 7, "m", 0);
                // Only the newest event is checked: pushPayload waits for the receiver to finish,
                // so by the time push returns the event for this push is the last one in the list.
                PushMessageModel got = received.events.get(received.events.size() - 1);
                assertEquals(PushMessageModel.MESSAGE_TYPE.valueOf(c[0]), got.getType());
                assertEquals(7, got.getId());
                assertEquals("m", got.getMsg());
                assertEquals(c[1], opens(notifications().getNotification(10000)));
            }
            // while a chat is open, a letter's notification opens no screen
            ORunApplication.setChannel("ChatListActivity");
            push("NEW_LETTER", 7, "m", 0);
            // opens() returns null when the saved intent has no component, which is how a
            // notification that opens no screen is detected.
            assertNull(opens(notifications().getNotification(10000)));
            // a malformed or null message is dropped
            int posted = received.events.size();
            // A truncated JSON string under "orun" and an explicit JSON null both reach the
            // receiver; comparing the event count before and after proves neither produced a post.
            pushPayload(new JSONObject().put("orun", "{\"type\":").toString());
            pushPayload(new JSONObject().put("orun", JSONObject.NULL).toString());
            assertEquals(posted, received.events.size());
        } finally {
            ORunApplication.setChannel("");
            EventBus.getDefault().unregister(received);
        }
    }

    @Test
    public void friendStartAndFinishFollowTheSettingAndAStartOlderThan20sIsDropped() throws Exception {
        // Seconds since the epoch, the same unit the payload's timestamp uses.
        long now = System.currentTimeMillis() / 1000;
        assertTrue(shown("FRIEND_START", now));
        assertTrue(shown("FRIEND_FINISH", now));
        // Traced: 15 seconds old is shown and 25 seconds old is dropped, so the cutoff lies
        // between them and applies to FRIEND_START only; 0 counts as no timestamp and is shown,
        // and FRIEND_FINISH is shown even at 60 seconds old.
        assertTrue(shown("FRIEND_START", now - 15));
        assertFalse(shown("FRIEND_START", now - 25));
        assertTrue(shown("FRIEND_START", 0));
        assertTrue(shown("FRIEND_FINISH", now - 60));

        // With the setting off, start and finish are both suppressed while FRIEND_ADD still
        // notifies, so the setting covers only the online and offline types.
        SettingHelper.putBoolean(RuntimeEnvironment.getApplication(), "notify_friend_onoffline", false);
        assertFalse(shown("FRIEND_START", now));
        assertFalse(shown("FRIEND_FINISH", now));
        assertTrue(shown("FRIEND_ADD", now));
    }

    @Test
    public void lettersMarkTheHomeScreenWhileNoChatIsOpenAndAFriendsAvatarUntilItIsTapped() throws Exception {
        StarActivity star = FriendsTest.start();
        JSONObject b = FriendsTest.account("b");
        JSONObject c = FriendsTest.account("c");
        FriendsTest.befriend(b);
        FriendsTest.befriend(c);
        // Both letters go through the server so the chat screen can later find c's letter unread;
        // only b's letter is announced by a push.
        FriendsTest.post("user/send_letter", c.getString("token"), "friend_id", "" + FriendsTest.me(), "content", "c1");
        FriendsTest.post("user/send_letter", b.getString("token"), "friend_id", "" + FriendsTest.me(), "content", "b1");
        push("NEW_LETTER", b.getInt("user_id"), "b1", 0);
        assertTrue(badge(star, R.id.iv_message).isShown());

        // opening the chat clears the home dot; b is open, c has an unread letter
        ActivityController<ChatListActivity> chat = FriendsTest.start(star, R.id.iv_message, ChatListActivity.class);
        assertFalse(badge(star, R.id.iv_message).isShown());
        final RecyclerView avatars = (RecyclerView) chat.get().findViewById(R.id.rvAvatars);
        // The avatars bind after the screen starts, so the test waits for both rows; position 0 is
        // b, whose conversation is open, and position 1 is c.
        waitUntil(() -> avatars.getChildCount() == 2);
        assertEquals(View.GONE, FriendsTest.dot(avatars, 0));
        assertEquals(View.VISIBLE, FriendsTest.dot(avatars, 1));
        // While b's conversation is open, a letter from b marks neither b's avatar nor the home
        // button.
        push("NEW_LETTER", b.getInt("user_id"), "b2", 0);
        assertEquals(View.GONE, FriendsTest.dot(avatars, 0));
        assertFalse(badge(star, R.id.iv_message).isShown());

        // tapping c's avatar clears its dot; then a letter from b marks b
        avatars.getLayoutManager().findViewByPosition(1).findViewById(R.id.ivAvatar).performClick();
        // The tap is handled asynchronously, so the test polls until c's dot clears.
        waitUntil(() -> FriendsTest.dot(avatars, 1) == View.GONE);
        push("NEW_LETTER", b.getInt("user_id"), "b3", 0);
        // Once c's conversation is the open one, a letter from b marks b's avatar again.
        waitUntil(() -> FriendsTest.dot(avatars, 0) == View.VISIBLE);

        // With the chat screen destroyed no chat is open, so c's next letter marks the home button
        // again.
        chat.pause().stop().destroy();
        push("NEW_LETTER", c.getInt("user_id"), "c2", 0);
        assertTrue(badge(star, R.id.iv_message).isShown());
    }

    /** Collects what EventBus delivers. */
    public static class Received {
        /**
         * Events in the order delivered; the pushes here are checked against the newest entry.
         */
        final List<PushMessageModel> events = new ArrayList<>();

        /**
         * EventBus 2 finds subscriber methods by the name onEvent and the event's parameter type,
         * so this method must keep that name and stay public.
         */
        public void onEvent(PushMessageModel event) {
            events.add(event);
        }
    }

    /** Plays Getui's part: the broadcast it sends PushReceiver with a payload. */
    static void push(String type, int from, String msg, long timestamp) throws Exception {
        // For example push("FRIEND_ADD", 7, "m", 0) sends type FRIEND_ADD, id 7, msg "m", title
        // "FRIEND_ADD m" and timestamp 0, wrapped under the key "orun".
        JSONObject orun = new JSONObject().put("type", type).put("id", from).put("msg", msg)
                .put("title", type + " " + msg).put("timestamp", timestamp);
        pushPayload(new JSONObject().put("orun", orun).toString());
    }

    /** Getui's broadcast with the payload as it is. */
    static void pushPayload(String payload) throws Exception {
        // Action 10001 and the payload as bytes are the extras the receiver reads from the SDK's
        // broadcast.
        Intent intent = new Intent().setClass(RuntimeEnvironment.getApplication(), PushReceiver.class)
                .putExtra("action", 10001)
                .putExtra("payload", payload.getBytes());
        // The log count is taken before sending, so the wait below counts only the entries this
        // broadcast adds.
        final int received = ShadowLog.getLogsForTag("GetuiSdkDemo").size();
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // the receiver logs the payload last; the broadcast arrives on the main looper a moment later
        waitUntil(() -> ShadowLog.getLogsForTag("GetuiSdkDemo").size() >= received + 2);
    }

    /** Whether a push of the type shows a notification. */
    private static boolean shown(String type, long timestamp) throws Exception {
        // Clearing all notifications first makes size() equal to 1 exactly when this push posted
        // one.
        manager().cancelAll();
        push(type, 7, "m", timestamp);
        return notifications().size() == 1;
    }

    private static NotificationManager manager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * The shadow exposes the posted notifications by id, which the tests read through
     * getNotification(10000).
     */
    private static ShadowNotificationManager notifications() {
        return shadowOf(manager());
    }

    /** The activity the notification opens, or null. */
    private static String opens(Notification notification) {
        // The shadowed PendingIntent keeps the Intent it was built with, so the target activity
        // can be read without firing it.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        return intent.getComponent() == null ? null : intent.getComponent().getClassName();
    }

    /** The dot the home screen lays over one of its buttons. */
    private static View badge(StarActivity star, int button) {
        // The dot is taken as the second child of the button's parent, index 1.
        return ((ViewGroup) star.findViewById(button).getParent()).getChildAt(1);
    }
}
