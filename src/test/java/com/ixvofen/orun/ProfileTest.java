package com.ixvofen.orun;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvofen.orun.support.database.dbtask.AccountDBTask;
import com.ixvofen.orun.support.database.dbtask.AchievementDBTask;
import com.ixvofen.orun.ui.activity.StarActivity;
import com.ixvofen.orun.ui.activity.UserInfoActivity;
import com.ixvofen.orun.utils.BaseAsyncClient;
import com.ixvofen.orun.utils.SettingHelper;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J27-J31: the own profile, log out, profile editing, another user's profile and the run records,
 * each reached from the app's start against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppTest {

    private StarActivity star;
    private String token;

    @Before
    public void logIn() throws Exception {
        // The app keeps these in statics, which outlive one test's application.
        ORunApplication.token = "";
        ORunApplication.userId = 0;
        star = launch().get();
        shadowOf(star).getNextStartedActivity();
        waitUntil(() -> !SettingHelper.getString(star, "token", "").isEmpty());
        token = SettingHelper.getString(star, "token", "");
    }

    /** Posts a form to the stand-in as the app would, with this test's token. */
    private JSONObject post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://service.example/" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", token);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            in.transferTo(body);
        }
        return new JSONObject(body.toString("UTF-8"));
    }

    /** A finished run of the given length, started runtime seconds ago, with its metres set in the stand-in's state. */
    private void run(int runtime, float metres) throws Exception {
        int id = post("game/finish", "runtime=" + runtime).getJSONObject("data").getInt("id");
        Field records = Class.forName("standin.StandIn").getDeclaredField("records");
        records.setAccessible(true);
        Object run = ((List<?>) records.get(null)).get(id - 1);
        Field location = run.getClass().getDeclaredField("location");
        location.setAccessible(true);
        location.setFloat(run, metres);
    }

    private <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private UserInfoActivity openOwnProfile() {
        star.findViewById(R.id.iv_user).performClick();
        return next(star, UserInfoActivity.class);
    }

    @Test
    public void ownProfileShowsTheCachedAccountThenTheServersWithAgeLevelKmTimeAndAchievements() throws Exception {
        String cached = AccountDBTask.loadAccount().getNickname();
        run(3000, 7000);
        run(725, 5500);
        Calendar born = Calendar.getInstance();
        born.add(Calendar.YEAR, -30);
        born.add(Calendar.DAY_OF_MONTH, -2);
        post("user/update", "nickname=Profile" + System.nanoTime() + "&birthday=" + born.getTimeInMillis() / 1000);

        final UserInfoActivity profile = openOwnProfile();
        assertEquals(cached, text(profile, R.id.tvNickname));
        waitUntil(() -> !text(profile, R.id.tvNickname).equals(cached)
                && ((LinearLayout) profile.findViewById(R.id.llAchievement)).getChildCount() > 0);
        assertTrue(text(profile, R.id.tvNickname).startsWith("Profile"));
        assertEquals("30", text(profile, R.id.tvAge));
        assertEquals("LV2", text(profile, R.id.tvLevel));
        assertEquals("12.50", text(profile, R.id.tvDistance));
        assertEquals("1.2", text(profile, R.id.tvTime));
        assertEquals(text(profile, R.id.tvNickname), AccountDBTask.loadAccount().getNickname());

        LinearLayout achievements = (LinearLayout) profile.findViewById(R.id.llAchievement);
        assertEquals(8, achievements.getChildCount());
        assertEquals(8, AchievementDBTask.loadAchievements().size());
        TextView first = (TextView) achievements.getChildAt(0).findViewById(R.id.tvAchievement);
        assertEquals("First run", first.getText().toString());
        assertEquals(1, AchievementDBTask.loadAchievements().get(0).getGot());
        assertEquals(0, AchievementDBTask.loadAchievements().get(3).getGot());
    }

    @Test
    public void logOutClearsPrefsTablesHeaderAndTheApplicationsToken() throws Exception {
        final UserInfoActivity profile = openOwnProfile();
        waitUntil(() -> AchievementDBTask.loadAchievements() != null);
        assertTrue(ORunApplication.getCurrentUserId() > 0);
        assertEquals(token, ORunApplication.getToken());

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
        final int[] status = {0};
        BaseAsyncClient.getClient().post("http://service.example/game/achievement_list", null,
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
}
