/*
 * Robolectric tests of the friend list, friend requests, user search and chat screens. Each test
 * logs in a fresh app user with start(), creates other users with account(), and links them
 * through befriend or direct posts to StandIn. Screens are opened by clicking a home button and
 * building the intent that the shadow recorded. Because replies arrive on other threads, checks
 * wait on list counts, toasts or the HTTP pool's counters, and an @After closes any game-room
 * clients left by RunTest.Rival.
 */
package com.ixvofen.orun;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvofen.orun.model.AccountModel;
import com.ixvofen.orun.model.ChatModel;
import com.ixvofen.orun.pomelo.websocket.PomeloClient;
import com.ixvofen.orun.support.database.dbtask.FriendListDBTask;
import com.ixvofen.orun.ui.activity.ChatListActivity;
import com.ixvofen.orun.ui.activity.FriendSearchActivity;
import com.ixvofen.orun.ui.activity.FriendsActivity;
import com.ixvofen.orun.ui.activity.StarActivity;
import com.ixvofen.orun.ui.activity.UserInfoSettingActivity;
import com.ixvofen.orun.ui.fragment.FriendListFragment;
import com.ixvofen.orun.ui.view.BadgeView;
import com.ixvofen.orun.ui.view.PagerSlidingTabStrip;
import com.ixvofen.orun.utils.BaseAsyncClient;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.SubscriberExceptionEvent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J32-J35: the friends and chat screens, between the app's user (logged in by the app's own start) and
 * other users who act on the stand-in through its HTTP API.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest extends AppTest {

    @Test
    public void friendListShowsAndCachesFriendsAndTapOpensTheirProfile() throws Exception {
        StarActivity star = start();
        JSONObject friend = account("f");
        befriend(friend);
        new RunTest.Rival(friend, "0"); // the friend is in a race

        // start clicks the friend button and sets up FriendsActivity from the recorded intent, so
        // the list fragment starts loading during setup.
        FriendsActivity friends = start(star, R.id.iv_friend, FriendsActivity.class).get();
        final ListView list = list(friends, 0);
        // Exactly one row, because the befriended user is this fresh app user's only friend.
        waitUntil(() -> list.getChildCount() == 1);
        assertEquals(friend.getString("nickname"),
                ((TextView) list.getChildAt(0).findViewById(R.id.tvNickname)).getText().toString());
        // A running AnimationDrawable on ivRunning is how the row shows a friend who is racing.
        assertTrue(((AnimationDrawable) list.getChildAt(0).findViewById(R.id.ivRunning).getBackground()).isRunning());
        // the row bound again as the list recycles it: offline, then online twice
        AccountModel shown = (AccountModel) list.getAdapter().getItem(0);
        ImageView running = (ImageView) list.getChildAt(0).findViewById(R.id.ivRunning);
        shown.setOnline(false);
        list.getAdapter().getView(0, list.getChildAt(0), list);
        // Binding an offline friend leaves no attach listener on the running icon.
        assertEquals(0, attachListeners(running));
        shown.setOnline(true);
        list.getAdapter().getView(0, list.getChildAt(0), list);
        list.getAdapter().getView(0, list.getChildAt(0), list);
        // Two online binds of the same recycled view leave one listener, not two. The animation
        // stays the background, with no foreground drawable set.
        assertEquals(1, attachListeners(running));
        assertNull(running.getDrawable());
        // loadFriends reads the local database, so the fetched list was written there as a cache.
        List<AccountModel> cached = FriendListDBTask.loadFriends();
        assertEquals(1, cached.size());
        assertEquals(friend.getInt("user_id"), cached.get(0).getUser_id());

        // Runs the list's item listener; the profile intent is only recorded by the shadow, not
        // launched.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent profile = shadowOf(friends).getNextStartedActivity();
        assertEquals(UserInfoSettingActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(friend.getInt("user_id"), profile.getIntExtra("user_id", 0));
    }

    @Test
    public void requestTabShowsRequestsWithABadgeAndConfirmsOrRejects() throws Exception {
        StarActivity star = start();
        JSONObject asker = account("a");
        JSONObject other = account("o");
        // Two users ask to befriend the app user, so both requests are pending when the screen
        // opens.
        post("user/add_friend", asker.getString("token"), "user_id", "" + me(), "ps", "");
        post("user/add_friend", other.getString("token"), "user_id", "" + me(), "ps", "");

        FriendsActivity friends = start(star, R.id.iv_friend, FriendsActivity.class).get();
        final ListView requests = list(friends, 1);
        // Tab 1 is the request list, and both pending requests must show.
        waitUntil(() -> requests.getChildCount() == 2);
        BadgeView badge = badge(friends);
        // The badge shows while the request tab has not been opened, and hides once that tab is
        // the current page.
        assertTrue(badge.isShown());
        ((ViewPager) friends.findViewById(R.id.vpFriends)).setCurrentItem(1);
        assertFalse(badge.isShown());

        requests.performItemClick(requests.getChildAt(0), 0, 0);
        // The test relies on the first row being the asker's request, as the toast below checks.
        click(ShadowDialog.getLatestDialog(), friends.getString(R.string.confirm_dlg_confirm_button));
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(asker.getString("nickname") + " is now your friend", ShadowToast.getTextOfLatestToast());
        // the request handled leaves the list
        waitUntil(() -> requests.getAdapter().getCount() == 1);
        requests.performItemClick(requests.getChildAt(0), 0, 0);
        click(ShadowDialog.getLatestDialog(), friends.getString(R.string.action_delete));
        // startsWith waits past the earlier confirm toast, which stays the latest until the
        // rejection reply comes.
        waitUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("rejected"));
        assertEquals("rejected the request from " + other.getString("nickname"), ShadowToast.getTextOfLatestToast());
        waitUntil(() -> requests.getAdapter().getCount() == 0);

        // The server's own lists confirm the outcome: one friend (the asker) and no pending
        // requests.
        JSONArray mine = post("user/friend_list", ORunApplication.getToken()).getJSONArray("data");
        assertEquals(1, mine.length());
        assertEquals(asker.getInt("user_id"), mine.getJSONObject(0).getInt("user_id"));
        assertEquals(0, post("user/friend_request_list", ORunApplication.getToken()).getJSONArray("data").length());
    }

    @Test
    public void searchFindsAUserAndConfirmedTapSendsAFriendRequest() throws Exception {
        StarActivity star = start();
        JSONObject found = account("s");

        FriendsActivity friends = start(star, R.id.iv_friend, FriendsActivity.class).get();
        // The menu item only records an intent; FriendSearchActivity is built from it here.
        shadowOf(friends).clickMenuItem(R.id.action_add_friend);
        FriendSearchActivity search = Robolectric.buildActivity(FriendSearchActivity.class,
                shadowOf(friends).getNextStartedActivity()).setup().get();
        Toolbar toolbar = (Toolbar) search.findViewById(R.id.toolbar);
        // The toolbar's menu fills after setup, so the search item is waited for.
        waitUntil(() -> toolbar.getMenu().findItem(R.id.action_search) != null);
        SearchView searchView = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        final ListView results = (ListView) search.findViewById(R.id.listView);
        // text typed, then cleared while its search is pending: the late reply shows nothing
        ThreadPoolExecutor pool = (ThreadPoolExecutor) BaseAsyncClient.getClient().getThreadPool();
        long before = pool.getCompletedTaskCount();
        searchView.setQuery(found.getString("nickname"), false);
        searchView.setQuery("", false);
        // The reply is back when a task has completed and none is running; idle() then delivers
        // its main-thread callback before the empty list is checked.
        waitUntil(() -> pool.getCompletedTaskCount() > before && pool.getActiveCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, results.getAdapter().getCount());
        // Submitting (true) runs the search again, and this time its result is kept.
        searchView.setQuery(found.getString("nickname"), true);
        waitUntil(() -> results.getChildCount() == 1);

        results.performItemClick(results.getChildAt(0), 0, 0);
        // OK on the confirm dialog sends the request. The toast and the found user's request list,
        // whose one entry comes from the app user, both confirm it.
        click(ShadowDialog.getLatestDialog(), search.getString(R.string.ok));
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("friend request sent to " + found.getString("nickname"), ShadowToast.getTextOfLatestToast());
        JSONArray requests = post("user/friend_request_list", found.getString("token")).getJSONArray("data");
        assertEquals(1, requests.length());
        assertEquals(me(), requests.getJSONObject(0).getInt("from_id"));
    }

    @Test
    public void chatShowsLatestLettersOldestFirstSendsAndTakesPushedLetters() throws Exception {
        StarActivity star = start();
        JSONObject b = account("b");
        JSONObject c = account("c");
        JSONObject d = account("d");
        befriend(b);
        befriend(c);
        befriend(d);
        // d writes once before b's 25 letters, so b's conversation is the latest and d's is next.
        post("user/send_letter", d.getString("token"), "friend_id", "" + me(), "content", "from d");
        for (int i = 1; i <= 25; i++) {
            post("user/send_letter", b.getString("token"), "friend_id", "" + me(), "content", "b" + i);
        }

        // latest conversation first: b, d, then c who wrote nothing
        ActivityController<ChatListActivity> controller = start(star, R.id.iv_message, ChatListActivity.class);
        ChatListActivity chat = controller.get();
        final RecyclerView avatars = (RecyclerView) chat.findViewById(R.id.rvAvatars);
        final ListView letters = (ListView) chat.findViewById(R.id.lvChat);
        // Only 20 of b's 25 letters load, the latest ones, so the list runs from b6 to b25, oldest
        // first.
        waitUntil(() -> avatars.getChildCount() == 3 && letters.getCount() == 20);
        // b at position 0 is the open conversation and shows no dot, d at 1 has unread letters,
        // and c at 2 wrote nothing.
        assertEquals(View.GONE, dot(avatars, 0));
        assertEquals(View.VISIBLE, dot(avatars, 1));
        assertEquals(View.GONE, dot(avatars, 2));
        assertEquals("b6", ((ChatModel) letters.getItemAtPosition(0)).content);
        assertEquals("b25", ((ChatModel) letters.getItemAtPosition(19)).content);

        ((EditText) chat.findViewById(R.id.etInput)).setText("hello b");
        chat.findViewById(R.id.btSend).performClick();
        waitUntil(() -> letters.getCount() == 21);
        assertEquals("hello b", ((ChatModel) letters.getItemAtPosition(20)).content);
        // From b's side, the latest letter with the app user (start 0, limit 1) is the one just
        // sent.
        JSONArray sent = post("user/get_letter", b.getString("token"), "friend_id", "" + me(), "start", "0", "limit", "1")
                .getJSONArray("data");
        assertEquals("hello b", sent.getJSONObject(0).getString("content"));

        post("user/send_letter", b.getString("token"), "friend_id", "" + me(), "content", "b26");
        // b26 is stored on the server first, then its push arrives; since b's conversation is
        // open, the letter joins the list.
        PushTest.push("NEW_LETTER", b.getInt("user_id"), "b26", 0);
        waitUntil(() -> letters.getCount() == 22);
        assertEquals("b26", ((ChatModel) letters.getItemAtPosition(21)).content);
        // A push from c, whose conversation is not open, only lights c's dot, and the letter count
        // stays at 22.
        PushTest.push("NEW_LETTER", c.getInt("user_id"), "hi", 0);
        waitUntil(() -> dot(avatars, 2) == View.VISIBLE);
        assertEquals(22, letters.getCount());
        // getView with no convert view binds row 21 afresh, so its nickname comes from the pushed
        // letter's sender.
        assertEquals(b.getString("nickname"), ((TextView) letters.getAdapter().getView(21, null, letters)
                .findViewById(R.id.tvNickname)).getText().toString());

        // c's conversation is empty: none of b's letters stay, and a letter sent is its only row
        avatars.getLayoutManager().findViewByPosition(2).findViewById(R.id.ivAvatar).performClick();
        waitUntil(() -> letters.getCount() == 0);
        // No load-error toast, because an empty conversation is not an error.
        assertFalse(ShadowToast.showedToast(chat.getString(R.string.chat_get_error)));
        ((EditText) chat.findViewById(R.id.etInput)).setText("hello c");
        chat.findViewById(R.id.btSend).performClick();
        waitUntil(() -> letters.getCount() == 1);
        assertEquals("hello c", ((ChatModel) letters.getItemAtPosition(0)).content);
        // Taken through pause, stop and destroy so that its teardown runs inside this test.
        controller.pause().stop().destroy();
    }

    @Test
    public void aLetterPushedToAChatWithNoFriendsIsTakenQuietly() throws Exception {
        StarActivity star = start();
        ActivityController<ChatListActivity> chat = start(star, R.id.iv_message, ChatListActivity.class);
        // With no friends the chat screen shows the has_no_friend toast, which marks the end of
        // its loading.
        waitUntil(() -> star.getString(R.string.has_no_friend).equals(ShadowToast.getTextOfLatestToast()));
        Failures failures = new Failures();
        // EventBus posts a SubscriberExceptionEvent when a subscriber throws, so Failures,
        // registered around the push, catches a crash in any handler of the letter.
        EventBus.getDefault().register(failures);
        try {
            // The app user has no friends, so this letter matches no loaded conversation.
            PushTest.push("NEW_LETTER", 7, "hi", 0);
        } finally {
            EventBus.getDefault().unregister(failures);
        }
        // An empty list means no subscriber threw while handling the push.
        assertEquals("[]", failures.events.toString());
        chat.pause().stop().destroy();
    }

    @Test
    public void aFriendsScreenLeftBeforeItsListsFailToLoadStaysQuiet() throws Exception {
        StarActivity star = start();
        // A token that the server refuses, so both list requests fail.
        BaseAsyncClient.setAuthToken("expired");
        ThreadPoolExecutor pool = (ThreadPoolExecutor) BaseAsyncClient.getClient().getThreadPool();
        long before = pool.getCompletedTaskCount();
        // Holding StandIn.LOCK keeps the server from answering until the screen is destroyed, so
        // both refusals reach a closed screen.
        synchronized (StandIn.LOCK) {
            // both lists are asked for, and the screen is closed before the refusals come
            ActivityController<FriendsActivity> friends = start(star, R.id.iv_friend, FriendsActivity.class);
            list(friends.get(), 0);
            list(friends.get(), 1);
            friends.pause().stop().destroy();
        }
        // Two requests completed and none running; idle() then runs their callbacks, and the test
        // passes if none of them throws on the destroyed screen.
        waitUntil(() -> pool.getCompletedTaskCount() >= before + 2 && pool.getActiveCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---- helpers ----

    /** Collects the subscribers' failures that EventBus reports. */
    public static class Failures {
        final List<SubscriberExceptionEvent> events = new ArrayList<>();

        /**
         * EventBus of this package finds subscriber methods by the name onEvent, so the name must
         * stay.
         */
        public void onEvent(SubscriberExceptionEvent event) {
            events.add(event);
        }
    }

    /** How many attach listeners a view holds. */
    static int attachListeners(View view) {
        // Reads private View fields by name. The info object and its list exist only after some
        // listener was added, so either being null counts as zero.
        Object info = ReflectionHelpers.getField(view, "mListenerInfo");
        List<?> listeners = info == null ? null : ReflectionHelpers.getField(info, "mOnAttachStateChangeListeners");
        return listeners == null ? 0 : listeners.size();
    }

    @After
    public void leaveTheRoom() {
        // Rivals opened by RunTest during a test are closed and the shared list is emptied, so no
        // room connection outlives its test.
        RunTest.rivals.forEach(PomeloClient::close);
        RunTest.rivals.clear();
    }

    /** The visibility of the unread dot on an avatar of the chat screen's strip. */
    static int dot(RecyclerView avatars, int position) {
        // findViewByPosition returns null for an avatar that is not laid out, which makes this
        // throw.
        return avatars.getLayoutManager().findViewByPosition(position).findViewById(R.id.ivRedPoint).getVisibility();
    }

    /** Starts the app on a new device, which logs in through gamecenter_login as a new user. */
    static StarActivity start() throws Exception {
        // A nanoTime-based imei is never seen before, which is what makes each start log in as a
        // new user.
        RuntimeEnvironment.getApplication().getSharedPreferences("myapp_imei", 0).edit()
                .putString("imei", "device" + System.nanoTime()).commit();
        StarActivity star = launch().get();
        // The id stays 0, as reset in AppTest, until the login succeeds.
        waitUntil(() -> ORunApplication.getCurrentUserId() > 0);
        return star;
    }

    static int me() {
        return ORunApplication.getCurrentUserId();
    }

    /** Clicks a home screen button and starts the screen it asks for. */
    static <T extends Activity> ActivityController<T> start(Activity from, int button, Class<T> cls) {
        // The button only records an intent; its target is checked against cls and then built and
        // set up here.
        from.findViewById(button).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    static ListView list(FriendsActivity friends, int tab) throws Exception {
        ViewPager pager = (ViewPager) friends.findViewById(R.id.vpFriends);
        FriendListFragment fragment = (FriendListFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab);
        // Waits for the fragment's view before looking up the list inside it.
        waitUntil(() -> fragment.getView() != null);
        return (ListView) fragment.getView().findViewById(R.id.lvFriend);
    }

    /** The dot that FriendsActivity lays over the request tab. */
    static BadgeView badge(FriendsActivity friends) {
        ViewGroup tabs = ((PagerSlidingTabStrip) friends.findViewById(R.id.tabs)).getTabsContainer();
        // The request tab is the second child of the strip's container, and its badge is that
        // tab's second child.
        return (BadgeView) ((ViewGroup) tabs.getChildAt(1)).getChildAt(1);
    }

    /** Clicks the view that shows the text, in the dialog. */
    static void click(Dialog dialog, String text) {
        assertTrue(click(dialog.getWindow().getDecorView(), text));
    }

    private static boolean click(View view, String text) {
        // Depth-first search of the dialog's view tree; the first TextView (buttons included)
        // whose text matches exactly is clicked.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            // A view with no click listener gives false here, so the search goes on to later
            // siblings.
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Makes the other user and the app's user friends on the stand-in. */
    static void befriend(JSONObject other) throws Exception {
        // The other user asks with its own token, then the app user confirms with the app's token,
        // giving a confirmed friendship on the server.
        post("user/add_friend", other.getString("token"), "user_id", "" + me(), "ps", "");
        post("user/confirm_friend", ORunApplication.getToken(), "user_id", other.getString("user_id"));
    }

    /** Registers and logs in a new user; the reply carries token, user_id and nickname. */
    static JSONObject account(String prefix) throws Exception {
        // nanoTime keeps usernames unique between accounts; the prefix only marks the role in the
        // test.
        String name = prefix + System.nanoTime();
        post("account/register", null, "username", name, "password", "pw");
        JSONObject login = post("account/login", null, "username", name, "password", "pw");
        // Tests compare the nicknames that screens show with this field, which is set to the
        // username.
        login.put("nickname", name);
        return login;
    }
}
