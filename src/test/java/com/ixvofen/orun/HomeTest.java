/*
 * Robolectric tests of the home screen: planet paging and taps, the contributor list, login,
 * registration and logout, the update check driven by location fixes, the language and pending
 * game result sent at start, the home buttons, and push badges. Each test starts through
 * AppTest.launch and waits for a token and planet pages. Other users, runs and avatars are set up
 * over HTTP or through a Pomelo game client. Results are checked in the views or by asking the
 * server with postForm.
 */
package com.ixvofen.orun;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixvofen.orun.model.PushMessageModel;
import com.ixvofen.orun.pomelo.protocol.PomeloMessage;
import com.ixvofen.orun.pomelo.websocket.OnDataHandler;
import com.ixvofen.orun.pomelo.websocket.OnHandshakeSuccessHandler;
import com.ixvofen.orun.pomelo.websocket.PomeloClient;
import com.ixvofen.orun.support.database.dbtask.AccountDBTask;
import com.ixvofen.orun.ui.activity.ChatListActivity;
import com.ixvofen.orun.ui.activity.FriendsActivity;
import com.ixvofen.orun.ui.activity.ORunModeSelectActivity;
import com.ixvofen.orun.ui.activity.RankActivity;
import com.ixvofen.orun.ui.activity.SettingActivity;
import com.ixvofen.orun.ui.activity.StarActivity;
import com.ixvofen.orun.ui.activity.UserInfoActivity;
import com.ixvofen.orun.ui.activity.UserInfoSettingActivity;
import com.ixvofen.orun.utils.SettingHelper;
import com.ixvofen.orun.utils.Util;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import javax.imageio.ImageIO;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;
import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J2-J10: the home screen (StarActivity) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTest {

    /**
     * One day in milliseconds, for placing remind_update_time in the past.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Test
    public void arrowsPageThePlanetsAndAPlanetTapStartsARunOrSaysItIsLocked() throws Exception {
        StarActivity home = start();
        ViewPager pager = (ViewPager) home.findViewById(R.id.vpPlanet);
        // The right arrow moves the pager one page; page 1 is Venus, which is locked for a new
        // user.
        home.findViewById(R.id.iv_right).performClick();
        assertEquals(1, pager.getCurrentItem());
        // Even a locked planet shows a percentage ending in %.
        assertTrue(text(page(pager, "Venus"), R.id.planet_percent).endsWith("%"));
        page(pager, "Venus").findViewById(R.id.planet_image).performClick();
        assertEquals(home.getString(R.string.planet_locked), ShadowToast.getTextOfLatestToast());
        // A locked planet starts nothing.
        assertNull(shadowOf(home).getNextStartedActivity());

        home.findViewById(R.id.iv_left).performClick();
        assertEquals(0, pager.getCurrentItem());
        page(pager, "Mercury").findViewById(R.id.planet_image).performClick();
        Intent run = shadowOf(home).getNextStartedActivity();
        assertEquals(ORunModeSelectActivity.class.getName(), run.getComponent().getClassName());
        // Mercury is planet 1 with length 100000, and both travel as extras to the mode select
        // screen.
        assertEquals(1, run.getIntExtra("planet_id", 0));
        assertEquals(100000L, run.getLongExtra("planet_length", 0));
    }

    @Test
    public void planetNameListsContributorsWhoOpenTheirProfiles() throws Exception {
        StarActivity home = start();
        int me = ORunApplication.getCurrentUserId();
        // A second user made over HTTP, so the contributor list has two entries.
        JSONObject other = register("other" + System.nanoTime(), "secret");
        // Both users run on planet 1 (Mercury) and finish, which makes them its contributors.
        runOnPlanet(ORunApplication.getToken(), 1, 300);
        runOnPlanet(other.getString("token"), 1, 200);

        ((ViewPager) home.findViewById(R.id.vpPlanet)).setCurrentItem(0);
        page((ViewPager) home.findViewById(R.id.vpPlanet), "Mercury").findViewById(R.id.planet_name).performClick();
        MaterialDialog list = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Mercury", list.getTitleView().getText().toString());
        ListView rows = list.getListView();
        // The rows fill after a server reply, and each one is found by user id, not position.
        waitUntil(() -> row(rows, me) >= 0 && row(rows, other.getInt("user_id")) >= 0);

        click(rows, row(rows, me));
        // The app user's own row opens the editable profile. This intent is read from the
        // application's shadow because the application records it, not the activity.
        Intent mine = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UserInfoSettingActivity.class.getName(), mine.getComponent().getClassName());
        assertEquals(me, mine.getIntExtra("user_id", 0));

        click(rows, row(rows, other.getInt("user_id")));
        // Another user's row opens a details dialog instead, hence the wait for a new latest
        // dialog.
        waitUntil(() -> ShadowDialog.getLatestDialog() != list);
        View details = ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView();
        // The expected nickname comes from the info object in the other user's login reply.
        assertEquals(other.getJSONObject("info").getString("nickname"), text(details, R.id.tv_user_nickname));
    }

    @Test
    public void avatarWithoutTokenOpensLoginWhichSavesTheAccountOrShowsTheServersMessage() throws Exception {
        StarActivity home = start();
        String name = "login" + System.nanoTime();
        // The account being logged into already has a 7 x 5 avatar, so its loading can be checked
        // by width.
        uploadAvatar(register(name, "right").getString("token"));
        // The fix is reported while the first, fresh user is still logged in.
        reportFix(home, 31.2, 121.5);
        View login = logOutAndOpenLogin(home);

        fill(login, name, "wrong");
        login.findViewById(R.id.login_button).performClick();
        // A refused login shows the server's own message and saves no token.
        waitUntil(() -> "wrong username or password".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", SettingHelper.getString(home, "token", ""));

        fill(login, name, "right");
        login.findViewById(R.id.login_button).performClick();
        waitUntil(() -> !SettingHelper.getString(home, "token", "").isEmpty());
        int id = SettingHelper.getInt(home, "user_id", 0);
        // The saved user id matches the account row stored in the database.
        assertEquals(id, AccountDBTask.loadAccount().getId());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        CircleImageView avatar = (CircleImageView) home.findViewById(R.id.iv_user);
        // A width of 7 tells the uploaded avatar apart from any drawable shown before login.
        waitUntil(() -> avatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 7);
        // the location goes up with the new token, so the server places this user
        waitUntil(() -> "31.2,121.5".equals(postForm("user/get_info", "user_id=" + id, null)
                .getJSONObject("data").getString("city")));
    }

    @Test
    public void registerLinkRegistersAndRefusesMismatchedPasswords() throws Exception {
        StarActivity home = start();
        // The register link in the login form opens a second dialog that holds the register form.
        logOutAndOpenLogin(home).findViewById(R.id.register_link).performClick();
        MaterialDialog register = (MaterialDialog) ShadowDialog.getLatestDialog();
        View form = register.getCustomView();
        String name = "new" + System.nanoTime();
        fill(form, name, "one");
        ((EditText) form.findViewById(R.id.confirm_password)).setText("two");
        form.findViewById(R.id.register_button).performClick();
        // With a mismatched confirmation the form stays open.
        assertTrue(register.isShowing());

        ((EditText) form.findViewById(R.id.confirm_password)).setText("one");
        form.findViewById(R.id.register_button).performClick();
        waitUntil(() -> ("registered " + name).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(register.isShowing());
        // A login with the new name and password succeeds, so the registration reached the server.
        assertTrue(postForm("account/login", "username=" + name + "&password=one", null).getBoolean("result"));
    }

    @Test
    public void locationFixChecksForANewerVersionAndIgnoreSnoozesIt() throws Exception {
        StarActivity home = start();
        // A zero remind time means the update dialog was never snoozed.
        SettingHelper.putLong(home, "remind_update_time", 0L);
        try {
            reportFix(home, 39.7, 116.3);
            // Before the version is raised, a fix shows no dialog.
            assertNull(ShadowDialog.getLatestDialog());
            // One above the installed version code, so the next fix finds an update.
            StandIn.setVersion(Util.getVersionCode(home) + 1);
            reportFix(home, 39.9, 116.3);
            waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            MaterialDialog update = (MaterialDialog) ShadowDialog.getLatestDialog();
            assertEquals(home.getString(R.string.title_version_update), update.getTitleView().getText().toString());
            // The negative button is ignore: it closes the dialog and stores the current time as
            // remind_update_time.
            update.getActionButton(DialogAction.NEGATIVE).performClick();
            assertFalse(update.isShowing());
            assertTrue(System.currentTimeMillis() - SettingHelper.getLong(home, "remind_update_time", 0L) < DAY);
        } finally {
            // Restored in finally, so a failed assertion cannot leave a raised version on the
            // server for later tests.
            StandIn.setVersion(1);
        }
        // a home screen closed takes no more fixes
        LocationManager locations = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
        int listening = shadowOf(locations).getRequestLocationUpdateListeners().size();
        // A second home screen adds location listeners, and destroying it must remove exactly
        // those it added.
        ActivityController<StarActivity> again = launch();
        assertTrue(shadowOf(locations).getRequestLocationUpdateListeners().size() > listening);
        again.pause().stop().destroy();
        assertEquals(listening, shadowOf(locations).getRequestLocationUpdateListeners().size());
    }

    @Test
    public void updateDialogWaitsFiveDaysAfterIgnoreAndOnlyForANewerVersion() throws Exception {
        StarActivity home = start();
        int version = Util.getVersionCode(home);
        try {
            SettingHelper.putLong(home, "remind_update_time", 0L);
            // At the same version there is no dialog, even with no snooze.
            StandIn.setVersion(version);
            reportFix(home, 10.1, 10.1);
            assertNull(ShadowDialog.getLatestDialog());

            StandIn.setVersion(version + 1);
            // Ignored 4 days ago is inside the five-day wait and shows nothing; 6 days ago is past
            // it, so only the third fix opens the dialog.
            SettingHelper.putLong(home, "remind_update_time", System.currentTimeMillis() - 4 * DAY);
            reportFix(home, 10.2, 10.2);
            assertNull(ShadowDialog.getLatestDialog());

            SettingHelper.putLong(home, "remind_update_time", System.currentTimeMillis() - 6 * DAY);
            reportFix(home, 10.3, 10.3);
            waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        } finally {
            StandIn.setVersion(1);
        }
    }

    @Test
    public void startSendsTheLanguageToTheServer() throws Exception {
        // start logs in first so the user id is known; each later launch sends the stored language
        // again.
        start();
        int id = ORunApplication.getCurrentUserId();
        SettingHelper.putString(RuntimeEnvironment.getApplication(), "language", "zh");
        launch();
        // The stored code zh reaches the server as zh_CN, and the app keeps zh-CN as its language
        // header.
        waitUntil(() -> "zh_CN".equals(postForm("user/get_info", "user_id=" + id, null)
                .getJSONObject("data").getString("language")));
        assertEquals("zh-CN", SettingHelper.getString(RuntimeEnvironment.getApplication(), "language_header", ""));

        SettingHelper.putString(RuntimeEnvironment.getApplication(), "language", "en");
        // Switching to en and launching again must overwrite the server's value.
        launch();
        waitUntil(() -> "en_US".equals(postForm("user/get_info", "user_id=" + id, null)
                .getJSONObject("data").getString("language")));
    }

    @Test
    public void startPostsAPendingGameFinishThenClearsIt() throws Exception {
        start();
        Context app = RuntimeEnvironment.getApplication();
        // A game result saved as JSON under game_finish is what the next start posts.
        SettingHelper.putString(app, "game_finish", "{\"coin\":7,\"rank\":2,\"runTime\":1234}");
        launch();
        // The app clears the value once the result is posted, so an empty value means the result
        // was sent.
        waitUntil(() -> SettingHelper.getString(app, "game_finish", "").isEmpty());
        JSONObject record = postForm("game/my_record", "", ORunApplication.getToken()).getJSONArray("data").getJSONObject(0);
        assertEquals(7, record.getInt("coin"));
        assertEquals(2, record.getInt("rank"));
        // The app's runTime arrives as the server's run_time.
        assertEquals(1234, record.getInt("run_time"));
    }

    @Test
    public void homeButtonsOpenTheirScreensAndAskForALoginFirst() throws Exception {
        StarActivity home = start();
        int[] buttons = {R.id.iv_rank, R.id.iv_friend, R.id.iv_message, R.id.iv_setting};
        // buttons and screens are parallel arrays: the button at index i must open screen i.
        Class<?>[] screens = {RankActivity.class, FriendsActivity.class, ChatListActivity.class, SettingActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        logOutAndOpenLogin(home);
        // After logout, every button but rank (index 0) opens the login dialog instead of a
        // screen. The last dialog is dismissed first so that isShowing checks the new one.
        for (int i = 1; i < buttons.length; i++) {
            ShadowDialog.getLatestDialog().dismiss();
            home.findViewById(buttons[i]).performClick();
            assertNull(shadowOf(home).getNextStartedActivity());
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        }
        // Rank needs no login.
        home.findViewById(R.id.iv_rank).performClick();
        assertEquals(RankActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pushEventsShowAndHideTheBadges() throws Exception {
        StarActivity home = start();
        // Each badge is the second child of its button's parent.
        View friends = badge(home, R.id.iv_friend), messages = badge(home, R.id.iv_message), user = badge(home, R.id.iv_user);
        assertFalse(friends.isShown() || messages.isShown() || user.isShown());
        EventBus.getDefault().post(new PushMessageModel(PushMessageModel.MESSAGE_TYPE.FRIEND_ADD));
        EventBus.getDefault().post(new PushMessageModel(PushMessageModel.MESSAGE_TYPE.ACHIEVEMENT));
        assertTrue(friends.isShown() && user.isShown() && !messages.isShown());
        // With channel 3 set, NEW_LETTER leaves the message badge hidden; with the empty channel
        // it shows.
        ORunApplication.setChannel("3");
        EventBus.getDefault().post(new PushMessageModel(PushMessageModel.MESSAGE_TYPE.NEW_LETTER));
        assertFalse(messages.isShown());
        ORunApplication.setChannel("");
        EventBus.getDefault().post(new PushMessageModel(PushMessageModel.MESSAGE_TYPE.NEW_LETTER));
        assertTrue(messages.isShown());
        EventBus.getDefault().post(new PushMessageModel(PushMessageModel.MESSAGE_TYPE.DISMISS_CHAT_BADGE));
        assertFalse(messages.isShown());
        home.findViewById(R.id.iv_friend).performClick();
        // Tapping the friend and user buttons clears their badges.
        home.findViewById(R.id.iv_user).performClick();
        assertFalse(friends.isShown() || user.isShown());
    }

    @Test
    public void loginAndRegisterFormsAskForEveryField() throws Exception {
        StarActivity home = start();
        View login = logOutAndOpenLogin(home);
        // Each empty field gets its own toast, checked in form order: username, password, then the
        // confirmation on the register form.
        fill(login, "", "x");
        login.findViewById(R.id.login_button).performClick();
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        fill(login, "x", "");
        login.findViewById(R.id.login_button).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

        login.findViewById(R.id.register_link).performClick();
        View form = ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView();
        fill(form, "", "x");
        form.findViewById(R.id.register_button).performClick();
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        fill(form, "x", "");
        form.findViewById(R.id.register_button).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        fill(form, "x", "x");
        form.findViewById(R.id.register_button).performClick();
        assertEquals("请确认密码", ShadowToast.getTextOfLatestToast());
    }

    // ---- helpers ----

    /** Launches the app and waits until it is logged in and shows the planets. */
    private static StarActivity start() throws Exception {
        StarActivity home = launch().get();
        ViewPager pager = (ViewPager) home.findViewById(R.id.vpPlanet);
        // The wait ends once a token is set and the planet pager has pages; start-up intents are
        // then cleared so each test sees only its own.
        waitUntil(() -> !ORunApplication.getToken().isEmpty() && pager.getChildCount() > 0);
        shadowOf(home).clearNextStartedActivities();
        return home;
    }

    /** Logs out the way the user does (avatar, then Log out on the profile) and taps the avatar again. */
    private static View logOutAndOpenLogin(StarActivity home) throws Exception {
        home.findViewById(R.id.iv_user).performClick();
        Intent profile = shadowOf(home).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, profile).setup().get();
        // The logout view gets its listener only after the profile loads, so the click waits until
        // it has one.
        waitUntil(() -> info.findViewById(R.id.tvLogout).hasOnClickListeners());
        info.findViewById(R.id.tvLogout).performClick();
        // With the token gone the avatar opens the login dialog, whose custom view holds the form.
        home.findViewById(R.id.iv_user).performClick();
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView();
    }

    private static void fill(View form, String username, String password) {
        ((EditText) form.findViewById(R.id.username_edit)).setText(username);
        ((EditText) form.findViewById(R.id.password_edit)).setText(password);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static View page(ViewPager pager, String planet) {
        // Only pages the pager has created are searched, matched by planet name; an absent page
        // fails the test.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (planet.equals(text(pager.getChildAt(i), R.id.planet_name))) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page for " + planet);
    }

    private static View badge(StarActivity home, int button) {
        return ((ViewGroup) home.findViewById(button).getParent()).getChildAt(1);
    }

    private static int row(ListView rows, int userId) {
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Rows hold AccountModel items; -1 means the user is not listed yet, which keeps
            // waitUntil polling.
            if (((com.ixvofen.orun.model.AccountModel) rows.getAdapter().getItem(i)).getUser_id() == userId) {
                return i;
            }
        }
        return -1;
    }

    private static void click(ListView rows, int position) {
        // The row view is built afresh from the adapter, so a row that is not laid out can be
        // clicked too.
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
    }

    /** A location fix through the location service; waits until the server has placed the user there. */
    private static void reportFix(StarActivity home, double lat, double lng) throws Exception {
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        // The shadow hands the fix to the app's registered location listeners.
        shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        int id = ORunApplication.getCurrentUserId();
        // The expected city is the fix as lat,lng to one decimal, and Locale.US keeps the decimal
        // point a dot: 31.2, 121.5 gives 31.2,121.5.
        String city = String.format(java.util.Locale.US, "%.1f,%.1f", lat, lng);
        waitUntil(() -> city.equals(postForm("user/get_info", "user_id=" + id, null).getJSONObject("data").getString("city")));
        // Another half second of looper rounds after the server has the fix, so later work on it
        // runs before the caller checks.
        long end = System.currentTimeMillis() + 500;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    /** Registers a user and logs in, straight over HTTP; returns the login reply. */
    private static JSONObject register(String name, String password) throws Exception {
        // Name and password go unencoded, so callers pass plain letters and digits.
        postForm("account/register", "username=" + name + "&password=" + password, null);
        return postForm("account/login", "username=" + name + "&password=" + password, null);
    }

    /** Runs the given metres on a planet through the game server, then finishes the run. */
    private static void runOnPlanet(String token, int planet, int metres) throws Exception {
        // An array so that the callback lambda can set it; waitUntil polls it on the test thread.
        final boolean[] moved = {false};
        PomeloClient client = new PomeloClient(new URI("wss://game-api.example:" + StandIn.CONNECTOR_PORT));
        client.setOnHandshakeSuccessHandler(new OnHandshakeSuccessHandler() {
            @Override
            public void onSuccess(final PomeloClient pomelo, JSONObject handshake) {
                try {
                    // Enters the planet's room with the user's token; once entered, moves to the
                    // given metres, and the move's reply sets moved.
                    pomelo.request("connector.entryHandler.enter", "{\"token\":\"" + token + "\",\"planet_id\":" + planet + "}",
                            entered -> {
                                try {
                                    pomelo.request("loop.loopHandler.move", "{\"location\":" + metres + "}",
                                            done -> moved[0] = true);
                                } catch (Exception e) {
                                    // Wrapped as AssertionError because the callback cannot throw
                                    // checked exceptions.
                                    throw new AssertionError(e);
                                }
                            });
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        });
        client.connect();
        waitUntil(() -> moved[0]);
        client.close();
        // After the socket is closed, finishing with a 60 s runtime records the run for the user.
        postForm("game/finish", "runtime=60", token);
    }

    /** Gives the user a 7 x 5 avatar, straight over HTTP. */
    private static void uploadAvatar(String token) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 7 x 5 PNG made with ImageIO on the JVM; its width is what the login test checks.
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", png);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // A hand-built multipart body with boundary b: one part named image holding the PNG, then
        // the closing --b--.
        body.write(("--b\r\nContent-Disposition: form-data; name=\"image\"; filename=\"a.png\"\r\n"
                + "Content-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(png.toByteArray());
        body.write("\r\n--b--\r\n".getBytes(StandardCharsets.UTF_8));
        // The media_id from the upload reply becomes the user's avatar.
        int media = send("media/upload_image", "multipart/form-data; boundary=b", body.toByteArray(), token).getInt("media_id");
        postForm("user/update", "avatar=" + media, token);
    }

    private static JSONObject postForm(String path, String form, String token) throws Exception {
        return send(path, "application/x-www-form-urlencoded", form.getBytes(StandardCharsets.UTF_8), token);
    }

    /**
     * Like AppTest.post but with a raw body and content type; bodies of status 400 and up are
     * parsed as JSON too.
     */
    private static JSONObject send(String path, String type, byte[] body, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://service.stargame.example/" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", type);
        if (token != null) {
            c.setRequestProperty("Authorization", token);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(body);
        }
        try (Scanner in = new Scanner(c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream(), "UTF-8")) {
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }
}
