/*
 * Robolectric tests that start the app, let it log in as a new account and then drive the profile,
 * settings, other-user profile and run record screens through clicks, dialogs and started intents.
 * Each test checks three things: what the screen shows, what AccountDBTask and AchievementDBTask
 * hold, and what the server holds. The server side is read through direct HTTP posts that carry
 * the same token, and through reflection into standin.StandIn. The @Before method fills star and
 * token, and the helpers build on both. App replies arrive on BaseAsyncClient threads, so the
 * tests poll with the inherited waitUntil.
 */
package com.ixvofen.orun;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixvofen.orun.model.RecordModel;
import com.ixvofen.orun.support.database.dbtask.AccountDBTask;
import com.ixvofen.orun.support.database.dbtask.AchievementDBTask;
import com.ixvofen.orun.ui.activity.RecordActivity;
import com.ixvofen.orun.ui.activity.StarActivity;
import com.ixvofen.orun.ui.activity.UserInfoActivity;
import com.ixvofen.orun.ui.activity.UserInfoSettingActivity;
import com.ixvofen.orun.ui.adapter.RecordListAdapter;
import com.ixvofen.orun.utils.BaseAsyncClient;
import com.ixvofen.orun.utils.SettingHelper;
import com.ixvofen.orun.utils.TimeUtils;
import com.ixvofen.orun.utils.Util;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * J27-J31: the own profile, log out, profile editing, another user's profile and the run records,
 * each reached from the app's start against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppTest {

    /**
     * The launched start screen. Every test opens its screens from here or from activities built
     * on its intents.
     */
    private StarActivity star;
    /**
     * Token the app stored after login. post sends it as Authorization, so server-side setup and
     * reads act on the same account as the app.
     */
    private String token;

    @Before
    public void logIn() throws Exception {
        // a device of its own, so the game center login makes a new account for this test
        RuntimeEnvironment.getApplication().getSharedPreferences("myapp_imei", 0).edit()
                .putString("imei", "profile-test-" + System.nanoTime()).commit();
        // launch() comes from the base class; get() yields the built StarActivity.
        star = launch().get();
        // Consumes the activity the start screen opened at launch, so later getNextStartedActivity
        // calls see only the intents the tests cause.
        shadowOf(star).getNextStartedActivity();
        // Login finishes asynchronously, and an empty stored token means it has not finished yet.
        waitUntil(() -> !SettingHelper.getString(star, "token", "").isEmpty());
        token = SettingHelper.getString(star, "token", "");
    }

    /** Posts a form to the stand-in as the app would, with this test's token. */
    private JSONObject post(String path, String form) throws Exception {
        // Setting doOutput makes this a POST. The path is appended to the service root the app
        // uses, as in "game/finish".
        HttpURLConnection c = (HttpURLConnection) new URL("https://service.example/" + path).openConnection();
        c.setDoOutput(true);
        // The token goes in as the raw header value, with no scheme prefix.
        c.setRequestProperty("Authorization", token);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // At 400 and above getInputStream throws, so the error stream is read instead and a
        // refused request still yields its JSON body to assert on.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            in.transferTo(body);
        }
        // Every reply is expected to be a JSON object, and a non-JSON body throws here and fails
        // the test.
        return new JSONObject(body.toString("UTF-8"));
    }

    /**
     * Reads a static field of standin.StandIn by reflection. field.get(null) works only for static
     * fields, and a missing class or field throws.
     */
    private static Object standIn(String name) throws Exception {
        Field field = Class.forName("standin.StandIn").getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /** A finished run of the given length, started runtime seconds ago, with its metres set in the stand-in's state. */
    private void run(int runtime, float metres) throws Exception {
        // The reply's data.id numbers the run, and the lookup below uses it as a 1-based index
        // into the records list. For example, id 3 is records.get(2), which holds only if ids are
        // handed out densely from 1.
        int id = post("game/finish", "runtime=" + runtime).getJSONObject("data").getInt("id");
        Object run = ((List<?>) standIn("records")).get(id - 1);
        // game/finish takes only runtime, so the distance is written straight into the record's
        // float field named location.
        Field location = run.getClass().getDeclaredField("location");
        location.setAccessible(true);
        location.setFloat(run, metres);
    }

    /**
     * Takes the next intent the given activity started, checks that it targets the expected class,
     * and builds that activity through setup(), so it is created, started and resumed. A null
     * intent would throw at getComponent.
     */
    private <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The user icon on the start screen opens UserInfoActivity with no extra, which is the
     * own-profile path.
     */
    private UserInfoActivity openOwnProfile() {
        star.findViewById(R.id.iv_user).performClick();
        return next(star, UserInfoActivity.class);
    }

    @Test
    public void ownProfileShowsTheCachedAccountThenTheServersWithAgeLevelKmTimeAndAchievements() throws Exception {
        String cached = AccountDBTask.loadAccount().getNickname();
        // Two runs add up to 7000 + 5500 = 12500 metres, shown as "12.50".
        run(3000, 7000);
        run(725, 5500);
        Calendar born = Calendar.getInstance();
        // Born 30 years and 2 days ago, so this year's birthday has passed and the age is 30.
        born.add(Calendar.YEAR, -30);
        born.add(Calendar.DAY_OF_MONTH, -2);
        // The birthday is sent in seconds. The nanoTime suffix keeps the nickname unique and
        // different from the cached one.
        post("user/update", "nickname=Profile" + System.nanoTime() + "&birthday=" + born.getTimeInMillis() / 1000);

        final UserInfoActivity profile;
        // Holding StandIn's LOCK keeps the get_info reply back, so the profile can only show what
        // AccountDBTask had cached.
        synchronized (standIn("LOCK")) {
            // the stand-in answers get_info only once this test lets go
            profile = openOwnProfile();
            // Inside the lock the screen must still show the nickname read before the update.
            assertEquals(cached, text(profile, R.id.tvNickname));
        }
        // Both the new nickname and at least one achievement row must arrive before the values are
        // read, because they may land at different times.
        waitUntil(() -> !text(profile, R.id.tvNickname).equals(cached)
                && ((LinearLayout) profile.findViewById(R.id.llAchievement)).getChildCount() > 0);
        assertTrue(text(profile, R.id.tvNickname).startsWith("Profile"));
        assertEquals("30", text(profile, R.id.tvAge));
        assertEquals("LV2", text(profile, R.id.tvLevel));
        assertEquals("12.50", text(profile, R.id.tvDistance));
        assertEquals("1.2", text(profile, R.id.tvTime));
        // The reply also overwrites the cached account, so the next cached display shows the
        // server's nickname.
        assertEquals(text(profile, R.id.tvNickname), AccountDBTask.loadAccount().getNickname());

        LinearLayout achievements = (LinearLayout) profile.findViewById(R.id.llAchievement);
        // The row count matches the stored achievement list, which has 8 entries.
        assertEquals(8, achievements.getChildCount());
        assertEquals(8, AchievementDBTask.loadAchievements().size());
        TextView first = (TextView) achievements.getChildAt(0).findViewById(R.id.tvAchievement);
        assertEquals("First run", first.getText().toString());
        // After two finished runs the first achievement is got (1), while the fourth is still 0.
        assertEquals(1, AchievementDBTask.loadAchievements().get(0).getGot());
        assertEquals(0, AchievementDBTask.loadAchievements().get(3).getGot());
    }

    @Test
    public void logOutClearsPrefsTablesHeaderAndTheApplicationsToken() throws Exception {
        // The profile's own requests must finish first, and the achievements table being filled
        // shows that they did.
        final UserInfoActivity profile = openOwnProfile();
        waitUntil(() -> AchievementDBTask.loadAchievements() != null);
        assertTrue(ORunApplication.getCurrentUserId() > 0);
        assertEquals(token, ORunApplication.getToken());

        // Logging out finishes the activity and resets every holder of the session: prefs, both
        // tables and ORunApplication's static fields, which are checked both directly and through
        // their getters.
        profile.findViewById(R.id.tvLogout).performClick();
        assertTrue(profile.isFinishing());
        assertEquals("", SettingHelper.getString(profile, "token", "x"));
        assertEquals(0, SettingHelper.getInt(profile, "user_id", -1));
        assertNull(AccountDBTask.loadAccount());
        assertNull(AchievementDBTask.loadAchievements());
        assertEquals("", ORunApplication.token);
        assertEquals(0, ORunApplication.userId);
        assertEquals("", ORunApplication.getToken());
        assertEquals(0, ORunApplication.getCurrentUserId());
        // A one-element array lets the anonymous handler hand the status back, and 0 means no
        // reply yet.
        final int[] status = {0};
        // A request through the app's shared client after logout must be refused with 401, which
        // shows the client no longer sends the old token.
        BaseAsyncClient.getClient().post("https://service.example/game/achievement_list", null,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int code, Header[] headers, byte[] body) {
                        status[0] = code;
                    }

                    @Override
                    public void onFailure(int code, Header[] headers, byte[] body, Throwable error) {
                        status[0] = code;
                    }
                });
        waitUntil(() -> status[0] != 0);
        assertEquals(401, status[0]);
    }

    private MaterialDialog dialog() {
        // Idling the main looper first lets a dialog posted by a click show, so getLatestDialog
        // returns it.
        shadowOf(Looper.getMainLooper()).idle();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private void choose(int which) {
        ListView list = dialog().getListView();
        // The row view comes from the adapter, and both position and id are passed as which.
        list.performItemClick(list.getAdapter().getView(which, null, list), which, which);
    }

    private void type(String text) {
        MaterialDialog input = dialog();
        // Fills the input dialog and presses its positive button, which submits the text.
        input.getInputEditText().setText(text);
        input.getActionButton(DialogAction.POSITIVE).performClick();
    }

    private JSONObject serverProfile() throws Exception {
        // Reads the current user's profile as the server stores it, independent of the app's
        // cache.
        return post("user/get_info", "user_id=" + ORunApplication.getCurrentUserId()).getJSONObject("data");
    }

    /** Picks an image (gallery or camera), answers the started intent with it and waits for the new avatar. */
    private int pickAvatar(UserInfoSettingActivity setting, int which, int requestCode) throws Exception {
        // The avatar id before picking. The wait below ends only when the app stores a different
        // one.
        int before = AccountDBTask.loadAccount().getAvatar();
        setting.findViewById(R.id.rlAvatar).performClick();
        // Choice 0 is the gallery with request code 1001, and choice 1 is the camera with 1002.
        choose(which);
        ShadowActivity.IntentForResult started = shadowOf(setting).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        // For the camera the image is written to Util.imagePath and the result carries no data.
        // For the gallery a temp file is returned as the data Uri.
        File image = requestCode == 1002 ? new File(Util.imagePath) : File.createTempFile("gallery", ".png");
        // A 1600x1200 blank PNG gives the app a large image to handle.
        ImageIO.write(new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "png", image);
        shadowOf(setting).receiveResult(started.intent, Activity.RESULT_OK,
                requestCode == 1002 ? null : new Intent().setData(Uri.fromFile(image)));
        waitUntil(() -> AccountDBTask.loadAccount().getAvatar() != before);
        int avatar = AccountDBTask.loadAccount().getAvatar();
        assertEquals(avatar, serverProfile().getInt("avatar"));
        return avatar;
    }

    @Test
    public void settingsChangeTheAvatarAndEachFieldThroughUserUpdateThenShowThem() throws Exception {
        // Noon on 15 May 1990, in seconds. Noon keeps the local date the same when the value is
        // shown.
        final long birthday = new GregorianCalendar(1990, Calendar.MAY, 15, 12, 0).getTimeInMillis() / 1000;
        // Set on the server before opening the profile, so the settings screen opens with a known
        // birthday.
        post("user/update", "birthday=" + birthday);
        UserInfoActivity profile = openOwnProfile();
        // Waiting for the cache to carry the birthday makes the settings screen read it at
        // creation.
        waitUntil(() -> AccountDBTask.loadAccount().getBirthday() == birthday);
        shadowOf(profile).clickMenuItem(R.id.menu_setting);
        final UserInfoSettingActivity setting = next(profile, UserInfoSettingActivity.class);
        // The own settings screen shows the language row and hides the send button, the reverse of
        // another user's profile.
        assertEquals(View.VISIBLE, setting.findViewById(R.id.rlLanguage).getVisibility());
        assertEquals(View.GONE, setting.findViewById(R.id.tvSend).getVisibility());
        // The date is shown as year/month/day without zero padding.
        assertEquals("1990/5/15", text(setting, R.id.tvBirthday));

        int fromGallery = pickAvatar(setting, 0, 1001);
        // The camera avatar gets a larger id than the gallery one.
        assertTrue(pickAvatar(setting, 1, 1002) > fromGallery);

        setting.findViewById(R.id.rlNickname).performClick();
        type("Edited" + System.nanoTime());
        waitUntil(() -> text(setting, R.id.tvNickname).startsWith("Edited"));
        assertEquals(text(setting, R.id.tvNickname), serverProfile().getString("nickname"));

        setting.findViewById(R.id.rlGender).performClick();
        choose(1);
        waitUntil(() -> text(setting, R.id.tvGender).equals(setting.getString(R.string.gender_male)));
        assertEquals(1, serverProfile().getInt("gender"));

        setting.findViewById(R.id.rlBirthday).performClick();
        // The picker is shown as a fragment, and executing pending transactions attaches it so the
        // tag lookup finds it.
        setting.getFragmentManager().executePendingTransactions();
        DatePickerDialog picker = (DatePickerDialog) setting.getFragmentManager().findFragmentByTag("Datepickerdialog");
        // The picker opens on the stored birthday. Its months are 0-based like Calendar, so May is
        // Calendar.MAY.
        assertEquals(1990, picker.getSelectedDay().getYear());
        assertEquals(Calendar.MAY, picker.getSelectedDay().getMonth());
        assertEquals(15, picker.getSelectedDay().getDay());
        // Selects 2 January 1991, and OK confirms the choice.
        picker.onDayOfMonthSelected(1991, Calendar.JANUARY, 2);
        picker.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.ok).performClick();
        waitUntil(() -> text(setting, R.id.tvBirthday).equals("1991/1/2"));
        Calendar stored = Calendar.getInstance();
        // The server keeps seconds, so they are scaled to milliseconds before reading the date
        // back.
        stored.setTimeInMillis(serverProfile().getLong("birthday") * 1000);
        assertEquals(1991, stored.get(Calendar.YEAR));
        // Day of year 2 is 2 January.
        assertEquals(2, stored.get(Calendar.DAY_OF_YEAR));

        setting.findViewById(R.id.rlIntro).performClick();
        type("Runs at dawn");
        waitUntil(() -> text(setting, R.id.tvIntro).equals("Runs at dawn"));
        assertEquals("Runs at dawn", serverProfile().getString("intro"));

        // Each entry holds the list position, the code the server stores and the label the row
        // shows. Both choices run, so the language changes in each direction.
        for (String[] language : new String[][]{{"0", "zh_CN", "中文"}, {"1", "en_US", "English"}}) {
            setting.findViewById(R.id.rlLanguage).performClick();
            choose(Integer.parseInt(language[0]));
            waitUntil(() -> text(setting, R.id.tvLanguageCurrent).equals(language[2]));
            assertEquals(language[1], serverProfile().getString("language"));
            // Each change starts StarActivity again, and that intent is consumed here.
            assertEquals(StarActivity.class.getName(),
                    shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void settingsOpenThePickerTodayWithoutABirthdayKeepARefusedNicknameOutAndShootWithoutAFolder() throws Exception {
        UserInfoActivity profile = openOwnProfile();
        shadowOf(profile).clickMenuItem(R.id.menu_setting);
        final UserInfoSettingActivity setting = next(profile, UserInfoSettingActivity.class);
        // No birthday was set for this new account.
        setting.findViewById(R.id.rlBirthday).performClick();
        setting.getFragmentManager().executePendingTransactions();
        DatePickerDialog picker = (DatePickerDialog) setting.getFragmentManager().findFragmentByTag("Datepickerdialog");
        Calendar today = Calendar.getInstance();
        // With no birthday the picker opens on today's date.
        assertEquals(today.get(Calendar.YEAR), picker.getSelectedDay().getYear());
        assertEquals(today.get(Calendar.MONTH), picker.getSelectedDay().getMonth());
        assertEquals(today.get(Calendar.DAY_OF_MONTH), picker.getSelectedDay().getDay());
        picker.dismiss();

        String own = AccountDBTask.loadAccount().getNickname();
        String taken = "Taken" + System.nanoTime();
        // Registers another account whose username is the nickname about to be tried.
        post("account/register", "username=" + taken + "&password=pw");
        setting.findViewById(R.id.rlNickname).performClick();
        type(taken);
        // The server refuses the taken nickname, and the app shows its server_error text.
        waitUntil(() -> setting.getString(R.string.server_error).equals(ShadowToast.getTextOfLatestToast()));
        // On refusal the name is kept out of the cache, the screen and the server alike.
        assertEquals(own, AccountDBTask.loadAccount().getNickname());
        assertEquals(own, text(setting, R.id.tvNickname));
        assertEquals(own, serverProfile().getString("nickname"));

        // the ORun folder can't be made in Pictures: a link into a plain file stands in its place
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "ORun");
        // The link points under a plain file, so the folder can't be created and the camera intent
        // is sent without a target file.
        Files.createSymbolicLink(folder.toPath(), new File(File.createTempFile("plain", ".txt"), "ORun").toPath());
        setting.findViewById(R.id.rlAvatar).performClick();
        choose(1);
        ShadowActivity.IntentForResult camera = shadowOf(setting).getNextStartedActivityForResult();
        assertEquals(1002, camera.requestCode);
        assertNull(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // Files.delete removes the link itself, not the file it points to.
        Files.delete(folder.toPath());
    }

    @Test
    public void anotherUsersProfileIsReadOnlyWithASendLetterButton() throws Exception {
        final String name = "Other" + System.nanoTime();
        // Registering answers with the new account's user_id at the top level of the JSON.
        int other = post("account/register", "username=" + name + "&password=secret").getInt("user_id");
        // as the friend list and the chat build it
        Intent intent = new Intent(star, UserInfoSettingActivity.class).putExtra("user_id", other);
        // A user_id extra makes the settings screen show that user read-only.
        final UserInfoSettingActivity profile = Robolectric.buildActivity(UserInfoSettingActivity.class, intent).setup().get();
        // The send button becomes visible only once that user's profile has loaded.
        waitUntil(() -> profile.findViewById(R.id.tvSend).getVisibility() == View.VISIBLE);
        assertEquals(name, text(profile, R.id.tvNickname));
        // A user with no intro shows the friend_no_intro text.
        assertEquals(profile.getString(R.string.friend_no_intro), text(profile, R.id.tvIntro));
        assertEquals(View.GONE, profile.findViewById(R.id.rlLanguage).getVisibility());
        // None of the editable rows has a click listener on another user's profile.
        for (int id : new int[]{R.id.rlAvatar, R.id.rlNickname, R.id.rlGender, R.id.rlBirthday, R.id.rlIntro}) {
            assertFalse(profile.findViewById(id).hasOnClickListeners());
        }

        profile.findViewById(R.id.tvSend).performClick();
        // Send opens an input dialog, and the typed text becomes the letter.
        type("Hello " + name);
        waitUntil(() -> ("letter sent to " + name).equals(ShadowToast.getTextOfLatestToast()));
        // The letter is read back from the server through this test's own account, and the newest
        // letter is expected first.
        JSONArray chat = post("user/get_letter", "friend_id=" + other).getJSONArray("data");
        assertEquals("Hello " + name, chat.getJSONObject(0).getString("content"));
    }

    private static String day(long seconds) {
        // Formats in the default time zone as dd/MM/yyyy, the same form as the list's day headers.
        return new SimpleDateFormat("dd/MM/yyyy").format(new Date(seconds * 1000));
    }

    /** The records the list shows, each checked to sit under the header of its own day. */
    private static List<RecordModel> shownRecords(ListView list) {
        List<RecordModel> shown = new ArrayList<>();
        String header = null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            RecordModel item = (RecordModel) list.getAdapter().getItem(i);
            // Type 1 marks a day header. Two headers in a row must differ, so each day appears
            // only once.
            if (item.getType() == 1) {
                assertNotEquals(header, item.getTimeTitle());
                header = item.getTimeTitle();
            } else {
                // A record must match the header above it, and one shown before any header fails
                // against null.
                assertEquals(header, day(item.getStart_time()));
                shown.add(item);
            }
        }
        return shown;
    }

    @Test
    public void recordsAreGroupedByDateRefreshOnPullAndLoadTheNext20AtTheEnd() throws Exception {
        // 25 runs, newest last, each started 5 hours before the next: the newest 20 span four or five days
        for (int i = 24; i >= 0; i--) {
            // With i from 24 down to 0, the first run made is 120 hours and 60 seconds long and
            // the last is 60 seconds long. Start times are therefore 5 hours apart, and ids 1 to
            // 25 run from oldest to newest.
            run(5 * 3600 * i + 60, 0);
        }
        UserInfoActivity profile = openOwnProfile();
        // The grade area opens the run records screen.
        profile.findViewById(R.id.llUserGradeTop).performClick();
        final RecordActivity records = next(profile, RecordActivity.class);
        final ListView list = (ListView) records.findViewById(R.id.lvHistory);
        // the first page's reply lands before the pull
        ThreadPoolExecutor requests = (ThreadPoolExecutor) BaseAsyncClient.getClient().getThreadPool();
        // More than 20 items means records plus headers. An idle pool means no request is still on
        // its way.
        waitUntil(() -> list.getAdapter().getCount() > 20 && requests.getActiveCount() == 0);
        List<RecordModel> first = shownRecords(list);
        assertEquals(20, first.size());
        // 20 records plus at least one header for each of the four or more days they cover.
        assertTrue(list.getAdapter().getCount() >= 20 + 4);

        // A 30-second run gets id 26, newer than every record shown.
        run(30, 0);
        records.onRefresh();
        // A refresh reloads the first page, so id 26 comes first, the page stays at 20 and the old
        // first record (25) moves to second.
        waitUntil(() -> shownRecords(list).get(0).getId() != first.get(0).getId());
        assertEquals(20, shownRecords(list).size());
        assertEquals(first.get(0).getId(), shownRecords(list).get(1).getId());

        // Scrolling to the last item makes the list ask for the next page.
        list.smoothScrollToPosition(list.getAdapter().getCount() - 1);
        waitUntil(() -> shownRecords(list).size() > 20);
        List<RecordModel> all = shownRecords(list);
        // 26 records in all. Ids fall by exactly 1, so no record is missing or repeated across
        // pages.
        assertEquals(26, all.size());
        for (int i = 1; i < all.size(); i++) {
            assertEquals(all.get(i - 1).getId() - 1, all.get(i).getId());
        }
    }

    @Test
    public void aListShorterThanAPageAsksForNoMorePages() throws Exception {
        run(600, 1500);
        run(300, 800);
        UserInfoActivity profile = openOwnProfile();
        profile.findViewById(R.id.llUserGradeTop).performClick();
        final RecordActivity records = next(profile, RecordActivity.class);
        final ListView list = (ListView) records.findViewById(R.id.lvHistory);
        ThreadPoolExecutor requests = (ThreadPoolExecutor) BaseAsyncClient.getClient().getThreadPool();
        // Two records, fewer than a page, and no request left running.
        waitUntil(() -> shownRecords(list).size() == 2 && requests.getActiveCount() == 0);
        // getTaskCount counts every request ever given to the pool, so any later page request
        // would raise it.
        long asked = requests.getTaskCount();
        long end = System.currentTimeMillis() + 1000;
        // Busy-waits one second, which gives a stray next-page request time to be submitted.
        waitUntil(() -> System.currentTimeMillis() > end);
        assertEquals(asked, requests.getTaskCount());
    }

    @Test
    public void ageCountsWholeYearsAndDropsOneBeforeThisYearsBirthday() {
        // Each case is {months, days, expected}, applied on top of 30 years ago. A birthday later
        // this year, such as {0, 1} or {1, 0}, gives 29. An earlier or same-day one gives 30, and
        // {-11, 0} is still 30.
        int[][] cases = {{0, 0, 30}, {0, -1, 30}, {0, 1, 29}, {-1, 0, 30}, {1, 0, 29}, {-11, 0, 30}};
        for (int[] c : cases) {
            Calendar born = Calendar.getInstance();
            born.add(Calendar.YEAR, -30);
            born.add(Calendar.MONTH, c[0]);
            born.add(Calendar.DAY_OF_MONTH, c[1]);
            // calculateAge returns the age as text. The message names the failing case's offsets.
            assertEquals(c[0] + "/" + c[1], "" + c[2], TimeUtils.calculateAge(born.getTime()));
        }
        Calendar unborn = Calendar.getInstance();
        // A birth date a year ahead must throw IllegalArgumentException.
        unborn.add(Calendar.YEAR, 1);
        try {
            TimeUtils.calculateAge(unborn.getTime());
            fail("a birthday to come has no age");
        } catch (IllegalArgumentException expected) {
            // shown as no age
        }
    }

    private static RecordModel record(int id, int month, int day, int hour) {
        RecordModel record = new RecordModel();
        record.setId(id);
        // Months are 0-based, and the time is stored in seconds from the local-time calendar.
        record.setStart_time(new GregorianCalendar(2024, month, day, hour, 0).getTimeInMillis() / 1000);
        return record;
    }

    @Test
    public void recordsAreGroupedUnderOneHeaderADayAndThePageOffsetCountsOnlyRecords() {
        // Records are held newest first: two on 2 March 2024 and one on 1 March.
        List<RecordModel> held = new ArrayList<>(Arrays.asList(record(5, Calendar.MARCH, 2, 23),
                record(4, Calendar.MARCH, 2, 0), record(3, Calendar.MARCH, 1, 12)));
        RecordListAdapter adapter = new RecordListAdapter(RuntimeEnvironment.getApplication(), new ArrayList<RecordModel>());
        adapter.setRecords(held);
        // One header per day ahead of that day's records gives 3 records + 2 headers = 5 items.
        String[] shown = {"02/03/2024", "5", "4", "01/03/2024", "3"};
        assertEquals(shown.length, adapter.getCount());
        // the next page starts after the records held, not after the list's items
        assertEquals(3, held.size());

        // 2024 is a leap year, so 29 February exists. Record 2 joins the 1 March header and record
        // 1 gets a new header.
        held.addAll(Arrays.asList(record(2, Calendar.MARCH, 1, 1), record(1, Calendar.FEBRUARY, 29, 8)));
        adapter.setRecords(held);
        shown = new String[]{"02/03/2024", "5", "4", "01/03/2024", "3", "2", "29/02/2024", "1"};
        assertEquals(shown.length, adapter.getCount());
        for (int i = 0; i < shown.length; i++) {
            RecordModel item = (RecordModel) adapter.getItem(i);
            assertEquals(shown[i], item.getType() == 1 ? item.getTimeTitle() : "" + item.getId());
            // The view type of each position equals the item's type, with 1 for headers.
            assertEquals(item.getType(), adapter.getItemViewType(i));
        }
        // Headers go only into the adapter's items, and the held list keeps its 5 records.
        assertEquals(5, held.size());
        // a run started at 23:00 shows that time of day
        View evening = adapter.getView(1, null, new ListView(RuntimeEnvironment.getApplication()));
        // The row's time shows hours and minutes of the start in 24-hour form.
        assertEquals("23:00", ((TextView) evening.findViewById(R.id.tvTime)).getText().toString());
    }

    @Test
    public void anUploadReplysResultSetsTheAvatarAndOtherwiseItsMsgIsShown() throws Exception {
        final UserInfoSettingActivity setting = Robolectric.buildActivity(UserInfoSettingActivity.class,
                new Intent(star, UserInfoSettingActivity.class).putExtra("setting", true)).setup().get();
        // With no bitmap the reply carries no result, so its msg is shown as a toast and the
        // avatar stays 0.
        setting.uploadAvatar(null, null);
        waitUntil(() -> "no image was sent".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, AccountDBTask.loadAccount().getAvatar());

        // An 8x8 bitmap is enough for the reply to give an avatar id, which the cache and the
        // server then share.
        setting.uploadAvatar(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), null);
        waitUntil(() -> AccountDBTask.loadAccount().getAvatar() > 0);
        assertEquals(AccountDBTask.loadAccount().getAvatar(), serverProfile().getInt("avatar"));
    }
}
