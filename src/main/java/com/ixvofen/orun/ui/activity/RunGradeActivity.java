/*
 * Shows the result screen after a run, built from Intent extras. It shows the run time, distance
 * and coin count, and a contribution figure computed from run distance and planetLength. Two
 * horizontal lists split the ranked users by whether their location is below the current user's.
 * The background is a blurred version of the image stored under orun_screenshot. onCreate fills
 * all of this, then one second later captures the window into that same image key, which
 * shareResult later attaches. The rank dialog sorts and de-duplicates the end-of-run list. A
 * tapped row opens either the user's own settings or a fetched profile dialog, and its buttons
 * lead to message or friend-request dialogs. onResume creates a SoundPool that plays a finish
 * sound once the sample loads, and onPause releases it.
 */
package com.ixvofen.orun.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ctrlplusz.anytextview.AnyTextView;
import com.google.gson.Gson;
import com.ixvofen.orun.ORunApplication;
import com.ixvofen.orun.R;
import com.ixvofen.orun.model.AccountModel;
import com.ixvofen.orun.model.RunInfoModel;
import com.ixvofen.orun.model.UserModel;
import com.ixvofen.orun.support.database.dbtask.FriendListDBTask;
import com.ixvofen.orun.ui.adapter.RankFinishListAdapter;
import com.ixvofen.orun.ui.adapter.RankListAdapter;
import com.ixvofen.orun.ui.view.Blur;
import com.ixvofen.orun.ui.view.TouchImageView;
import com.ixvofen.orun.utils.AppLogger;
import com.ixvofen.orun.utils.BaseAsyncClient;
import com.ixvofen.orun.utils.ImageUtil;
import com.ixvofen.orun.utils.TimeUtils;
import com.ixvofen.orun.utils.Util;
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
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class RunGradeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Assigned by RunGradeActivity$$ViewInjector. They have no access modifier so that generated
     * class can write them, and they are null until injection and after reset.
     */
    TextView tvTime;
    TextView tvDistance;
    TextView tvCoins;
    TextView tvContribution;
    TextView tvSurpass;
    TextView tvBehind;
    RecyclerView rvSurpass;
    RecyclerView rvBehind;
    TouchImageView ivHome;
    TouchImageView ivRank;
    TouchImageView ivShare;
    ImageView ivBackground;

    private ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;

    /**
     * Computed in onCreate as runInfo.endDistance minus startDistance. It is shared by updateStats
     * and the share text in shareResult.
     */
    private float runDistance = 0;
    /**
     * Comes from the userModel extra. Its location is the threshold that splits the rank list into
     * the surpass and behind lists, so it must be set before bindRankLists runs.
     */
    private UserModel currentUser;
    private RankFinishListAdapter surpassAdapter;
    private RankFinishListAdapter behindAdapter;
    private RunInfoModel runInfo;
    /**
     * Loaded from the local database in onCreate. showUserDialog scans it, matching each entry's
     * user_id against a fetched user's id.
     */
    private List<AccountModel> friendList;
    /**
     * The end-of-run ranking from the endList extra. When the extra is absent it is null, and the
     * rank button then does nothing.
     */
    private ArrayList<UserModel> endRankList;
    /**
     * Created in onResume and released in onPause, so it is only usable between those two calls.
     */
    private SoundPool soundPool;
    private int soundId;
    /**
     * Read from the planet_length extra, defaulting to 0 when the extra is missing.
     */
    private long planetLength;

    /**
     * Posts user_id as a string using a fresh AsyncHttpClient rather than the shared
     * BaseAsyncClient client. On success it parses the reply's data member into an AccountModel
     * with Gson and opens showUserDialog. A decoding error, a JSON error such as a missing data
     * key, and an HTTP failure all end in the same toast.
     */
    private void loadUserInfo(final int uid) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("user_id", uid + "");
        client.post("https://service.example/user/get_info", params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            String content = new String(responseBody, "UTF-8");
                            Log.e("UserInfo", "content : " + content);
                            JSONObject obj = new JSONObject(content);
                            Gson gson = new Gson();
                            final AccountModel user =
                                    gson.fromJson(obj.getString("data"), AccountModel.class);
                            showUserDialog(user);
                        } catch (UnsupportedEncodingException | JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(),
                                    getString(R.string.tip_get_friend_information_is_wrong),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                            Throwable error) {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.tip_get_friend_information_is_wrong),
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Looks the user up with a linear scan of friendList, comparing each entry's user_id with the
     * fetched user's id. If a match is found, the positive button opens showAddFriendDialog, which
     * sends a private letter. Otherwise it opens showDeleteFriendDialog, whose confirm button
     * calls addFriend.
     */
    private void showUserDialog(final AccountModel user) {
        boolean isFriend = false;
        for (AccountModel f : friendList) {
            if (f.getUser_id() == user.getId()) {
                isFriend = true;
                break;
            }
        }

        // Copied into a final local because the anonymous callback below can only capture final
        // variables.
        final boolean finalIsFriend = isFriend;
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .customView(R.layout.user_dialog, true)
                .positiveText(isFriend ? R.string.text_add_friend : R.string.text_cancel_friend)
                .negativeText(R.string.text_cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        if (finalIsFriend) {
                            showAddFriendDialog(user);
                        } else {
                            showDeleteFriendDialog(user);
                        }
                    }
                }).show();

        dialog.show();
        // Fills the user_dialog views once the dialog exists, since they are reached through the
        // dialog's custom view.
        bindUserDialog(user, dialog);
    }

    /**
     * 绑定用户对话框的详细信息
     */
    private void bindUserDialog(final AccountModel user, MaterialDialog dialog) {
        // Every view here is looked up in the dialog's custom view, not in the activity, because
        // these ids belong to user_dialog.
        View dialogView = dialog.getCustomView();
        CircleImageView ivAvatar;
        AnyTextView tvName, tvTimePassed, tvContribution, tvDistance, tvIntro;
        TextView tvCity;

        ivAvatar = (CircleImageView) dialogView.findViewById(R.id.iv_avatar);
        tvName = (AnyTextView) dialogView.findViewById(R.id.tv_nick_name);
        tvTimePassed = (AnyTextView) dialogView.findViewById(R.id.tv_time_passed);
        tvContribution = (AnyTextView) dialogView.findViewById(R.id.tv_user_contribution);
        tvDistance = (AnyTextView) dialogView.findViewById(R.id.tv_user_distance);
        tvIntro = (AnyTextView) dialogView.findViewById(R.id.tv_intro);
        tvCity = (TextView) dialogView.findViewById(R.id.tv_position);

        // Requests a 60 by 60 avatar, using the user's id in the path. imageOptions comes from
        // initImageLoader, which onCreate runs before any rank row can be tapped; it shows the
        // launcher icon while loading, for an empty URI and on failure.
        imageLoader.displayImage(
                "https://service.example/media/show_avatar/" + user.getId() + "/60/60",
                ivAvatar, imageOptions);
        tvCity.setText(user.city);
        tvName.setText(user.getNickname());
        tvContribution.setText(user.getContribution() + "%");

        // The pattern ##.00 prints no digit before the point for values under 1, so these branches
        // prepend one. For total_time 1800, 1800/3600f is 0.5, which formats as .50 and is shown
        // as 0.50 plus the hour string.
        DecimalFormat df = new DecimalFormat("##.00");
        if (user.getTotal_time() / 3600 < 1) {
            tvTimePassed.setText("0" + df.format(user.getTotal_time() / 3600f) + getString(
                    R.string.text_hour));
        } else {
            tvTimePassed.setText(
                    df.format(user.getTotal_time() / 3600f) + getString(R.string.text_hour));
        }
        // Uses the same leading-zero handling for distance. A total_distance of 250 gives 0.25,
        // formatted as .25 and shown as 0.25 plus the km string; 1500 gives 1.50 with no prefix.
        if (user.getTotal_distance() / 1000f < 1) {
            tvDistance.setText("0" + df.format(user.getTotal_distance() / 1000f) + getString(
                    R.string.text_km));
        } else {
            tvDistance.setText(
                    df.format(user.getTotal_distance() / 1000f) + getString(R.string.text_km));
        }
        tvIntro.setText(user.getIntro());

        // The listener returns false, so the dialog still performs its own handling for every key.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == DialogInterface.BUTTON_POSITIVE) {
                    showAddFriendDialog(user);
                }
                return false;
            }
        });
    }

    /**
     * 发送私信
     */
    private void sendLetter(String content, AccountModel user) {
        // Posts friend_id and the typed content through the shared BaseAsyncClient client, then
        // toasts the server's msg field. Unreadable bytes, a reply without msg, or an HTTP failure
        // show tip_send_letter_fail instead.
        AsyncHttpClient client = BaseAsyncClient.getClient();
        RequestParams params = new RequestParams();
        params.put("friend_id", user.getId() + "");
        params.put("content", content);
        client.post("https://service.example/user/send_letter", params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            String content = new String(responseBody, "UTF-8");
                            JSONObject jsonObject = new JSONObject(content);
                            Toast.makeText(RunGradeActivity.this, jsonObject.getString("msg"),
                                    Toast.LENGTH_SHORT).show();
                        } catch (UnsupportedEncodingException | JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(RunGradeActivity.this,
                                    getString(R.string.tip_send_letter_fail), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                            Throwable error) {
                        Toast.makeText(RunGradeActivity.this,
                                getString(R.string.tip_send_letter_fail), Toast.LENGTH_SHORT)
                                .show();
                    }
                });
    }

    /**
     * 添加好友
     */
    private void addFriend(int uid) {
        // Posts user_id together with an empty ps parameter. On success the reply's msg is
        // toasted; decode or JSON errors are only printed, with no toast. An HTTP failure shows
        // tip_send_letter_fail.
        AsyncHttpClient client = BaseAsyncClient.getClient();
        RequestParams params = new RequestParams();
        params.put("user_id", uid + "");
        params.put("ps", "");
        client.post("https://service.example/user/add_friend", params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            String content = new String(responseBody, "UTF-8");
                            try {
                                JSONObject jsonObject = new JSONObject(content);
                                Toast.makeText(RunGradeActivity.this, jsonObject.getString("msg"),
                                        Toast.LENGTH_SHORT).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                            Throwable error) {
                        Toast.makeText(RunGradeActivity.this,
                                getString(R.string.tip_send_letter_fail), Toast.LENGTH_SHORT)
                                .show();
                    }
                });
    }

    /**
     * 展示添加好友对话框
     */
    private void showAddFriendDialog(final AccountModel user) {
        // onInput is empty, so the typed text is read from the input field inside onPositive
        // instead.
        new MaterialDialog.Builder(this).title(getString(R.string.hint_add_friend))
                .positiveText(R.string.text_send).negativeText(R.string.text_cancel).inputType(InputType.TYPE_CLASS_TEXT)
                .input(getString(R.string.hint_input_your_words), "", new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {

                    }
                }).callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                try {
                    // Empty text only toasts tip_not_null, and super.onPositive and sendLetter run
                    // only when text is present. The NullPointerException catch shows the same tip
                    // if the input field or its text is unavailable.
                    if (!TextUtils.isEmpty(dialog.getInputEditText().getText())) {
                        super.onPositive(dialog);
                        sendLetter(
                                dialog.getInputEditText().getText().toString(), user);
                    } else {
                        Toast.makeText(RunGradeActivity.this,
                                getString(R.string.tip_not_null),
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (NullPointerException e) {
                    Toast.makeText(RunGradeActivity.this,
                            getString(R.string.tip_not_null),
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
            }
        }).show();
    }

    /**
     * 绑定好友列表
     */
    private void bindRankLists(final List<UserModel> userModels) {
        // De-duplicates by user_id in place before the split, so each user_id lands in exactly one
        // of the two lists, once. userModels must therefore be non-null and modifiable, because
        // removeDuplicateUsers calls size and remove on it.
        removeDuplicateUsers(userModels);

        // Both lists scroll horizontally, each with its own layout manager, because one
        // LinearLayoutManager cannot be attached to two RecyclerViews.
        LinearLayoutManager lmSurpass = new LinearLayoutManager(rvSurpass.getContext());
        lmSurpass.setOrientation(OrientationHelper.HORIZONTAL);
        rvSurpass.setLayoutManager(lmSurpass);

        LinearLayoutManager lmBehind = new LinearLayoutManager(rvBehind.getContext());
        lmBehind.setOrientation(OrientationHelper.HORIZONTAL);
        rvBehind.setLayoutManager(lmBehind);

        List<UserModel> surpassUsers = getSurpassUsers(userModels);

        List<UserModel> behindUsers = getBehindUsers(userModels);

        surpassAdapter = new RankFinishListAdapter(this, surpassUsers);
        rvSurpass.setAdapter(surpassAdapter);
        behindAdapter = new RankFinishListAdapter(this, behindUsers);
        rvBehind.setAdapter(behindAdapter);

        // Each side is handled on its own. A non-empty side fills the count string with its list
        // size, so three users yield the tip formatted with 3. An empty side shows the nobody text
        // and hides its RecyclerView.
        if (surpassUsers.size() > 0) {
            tvSurpass.setText(String.format(getString(R.string.tip_surpassed_amount),
                    surpassUsers.size()));
        } else {
            tvSurpass.setText(getString(R.string.text_surpassed_nobody));
            rvSurpass.setVisibility(View.GONE);
        }

        if (behindUsers.size() > 0) {
            tvBehind.setText(
                    String.format(getString(R.string.text_behind_amount), behindUsers.size()));
        } else {
            tvBehind.setText(getString(R.string.text_behind_nobody));
            rvBehind.setVisibility(View.GONE);
        }
    }

    /**
     * 获取超越的好友
     */
    @NonNull
    private List<UserModel> getBehindUsers(List<UserModel> userModels) {
        // Keeps users whose location is strictly below currentUser's, in input order; null or
        // empty input gives an empty list. With a current location of 10, entries at 7 and 10
        // yield only the one at 7.
        List<UserModel> behind;
        if (userModels == null || userModels.size() == 0) {
            behind = new ArrayList<>();
        } else {
            behind = new ArrayList<>();
            for (int i = 0; i < userModels.size(); i++) {
                UserModel user = userModels.get(i);
                if (user.getLocation() < currentUser.getLocation()) {
                    behind.add(user);
                }
            }
        }
        return behind;
    }

    /**
     * 获取落后的好友
     */
    @NonNull
    private List<UserModel> getSurpassUsers(List<UserModel> userModels) {
        // Keeps users whose location is at least currentUser's, so ties count here and never in
        // getBehindUsers. With a current location of 10, entries at 7 and 10 yield only the one at
        // 10.
        List<UserModel> surpass;
        if (userModels == null || userModels.size() == 0) {
            surpass = new ArrayList<>();
        } else {
            surpass = new ArrayList<>();
            for (int i = 0; i < userModels.size(); i++) {
                UserModel user = userModels.get(i);
                if (user.getLocation() >= currentUser.getLocation()) {
                    surpass.add(user);
                }
            }
        }
        return surpass;
    }

    /**
     * 展示删除好友确认对话框
     */
    private void showDeleteFriendDialog(final AccountModel user) {
        // A confirmation dialog whose send button posts addFriend with this user's id.
        new MaterialDialog.Builder(this).title(R.string.tip_cancel_friend_ensure)
                .content(R.string.hint_wait_user_accept)
                .positiveText(R.string.text_send)
                .negativeText(R.string.text_cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);

                        addFriend(user.getId());
                    }
                }).show();
    }

    /**
     * Plays soundId at full left and right volume, with priority 0, no loop and normal rate. It is
     * called from the load-complete listener set in onResume.
     */
    final void playSound() {
        soundPool.play(soundId, 1, 1, 0, 0, 1);
    }

    private void initImageLoader() {
        // 完成各种 ImageLoader 的初始化工作
        imageLoader = ImageLoader.getInstance();
        // Every loading state falls back to the launcher icon. Images are cached in memory and on
        // disk, EXIF orientation is applied, and bitmaps decode as ARGB_8888.
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.ic_launcher)
                .showImageForEmptyUri(R.mipmap.ic_launcher)
                .showImageOnFail(R.mipmap.ic_launcher)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
    }

    /**
     * Needs runInfo and runDistance set first, which onCreate does before calling it. planetLength
     * is narrowed to int for the formatPercent call.
     */
    private void updateStats() {
        tvTime.setText(TimeUtils.formatDuration(runInfo.timeCount));
        tvDistance.setText(Util.formatDistanceMeters(runDistance));
        tvCoins.setText(runInfo.coinCount + "");
        tvContribution.setText(Util.formatPercent(runDistance, (int) planetLength));
    }

    /**
     * One listener serves the three buttons wired in onCreate; any other id falls through and
     * nothing happens.
     */
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_home:
                goToStar();
                break;
            case R.id.iv_rank:
                showRankDialog();
                break;
            case R.id.iv_share:
                shareResult();
                break;
        }
    }

    /**
     * finish removes this screen after starting StarActivity, so leaving StarActivity does not
     * return here. onBackPressed routes here as well.
     */
    private void goToStar() {
        Intent intent = new Intent(getApplicationContext(), StarActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Works on copies. toArray makes a new array that sortByLocation reorders, and its result is
     * copied into an ArrayList before de-duplication, so endRankList keeps its original order.
     * Because sorting comes first, removeDuplicateUsers keeps each user_id's highest-location
     * entry.
     */
    private void showRankDialog() {
        if (endRankList != null) {
            List<UserModel> tmpList = sortByLocation(endRankList.toArray(new UserModel[endRankList.size()]));
            // Arrays.asList is fixed-size, so copy before removing duplicates
            List<UserModel> sortedRankList=removeDuplicateUsers(new ArrayList<>(tmpList));
            if (sortedRankList == null) {
                return;
            }
            final RankListAdapter adapter = new RankListAdapter(sortedRankList);
            new MaterialDialog.Builder(this).title(getString(R.string.text_planet_rank))
                    .adapter(adapter, new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View itemView, int position,
                                CharSequence item) {
                            // position indexes the adapter's user list. The current user's own row
                            // opens UserInfoSettingActivity from the application context, which
                            // requires FLAG_ACTIVITY_NEW_TASK; any other id goes to loadUserInfo
                            // and then the profile dialog.
                            final int uid = adapter.getUsers().get(position).getUser_id();
                            if (uid == ORunApplication.getCurrentUserId()) {
                                Intent intent = new Intent();
                                intent.setClass(ORunApplication.getInstance(),
                                        UserInfoSettingActivity.class);
                                intent.putExtra("user_id", ORunApplication.getCurrentUserId());
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                ORunApplication.getInstance().startActivity(intent);
                            } else {
                                loadUserInfo(uid);
                            }
                        }
                    })
                    .show();
        }
    }

    /**
     * Initializes ShareSDK and opens the one-key share UI. It sets the app name as title and site,
     * fills tip_share_msg with the formatted run distance, and attaches the image path for
     * orun_screenshot, the key the onCreate capture writes. recordShare is posted right after the
     * UI is shown, without waiting for the share's outcome.
     */
    private void shareResult() {

        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();

        oks.disableSSOWhenAuthorize();

        oks.setTitle(getString(R.string.app_name));
        oks.setTitleUrl("http://site.example/");
        oks.setText(String.format(getApplicationContext().getString(R.string.tip_share_msg),
                Util.formatDistanceMeters(runDistance)));

        oks.setImagePath(ImageUtil.getImagePath("orun_screenshot"));
        oks.setUrl("http://site.example/");
        oks.setComment("");
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl("http://site.example/");

        // 启动分享GUI
        oks.show(this);
        recordShare();
    }

    /**
     * 记录分享记录
     */
    private void recordShare() {
        // Posts a fixed platform value. Both handlers are empty, so success and failure are
        // ignored.
        AsyncHttpClient client = BaseAsyncClient.getClient();
        RequestParams params = new RequestParams();
        params.put("platform", "wechat");
        client.post("https://service.example/user/add_share_record", params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                            Throwable error) {

                    }
                });
    }

    /**
     * Keeps the first occurrence of each user_id. For each i, j walks from the end down to i+1 and
     * removes later matches; going backwards keeps the indexes still to be visited valid after a
     * removal. With ids [3,5,3,3], i=0 removes index 3 then index 2, leaving [3,5]. It modifies
     * and returns the same list, so the list must support remove. A list of size 0 or 1 is
     * returned unchanged, since the outer loop never runs.
     */
    public List<UserModel> removeDuplicateUsers(List<UserModel> list){
        for  ( int  i  =   0 ; i  <  list.size()  -   1 ; i ++ )   {
            for  ( int  j  =  list.size()  -   1 ; j  >  i; j -- )   {
                if  (list.get(j).getUser_id() == list.get(i).getUser_id())   {
                    list.remove(j);
                }
            }
        }
        return list;
    }

    /**
     * Reads the userModel, runInfo, planet_length, rankList and endList extras. runInfo must be
     * present because runDistance is derived from it below.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_run_grade);
        currentUser = getIntent().getParcelableExtra("userModel");
        runInfo = getIntent().getParcelableExtra("runInfo");
        planetLength = getIntent().getLongExtra("planet_length", 0);
        ArrayList<UserModel> rankList = getIntent().getParcelableArrayListExtra("rankList");
        endRankList = getIntent().getParcelableArrayListExtra("endList");
        if (endRankList != null) {
            AppLogger.logDebug("结束时列表 rankList : " + endRankList.toString());
        }
        friendList = FriendListDBTask.loadFriends();
        // Loads the image saved under orun_screenshot and passes it to Blur.blur with 23. If that
        // runs out of memory, a drawable is chosen by hour: 6 through 18 inclusive get the day
        // image, so 18:59 (hour 18) is day and 19:00 is night.
        Bitmap bitmapImg = ImageUtil.loadImage("orun_screenshot");
        try {
            Bitmap blurBitmap = Blur.blur(getApplicationContext(), bitmapImg, 23);
            ivBackground.setImageBitmap(blurBitmap);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            int hours = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            if (hours <= 18 && hours >= 6) {
                ivBackground.setBackgroundResource(R.drawable.day_backgroundblur);
            } else {
                ivBackground.setBackgroundResource(R.drawable.night_backgroundblur);
            }
        }

        // The run's distance is the end reading minus the start reading; for example 3700 and 1200
        // give 2500.
        runDistance = runInfo.endDistance - runInfo.startDistance;

        // Must come after currentUser is assigned, since the split compares against its location.
        bindRankLists(rankList);
        updateStats();
        initImageLoader();
        ivHome.setOnClickListener(this);
        ivRank.setOnClickListener(this);
        ivShare.setOnClickListener(this);

        //截图
        final Handler handler=new Handler();
        Runnable runnable=new Runnable(){
            @Override
            public void run() {
                // The status bar height is read here, just before it is used for the crop.
                statusBarHeight = getStatusBarHeight();
                View screenView = getWindow().getDecorView();
                screenView.setDrawingCacheEnabled(true);

                Bitmap bitmap = screenView.getDrawingCache();
                if (bitmap != null) {
                    // Crops away the top statusBarHeight rows. For example, a 1080x1920 cache with
                    // a 72 px bar yields a 1080x1848 bitmap, saved under the same key the
                    // background and share image use.
                    Bitmap finalBitmap = Bitmap.createBitmap(bitmap, 0, statusBarHeight, bitmap.getWidth(), bitmap.getHeight() - statusBarHeight,null,true);
                    ImageUtil.saveBitmap(finalBitmap,"orun_screenshot");
                    // The drawing cache is switched off again only after a non-null capture.
                    screenView.setDrawingCacheEnabled(false);

                } else {
                    AppLogger.logDebug("bitmap is null");
                }
            }
        };
        handler.postDelayed(runnable, 1000);
    }

    /**
     * Looks up the platform dimen status_bar_height by name. getIdentifier gives 0 when it is not
     * found, and the method then returns 0, so the screenshot keeps its full height.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Written by the screenshot runnable right before cropping; it stays 0 until then.
     */
    int statusBarHeight;
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Bubble-sorts the array in place, highest location first; each pass swaps neighbours where
     * the left one is lower. Equal locations are never swapped, so ties keep their order.
     * Locations [2,9,5] become [9,5,2]. The returned Arrays.asList view is backed by the same
     * array and cannot grow or shrink.
     */
    public List<UserModel> sortByLocation (UserModel[] u){
        for(int i=0;i<u.length-1;i++){
            for(int j=0;j<u.length-1-i;j++){
                if(u[j].getLocation()<u[j+1].getLocation()){
                    UserModel temp=u[j];
                    u[j]=u[j+1];
                    u[j+1]=temp;
                }
                if(u[j].getUser_id()==u[j+1].getUser_id()){

                }
            }
        }
        return Arrays.asList(u);
    }

    /**
     * Inflates menu_run_grade; returning true lets the menu be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_run_grade, menu);
        return true;
    }

    /**
     * action_settings is consumed with no further action, and every other item goes to the
     * superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Releases the pool created in onResume. The next onResume builds a new pool, so the finish
     * sound plays again after each resume.
     */
    protected void onPause() {
        soundPool.release();
        super.onPause();
    }

    /**
     * Every key, Back included, continues to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back goes to StarActivity through onBackPressed, which the key up calls.
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Replaces the default back behaviour with goToStar, which starts StarActivity and finishes
     * this one.
     */
    @Override
    public void onBackPressed() {
        goToStar();
    }

    /**
     * Creates a single-stream pool on the music stream and loads the finish sound into it. soundId
     * receives the id from load, which playSound uses once the load-complete listener fires.
     */
    protected void onResume() {
        super.onResume();

        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        soundId = soundPool.load(getApplicationContext(), R.raw.run_finish_gem, 0);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                playSound();
            }
        });
    }
}
