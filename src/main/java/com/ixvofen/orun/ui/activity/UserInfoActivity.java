/*
 * Shows the signed-in user's profile, statistics and achievement list, and offers logout.
 * `onCreate` first renders whatever account and achievements are cached in the local database. It
 * then requests fresh copies from the backend; each success replaces the field, writes it back to
 * the database and re-renders. While the page scrolls, `onScroll` keeps the achievement header
 * pinned to the top of the visible area once the title has scrolled past. Logout wipes the stored
 * token, user id and every table, then closes the screen.
 */
package com.ixvofen.orun.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ctrlplusz.anytextview.AnyTextView;
import com.ixvofen.orun.ORunApplication;
import com.ixvofen.orun.R;
import com.ixvofen.orun.api.UserApi;
import com.ixvofen.orun.model.AccountModel;
import com.ixvofen.orun.model.AchievementModel;
import com.ixvofen.orun.support.database.DatabaseHelper;
import com.ixvofen.orun.support.database.dbtask.AccountDBTask;
import com.ixvofen.orun.support.database.dbtask.AchievementDBTask;
import com.ixvofen.orun.ui.view.ScrollViewWithListener;
import com.ixvofen.orun.utils.BaseAsyncClient;
import com.ixvofen.orun.utils.SettingHelper;
import com.ixvofen.orun.utils.TimeUtils;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener,

        ScrollViewWithListener.OnScrollListener {

    ScrollViewWithListener scrollView;
    CircleImageView avatarView;
    AnyTextView nicknameView;
    TextView locationView;
    AnyTextView levelView;
    TextView ageView;
    TextView introView;
    AnyTextView coinView;
    AnyTextView distanceView;
    AnyTextView timeView;

    TextView logoutView;
    LinearLayout gradeTopLayout;
    LinearLayout gradeBottomLayout;
    LinearLayout achievementLayout;
    LinearLayout achievementFrontLayout;

    TextView achievementTitleView;

    /**
     * Starts as the cached account and is later replaced by the server copy. While it is null,
     * `showUserInfo` leaves every view untouched.
     */
    AccountModel account;

    /**
     * Replaced wholesale by the cached or downloaded list. `showAchievements` renders nothing for
     * an empty list.
     */
    List<AchievementModel> achievements = new ArrayList<AchievementModel>();

    /**
     * Set by `initImageOptions`, which must run before the first `showUserInfo` call.
     */
    private ImageLoader imageLoader;


    private DisplayImageOptions displayOptions;

    /**
     * Renders the cached list first so the screen is filled before the network answers. The cache
     * is read twice, once to test for null and once to assign.
     */
    private void loadAchievements() {
        if (AchievementDBTask.loadAchievements() != null) {
            achievements = AchievementDBTask.loadAchievements();
            showAchievements();
        }
        AsyncHttpClient client = BaseAsyncClient.getClient();
        // Posts with no parameters.
        client.post("https://backend.runclub.example/game/achievement_list", null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String content = new String(responseBody, "UTF-8");
                    try {
                        JSONObject json = new JSONObject(content);
                        // Parses the "data" array with fastjson and caches the raw "data" JSON
                        // string, not the parsed list. A JSONException skips both the cache write
                        // and the re-render, so the list already on screen stays.
                        achievements = JSON.parseArray(json.getString("data"), AchievementModel.class);
                        AchievementDBTask.saveAchievements(json.getString("data"));
                        showAchievements();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.e("ORUN", "achievement content : " + content);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                // Failure only shows a fixed toast; the cached rows stay on screen.
                Toast.makeText(getApplicationContext(), "获取成就列表失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Rebuilds the achievement rows from scratch. A null or empty list returns early, so the
     * previous rows remain instead of being cleared.
     */
    void showAchievements() {
        if (achievements != null && achievements.size() > 0) {
            achievementLayout.removeAllViews();
            for (int i = 0; i < achievements.size(); i++) {
                View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_achievement, null);
                AchievementModel achievement = achievements.get(i);
                TextView nameView = (TextView) view.findViewById(R.id.tvAchievement);
                TextView coinView = (TextView) view.findViewById(R.id.tvAchievementCoin);
                nameView.setText(achievement.getName());
                coinView.setText(achievement.getCoin() + "");
                // Only `got == 1` counts as earned; any other value gets the "off" icons and
                // colours.
                if (achievement.getGot() == 1) {
                    nameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_achieve_on, 0, 0, 0);
                    nameView.setTextColor(getResources().getColor(R.color.color_on));
                    coinView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_coin_on, 0, 0, 0);
                    coinView.setTextColor(getResources().getColor(R.color.color_on));
                } else {
                    nameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_achieve_off, 0, 0, 0);
                    nameView.setTextColor(getResources().getColor(R.color.color_off));
                    coinView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_coin_off, 0, 0, 0);
                    coinView.setTextColor(getResources().getColor(R.color.color_19));
                }
                DisplayMetrics metrics = getResources().getDisplayMetrics();
              // Converts 48 dp to pixels, with `+0.5f` rounding to the nearest pixel. At density
              // 2.0 this gives 96.5, stored as 96; at density 1.5 it gives 72.
              int height= (int) (48*metrics.density+0.5f);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
                // The same rounding for a 4 dp side margin: 8 px at density 2.0 and 6 px at
                // density 1.5.
                int margin = (int) (4 * metrics.density + 0.5f);
                params.setMargins(margin, 0, margin, 0);
                view.setLayoutParams(params);
                achievementLayout.addView(view);
            }
        }

    }

    void showUserInfo() {
        if (account != null) {
            // The avatar URL is built from the account id, with the size fixed in the path.
            imageLoader.displayImage("https://backend.runclub.example/media/show_avatar/" + account.getId() + "/60/60",
                    avatarView, displayOptions);
            nicknameView.setText(account.getNickname());

            introView.setText(account.getIntro());
            coinView.setText(account.getCoin() + "");
            // The `.00` pattern prints no digit before the point when the value is below 1. The
            // "0" prefix fills that in: a distance of 450 becomes 0.45, formatted as ".45" and
            // shown as "0.45", and a distance of 0 shows "0.00". A distance of 2500 shows "2.50".
            DecimalFormat df = new DecimalFormat(".00");
            if (((account.getTotal_distance() / 1000f)) < 1) {

                distanceView.setText("0" + df.format(account.getTotal_distance() / 1000f));
            } else {
                distanceView.setText(df.format(account.getTotal_distance() / 1000f) + "");
            }

            timeView.setText(TimeUtils.formatHourMinute((int) account.getTotal_time()) + "");
            // The logout click listener is attached only here, so logout does nothing until an
            // account has been shown.
            logoutView.setOnClickListener(UserInfoActivity.this);
            try {
                // Shows the part after the first comma, so "X,Y" shows "Y". A city with no comma,
                // or a null city, throws, and the catch shows an empty location.
                locationView.setText(account.getCity().split(",")[1]);
            } catch (Exception e) {
                e.printStackTrace();
                locationView.setText("");
            }

            try {
                // A birthday of 0 is treated as unset and shows age "0". Otherwise the seconds
                // value is multiplied by `1000L` to get milliseconds in long arithmetic before
                // building the `Date`.
                if (account.birthday == 0) {
                    ageView.setText("0");
                } else {
                    ageView.setText(TimeUtils.calculateAge(new Date(account.birthday * 1000L)) + "");
                }

            } catch (Exception e) {
                e.printStackTrace();
                ageView.setText("");
            }
            levelView.setText("LV" + account.level);
        }
    }

    /**
     * Configures the avatar loader. Separate placeholders are shown while loading, for an empty
     * URI and on failure. Images are cached in memory and on disk, and EXIF orientation is
     * honoured.
     */
    private void initImageOptions() {
        imageLoader = ImageLoader.getInstance();
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.star_1)
                .showImageForEmptyUri(R.mipmap.star_2)
                .showImageOnFail(R.mipmap.star_3)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888).build();
    }

    /**
     * Calls `UserApi.getAccountInfo()` and then also sends its own request on a fresh
     * `AsyncHttpClient`. The user id is read from settings and defaults to 0.
     */
    private void requestUserInfo() {
        UserApi.getAccountInfo();
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("user_id", SettingHelper.getInt(ORunApplication.getInstance(), "user_id", 0));
        client.post("https://backend.runclub.example/user/get_info", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String content = new String(responseBody, "UTF-8");
                    Log.e("UserInfo", "content : " + content);
                    try {
                        JSONObject jsonData = new JSONObject(content);
                        // Gson maps the "data" object onto `AccountModel`. The result is cached
                        // before re-rendering, so the next visit starts from it.
                        account = new Gson().fromJson(jsonData.getString("data"), AccountModel.class);
                        AccountDBTask.saveAccount(account);
                        showUserInfo();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }

            // Failures are ignored, leaving the cached account on screen.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    private void openRecordActivity() {

        Intent intent = new Intent(getApplicationContext(), RecordActivity.class);
        startActivity(intent);

    }

    /**
     * Runs both on real scrolls and from the global-layout listener set in `onCreate`.
     */
    @Override
    public void onScroll(int scrollY) {

        // keep the achievement header from scrolling above the achievement title
        int targetY = Math.max(scrollY, achievementTitleView.getTop());
        // Moves the header with `layout()` directly. With the title top at 800, a scrollY of 300
        // keeps the header at 800, while a scrollY of 1000 places it at 1000, the top edge of the
        // visible area. Placement made through `layout()` is overwritten by the next layout pass,
        // which is why `onCreate` re-applies it after every layout.
        achievementFrontLayout.layout(0, targetY, achievementFrontLayout.getWidth(),
                targetY + achievementFrontLayout.getHeight());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Clears the session in every place it is held: stored token and user id, cached
            // account, HTTP auth token, the static fields on `ORunApplication`, and all database
            // tables. The screen then closes.
            case R.id.tvLogout:
                SettingHelper.putString(getApplicationContext(), "token", "");
                SettingHelper.putInt(getApplicationContext(), "user_id", 0);
                AccountDBTask.clearAccount();
                BaseAsyncClient.setAuthToken("");
                ORunApplication.token = "";
                ORunApplication.userId = 0;
                DatabaseHelper helper = new DatabaseHelper(getApplicationContext());
                helper.clearAllTables();
                finish();
                break;
            // Falls through, so both grade layouts open the record screen.
            case R.id.llUserGradeTop:

            case R.id.llUserGradeBottom:

                openRecordActivity();

                break;
        }
    }

    /**
     * `initImageOptions` must come before `showUserInfo`, and `showUserInfo` renders the cached
     * account immediately. The two network loads then refresh the account and the achievements
     * independently, in whatever order their responses arrive.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        initImageOptions();
        account = AccountDBTask.loadAccount();
        setToolbarTitle(R.string.label_user_info);

        showUserInfo();
        requestUserInfo();
        loadAchievements();
        scrollView.setOnScrollListener(this);
        // Re-pins the achievement header after each layout pass, because the position set through
        // `layout()` in `onScroll` does not survive relayout.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                onScroll(scrollView.getScrollY());

            }
        });
        gradeTopLayout.setOnClickListener(this);
        gradeBottomLayout.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_user_info, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Home closes the screen. The settings item opens `UserInfoSettingActivity` with the "setting"
     * extra set to true. The superclass is called in every case, and its result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.menu_setting) {
            Intent intent = new Intent(getApplicationContext(), UserInfoSettingActivity.class);
            intent.putExtra("setting", true);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
