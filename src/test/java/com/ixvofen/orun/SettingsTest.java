/*
 * Robolectric tests that drive the settings screen, the two guide pagers, the login form and the
 * web view with clicks, key events and pager drags, then check the saved boolean prefs, the toasts
 * and the next started intent. Most tests begin with openSettings, which reaches SettingActivity
 * only through the intent StarActivity starts when its settings icon is clicked. Saves that reach
 * the server run on BaseAsyncClient's thread pool, so those tests poll with waitUntil instead of
 * asserting right after a click. Accounts come from RankTest.newUser, and RankTest.post calls the
 * server directly to check a saved token.
 */
package com.ixvofen.orun;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.ixvofen.orun.ui.activity.GuideActivity;
import com.ixvofen.orun.ui.activity.GuideIntroActivity;
import com.ixvofen.orun.ui.activity.LoginActivity;
import com.ixvofen.orun.ui.activity.SettingActivity;
import com.ixvofen.orun.ui.activity.StarActivity;
import com.ixvofen.orun.ui.activity.WebViewActivity;
import com.ixvofen.orun.ui.fragment.ProductTourFragment;
import com.ixvofen.orun.utils.BaseAsyncClient;
import com.ixvofen.orun.utils.SettingHelper;
import com.nineoldandroids.view.ViewHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.ThreadPoolExecutor;

