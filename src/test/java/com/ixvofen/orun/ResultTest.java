/*
 * Builds RunGradeActivity directly from the intent a finished run produces and checks its figures,
 * the rows of runners ahead and behind, the finishers' dialog, the profile dialogs that send
 * letters or friend requests through the server, sharing, and both ways home. result() assembles
 * that intent from a RunInfoModel and lists of UserModel; account and logIn create real accounts
 * and store the login where the app reads it, so requests from the screen act as that user. The
 * dialog helpers poll because profile data and server replies arrive asynchronously, and next()
 * compares against the dialog shown before so it never returns a stale one.
 */
package com.ixvofen.orun;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixvofen.orun.model.RunInfoModel;
import com.ixvofen.orun.model.UserModel;
import com.ixvofen.orun.support.database.dbtask.FriendListDBTask;
import com.ixvofen.orun.ui.adapter.RankListAdapter;
import com.ixvofen.orun.ui.activity.RunGradeActivity;
import com.ixvofen.orun.ui.activity.StarActivity;
import com.ixvofen.orun.utils.BaseAsyncClient;
import com.ixvofen.orun.utils.ImageUtil;
import com.ixvofen.orun.utils.SettingHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J23-J26: the result screen that MainActivity's finish starts, the profile dialog of the other
 * runners, share, and the way home. Three accounts on the stand-in (me, a friend, a stranger) let
 * friend requests and letters pass between real users.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultTest extends AppTest {

    /** Registers and logs in a new account; the reply carries token and user_id. */
    private static JSONObject account(String name) throws Exception {
        post("account/register", null, "username", name, "password", "pw");
        return post("account/login", null, "username", name, "password", "pw");
    }

    /** Saves the login the way the app's login does. */
    private static void logIn(JSONObject login) throws Exception {
        SettingHelper.putString(RuntimeEnvironment.getApplication(), "token", login.getString("token"));
        SettingHelper.putInt(RuntimeEnvironment.getApplication(), "user_id", login.getInt("user_id"));
        BaseAsyncClient.setAuthToken(login.getString("token"));
    }

    private static UserModel runner(int userId, float location) {
        // The second argument is the distance the runner reached, which decides ahead, behind and
        // finisher order; the nickname is "u" plus the id.
        return new UserModel(RuntimeEnvironment.getApplication(), userId, location, 0, "u" + userId, 0);
    }

    /** Starts the result screen with the intent MainActivity.finishRun builds. */
    private static RunGradeActivity result(UserModel me, List<UserModel> rankList, List<UserModel> endList)
            throws Exception {
        RunInfoModel runInfo = new RunInfoModel();
        // 125 seconds shows as "2m5s".
        runInfo.timeCount = 125;
        runInfo.coinCount = 3;
        // Distance run is end minus start: 2600 - 100 = 2500 m, shown as "2.50000km"; against
        // planet_length 100000 that is the "2.500000%" contribution.
        runInfo.startDistance = 100;
        runInfo.endDistance = me.getLocation();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RunGradeActivity.class);
        intent.putParcelableArrayListExtra("rankList", new ArrayList<>(rankList));
        intent.putParcelableArrayListExtra("endList", new ArrayList<>(endList));
        intent.putExtra("runInfo", runInfo);
        intent.putExtra("userModel", me);
        intent.putExtra("planet_length", 100000L);
        RunGradeActivity activity = Robolectric.buildActivity(RunGradeActivity.class, intent).setup().get();
        // Views are looked up and clicked through the decor view, so the test waits until it is
        // attached.
        waitUntil(() -> activity.getWindow().getDecorView().isAttachedToWindow());
        return activity;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Me, a friend (made by a request and its confirmation) and a stranger; I am logged in. */
    private static JSONObject[] meFriendAndStranger() throws Exception {
        // One nanoTime tag shared by the three names keeps them unique across tests.
        String tag = "" + System.nanoTime();
        JSONObject me = account("me" + tag), friend = account("friend" + tag), stranger = account("stranger" + tag);
        post("user/add_friend", me.getString("token"), "user_id", "" + friend.getInt("user_id"), "ps", "");
        post("user/confirm_friend", friend.getString("token"), "user_id", "" + me.getInt("user_id"));
        logIn(me);
        // what the friends screen caches from user/friend_list
        FriendListDBTask.saveFriends(post("user/friend_list", me.getString("token")).getString("data"));
        return new JSONObject[]{me, friend, stranger};
    }

    @Test
    public void resultShowsTheRunTheSurpassedAndBehindRowsAndTheFinishersDialog() throws Exception {
        // no screenshot saved yet: the blurred background does not fail
        new File(ImageUtil.getImagePath("orun_screenshot")).delete();
        UserModel me = runner(1, 2600);
        // From rankList, user 2 at 3000 is ahead of my 2600 and users 3 and 4 are behind; endList
        // holds user 3 twice, and the finishers' dialog keeps the first entry per user sorted
        // furthest first: 2 (3000), me (2600), 3 (1000).
        RunGradeActivity activity = result(me, Arrays.asList(runner(2, 3000), runner(3, 1000), runner(4, 500)),
                Arrays.asList(runner(3, 1000), runner(2, 3000), me, runner(3, 900)));
        View root = activity.getWindow().getDecorView();
        assertEquals("2m5s", text(root, R.id.tv_time));
        assertEquals("2.50000km", text(root, R.id.tv_distance));
        assertEquals("3", text(root, R.id.tv_coins));
        assertEquals("2.500000%", text(root, R.id.tv_contribution));
        assertEquals("1 runners at or ahead of you", text(root, R.id.tv_surpass));
        assertEquals("You passed 2 runners", text(root, R.id.tv_behind));
        assertEquals(2, ((RecyclerView) root.findViewById(R.id.rv_behind)).getAdapter().getItemCount());

        root.findViewById(R.id.iv_rank).performClick();
        MaterialDialog rank = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.text_planet_rank), rank.getTitleView().getText().toString());
        List<UserModel> finishers = ((RankListAdapter) rank.getListView().getAdapter()).getUsers();
        assertEquals(3, finishers.size());
        assertEquals(2, finishers.get(0).getUser_id());
        assertEquals(1, finishers.get(1).getUser_id());
        assertEquals(3, finishers.get(2).getUser_id());

        // nobody on either side
        root = result(me, new ArrayList<UserModel>(), new ArrayList<UserModel>()).getWindow().getDecorView();
        assertEquals(activity.getString(R.string.text_surpassed_nobody), text(root, R.id.tv_surpass));
        assertEquals(activity.getString(R.string.text_behind_nobody), text(root, R.id.tv_behind));
        assertEquals(View.GONE, root.findViewById(R.id.rv_surpass).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.rv_behind).getVisibility());
    }

    private static MaterialDialog latest() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Waits for a new dialog to show, and returns it. */
    private static MaterialDialog next(Dialog before) throws Exception {
        // Compares against the dialog shown before the tap, so an earlier dialog that is still
        // showing is not mistaken for the new one.
        waitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return latest();
    }

    /**
     * Returns the latest dialog after the click, which may be a new one the click opened, such as
     * the letter input.
     */
    private static MaterialDialog positive(MaterialDialog dialog) throws Exception {
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        return latest();
    }

    private static void waitForToast(String text) throws Exception {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Taps the avatar of the first runner in a row of the result screen. */
    private static MaterialDialog tapFirst(View root, int row) throws Exception {
        RecyclerView list = (RecyclerView) root.findViewById(row);
        // Rows bind after layout, so the test waits for at least one before tapping.
        waitUntil(() -> list.getChildCount() > 0);
        Dialog before = ShadowDialog.getLatestDialog();
        list.getChildAt(0).findViewById(R.id.ivAvatar).performClick();
        return next(before);
    }

    /** Taps a runner in the rank button's dialog of finishers. */
    private static MaterialDialog tapFinisher(View root, int position) throws Exception {
        root.findViewById(R.id.iv_rank).performClick();
        MaterialDialog rank = latest();
        ListView list = rank.getListView();
        // Waits until the list has laid out the row at position before clicking it.
        waitUntil(() -> list.getChildCount() > position);
        list.performItemClick(list.getChildAt(position), position, 0);
        return next(rank);
    }

    @Test
    public void profileDialogOffersFriendsALetterAndOthersAFriendRequestAndShowsTheServersMessage() throws Exception {
        JSONObject[] users = meFriendAndStranger();
        int me = users[0].getInt("user_id"), friend = users[1].getInt("user_id"), stranger = users[2].getInt("user_id");
        // Nicknames come from the "info" object of each login reply.
        String friendName = users[1].getJSONObject("info").getString("nickname");
        String strangerName = users[2].getJSONObject("info").getString("nickname");
        // The friend at 3000 is ahead of my 2600 and the stranger at 1000 is behind, so the friend
        // appears in the surpassed row and the stranger in the behind row.
        RunGradeActivity activity = result(runner(me, 2600), Arrays.asList(runner(friend, 3000), runner(stranger, 1000)),
                Arrays.asList(runner(friend, 3000), runner(me, 2600), runner(stranger, 1000)));
        View root = activity.getWindow().getDecorView();

        // from the finishers' rows: user/get_info fills the dialog; the friend gets a letter
        MaterialDialog profile = tapFirst(root, R.id.rv_surpass);
        assertEquals(friendName, text(profile.getCustomView(), R.id.tvNickname));
        assertEquals(activity.getString(R.string.send_letter), profile.getActionButton(DialogAction.POSITIVE).getText().toString());
        MaterialDialog letter = positive(profile);
        // Sending an empty letter shows letter_empty here; the same step from the finishers'
        // dialog shows tip_not_null instead.
        positive(letter);
        assertEquals(activity.getString(R.string.letter_empty), ShadowToast.getTextOfLatestToast());
        letter.getInputEditText().setText("well run");
        positive(letter);
        waitForToast("letter sent to " + friendName);
        // Read back through the server as the friend, proving the letter was stored and not only
        // announced by the toast.
        JSONArray got = post("user/get_letter", users[1].getString("token"), "friend_id", "" + me).getJSONArray("data");
        assertEquals("well run", got.getJSONObject(0).getString("content"));

        // the stranger gets a friend request
        profile = tapFirst(root, R.id.rv_behind);
        assertEquals(strangerName, text(profile.getCustomView(), R.id.tvNickname));
        assertEquals(activity.getString(R.string.add_friend), profile.getActionButton(DialogAction.POSITIVE).getText().toString());
        // The first positive click opens a confirmation dialog and the second sends the request.
        positive(positive(profile));
        waitForToast("friend request sent to " + strangerName);
        JSONArray requests = post("user/friend_request_list", users[2].getString("token")).getJSONArray("data");
        assertEquals(me, requests.getJSONObject(0).getInt("from_id"));

        // from the rank button's dialog of finishers: the friend (first) and the stranger (third)
        profile = tapFinisher(root, 0);
        assertEquals(friendName, text(profile.getCustomView(), R.id.tv_nick_name));
        letter = positive(profile);
        positive(letter);
        assertEquals(activity.getString(R.string.tip_not_null), ShadowToast.getTextOfLatestToast());
        letter.getInputEditText().setText("again");
        positive(letter);
        waitForToast("letter sent to " + friendName);
        profile = tapFinisher(root, 2);
        assertEquals(strangerName, text(profile.getCustomView(), R.id.tv_nick_name));
        positive(positive(profile));
        waitForToast("friend request sent to " + strangerName);
    }

    @Test
    public void shareSendsTheTextAndTheScreenshotAndRecordsTheShare() throws Exception {
        JSONObject login = account("sharer" + System.nanoTime());
        logIn(login);
        File screenshot = new File(ImageUtil.getImagePath("orun_screenshot"));
        screenshot.delete();
        RunGradeActivity activity = result(runner(login.getInt("user_id"), 2600), new ArrayList<UserModel>(),
                new ArrayList<UserModel>());
        // The screenshot is written asynchronously after the screen starts; share attaches it, so
        // the test waits for the file.
        waitUntil(screenshot::exists);

        activity.findViewById(R.id.iv_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The text carries the same distance as the result screen, 2500 m shown as "2.50000km".
        assertEquals("I just ran 2.50000km with ORun http://site.example/", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.fromFile(screenshot), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // user/add_share_record earns the "First share" achievement
        waitUntil(() -> post("game/achievement_list", login.getString("token")).getJSONArray("data")
                .getJSONObject(7).getInt("got") == 1);
    }

    @Test
    public void homeAndBackEachStartStarActivityOnce() throws Exception {
        UserModel me = runner(1, 2600);
        RunGradeActivity activity = result(me, new ArrayList<UserModel>(), new ArrayList<UserModel>());
        // Home starts StarActivity once and finishes the screen; the following null read proves no
        // second start.
        activity.findViewById(R.id.iv_home).performClick();
        assertEquals(StarActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());

        activity = result(me, new ArrayList<UserModel>(), new ArrayList<UserModel>());
        // Down and up are both dispatched, as a real key press delivers them.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(StarActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void runnersAtOrPastMyLocationAreSurpassedTheOthersBehindEachOnce() throws Exception {
        UserModel me = runner(1, 2600);
        // User 2 at my own 2600 counts as ahead, user 3 at 2601 appears twice but counts once, and
        // users 4 (2599) and 5 (0) are behind, giving 2 and 2.
        View root = result(me, Arrays.asList(runner(2, 2600), runner(3, 2601), runner(4, 2599), runner(3, 2601),
                runner(5, 0)), new ArrayList<UserModel>()).getWindow().getDecorView();
        assertEquals("2 runners at or ahead of you", text(root, R.id.tv_surpass));
        assertEquals("You passed 2 runners", text(root, R.id.tv_behind));
        assertEquals(2, ((RecyclerView) root.findViewById(R.id.rv_surpass)).getAdapter().getItemCount());
        assertEquals(2, ((RecyclerView) root.findViewById(R.id.rv_behind)).getAdapter().getItemCount());
    }

    @Test
    public void finishersAreSortedByLocationFurthestFirstWithTheFirstEntryOfEachUser() throws Exception {
        RunGradeActivity activity = result(runner(1, 2600), new ArrayList<UserModel>(), new ArrayList<UserModel>());
        // Sorted furthest first: 7, 5, 2.
        List<UserModel> sorted = activity.sortByLocation(new UserModel[]{runner(2, 2), runner(7, 7), runner(5, 5)});
        assertEquals(Arrays.asList(7, 5, 2), ids(sorted));
        // equal locations keep their order
        UserModel a = runner(3, 4), b = runner(6, 4);
        assertEquals(Arrays.asList(a, b), activity.sortByLocation(new UserModel[]{a, b}));
        UserModel first = runner(3, 9);
        // Only the first entry of each user is kept, in order of first appearance; user 3's later
        // entries at 7 and 1 are dropped.
        List<UserModel> unique = activity.removeDuplicateUsers(
                new ArrayList<>(Arrays.asList(first, runner(5, 8), runner(3, 7), runner(3, 1))));
        assertEquals(Arrays.asList(3, 5), ids(unique));
        assertEquals(first, unique.get(0));
    }

    private static List<Integer> ids(List<UserModel> users) {
        List<Integer> ids = new ArrayList<>();
        for (UserModel u : users) {
            ids.add(u.getUser_id());
        }
        return ids;
    }
}
