/*
 * Opens RankActivity from the home screen and checks its three boards, All, City and Friends,
 * against runs added with StandIn.addRun and ranked by distance; the time limit each menu item
 * applies; and the behaviour without a network or after the screen closes. openRank taps the home
 * screen's rank button and builds the activity from the intent it started; tab shows a page and
 * refreshes it; refresh triggers the pull-to-refresh listener and waits for the spinner to stop;
 * ids reads the user ids from the list. Because tab and refresh always reload, boards reflect runs
 * added after the screen was created, and only() strips accounts left by other tests.
 */
package com.ixvofen.orun;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvofen.orun.model.AccountModel;
import com.ixvofen.orun.ui.activity.RankActivity;
import com.ixvofen.orun.ui.activity.StarActivity;
import com.ixvofen.orun.ui.activity.UserInfoSettingActivity;
import com.ixvofen.orun.ui.fragment.RankFragment;
import com.ixvofen.orun.utils.BaseAsyncClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J37: the leaderboards of RankActivity, opened from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class RankTest extends AppTest {

    @Test
    public void rankShowsAllCityAndFriendsBoardsRefreshesAndOpensProfiles() throws Exception {
        RankActivity rank = openRank();
        int me = ORunApplication.getCurrentUserId();
        // A latitude between 10.00 and 79.99 taken from the clock: nanoTime % 7000 = 1234 gives
        // 12.34 + 10 = "22.34"; sharing it only with cityMate keeps the City board to these two
        // accounts.
        String lat = "" + (10 + (System.nanoTime() % 7000) / 100.0);
        // Reports my location, which puts me in the city that cityMate joins below.
        post("system/launch", ORunApplication.getToken(), "lat", lat, "lng", "100");
        // friend is confirmed as my friend, cityMate shares my location, and stranger has neither
        // link, so each board has a different membership.
        JSONObject friend = newUser(), cityMate = newUser(), stranger = newUser();
        post("user/add_friend", ORunApplication.getToken(), "user_id", "" + friend.getInt("user_id"), "ps", "");
        post("user/confirm_friend", friend.getString("token"), "user_id", "" + me);
        post("system/launch", cityMate.getString("token"), "lat", lat, "lng", "100");
        // Distances 3000, 2000, 1000 and 500 for me, friend, cityMate and stranger, all 0 days
        // ago.
        StandIn.addRun(me, 3000, 0);
        StandIn.addRun(friend.getInt("user_id"), 2000, 0);
        StandIn.addRun(cityMate.getInt("user_id"), 1000, 0);
        StandIn.addRun(stranger.getInt("user_id"), 500, 0);

        ViewPager pager = (ViewPager) rank.findViewById(R.id.vpRanks);
        assertEquals("All City Friends", titles(pager));
        List<Integer> all = ids(tab(pager, 0));
        // The All board also holds accounts from other tests, so only relative order is checked
        // there.
        assertTrue(all.indexOf(me) < all.indexOf(friend.getInt("user_id")));
        assertTrue(all.indexOf(cityMate.getInt("user_id")) < all.indexOf(stranger.getInt("user_id")));
        // The City board holds exactly me and cityMate, furthest first.
        assertEquals(listOf(me, cityMate.getInt("user_id")), ids(tab(pager, 1)));
        RankFragment friends = tab(pager, 2);
        assertEquals(listOf(me, friend.getInt("user_id")), ids(friends));
        TextView row = (TextView) listView(friends).getAdapter().getView(0, null, listView(friends))
                .findViewById(R.id.tvStatus);
        // 3000 becomes "3.00 km": divided by 1000 and shown with two decimals.
        assertEquals("3.00 km", row.getText().toString());

        // A further 4000 for the friend puts them ahead of my 3000; the board changes only after a
        // refresh.
        StandIn.addRun(friend.getInt("user_id"), 4000, 0);
        refresh(friends);
        assertEquals(listOf(friend.getInt("user_id"), me), ids(friends));

        ListView list = listView(friends);
        // Row 0 is now the friend: tapping another runner shows a dialog with their nickname,
        // while tapping my own row (1) starts UserInfoSettingActivity with my user_id.
        list.performItemClick(null, 0, 0);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView name = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.friend_name);
        assertEquals(friend.getString("nickname"), name.getText().toString());
        list.performItemClick(null, 1, 1);
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent own = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UserInfoSettingActivity.class.getName(), own.getComponent().getClassName());
        assertEquals(me, own.getIntExtra("user_id", 0));
    }

    @Test
    public void eachMenuItemPassesItsTimeLimitToEveryTabAndKeepsItForRefreshes() throws Exception {
        RankActivity rank = openRank();
        List<Integer> runners = new ArrayList<>();
        // Distances are 1000 plus the days ago, so the older the run the higher it ranks: 1030,
        // 1003, 1001, 1000.
        int[] daysAgo = {0, 1, 3, 30};
        for (int days : daysAgo) {
            JSONObject runner = newUser();
            // Befriending puts the runners on the Friends tab as well, which is checked when that
            // tab is first created.
            FriendsTest.befriend(runner);
            runners.add(runner.getInt("user_id"));
            StandIn.addRun(runners.get(runners.size() - 1), 1000 + days, days);
        }
        ViewPager pager = (ViewPager) rank.findViewById(R.id.vpRanks);
        RankFragment all = tab(pager, 0);
        Toolbar toolbar = (Toolbar) rank.findViewById(R.id.toolbar);
        int[] items = {R.id.action_rank_today, R.id.action_rank_yesterday, R.id.action_rank_week, R.id.action_rank_all};
        String[] titles = {"Rank: today", "Rank: yesterday", "Rank: last week", "Rank: all time"};
        // Expected per period: today only the 0-day run, yesterday only the 1-day run, last week
        // the 3, 1 and 0-day runs ordered 1003, 1001, 1000, and all time all four with the 30-day
        // run first.
        List<List<Integer>> shown = listOf(listOf(runners.get(0)), listOf(runners.get(1)),
                listOf(runners.get(2), runners.get(1), runners.get(0)),
                listOf(runners.get(3), runners.get(2), runners.get(1), runners.get(0)));
        for (int i = 0; i < items.length; i++) {
            shadowOf(rank).clickMenuItem(items[i]);
            List<Integer> expected = shown.get(i);
            // The menu click reloads asynchronously, so the test polls until the board matches,
            // with other tests' accounts removed.
            waitUntil(() -> expected.equals(only(ids(all), runners)));
            assertEquals(titles[i], toolbar.getTitle().toString());
            assertEquals(shown.get(i), only(ids(all), runners));
            if (i == 2) {
                // the Friends tab is only created now, and loads the period chosen before
                assertEquals(shown.get(i), only(ids(tab(pager, 2)), runners));
            }
            // A pull-to-refresh must reload with the chosen period, not fall back to today.
            refresh(all);
            assertEquals(shown.get(i), only(ids(all), runners));
        }
        // a newly opened Rank screen starts at today again
        RankActivity again = Robolectric.buildActivity(RankActivity.class, rank.getIntent()).setup().get();
        assertEquals(shown.get(0), only(ids(tab((ViewPager) again.findViewById(R.id.vpRanks), 0)), runners));
        // while the first screen keeps its own period
        refresh(all);
        assertEquals(shown.get(3), only(ids(all), runners));
    }

    @Test
    public void aPullWithoutANetworkStopsItsSpinnerAndAScreenLeftBeforeARefusalStaysQuiet() throws Exception {
        RankActivity rank = openRank();
        RankFragment all = tab((ViewPager) rank.findViewById(R.id.vpRanks), 0);
        ConnectivityManager connectivity = (ConnectivityManager) rank.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The original network infos are kept so both can be restored once the no-network check is
        // done.
        NetworkInfo wifi = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        ShadowConnectivityManager network = shadowOf(connectivity);
        // With neither network type present the app sees no connection, and the pull must stop the
        // spinner without a request.
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) all.getView().findViewById(R.id.swipe_refresh_layout_5);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        assertFalse(swipe.isRefreshing());
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);

        // The server refuses this token, so the boards requested below come back as refusals.
        BaseAsyncClient.setAuthToken("expired");
        // The client's thread pool tells when the requests have completed, which the wait after
        // the screen is destroyed relies on.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) BaseAsyncClient.getClient().getThreadPool();
        long before = pool.getCompletedTaskCount();
        synchronized (StandIn.LOCK) {
            // the All and City boards are asked for, and the screen is closed before the City refusal
            ActivityController<RankActivity> again = Robolectric.buildActivity(RankActivity.class, rank.getIntent()).setup();
            FragmentPagerAdapter tabs = (FragmentPagerAdapter) ((ViewPager) again.get().findViewById(R.id.vpRanks)).getAdapter();
            // Both the All and City tabs have views, so both have sent their requests before the
            // screen is destroyed.
            waitUntil(() -> tabs.getItem(0).getView() != null && tabs.getItem(1).getView() != null);
            again.pause().stop().destroy();
        }
        // At least two requests completed and none running; idling the main looper then runs any
        // callbacks the refusals posted, after the screen is gone, and the test passes if none of
        // them throws.
        waitUntil(() -> pool.getCompletedTaskCount() >= before + 2 && pool.getActiveCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<Integer> only(List<Integer> ids, List<Integer> kept) {
        // Keeps ids' order and drops every id not in kept: ids [9, 4, 2] with kept [2, 4] gives
        // [4, 2].
        List<Integer> only = new ArrayList<>(ids);
        only.retainAll(kept);
        return only;
    }

    static RankActivity openRank() throws Exception {
        StarActivity star = FriendsTest.start();
        // Clears any activity the home screen already started, so the next read returns the intent
        // of the rank button.
        shadowOf(star).getNextStartedActivity();
        star.findViewById(R.id.iv_rank).performClick();
        Intent intent = shadowOf(star).getNextStartedActivity();
        return Robolectric.buildActivity(RankActivity.class, intent).setup().get();
    }

    /** Shows the tab, the way the user swipes to it, and pulls it down to load the runs made meanwhile. */
    static RankFragment tab(ViewPager pager, int i) throws Exception {
        RankFragment tab = (RankFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
        // Selecting the page makes the pager create the fragment's view, which the wait below
        // needs before refresh can find the layout.
        pager.setCurrentItem(i);
        waitUntil(() -> tab.getView() != null);
        refresh(tab);
        return tab;
    }

    /** Pulls the tab down, the way the user does, and waits for the board to come back. */
    static void refresh(RankFragment tab) throws Exception {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) tab.getView().findViewById(R.id.swipe_refresh_layout_5);
        // Waits for any load already under way, so the new refresh does not overlap it.
        waitUntil(() -> !swipe.isRefreshing());
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        waitUntil(() -> !swipe.isRefreshing());
    }

    static ListView listView(RankFragment tab) {
        return (ListView) tab.getView().findViewById(R.id.list_rank);
    }

    static List<Integer> ids(RankFragment tab) {
        List<Integer> ids = new ArrayList<>();
        ListView list = listView(tab);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each adapter item is an AccountModel, in the order the board shows.
            ids.add(((AccountModel) list.getAdapter().getItem(i)).getUser_id());
        }
        return ids;
    }

    static String titles(ViewPager pager) {
        // The three page titles joined by spaces, e.g. "All City Friends".
        return pager.getAdapter().getPageTitle(0) + " " + pager.getAdapter().getPageTitle(1) + " "
                + pager.getAdapter().getPageTitle(2);
    }

    @SafeVarargs
    static <T> List<T> listOf(T... items) {
        // A fixed-size list backed by the array; list equality compares elements, so it matches
        // the ArrayLists the helpers return.
        return java.util.Arrays.asList(items);
    }

    static JSONObject newUser() throws Exception {
        // The nanoTime suffix keeps the username unique across tests.
        String name = "runner" + System.nanoTime();
        post("account/register", null, "username", name, "password", "pw");
        JSONObject login = post("account/login", null, "username", name, "password", "pw");
        post("user/update", login.getString("token"), "nickname", name);
        // The login reply carries token and user_id; the nickname is added so tests can compare it
        // with what the screen shows.
        return login.put("nickname", name);
    }
}
