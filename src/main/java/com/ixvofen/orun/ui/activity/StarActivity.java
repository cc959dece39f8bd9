/*
 * Runs the app's home screen: a swipeable pager of planets, buttons that lead to ranking, friends,
 * chat, settings and the user page, and login and registration dialogs. onCreate wires everything
 * in a fixed order: it loads cached planets and friends, starts push and network location, syncs
 * the language, uploads a pending game result, and signs in by device id when no token is held.
 * Every server call is an asynchronous POST whose handler parses JSON and reports through toasts,
 * so results arrive later on callbacks. Login stores the returned token in settings, on
 * BaseAsyncClient and as the push alias; openUserInfo checks the stored copy and isLoggedIn checks
 * ORunApplication.getToken(). Push events arrive from EventBus between onStart and onStop and
 * switch the badge dots on and off.
 */
package com.ixvofen.orun.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.ctrlplusz.anytextview.AnyTextView;
import com.ixvofen.orun.ORunApplication;
import com.ixvofen.orun.R;
import com.ixvofen.orun.model.AccountModel;
import com.ixvofen.orun.model.GameFinishModel;
import com.ixvofen.orun.model.PlanetModel;
import com.ixvofen.orun.model.PushMessageModel;
import com.ixvofen.orun.model.ResponseMessageModel;
import com.ixvofen.orun.model.VersionModel;
import com.ixvofen.orun.support.database.dbtask.AccountDBTask;
import com.ixvofen.orun.support.database.dbtask.FriendListDBTask;
import com.ixvofen.orun.support.database.dbtask.PlanetDBTask;
import com.ixvofen.orun.ui.adapter.FriendListAdapter;
import com.ixvofen.orun.ui.view.BadgeView;
import com.ixvofen.orun.ui.view.ProgressImageView;
import com.ixvofen.orun.ui.view.TouchImageView;
import com.ixvofen.orun.utils.AppLogger;
import com.ixvofen.orun.utils.BaseAsyncClient;
import com.ixvofen.orun.utils.NetWorkHelper;
import com.ixvofen.orun.utils.PhoneUtils;
import com.ixvofen.orun.utils.SettingHelper;
import com.ixvofen.orun.utils.Util;
import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import static com.ixvofen.orun.model.PushMessageModel.MESSAGE_TYPE.ACHIEVEMENT;
import static com.ixvofen.orun.model.PushMessageModel.MESSAGE_TYPE.DISMISS_CHAT_BADGE;
import static com.ixvofen.orun.model.PushMessageModel.MESSAGE_TYPE.FRIEND_ADD;
import static com.ixvofen.orun.model.PushMessageModel.MESSAGE_TYPE.FRIEND_CONFIRM;
import static com.ixvofen.orun.model.PushMessageModel.MESSAGE_TYPE.FRIEND_REJECT;
import static com.ixvofen.orun.model.PushMessageModel.MESSAGE_TYPE.NEW_LETTER;

/**
 * One onClick switch on the view id serves the screen buttons and the buttons inside the login and
 * register dialogs. AMapLocationListener delivers network location results to onLocationChanged.
 */