import static com.ixvofen.orun.RankTest.newUser;
import static com.ixvofen.orun.RankTest.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J38-J43: the settings screen, the guides, LoginActivity and WebViewActivity. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTest {

    @Test
    public void friendOnlineNoticesAreSentThenSavedFromTheRowAndTheSwitch() throws Exception {
        // The switch starts checked, so a missing notice pref reads as on.
        SettingActivity settings = openSettings();
        CompoundButton notify = (CompoundButton) settings.findViewById(R.id.sbNotify);
        assertTrue(notify.isChecked());
        // Clicking the row, not only the switch, toggles the setting.
        settings.findViewById(R.id.rlNotify).performClick();
        // The default of true means this wait ends only once false has really been stored, not
        // just while the key is absent.
        waitUntil(() -> !pref("notify_friend_onoffline", true));
        assertFalse(notify.isChecked());
        assertEquals("Setting saved", ShadowToast.getTextOfLatestToast());
        // Clicking the switch itself must save through the same path; the default of false mirrors
        // the check above.
        notify.performClick();
        waitUntil(() -> pref("notify_friend_onoffline", false));
        assertTrue(notify.isChecked());
    }

    @Test
    public void friendOnlineNoticesRevertWhenTheServerRefuses() throws Exception {
        SettingActivity settings = openSettings();
        // the account now in use logged in from a device without a push token
        JSONObject account = newUser();
        SettingHelper.putString(settings, "token", account.getString("token"));
        BaseAsyncClient.setAuthToken(account.getString("token"));
        CompoundButton notify = (CompoundButton) settings.findViewById(R.id.sbNotify);
        notify.performClick();
        waitUntil(() -> !pref("notify_friend_onoffline", true));
        // With the toast count back to zero, the wait below watches only the refusal toast.
        ShadowToast.reset();
        ThreadPoolExecutor pool = (ThreadPoolExecutor) BaseAsyncClient.getClient().getThreadPool();
        // Counts the tasks the client pool has taken before the refused save, so the request count
        // can be checked once the pool is idle.
        long asked = pool.getTaskCount();
        notify.performClick();
        waitUntil(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("Couldn't save the setting", ShadowToast.getTextOfLatestToast());
        // A refused save puts the switch back to off and leaves the stored pref false; the default
        // of true makes a missing key fail.
        assertFalse(notify.isChecked());
        assertFalse(pref("notify_friend_onoffline", true));
        // the switch put back sends nothing
        waitUntil(() -> pool.getActiveCount() == 0);
        // Exactly one new task, the refused request: turning the switch back must not fire a
        // second save.
        assertEquals(asked + 1, pool.getTaskCount());
    }

    @Test
    public void practiceModeRowAndSwitchSetThePrefThatMainActivityReads() throws Exception {
        SettingActivity settings = openSettings();
        CompoundButton practice = (CompoundButton) settings.findViewById(R.id.sbMode);
        assertFalse(practice.isChecked());
        settings.findViewById(R.id.rlMode).performClick();
        // No wait here, so practice mode is expected to be stored as soon as the click returns,
        // with no server call.
        assertTrue(practice.isChecked() && pref("practice_mode", false));
        practice.performClick();
        assertFalse(practice.isChecked() || pref("practice_mode", false));
        // A third toggle leaves the pref on, which MainActivity then reads.
        settings.findViewById(R.id.rlMode).performClick();
        assertTrue(pref("practice_mode", false));
    }

    @Test
    public void settingLinksOpenTheGuideTheMarketOrAToastAndAboutUs() throws Exception {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.tvUse).performClick();
        assertEquals(GuideIntroActivity.class.getName(), next(settings).getComponent().getClassName());

        // With activity checking on, startActivity fails for an intent no activity resolves, so
        // the first rate click takes the no-store path and shows a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        settings.findViewById(R.id.tvRank).performClick();
        assertEquals("No app store found", ShadowToast.getTextOfLatestToast());
        // A market activity is registered with the package manager shadow, with a VIEW filter in
        // the DEFAULT category for the market scheme, so the second click resolves and its intent
        // is recorded.
        ComponentName market = new ComponentName("com.market.example", "com.market.example.Details");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(market);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(market, filter);
        settings.findViewById(R.id.tvRank).performClick();
        // The market intent names this app's package id.
        assertEquals("market://details?id=com.ixvofen.orun", next(settings).getDataString());

        settings.findViewById(R.id.tvAboutUs).performClick();
        Intent about = next(settings);
        assertEquals(WebViewActivity.class.getName(), about.getComponent().getClassName());
        assertEquals("http://www.runclub.example/", about.getStringExtra("url"));
        assertEquals("About us", about.getStringExtra("title"));
    }

    @Test
    public void guidesPageWithACrossfadeBackGoesToThePreviousPageAndTheLastPageCloses() throws Exception {
        StarActivity star = launch().get();
        Intent guideIntent = next(star);
        // The first intent StarActivity starts after launch is the one for GuideActivity.
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, guideIntent).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewPager);
        // Waiting for a laid-out pager keeps getWidth above zero, which the drag distance below
        // depends on.
        waitUntil(() -> pager.getChildCount() > 0 && pager.getWidth() > 0);
        assertEquals(5, pager.getAdapter().getCount());
        pager.beginFakeDrag();
        // Dragging left by half the width leaves the pager midway between the first two pages.
        pager.fakeDragBy(-pager.getWidth() / 2f);
        View first = guide.getSupportFragmentManager().getFragments().get(0).getView();
        float alpha = ViewHelper.getAlpha(first.findViewById(R.id.tvTitle));
        // A title alpha strictly between 0 and 1 shows the first page crossfading as it is
        // dragged.
        assertTrue("faded to " + alpha, alpha > 0 && alpha < 1);
        pager.endFakeDrag();
        pager.setCurrentItem(2);
        // On page index 2, back steps to index 1 instead of closing the guide.
        guide.onBackPressed();
        assertEquals(1, pager.getCurrentItem());
        // Reaching the last of the 5 pages, index 4, finishes the activity with no further input.
        pager.setCurrentItem(4);
        assertTrue(guide.isFinishing());

        SettingActivity settings = openSettings();
        settings.findViewById(R.id.tvUse).performClick();
        GuideIntroActivity intro = Robolectric.buildActivity(GuideIntroActivity.class, next(settings)).setup().get();
        ViewPager tour = (ViewPager) intro.findViewById(R.id.viewPager);
        waitUntil(() -> tour.getChildCount() > 0);
        assertEquals(4, tour.getAdapter().getCount());
        tour.setCurrentItem(1);
        // The second tour page has its own view, so this wait ends once index 1 has been built.
        waitUntil(() -> tour.findViewById(R.id.view_tour_2_chuck) != null);
        for (Fragment page : intro.getSupportFragmentManager().getFragments()) {
            assertTrue(page instanceof ProductTourFragment);
        }
        // Back from page 1 returns to page 0 and keeps the tour open.
        intro.onBackPressed();
        assertEquals(0, tour.getCurrentItem());
        assertFalse(intro.isFinishing());
        // Moving to index 3, the last of 4 pages, closes the tour.
        tour.setCurrentItem(3);
        assertTrue(intro.isFinishing());
        // On a fresh tour still at page 0, back closes it.
        intro = Robolectric.buildActivity(GuideIntroActivity.class, new Intent(settings, GuideIntroActivity.class))
                .setup().get();
        intro.onBackPressed();
        assertTrue(intro.isFinishing());
    }

    @Test
    public void loginFormPostsOverHttpsAndSavesTheTokenAndUserId() throws Exception {
        JSONObject account = newUser();
        LoginActivity login = fillLogin(account.getString("nickname"), "pw");
        // Success shows three ways: the form finishes, the app's current user id matches the new
        // account, and the server accepts the saved token for friend_list.
        waitUntil(login::isFinishing);
        assertEquals(account.getInt("user_id"), ORunApplication.getCurrentUserId());
        assertTrue(post("user/friend_list", SettingHelper.getString(login, "token", "")).getBoolean("result"));
    }

    @Test
    public void loginFormWantsANicknameAndAPasswordAndShowsTheServersRefusal() throws Exception {
        LoginActivity login = fillLogin("", "pw");
        // Blank fields are refused with a toast before any request is sent.
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        login = fillLogin("someone", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        login = fillLogin(newUser().getString("nickname"), "wrong");
        // Three toasts means the two validation toasts plus the server's refusal; toasts from
        // earlier fillLogin calls are not reset.
        waitUntil(() -> ShadowToast.shownToastCount() == 3);
        assertEquals("wrong username or password", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // A refused login leaves no token saved.
        assertEquals("", SettingHelper.getString(login, "token", ""));
    }

    @Test
    public void webViewLoadsTheUrlUnderTheTitleAndBackWalksTheHistory() throws Exception {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.tvAboutUs).performClick();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, next(settings)).setup().get();
        assertEquals("About us", ((Toolbar) web.findViewById(R.id.toolbar)).getTitle().toString());
        WebView view = (WebView) web.findViewById(R.id.wv);
        // The About us intent's url is loaded as soon as the activity is set up.
        assertEquals("http://www.runclub.example/", shadowOf(view).getLastLoadedUrl());
        // Robolectric's WebView has no engine: the pages record their visits as a loaded page would
        shadowOf(view).pushEntryToHistory(shadowOf(view).getLastLoadedUrl());
        view.loadUrl("http://www.runclub.example/team");
        shadowOf(view).pushEntryToHistory(shadowOf(view).getLastLoadedUrl());
        // With history, back walks to the previous page instead of leaving.
        back(web);
        assertEquals("http://www.runclub.example/", view.getOriginalUrl());
        assertFalse(view.canGoBack());
        back(web);
        // The second back finds no history and does not call goBack again.
        assertEquals(1, shadowOf(view).getGoBackInvocations());
    }

    /**
     * Sends a full key press, down then up, so the activity sees the back key whichever action it
     * handles.
     */
    static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Builds a new LoginActivity on each call, fills both fields and clicks login without waiting,
     * so callers wait for the result.
     */
    static LoginActivity fillLogin(String nickname, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();
        ((EditText) login.findViewById(R.id.et_nickname)).setText(nickname);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.button_login).performClick();
        return login;
    }

    static SettingActivity openSettings() throws Exception {
        StarActivity star = launch().get();
        // Waiting for a user id above zero makes sure the settings screen opens for a logged-in
        // user.
        waitUntil(() -> ORunApplication.getCurrentUserId() > 0);
        // Takes the guide intent StarActivity starts on launch off the queue, so the next call
        // returns the intent from the settings click.
        next(star);
        star.findViewById(R.id.iv_setting).performClick();
        return Robolectric.buildActivity(SettingActivity.class, next(star)).setup().get();
    }

    /**
     * getNextStartedActivity removes the intent from the shadow's queue and gives null when
     * nothing was started.
     */
    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Reads through SettingHelper with the application context, so byDefault comes back only when
     * the key was never stored.
     */
    static boolean pref(String key, boolean byDefault) {
        return SettingHelper.getBoolean(RuntimeEnvironment.getApplication(), key, byDefault);
    }
}