public class StarActivity extends BaseActivity implements
        View.OnClickListener, AMapLocationListener {

    /**
     * Assigned directly by StarActivity$$ViewInjector, together with the arrows, buttons and
     * avatar below, so these fields cannot be made private.
     */
    ViewPager planetPager;

    TouchImageView rightArrow;
    TouchImageView leftArrow;

    TouchImageView friendButton;
    TouchImageView messageButton;
    TouchImageView settingButton;
    TouchImageView rankButton;

    CircleImageView userAvatar;

    /**
     * Point into whichever login or register dialog was built last; every showLoginDialog or
     * showRegisterDialog call replaces them. onClick checks them for null before login or register
     * reads their text.
     */
    EditText loginUsernameEdit;
    EditText loginPasswordEdit;
    EditText registerUsernameEdit;
    EditText registerPasswordEdit;
    EditText confirmPasswordEdit;

    /**
     * loginDialog is closed after a successful login or device-id sign-in, registerDialog after a
     * successful registration.
     */
    MaterialDialog loginDialog;
    MaterialDialog registerDialog;

    /**
     * Created by initBadges. onEvent shows them when push messages arrive, and onClick hides them
     * when the matching screen is opened.
     */
    private BadgeView friendBadge;
    private BadgeView userBadge;
    private BadgeView messageBadge;

    /**
     * Kept so that onDestroy can remove this activity as a location listener.
     */
    private LocationManagerProxy locationManager;

    /**
     * Set up once by initImageLoader and shared by the home avatar and the profile dialog.
     */
    private ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;

    /**
     * Loaded from the database in onCreate and only read after that, by showAccountDialog, to
     * decide whether a profile belongs to a friend.
     */
    private List<AccountModel> friendList;

    /**
     * 记录星球信息
     */
    List<PlanetModel> planets = new ArrayList<>();

    /**
     * Gives page swipes a cube look: each page turns about its vertical axis by 90 degrees times
     * its offset from the centre.
     */
    public class CubeTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            // Pages at or left of centre hinge on their right edge at half height. Position -0.5
            // gives -45 degrees, so the leaving page folds away like a cube face.
            if (position <= 0.0f) {
                ViewHelper.setPivotX(page, page.getMeasuredWidth());
                ViewHelper.setPivotY(page, page.getMeasuredHeight() * 0.5f);
                ViewHelper.setRotationY(page, 90.0f * position);
            } else if (position <= 1.0f) {
                ViewHelper.setPivotX(page, 0.0f);
                ViewHelper.setPivotY(page, page.getMeasuredHeight() * 0.5f);
                ViewHelper.setRotationY(page, 90.0f * position);
            }
        }
    }

    /**
     * 检测版本，判断是否应当展示使用引导
     * 检测到版本更新时，会展示使用引导
     */
    private void showGuideIfUpdated() {
        // The default of -1 makes the first run with any version code of 0 or more count as an
        // update.
        int oldVersion = SettingHelper.getInt(getApplicationContext(),
                "old_version", -1);
        int newVersion = Util.getVersionCode(getApplicationContext());

        // The new code is stored only when the guide is launched, so it shows once per upgrade. An
        // equal or lower code shows nothing.
        if (newVersion > oldVersion) {
            startActivity(new Intent(this, GuideActivity.class));
            overridePendingTransition(android.R.anim.fade_in,
                    android.R.anim.fade_out);
            SettingHelper.putInt(getApplicationContext(), "old_version",
                    newVersion);
        }
    }

    /**
     * Loads another user's profile and shows it in the account dialog. This request uses a new
     * AsyncHttpClient instead of the shared BaseAsyncClient one.
     */
    private void fetchUserInfo(int user_id) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("user_id", user_id + "");
        client.post("https://service.stargame.example/user/get_info", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    // The profile sits under the "data" key and is mapped with Gson. A bad
                    // encoding or malformed JSON lands in the catch, which shows the same failure
                    // toast as a failed request.
                    String content = new String(bytes, "UTF-8");
                    Log.e("UserInfo", "content : " + content);
                    JSONObject object = new JSONObject(content);
                    AccountModel accountModel = new Gson().fromJson(object
                            .getString("data"), AccountModel.class);
                    showAccountDialog(accountModel);
                } catch (UnsupportedEncodingException | JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.get_user_info_failed),
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                Toast.makeText(getApplicationContext(),
                        getString(R.string.get_user_info_failed),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Decides friend status by comparing the profile's id with each cached friend's user_id, and
     * picks the positive button label from the result. With an empty friendList every profile
     * counts as a stranger.
     */
    private void showAccountDialog(final AccountModel account) {
        boolean isFriend = false;
        for (AccountModel model : friendList) {
            if (model.getUser_id() == account.getId()) {
                isFriend = true;
                break;
            }
        }
        final boolean finalIsFriend = isFriend;
        MaterialDialog accountDialog = new MaterialDialog.Builder(this).customView(
                R.layout.dialog_user_details, true).positiveText(
                isFriend ? R.string.message_delete_friend
                        : R.string.message_add_friend).negativeText(
                R.string.message_cancel).callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                if (finalIsFriend) {
                    showAddFriendDialog(account);
                } else {
                    showDeleteFriendDialog(account);
                }
            }
        }).show();
        accountDialog.show();
        bindAccountView(account, accountDialog);
    }

    /**
     * 根据用户信息绑定详情界面
     */
    private void bindAccountView(final AccountModel account, MaterialDialog accountDialog) {
        // Fills the dialog_user_details layout. Each id must exist in that layout, because
        // findViewById returns null for a missing one and the setText calls below would then
        // throw.
        View detailsView = accountDialog.getCustomView();
        CircleImageView user_avatar = (CircleImageView) detailsView
                .findViewById(R.id.iv_user);
        AnyTextView tv_user_nickname = (AnyTextView) detailsView
                .findViewById(R.id.tv_user_nickname);
        AnyTextView tv_user_total_time = (AnyTextView) detailsView
                .findViewById(R.id.tv_user_total_time);
        AnyTextView tv_user_contribute = (AnyTextView) detailsView
                .findViewById(R.id.tv_user_contribute);
        AnyTextView tv_user_total_distance = (AnyTextView) detailsView
                .findViewById(R.id.tv_user_total_distance);
        AnyTextView tv_user_intro = (AnyTextView) detailsView
                .findViewById(R.id.tv_user_intro);
        TextView tv_user_city = (TextView) detailsView
                .findViewById(R.id.tv_user_city);

        // The avatar URL is built from the profile's id. Loading, empty-URI and failure cases all
        // show the default avatar through imageOptions.
        imageLoader.displayImage("https://service.stargame.example/media/show_avatar/"
                + account.getId() + "/60/60", user_avatar, imageOptions);

        tv_user_city.setText(account.city);
        tv_user_nickname.setText(account.getNickname());

        // The contribution value is printed as it comes, with a percent sign appended.
        tv_user_contribute.setText(account.getContribution() + "%");

        // The pattern "##.00" prints no leading zero below one, so the first branch of each pair
        // prepends "0". A total_time of 1800 gives 0.5 hours, which formats as ".50" and is shown
        // as "0.50"; 9000 gives "2.50".
        DecimalFormat decimalFormat = new DecimalFormat("##.00");
        if (account.getTotal_time() / 3600 < 1) {
            tv_user_total_time.setText("0"
                    + decimalFormat.format(account.getTotal_time()
                    / 3600.0f) + getString(R.string.unit_hour));
        } else {
            tv_user_total_time.setText(decimalFormat
                    .format(account.getTotal_time() / 3600.0f)
                    + getString(R.string.unit_hour));
        }
        // The distance is divided by 1000 for kilometres. 750 becomes ".75" and is shown as
        // "0.75"; 2500 becomes "2.50".
        if (account.getTotal_distance() / 1000.0f < 1) {
            tv_user_total_distance.setText("0"
                    + decimalFormat.format(account.getTotal_distance()
                    / 1000.0f) + getString(R.string.unit_km));
        } else {
            tv_user_total_distance.setText(decimalFormat
                    .format(account.getTotal_distance() / 1000.0f)
                    + getString(R.string.unit_km));
        }

        tv_user_intro.setText(account.getIntro());

        accountDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == DialogInterface.BUTTON_POSITIVE) {
                    showAddFriendDialog(account);
                    Toast.makeText(getApplicationContext(), "sdfasdfasd", Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        });
    }

    /**
     * Compares the server's version with the installed version code. The dialog appears only for a
     * newer build, and only if at least five days (432,000,000 ms) have passed since the user last
     * chose ignore. The stored default of 0 makes the gap large enough when ignore was never
     * chosen.
     */
    private void showUpdateDialog(final VersionModel versionModel) {

        int latestVersion = Util.getVersionCode(getApplicationContext());
        long currentTime = System.currentTimeMillis();

        // 忽略更新后五天内不再提醒
        if (versionModel.getVersion() > latestVersion
                && currentTime - SettingHelper.getLong(this, "remind_update_time", 0L) >= 5L * 24 * 60 * 60 * 1000) {
            new MaterialDialog.Builder(this)
                    .title(getString(R.string.title_version_update))
                    .content(versionModel.getDescription())
                    .positiveText(R.string.action_update).negativeText(R.string.action_ignore)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            // Update hands the server-given URL to whatever app handles
                            // ACTION_VIEW. It records no time, so the dialog comes back on the
                            // next check.
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            Uri content_url = Uri.parse(versionModel.getUrl());
                            intent.setData(content_url);
                            startActivity(intent);
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            super.onNegative(dialog);
                            // Ignore stores the current time, which starts the five-day quiet
                            // period checked above.
                            SettingHelper.putLong(StarActivity.this, "remind_update_time", System.currentTimeMillis());
                        }
                    }).show();
        }
    }

    /**
     * Posts a text to one user through send_letter; showAddFriendDialog uses it to send the
     * invitation. On success the server's "msg" is toasted, and both a failed request and a parse
     * failure show the invite-failed text.
     */
    private void sendLetter(String content, AccountModel accountModel) {
        AsyncHttpClient client = BaseAsyncClient.getClient();
        RequestParams params = new RequestParams();
        params.put("friend_id", accountModel.getId() + "");
        params.put("content", content);
        client.post("https://service.stargame.example/user/send_letter", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    String content = new String(bytes, "UTF-8");
                    JSONObject object = new JSONObject(content);
                    Toast.makeText(StarActivity.this, object.getString("msg"),
                            Toast.LENGTH_SHORT).show();
                } catch (UnsupportedEncodingException | JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(StarActivity.this,
                            getString(R.string.send_invite_failed),
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                Toast.makeText(StarActivity.this,
                        getString(R.string.send_invite_failed),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reports the position to system/launch, whose reply carries the latest version info that
     * drives showUpdateDialog. If either coordinate is empty, both fall back to the last position
     * saved by onLocationChanged.
     */
    private void reportLocation(String latitude, String longitude) {
        AsyncHttpClient client = BaseAsyncClient.getClient();
        RequestParams params = new RequestParams();
        if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
            params.put("lat", latitude + "");
            params.put("lng", longitude + "");
        } else {
            params.put("lat", SettingHelper.getString(getApplicationContext(), "latitude", "") + "");
            params.put("lng", SettingHelper.getString(getApplicationContext(), "longitude", "") + "");
        }
        client.post("https://service.stargame.example/system/launch", params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        try {
                            String content = new String(bytes, "UTF-8");
                            JSONObject object = new JSONObject(content);

                            // The version block is parsed with fastjson. org.json's getString
                            // throws JSONException for a missing "version" key; the catch takes
                            // it, so no dialog appears.
                            VersionModel versionModel = JSON.parseObject(object.getString("version"), VersionModel.class);
                            showUpdateDialog(versionModel);
                        } catch (UnsupportedEncodingException | JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        // a failed request may come without a response body
                        if (bytes == null) {
                            return;
                        }
                        try {
                            new String(bytes, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Posts an add_friend request for user_id with an empty "ps" field. On success the server's
     * "msg" is shown, and a failed request shows the invite-failed text.
     */
    private void addFriend(int user_id) {
        AsyncHttpClient client = BaseAsyncClient.getClient();
        RequestParams params = new RequestParams();
        params.put("user_id", user_id + "");
        params.put("ps", "");
        client.post("https://service.stargame.example/user/add_friend", params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {

                        try {
                            String content = new String(bytes, "UTF-8");
                            // The nested catches swallow parse failures without a toast; only a
                            // failed request reports an error.
                            try {
                                JSONObject object = new JSONObject(content);
                                Toast.makeText(StarActivity.this,
                                        object.getString("msg"),
                                        Toast.LENGTH_SHORT).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        Toast.makeText(StarActivity.this,
                                getString(R.string.send_invite_failed),
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Asks for an invitation text. Only the confirm button acts on it, and the text is sent with
     * sendLetter.
     */
    private void showAddFriendDialog(final AccountModel account) {
        new MaterialDialog.Builder(this)
                .title(getString(R.string.action_add_friend))
                .positiveText(R.string.message_confirm).negativeText(R.string.message_cancel)
                .inputType(InputType.TYPE_CLASS_TEXT)
                .input(getString(R.string.message_invite), "",
                        new MaterialDialog.InputCallback() {
                            // The input is read in onPositive instead, so this callback does
                            // nothing.
                            @Override
                            public void onInput(MaterialDialog materialDialog,
                                                CharSequence charSequence) {

                            }
                        })
                .callback(new MaterialDialog.ButtonCallback() {

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        try {
                            // super.onPositive runs only when there is text; otherwise a toast
                            // says an invitation is needed. A missing input field surfaces as a
                            // NullPointerException, which shows the same message.
                            if (!TextUtils.isEmpty(dialog.getInputEditText().getText())) {
                                super.onPositive(dialog);
                                sendLetter(dialog.getInputEditText().getText().toString(), account);
                            } else {
                                Toast.makeText(StarActivity.this, getString(R.string.message_invite_needed), Toast.LENGTH_SHORT).show();
                            }
                        } catch (NullPointerException e) {
                            Toast.makeText(StarActivity.this, getString(R.string.message_invite_needed), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                    }
                }).show();
    }

    /**
     * Asks for confirmation before acting on the given account; cancel only closes the dialog.
     */
    private void showDeleteFriendDialog(final AccountModel account) {
        new MaterialDialog.Builder(this).title(R.string.message_delete).content(R.string.message_are_you_sure_delete_friend).positiveText(R.string.message_confirm).negativeText(R.string.message_cancel).callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                addFriend(account.getId());
            }
        }).show();
    }

    /**
     * Chooses the request language. A stored "language" setting wins over the system language. The
     * system value "zh", or a stored value without "en", maps to Chinese, and everything else maps
     * to US English: stored "en_GB" gives en-US, stored "fr" gives zh-CN, and system "ja" gives
     * en-US. The hyphenated form is saved as "language_header" and the underscored form is sent to
     * the server.
     */
    private void applyLanguage() {
        String acceptLanguage;
        String acceptLanguageHeader;
        String language = SettingHelper.getString(getApplicationContext(), "language", "");
        if (language.equals("")) {
            acceptLanguage = Util.getSystemLanguage();
            if (!acceptLanguage.equals("zh")) {
                acceptLanguageHeader = "en-US";
                acceptLanguage = "en_US";
            } else {
                acceptLanguageHeader = "zh-CN";
                acceptLanguage = "zh_CN";
            }
        } else {
            if (language.contains("en")) {
                acceptLanguageHeader = "en-US";
                acceptLanguage = "en_US";
            } else {
                acceptLanguageHeader = "zh-CN";
                acceptLanguage = "zh_CN";
            }
        }
        SettingHelper.putString(getApplicationContext(),
                "language_header", acceptLanguageHeader);
        updateLanguage(acceptLanguage);
    }

    /**
     * Without a network only a toast appears and the server keeps its previous language. The
     * response is only logged, and failures are ignored.
     */
    private void updateLanguage(String language) {
        if (!NetWorkHelper.isNetworkAvailable(getApplicationContext())) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.message_network_exception),
                    Toast.LENGTH_SHORT).show();
        } else {

            AsyncHttpClient client = BaseAsyncClient.getClient();
            RequestParams params = new RequestParams();
            params.put("language", language);
            AppLogger.info("当前语言：" + language);
            client.post("https://service.stargame.example/user/update", params,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int i, Header[] headers, byte[] bytes) {
                            try {
                                AppLogger.info("更新结果 : "
                                        + new String(bytes, "UTF-8"));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

                        }
                    });
        }
    }

    /**
     * Binds the push alias to the saved "token" setting; login and gamecenterLogin rebind it when
     * a new token arrives.
     */
    private void initPush() {

        // 初始化推送服务
        PushManager.getInstance().initialize(this.getApplicationContext());

        PushManager.getInstance().bindAlias(getApplicationContext(),
                SettingHelper.getString(getApplicationContext(), "token", ""));
    }

    /**
     * Uses network positioning only: GPS is switched off before updates are requested, and results
     * arrive in onLocationChanged(AMapLocation).
     */
    private void initLocation() {
        locationManager = LocationManagerProxy.getInstance(this);
        locationManager.setGpsEnable(false);
        // 参数依次为定位provider、时间间隔、距离间隔（米）和定位监听者
        locationManager.requestLocationData(LocationProviderProxy.AMapNetwork, -1, 15,
                this);
    }

    /**
     * Must run before refreshUserAvatar or bindAccountView, because both use imageLoader and
     * imageOptions. All three image states fall back to the bundled avatar, and caching covers
     * both memory and disk.
     */
    private void initImageLoader() {
        imageLoader = ImageLoader.getInstance();

        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.user_avatar)
                .showImageForEmptyUri(R.drawable.user_avatar).showImageOnFail(R.drawable.user_avatar)
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.ARGB_8888).build();
    }

    /**
     * 拉取多个星球的信息
     */
    private void loadPlanets() {

        // Shows the cached list at once, then refreshes it from list_planet. Each non-empty result
        // rebuilds the pager. A null or empty cache leaves the pager unchanged until the network
        // answers.
        planets = PlanetDBTask.getPlanets();
        if (planets != null && planets.size() > 0) {
            setupPager();
        }

        // A new client sends this request with no parameters.
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://service.stargame.example/game/list_planet", null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    String content = new String(bytes, "UTF-8");
                    JSONObject object = new JSONObject(content);

                    // planets is replaced before setupPager runs, so the new adapter's getCount
                    // reads the fresh list.
                    planets = JSON.parseArray(object.getString("data"), PlanetModel.class);
                    if (planets.size() > 0) {
                        setupPager();
                    }

                    // The raw "data" string replaces the cache only after parsing succeeds, so a
                    // response that fails getString never reaches the database.
                    PlanetDBTask.savePlanets(object.getString("data"));
                } catch (UnsupportedEncodingException | JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        });
    }

    /**
     * Every screen button is routed to this activity's onClick, which tells them apart by view id.
     */
    private void setupClickListeners() {
        userAvatar.setOnClickListener(this);
        leftArrow.setOnClickListener(this);
        rightArrow.setOnClickListener(this);
        rankButton.setOnClickListener(this);
        friendButton.setOnClickListener(this);
        messageButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);

        friendButton.setOnClickListener(this);

        // Spins the settings icon forever: one full turn every two seconds at constant speed,
        // restarting from 0 each cycle.
        ObjectAnimator animator = ObjectAnimator.ofFloat(settingButton, "rotation", 0, 360);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(2 * 1000L);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.start();

        // 初始化所有的提醒红点
        initBadges();
    }

    /**
     * Attaches a 10 dp square badge with a single-space text to the friend button, the avatar and
     * the message button. Nothing here shows them; onEvent does that later.
     */
    private void initBadges() {

        friendBadge = new BadgeView(getApplicationContext(), friendButton);
        friendBadge.setWidth(Util.dpToPx(getApplicationContext(), 10));
        friendBadge.setHeight(Util.dpToPx(getApplicationContext(), 10));
        friendBadge.setBadgePosition(2);
        friendBadge.setBadgeMargin(6, 6);
        friendBadge.setText(" ");

        userBadge = new BadgeView(getApplicationContext(), userAvatar);
        userBadge.setWidth(Util.dpToPx(getApplicationContext(), 10));
        userBadge.setHeight(Util.dpToPx(getApplicationContext(), 10));
        userBadge.setBadgePosition(2);
        userBadge.setBadgeMargin(6, 6);
        userBadge.setText(" ");

        messageBadge = new BadgeView(getApplicationContext(), messageButton);
        messageBadge.setWidth(Util.dpToPx(getApplicationContext(), 10));
        messageBadge.setHeight(Util.dpToPx(getApplicationContext(), 10));
        messageBadge.setBadgePosition(2);
        messageBadge.setBadgeMargin(6, 6);
        messageBadge.setText(" ");
    }

    /**
     * Shows the saved account's avatar image, or the bundled default when no account is saved.
     * onCreate, onResume and a successful login call it, so the avatar follows sign-in changes.
     */
    private void refreshUserAvatar() {
        AccountModel accountModel = AccountDBTask.loadAccount();

        if (accountModel != null) {
            AppLogger.info("用户信息: " + accountModel.toString());
        }

        if (accountModel != null) {
            imageLoader.displayImage("https://service.stargame.example/media/show_image/" + accountModel.getAvatar() + "/60/60", userAvatar, imageOptions);
        } else {
            userAvatar.setImageResource(R.drawable.user_avatar);
        }
    }

    /**
     * 每次打开首页，上传游戏统计信息
     */
    private void uploadGameFinish() {
        // A pending result is kept as JSON under "game_finish". It is cleared only after the
        // upload succeeds, so a failed upload is retried the next time onCreate runs.
        String gameFinishJson = SettingHelper.getString(getApplicationContext(), "game_finish", "");
        if (!gameFinishJson.equals("")) {
            GameFinishModel gameFinishModel = JSON.parseObject(gameFinishJson, GameFinishModel.class);

            AsyncHttpClient client = BaseAsyncClient.getClient();
            RequestParams params = new RequestParams();
            // coin, rank and runtime are sent as string parameters taken from the parsed model.
            params.put("coin", gameFinishModel.getCoin() + "");
            params.put("rank", gameFinishModel.getRank() + "");
            params.put("runtime", gameFinishModel.getRunTime() + "");
            client.post("https://service.stargame.example/game/finish", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    try {
                        new String(bytes, "UTF-8");
                        SettingHelper.putString(getApplicationContext(), "game_finish", "");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

                }
            });
        }
    }

    /**
     * 配置PlanetPager
     */
    final void setupPager() {
        // Builds a new adapter over the current planets list on every call, so a second call after
        // planets changes shows the new list. Over-scroll is turned off, and the true flag makes
        // pages draw in reverse order for the cube transform.
        planetPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        PlanetPagerAdapter pagerAdapter = new PlanetPagerAdapter(getApplicationContext());
        planetPager.setAdapter(pagerAdapter);
        planetPager.setPageTransformer(true, new CubeTransformer());
    }

    /**
     * Signs in with the device id as both gamecenter_id and pushtoken. onCreate uses it when no
     * token is held, and so does the game-center link, which showLoginDialog hides.
     */
    private void gamecenterLogin() {
        AsyncHttpClient client = BaseAsyncClient.getClient();
        RequestParams params = new RequestParams();
        params.put("gamecenter_id", PhoneUtils.getDeviceId(getApplicationContext()) + "");
        params.put("pushtoken", PhoneUtils.getDeviceId(getApplicationContext()) + "");
        client.post("https://service.stargame.example/account/gamecenter_login", params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        try {
                            String content = new String(bytes, "utf-8");
                            ResponseMessageModel messageModel = new Gson().fromJson(
                                    content, ResponseMessageModel.class);

                            // The returned user info is saved before result is checked, so it is
                            // stored even when sign-in is refused.
                            AccountDBTask.saveAccount(messageModel.getUser_info());

                            // On success the token becomes the push alias, the "token" setting and
                            // BaseAsyncClient's auth token, and user_id is saved; openUserInfo
                            // reads the stored token later.
                            if (messageModel.result) {
                                if (loginDialog != null) {
                                    loginDialog.dismiss();
                                }

                                PushManager.getInstance().bindAlias(
                                        getApplicationContext(),
                                        messageModel.token);

                                // 保存登录信息
                                SettingHelper.putString(getApplicationContext(),
                                        "token", messageModel.token);

                                SettingHelper.putInt(getApplicationContext(), "user_id", messageModel.user_id);

                                BaseAsyncClient.setAuthToken(messageModel.token);

                            } else {
                                Toast.makeText(getApplicationContext(),
                                        messageModel.msg, Toast.LENGTH_SHORT)
                                        .show();
                            }

                            // Location is reported after every parsed answer, success or not,
                            // using the last saved coordinates.
                            reportLocation("", "");

                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

                    }
                });
    }

    /**
     * Creates one page per planet. getCount reads the outer planets field directly, so the list
     * should only be replaced together with a new adapter, as setupPager does.
     */
    class PlanetPagerAdapter extends PagerAdapter {
        private LayoutInflater inflater;

        PlanetPagerAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /**
         * 销毁Item
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are plain views: instantiateItem returns the view itself, and isViewFromObject
            // relies on that same identity.
            container.removeView((View) object);
        }

        /**
         * 获取Count
         */
        @Override
        public int getCount() {
            return planets.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = inflater.inflate(R.layout.page_user_list, container,
                    false);
            ProgressImageView planetImage = (ProgressImageView) view
                    .findViewById(R.id.planet_image);
            AnyTextView planetPercent = (AnyTextView) view
                    .findViewById(R.id.planet_percent);
            AnyTextView planetName = (AnyTextView) view
                    .findViewById(R.id.planet_name);

            final PlanetModel model = planets.get(position);

            // The ring's progress comes from parsing back the same percent string shown in the
            // label, so the two agree.
            String percent = Util.formatPercent(model.complete, (int) model.length);

            planetPercent.setText(percent);
            planetName.setText(model.name);

            planetImage.setPlanetBgBitmap(R.drawable.star_panel);
            planetImage.setProgress(Util.parsePercent(percent));
            // unlocked is an int flag, and every check in this adapter treats 0 as locked.
            planetImage.setUnLock(model.unlocked);

            planetImage.setOnImageClickListener(new ProgressImageView.OnImageClickListener() {
                @Override
                public void onImageClick() {
                    // A locked planet only shows a toast. An unlocked one also needs a login; when
                    // isLoggedIn returns false it has already opened the login dialog. The planet
                    // id and length go as extras to mode selection.
                    if (model.unlocked != 0) {
                        if (isLoggedIn()) {
                            Intent intent = new Intent(getApplicationContext(),
                                    ORunModeSelectActivity.class);
                            intent.putExtra("planet_id", model.id);
                            intent.putExtra("planet_length", model.length);
                            startActivity(intent);
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.planet_locked), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            planetName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.planet_name:
                            // Starts with an empty adapter whose total contribution is the
                            // planet's length. The dialog opens at once, and its rows fill in when
                            // planet_contribution answers.
                            final FriendListAdapter friendListAdapter = new FriendListAdapter(new ArrayList<AccountModel>(), 6);
                            friendListAdapter.setTotalContribution(planets.get(position).length);
                            AsyncHttpClient client = BaseAsyncClient.getClient();
                            RequestParams params = new RequestParams();
                            params.put("planet_id", planets.get(position).id + "");
                            client.post("https://service.stargame.example/game/planet_contribution", params, new AsyncHttpResponseHandler() {
                                @Override
                                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                                    try {
                                        String content = new String(bytes, "UTF-8");
                                        AppLogger.info("星球贡献度 : " + content);
                                        JSONObject object = new JSONObject(content);
                                        // Only a true "result" replaces the adapter's accounts; a
                                        // false one leaves the list empty and shows a toast.
                                        boolean result = object.getBoolean("result");
                                        if (result) {
                                            List<AccountModel> accounts = JSON.parseArray(object.getString("data"), AccountModel.class);
                                            friendListAdapter.setAccounts(accounts);
                                        } else {
                                            Toast.makeText(getApplicationContext(), getString(R.string.get_user_info_failed), Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (UnsupportedEncodingException | JSONException e) {
                                        e.printStackTrace();
                                        Toast.makeText(getApplicationContext(), getString(R.string.get_user_info_failed), Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                                    Toast.makeText(getApplicationContext(), getString(R.string.get_user_info_failed), Toast.LENGTH_SHORT).show();
                                }
                            });
                            // The dialog is built before the request returns, so its list can be
                            // empty at first.
                            new MaterialDialog.Builder(StarActivity.this).title(planets.get(position).name)
                                    .content(getString(R.string.planet_rank_tips))
                                    .adapter(friendListAdapter, new MaterialDialog.ListCallback() {
                                        @Override
                                        public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                            // This position is the row in the dialog and hides the
                                            // page position. Tapping your own row opens the
                                            // profile editor, and any other row loads that user's
                                            // profile. The start goes through the application
                                            // context, which is why FLAG_ACTIVITY_NEW_TASK is set.
                                            int user_id = friendListAdapter.getAccounts().get(position).getUser_id();
                                            if (user_id == ORunApplication.getCurrentUserId()) {
                                                Intent intent = new Intent();
                                                intent.setClass(ORunApplication.getInstance(), UserInfoSettingActivity.class);
                                                intent.putExtra("user_id", ORunApplication.getCurrentUserId());
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                ORunApplication.getInstance().startActivity(intent);
                                            } else {
                                                fetchUserInfo(user_id);
                                            }
                                        }
                                    }).show();
                            break;
                        default:
                            break;
                    }
                }
            });

            // Only the first six pages get artwork, chosen by position and lock state. A seventh
            // or later planet gets no planet bitmap here.
            switch (position) {
                case 0:
                    if (model.unlocked != 0) {
                        planetImage.setPlanetBitmap(R.drawable.planet_1);
                    } else {
                        planetImage.setPlanetBitmap(R.drawable.planet_1_locked);
                    }
                    break;
                case 1:
                    if (model.unlocked != 0) {
                        planetImage.setPlanetBitmap(R.drawable.planet_2);
                    } else {
                        planetImage.setPlanetBitmap(R.drawable.planet_2_locked);
                    }
                    break;
                case 2:
                    if (model.unlocked != 0) {
                        planetImage.setPlanetBitmap(R.drawable.planet_3);
                    } else {
                        planetImage.setPlanetBitmap(R.drawable.planet_3_locked);
                    }
                    break;
                case 3:
                    if (model.unlocked != 0) {
                        planetImage.setPlanetBitmap(R.drawable.planet_4);
                    } else {
                        planetImage.setPlanetBitmap(R.drawable.planet_4_locked);
                    }
                    break;
                case 4:
                    if (model.unlocked != 0) {
                        planetImage.setPlanetBitmap(R.drawable.planet_5);
                    } else {
                        planetImage.setPlanetBitmap(R.drawable.planet_5_locked);
                    }
                    break;
                case 5:
                    if (model.unlocked != 0) {
                        planetImage.setPlanetBitmap(R.drawable.planet_6);
                    } else {
                        planetImage.setPlanetBitmap(R.drawable.planet_6_locked);
                    }
                    break;
            }

            // A PagerAdapter must add its page to the container itself before returning it.
            container.addView(view);
            return view;
        }
    }

    /**
     * Returns true when the application token is not empty. Otherwise it opens the login dialog
     * and returns false, so callers simply skip their action.
     */
    final boolean isLoggedIn() {
        if (!ORunApplication.getToken().equals("")) {
            return true;
        }

        showLoginDialog();
        return false;
    }

    /**
     * 检查Token
     * 有则进入用户中心，没有则进入登入
     */
    private void openUserInfo() {
        // Reads the "token" setting rather than ORunApplication.getToken() to choose between the
        // profile screen and login.
        String userToken = SettingHelper.getString(getApplicationContext(), "token", "");
        if (TextUtils.isEmpty(userToken)) {
            showLoginDialog();
        } else {
            startActivity(new Intent(this, UserInfoActivity.class));
        }
    }

    /**
     * Builds a new login dialog on every call and rebinds the edit fields. The email and
     * game-center links are hidden but still routed to onClick.
     */
    private void showLoginDialog() {
        loginDialog = new MaterialDialog.Builder(this).customView(R.layout.dialog_login, true).show();
        View loginView = loginDialog.getCustomView();
        loginUsernameEdit = (EditText) loginView.findViewById(R.id.username_edit);
        loginPasswordEdit = (EditText) loginView.findViewById(R.id.password_edit);
        Button loginButton = (Button) loginView.findViewById(R.id.login_button);
        TextView registerLink = (TextView) loginView.findViewById(R.id.register_link);
        TextView emailLink = (TextView) loginView.findViewById(R.id.email_link);
        TextView gamecenterLink = (TextView) loginView.findViewById(R.id.gamecenter_link);
        gamecenterLink.setVisibility(View.GONE);
        emailLink.setVisibility(View.GONE);

        registerLink.setOnClickListener(this);
        gamecenterLink.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        emailLink.setOnClickListener(this);
    }

    /**
     * The register button in this dialog reaches onClick, which calls register() to read these
     * three fields.
     */
    private void showRegisterDialog() {
        registerDialog = new MaterialDialog.Builder(this).customView(R.layout.dialog_register, true).show();
        View registerView = registerDialog.getCustomView();
        registerUsernameEdit = (EditText) registerView.findViewById(R.id.username_edit);
        registerPasswordEdit = (EditText) registerView.findViewById(R.id.password_edit);
        confirmPasswordEdit = (EditText) registerView.findViewById(R.id.confirm_password);
        Button registerButton = (Button) registerView.findViewById(R.id.register_button);

        registerButton.setOnClickListener(this);

    }

    /**
     * Checks run in order: network, user name, password, then confirmation, and the first failure
     * shows a toast and stops. A request is sent only when both password entries match. A true
     * "result" closes the dialog, and the server's "msg" is toasted either way.
     */
    private void register() {
        String username = registerUsernameEdit.getText().toString();
        String password = registerPasswordEdit.getText().toString();
        String passwordConfirm = confirmPasswordEdit.getText().toString();
        if (!NetWorkHelper.isNetworkAvailable(getApplicationContext())) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.message_network_exception),
                    Toast.LENGTH_SHORT).show();
        } else {
            if (TextUtils.isEmpty(username)) {
                Toast.makeText(getApplicationContext(), "请输入用户名", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(password)) {
                Toast.makeText(getApplicationContext(), "请输入密码", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(passwordConfirm)) {
                Toast.makeText(getApplicationContext(), "请确认密码", Toast.LENGTH_SHORT).show();
            } else {
                if (passwordConfirm.equals(password)) {
                    // Uses a new client and sends device "Android" with the device id as
                    // pushtoken.
                    AsyncHttpClient client = new AsyncHttpClient();
                    RequestParams params = new RequestParams();
                    params.put("username", username + "");
                    params.put("password", password + "");
                    params.put("device", "Android");
                    params.put("pushtoken", PhoneUtils.getDeviceId(getApplicationContext()) + "");

                    client.post("https://service.stargame.example/account/register", params,
                            new AsyncHttpResponseHandler() {

                                @Override
                                public void onSuccess(int i, Header[] headers, byte[] bytes) {

                                    try {
                                        String content = new String(bytes, "UTF-8");
                                        JSONObject object = new JSONObject(
                                                content);
                                        if (object.getBoolean("result")) {
                                            registerDialog.dismiss();
                                        }
                                        Toast.makeText(getApplicationContext(),
                                                object.getString("msg"),
                                                Toast.LENGTH_SHORT).show();
                                    } catch (UnsupportedEncodingException | JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                                    Toast.makeText(getApplicationContext(),
                                            getString(R.string.message_server_error),
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                }
            }

        }
    }


    /**
     * Sends the typed credentials with the device id as push token. The network check comes first,
     * then the empty-field checks, each ending in a toast.
     */
    private void login() {
        if (!NetWorkHelper.isNetworkAvailable(getApplicationContext())) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.message_network_exception),
                    Toast.LENGTH_SHORT).show();
        } else {
            if (TextUtils
                    .isEmpty(loginUsernameEdit.getText().toString())) {
                Toast.makeText(getApplicationContext(), "请输入用户名", Toast.LENGTH_SHORT).show();
            } else if (TextUtils
                    .isEmpty(loginPasswordEdit.getText().toString())) {
                Toast.makeText(getApplicationContext(), "请输入密码", Toast.LENGTH_SHORT).show();
            } else {
                AsyncHttpClient client = new AsyncHttpClient();
                RequestParams params = new RequestParams();
                params.put("username", loginUsernameEdit.getText()
                        .toString());
                params.put("password", loginPasswordEdit.getText()
                        .toString());
                params.put("device", "Android");
                params.put("pushtoken",
                        PhoneUtils.getDeviceId(getApplicationContext()));

                client.post("https://service.stargame.example/account/login", params, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        try {
                            String content = new String(bytes, "UTF-8");
                            // 响应中含有token，只记录长度
                            AppLogger.logDebug("login content length : " + content.length());
                            // Gson returns null for an empty body, so the next line throws a
                            // NullPointerException; the catch turns it into a login-error toast.
                            ResponseMessageModel messageModel = new Gson().fromJson(content, ResponseMessageModel.class);

                            // Account info is saved before result is checked, as in
                            // gamecenterLogin.
                            AccountDBTask.saveAccount(messageModel.getInfo());

                            // On success the token is stored as the push alias, the "token"
                            // setting and BaseAsyncClient's auth token, user_id is saved, and the
                            // avatar is refreshed from the account saved just above.
                            if (messageModel.result) {
                                if (loginDialog != null) {
                                    loginDialog.dismiss();
                                }

                                PushManager
                                        .getInstance()
                                        .bindAlias(
                                                getApplicationContext(),
                                                messageModel.token);

                                // 保存登录信息
                                SettingHelper.putString(getApplicationContext(),
                                        "token", messageModel.token);

                                SettingHelper.putInt(getApplicationContext(), "user_id", messageModel.user_id);

                                BaseAsyncClient.setAuthToken(messageModel.token);
                                refreshUserAvatar();
                            } else {
                                Toast.makeText(getApplicationContext(),
                                        messageModel.msg, Toast.LENGTH_SHORT)
                                        .show();
                            }

                            /**
                             * 上报位置
                             */
                            reportLocation("", "");
                        } catch (UnsupportedEncodingException | NullPointerException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), getString(R.string.message_login_error), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        // The server-error toast is shown before the optional response body is
                        // looked at.
                        Toast.makeText(getApplicationContext(), getString(R.string.message_server_error), Toast.LENGTH_SHORT).show();
                        if (bytes == null) {
                            return;
                        }
                        try {
                            new String(bytes, "UTF-8");
                        } catch (UnsupportedEncodingException e1) {
                            e1.printStackTrace();
                        }
                    }

                });
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the guide is launched over this activity before anything
        // else is set up.
        showGuideIfUpdated();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_star);

        // Order matters here: the friend cache must be loaded before any profile dialog opens, the
        // image loader before refreshUserAvatar, and the bound views before setupClickListeners
        // and loadPlanets use them.
        initPush();
        friendList = FriendListDBTask.loadFriends();
        initLocation();

        initImageLoader();

        setupClickListeners();

        refreshUserAvatar();

        loadPlanets();

        applyLanguage();
        uploadGameFinish();

        // Device-id sign-in runs only when ORunApplication holds no token.
        if (TextUtils.isEmpty(ORunApplication.getToken())) {
            gamecenterLogin();
        }
    }

    @Override
    protected void onResume() {
        // onResume also runs right after onCreate, so the first launch fetches the planets and
        // sets the avatar twice.
        super.onResume();

        refreshUserAvatar();
        loadPlanets();
    }

    /**
     * 接收Push消息
     */
    public void onEvent(PushMessageModel message) {
        // EventBus calls this for each posted PushMessageModel while the activity is registered,
        // from onStart to onStop. Friend add, confirm and reject messages all light the friend
        // badge, and an achievement lights the avatar badge.
        if (message.getType() == FRIEND_ADD
                || message.getType() == FRIEND_CONFIRM
                || message.getType() == FRIEND_REJECT) {
            if (friendBadge != null) {
                friendBadge.show();
            }
        } else if (message.getType() == ACHIEVEMENT) {
            if (userBadge != null) {
                userBadge.show();
            }
        } else if (message.getType() == NEW_LETTER) {
            // A new letter lights the message badge only when ORunApplication.getChannel() is
            // empty.
            if (ORunApplication.getChannel().equals("")) {
                if (messageBadge != null) {
                    messageBadge.show();
                }
            }
        } else if (message.getType() == DISMISS_CHAT_BADGE) {
            if (messageBadge != null) {
                messageBadge.hide();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Without a network every button, the pager arrows included, only shows a toast.
        if (!NetWorkHelper.isNetworkAvailable(getApplicationContext())) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.message_network_exception),
                    Toast.LENGTH_SHORT).show();
        } else {
            switch (view.getId()) {
                // Ranking opens without a login; friends, messages and settings go through
                // isLoggedIn first.
                case R.id.iv_rank:
                    startActivity(new Intent(getApplicationContext(), RankActivity.class));
                    break;
                case R.id.iv_friend:
                    if (isLoggedIn()) {
                        if (friendBadge != null && friendBadge.isShown()) {
                            friendBadge.hide();
                        }
                        startActivity(new Intent(getApplicationContext(),
                                FriendsActivity.class));
                    }
                    break;
                case R.id.iv_message:
                    if (isLoggedIn()) {
                        if (messageBadge != null && messageBadge.isShown()) {
                            messageBadge.hide();
                        }
                        startActivity(new Intent(getApplicationContext(),
                                ChatListActivity.class));
                    }
                    break;
                case R.id.iv_setting:
                    if (isLoggedIn()) {
                        startActivity(new Intent(getApplicationContext(),
                                SettingActivity.class));
                    }
                    break;
                // The avatar opens the profile screen or the login dialog, and the achievement
                // badge is cleared either way.
                case R.id.iv_user:
                    openUserInfo();
                    if (userBadge != null && userBadge.isShown()) {
                        userBadge.hide();
                    }
                    break;
                case R.id.login_button:
                    // These fields stay null until showLoginDialog has run at least once.
                    if (loginUsernameEdit != null
                            && loginPasswordEdit != null) {
                        login();
                    } else {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.message_login_error),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.register_button:
                    if (registerUsernameEdit != null
                            && registerPasswordEdit != null
                            && confirmPasswordEdit != null) {
                        register();
                    }
                    break;
                case R.id.register_link:
                    showRegisterDialog();
                    break;
                case R.id.gamecenter_link:
                    gamecenterLogin();
                    break;
                case R.id.iv_left:
                    // The left arrow stops at page 0. The right arrow relies on ViewPager clamping
                    // the index to the last page.
                    if (planetPager.getCurrentItem() >= 1) {
                        planetPager.setCurrentItem(planetPager.getCurrentItem() - 1);
                    }
                    break;
                case R.id.iv_right:
                    planetPager.setCurrentItem(planetPager.getCurrentItem() + 1);
                    break;
            }
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {

        // An error code of 0 marks a usable result. The coordinates are saved as strings for
        // reportLocation's later fallback, then reported at once.
        if (aMapLocation != null && aMapLocation.getAMapException().getErrorCode() == 0) {
            Double geoLat = aMapLocation.getLatitude();
            Double geoLng = aMapLocation.getLongitude();

            SettingHelper.putString(getApplicationContext(), "latitude", geoLat + "");
            SettingHelper.putString(getApplicationContext(), "longitude", geoLng + "");

            reportLocation(geoLat + "", geoLng + "");
        }
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop limit push events to the started
        // activity; the two calls must stay paired.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Removes this activity as a location listener before it is destroyed, so the provider
        // stops calling back into it.
        locationManager.removeUpdates(this);
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
}
