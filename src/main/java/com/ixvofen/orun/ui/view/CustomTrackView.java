/*
 * Draws a rounded-rectangle running track, plus a short line from its bottom edge at the
 * horizontal center, and animates UserModel runners on it. A background thread started in the
 * constructor moves runners toward their goal locations on each tick. It also pushes the current
 * user's location to the update listener, decays userSpeed and calls postInvalidate so onDraw
 * repaints. Touches set stepSpeed from the gap since the previous touch, notify the touch listener
 * and fetch a touched runner's profile into a dialog. getRanking hands an id-keyed map of runners
 * to RankTask, which reports changed ranks to the rank listener. userList, activeUsers, userSpeed
 * and the UserModel objects are read and written by both the UI thread and the animation thread.
 */
package com.ixvofen.orun.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ctrlplusz.anytextview.AnyTextView;
import com.ixvofen.orun.ORunApplication;
import com.ixvofen.orun.R;
import com.ixvofen.orun.model.AccountModel;
import com.ixvofen.orun.model.UserModel;
import com.ixvofen.orun.support.database.dbtask.FriendListDBTask;
import com.ixvofen.orun.ui.activity.MainActivity;
import com.ixvofen.orun.utils.AppLogger;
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
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CustomTrackView extends View {
    /**
     * These are static, so all instances share them, and each onDraw of any instance overwrites
     * them with its own padded track size.
     */
    public static int trackWidth;
    public static int trackHeight;
    public static int trackSize;
    /**
     * Set in onDraw to the rectangle's perimeter in pixels: a 1000 by 520 track gives 3040.
     */
    public static int trackPerimeter;
    /**
     * This is set only by removeUser. getUserMap prefers it over userList while it is non-empty.
     * setUserList clears it.
     */
    private ArrayList<UserModel> activeUsers;
    private boolean running = false;
    /**
     * Holds the same value as trackPerimeter, and stays 0 until the first onDraw.
     */
    private double totalLength;
    int trackLeft;
    int trackTop;
    int trackRight;
    int trackBottom;
    int centerX;
    float progress = 10;
    /**
     * Starts at 3 and is replaced by the touch handler with a value from 0.2 to 1.0; each
     * animation tick adds it to progress.
     */
    float stepSpeed = 3;
    /**
     * The list that onDraw paints and that touches are hit-tested against; setUserList replaces
     * it, addUser appends to it.
     */
    ArrayList<UserModel> userList = new ArrayList<UserModel>();
    private int viewWidth;
    private int viewHeight;
    /**
     * Lets the touch listener and the profile lookup run at most once per 560 ms.
     */
    long lastClickTime = 0;
    private final int[] avatarResIds = {
            R.drawable.demo_avatar_1,
            R.drawable.demo_avatar_2,
            R.drawable.demo_avatar_3,
            R.drawable.demo_avatar_4,
            R.drawable.demo_avatar_5,
            R.drawable.demo_avatar_6,
            R.drawable.demo_avatar_7,
            R.drawable.demo_avatar_8,
            R.drawable.demo_avatar_9,
            R.drawable.demo_avatar_10,};

    /**
     * Raised through setUserSpeed and lowered on every animation tick; while positive, 0.46 times
     * its value is added to the current user's location each tick.
     */
    public float userSpeed = 0;
    /**
     * A value of 0 means no touch has happened yet, which selects the slowest stepSpeed.
     */
    long lastTouchTime;
    private int routeColor;
    private int progressColor;
    private Paint trackPaint;
    private Paint borderPaint;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    // 在一些情形下，需要监听速度状态改变
    OnSpeedChangeListener speedChangeListener;
    // 在一些情形下，需要根据ORunAppView的点击事件做相应的处理
    OnTouchORunViewListener touchListener;
    // 在一些情形下，需要updateLocation来做处理
    OnUpdateLocationListener locationUpdateListener;
    // 在一些情形下，需要最新的排名情况来做处理
    OnRankChangeListener rankChangeListener;
    private OnLocationChangeListener locationChangeListener;
    /**
     * Loaded from the friend database once, at construction.
     */
    public List<AccountModel> accountList;
    /**
     * Timestamp of the last speed decay; since each tick sleeps 69 ms, the check against it passes
     * on practically every tick.
     */
    long lastSpeedTime;

    public CustomTrackView(Context context) {
        this(context, null);

    }

    public CustomTrackView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    /**
     * The track paint takes its color from a color resource, not from routeColor, which is read
     * here together with progressColor (defaults blue and green).
     */
    public CustomTrackView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initImageOptions();
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.CustomTrackView, defStyle, 0
        );
        routeColor = typedArray.getColor(typedArray.getIndex(0), Color.BLUE);
        progressColor = typedArray.getColor(typedArray.getIndex(1), Color.GREEN);
        // The TypedArray goes back to the pool here, so it must not be read after this line.
        typedArray.recycle();
        // 路线画笔
        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setStyle(Paint.Style.STROKE);
        // onDraw raises this to 12 before each draw, so 8 only holds until the first frame.
        trackPaint.setStrokeWidth(8);
        trackPaint.setColor(getResources().getColor(R.color.color_route_track));

        // 描边
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(8);
        borderPaint.setColor(Color.BLACK);
        accountList = FriendListDBTask.loadFriends();

        // 动画线程：推进各用户位置、衰减当前速度并刷新界面
        new Thread() {
            @Override
            public void run() {
                // This loop ends once the view is detached. Each pass sleeps 69 ms plus the time
                // its work takes, so
                // there are about 14 ticks per second.
                while (!detached) {
                    progress += stepSpeed;
                    try {
                        // getUserMap builds a fresh map on each tick, but its values are the same
                        // UserModel objects onDraw paints, so changes made here show on screen.
                        HashMap<Integer, UserModel> userMap = getUserMap();
                        if (userMap != null && userMap.size() > 0) {
                            int userId = ORunApplication.getCurrentUserId();
                            for (int key : userMap.keySet()) {
                                UserModel userModel = userMap.get(key);
                                // A runner moves one speed step per tick while below its goal and
                                // may overshoot by less than one step: lastLocation 98, speed 5,
                                // goal 100 becomes 103 and then stops.
                                if (userModel.getLastLocation() < userModel.getGoalLocation()) {
                                    userModel.setLastLocation(userModel.getLastLocation() + userModel.getSpeed());
                                }
                                // Only the current user's entry triggers an update, and only while
                                // a listener is set.
                                if (key == userId) {
                                    if (locationUpdateListener != null) {
                                        // The location pushed is the one on
                                        // MainActivity.currentUser, not on the map entry for the
                                        // same id.
                                        UserModel currentUser = MainActivity.currentUser;
                                        if (userSpeed > 0) {
                                            // With userSpeed 0.5 this adds 0.23 per tick, about
                                            // 3.2 per second.
                                            currentUser.setLocation(currentUser.getLocation() + userSpeed * 0.46f);
                                        }
                                        locationUpdateListener.onLocationUpdated(currentUser);
                                    }
                                }
                            }
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    // postInvalidate is used because this runs off the UI thread.
                    postInvalidate();

                    long now = System.currentTimeMillis();
                    if (now - lastSpeedTime > 0) {
                        lastSpeedTime = now;
                        // At or above 0.52 the speed drops 0.008 per tick while running is
                        // detected, else 0.02; below that it drops 0.005 or 0.01. From 0.61
                        // without detection, five steps reach about 0.51, then about 51 steps of
                        // 0.01 bring it to zero.
                        if (userSpeed >= 0.52f) {
                            if (MainActivity.detectRunning) {
                                userSpeed -= 0.008f;
                            } else {
                                userSpeed -= 0.02f;
                            }
                        } else if ( userSpeed > 0 && userSpeed < 0.52f){
                            float minus = 0.01f;
                            if (MainActivity.detectRunning) {
                                minus = 0.005f;
                            }
                            userSpeed -= minus;
                        } else {
                            userSpeed = 0;
                        }
                        // Called on every tick, even when the speed stays at 0, and always on this
                        // background thread.
                        if (speedChangeListener != null) {
                            speedChangeListener.onSpeedChanged();
                        }
                    }
                    try {
                        // An interrupt does not end the loop; only the detached flag does.
                        Thread.sleep(69);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
        // Only ACTION_DOWN is handled, and false is returned, so the event is not consumed here.
        setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Without a touch listener no hit test or profile request happens,
                        // although stepSpeed below is still updated.
                        if (touchListener != null && System.currentTimeMillis() - lastClickTime > 560) {
                            touchListener.onTouchView();
                            lastClickTime = System.currentTimeMillis();
                            // Each runner whose isTouching matches starts its own request, so
                            // overlapping avatars open several dialogs.
                            for (UserModel userModel : userList) {
                                if (userModel.isTouching(event.getX(), event.getY())) {
                                    loadUserInfo(userModel.getUser_id());
                                }
                            }
                        }
                        // A gap under 1 s sets 1.0, under 1.2 s 0.8, under 1.5 s 0.6, otherwise
                        // 0.4: touches 1.1 s apart give 0.8.
                        if (lastTouchTime == 0) {
                            stepSpeed = 0.2f;
                        } else if (System.currentTimeMillis() - lastTouchTime < 1000) {
                            stepSpeed = 1.0f;
                        } else if (System.currentTimeMillis() - lastTouchTime < 1200) {
                            stepSpeed = 0.8f;
                        } else if (System.currentTimeMillis() - lastTouchTime < 1500) {
                            stepSpeed = 0.6f;
                        } else {
                            stepSpeed = 0.4f;
                        }
                        lastTouchTime = System.currentTimeMillis();
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Avatars show the default drawable while loading, for an empty URI and on failure, and are
     * cached in memory and on disk.
     */
    private void initImageOptions() {
        imageLoader = ImageLoader.getInstance();
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_avatar)
                .showImageForEmptyUri(R.drawable.default_avatar)
                .showImageOnFail(R.drawable.default_avatar)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
    }

    /**
     * Posts the id as a string. On success the body is read as UTF-8 JSON and its data field is
     * mapped to an AccountModel for the dialog; encoding or JSON errors and HTTP failures both
     * show the same toast.
     */
    private void loadUserInfo(int userId) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("user_id", "" + userId);
        client.post("https://api.example/user/get_info", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                try {
                    String result = new String(bytes, "UTF-8");
                    Log.e("UserInfo", "content : " + result);
                    JSONObject jsonObject = new JSONObject(result);
                    Gson gson = new Gson();
                    // getString throws JSONException when data is absent, which lands in the toast
                    // branch.
                    AccountModel accountModel = gson.fromJson(jsonObject.getString("data"), AccountModel.class);
                    showUserDialog(accountModel);
                } catch (UnsupportedEncodingException | JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), getContext().getString(R.string.msg_get_info_failed), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                Toast.makeText(getContext(), getContext().getString(R.string.msg_get_info_failed), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The second customView argument wraps the layout in a scroll view; the dialog is filled after
     * it is shown.
     */
    private void showUserDialog(AccountModel accountModel) {
        if (accountList != null && accountList.size() > 0) {
            for (AccountModel account : accountList) {
                if (account.getUser_id() == accountModel.getUser_id()) {
                    break;
                }
            }
        }
        MaterialDialog accountDialog = new MaterialDialog.Builder(getContext())
                .customView(R.layout.dialog_account, true).show();
        accountDialog.show();
        fillUserDialog(accountModel, accountDialog);
    }

    private void fillUserDialog(AccountModel accountModel, MaterialDialog materialDialog) {
        View customView = materialDialog.getCustomView();
        CircleImageView mIvAvatar = (CircleImageView) customView.findViewById(R.id.avatar);
        AnyTextView mTvNickname = (AnyTextView) customView.findViewById(R.id.text_nick_name);
        AnyTextView mTvDuration = (AnyTextView) customView.findViewById(R.id.text_dialog_duration);
        AnyTextView mTvContribution = (AnyTextView) customView.findViewById(R.id.text_dialog_contribution);
        AnyTextView mTvDistance = (AnyTextView) customView.findViewById(R.id.text_dialog_distance);
        AnyTextView mTvInfo = (AnyTextView) customView.findViewById(R.id.text_dialog_info);
        AnyTextView mTvAddFriend = (AnyTextView) customView.findViewById(R.id.text_add_friend);
        TextView mTvCity = (TextView) customView.findViewById(R.id.text_city);
        // The avatar URL uses getId, not getUser_id, and requests a 60 by 60 image.
        imageLoader.displayImage("https://api.example/media/show_avatar/" + accountModel.getId() + "/60/60",
                mIvAvatar, displayOptions);
        mTvCity.setText(accountModel.city);
        mTvNickname.setText(accountModel.getNickname());
        mTvContribution.setText(accountModel.getContribution() + "%");
        // This pattern drops the leading zero for values under 1, so a "0" is prefixed in those
        // branches: 1800 s gives .50 and is shown as 0.50 hours, and 750 m is shown as 0.75 km.
        DecimalFormat decimalFormat = new DecimalFormat("##.00");
        if (accountModel.getTotal_time() / 3600 < 1) {
            mTvDuration.setText("0" + decimalFormat.format(accountModel.getTotal_time() / 3600F) + getContext().getString(R.string.text_hour));
        } else {
            mTvDuration.setText(decimalFormat.format(accountModel.getTotal_time() / 3600F) + getContext().getString(R.string.text_hour));
        }
        if (accountModel.getTotal_distance() / 1000F < 1) {
            mTvDistance.setText("0" + decimalFormat.format(accountModel.getTotal_distance() / 1000F) + getContext().getString(R.string.text_kilometre));
        } else {
            mTvDistance.setText(decimalFormat.format(accountModel.getTotal_distance() / 1000F) + getContext().getString(R.string.text_kilometre));
        }
        // The add-friend control is hidden in every case.
        mTvAddFriend.setVisibility(View.GONE);

        // A null or empty intro hides the info view instead of showing blank text.
        if (TextUtils.isEmpty(accountModel.getIntro())) {
            mTvInfo.setVisibility(GONE);
        } else {
            mTvInfo.setText(accountModel.getIntro());
        }
    }

    /**
     * No duplicate check is made; getUserMap keeps the later entry for a repeated id.
     */
    public void addUser(UserModel user) {
        if (userList == null) {
            userList = new ArrayList<UserModel>();
        }
        userList.add(user);
    }

    /**
     * Every entry with a matching id is removed. Afterwards activeUsers and userList are one list,
     * until a later setUserList clears activeUsers.
     */
    public void removeUser(UserModel user) {
        if (userList != null) {
            activeUsers = userList;
            // Removing through the iterator keeps this loop from throwing
            // ConcurrentModificationException on its own list.
            Iterator<UserModel> iterator = activeUsers.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().getUser_id() == user.getUser_id()) {
                    iterator.remove();
                }
            }
        }

    }

    private long lastRankTime;

    /**
     * Runs at most once per second: calls at 0, 400 and 1000 ms start tasks only at 0 and 1000.
     * The map is built on the caller's thread, but the task reads the same UserModel objects.
     */
    public void getRanking() {
        if (System.currentTimeMillis() - lastRankTime >= 1000){
            lastRankTime = System.currentTimeMillis();
            new RankTask(this, ORunApplication.getCurrentUserId()).execute(getUserMap());
        }
    }

    public double getTotalLength() {
        return totalLength;
    }

    public ArrayList<UserModel> getUserList() {
        return userList;
    }

    /**
     * Uses activeUsers when it is non-empty, otherwise userList. If both are null or empty, an
     * empty map is returned, never null.
     */
    public HashMap<Integer, UserModel> getUserMap() {
        // 按用户ID建立用户映射
        HashMap<Integer, UserModel> userModels = new HashMap<Integer, UserModel>();
        ArrayList<UserModel> currentUsers;
        if (activeUsers != null && activeUsers.size() > 0) {
            currentUsers = activeUsers;
        } else {
            currentUsers = userList;
        }
        Collections.synchronizedList(currentUsers);
        if (currentUsers != null && currentUsers.size() > 0) {
            try {
                for (UserModel userModel : currentUsers) {
                    userModels.put(userModel.getUser_id(), userModel);
                }
            } catch (ConcurrentModificationException e) {
                e.printStackTrace();
            }
        }
        return userModels;
    }

    public float getUserSpeed() {
        return userSpeed;
    }

    /**
     * Holds {rank, runner count}, shared by all instances; RankTask replaces the array when a new
     * result differs.
     */
    public static int lastRanks[] = {0, 0};

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        // Geometry is recomputed on every frame from padding and the size stored by onSizeChanged,
        // so padding changes take effect on the next draw.
        trackTop = getPaddingTop();
        trackLeft = getPaddingLeft();
        trackRight = viewWidth - getPaddingRight();
        trackBottom = viewHeight - getPaddingBottom();
        trackWidth = trackRight - trackLeft;
        trackHeight = trackBottom - trackTop;
        trackSize = 0x5e;
        trackPerimeter = 2 * (trackWidth + trackHeight);
        centerX = viewWidth / 2;
        totalLength = trackWidth * 2 + trackHeight * 2;
        trackLeft = getPaddingLeft();
        trackRight = viewWidth - getPaddingRight();
        trackTop = getPaddingTop();
        trackBottom = viewHeight - getPaddingBottom();
        RectF rec = new RectF(trackLeft, trackTop, trackRight, trackBottom);
        trackPaint.setStrokeWidth(12);
        // Corner radius is 22 pixels; the line that follows runs from the track's bottom edge down
        // to the view's bottom at the center.
        canvas.drawRoundRect(rec, 22, 22, trackPaint);
        canvas.drawLine(viewWidth / 2,viewHeight- getPaddingBottom(),viewWidth / 2,viewHeight,trackPaint);
        try {
            if (userList != null && userList.size() != 0) {
                UserModel currentUser = null;
                // Other runners advance here as well as on the animation thread, so while below
                // goal each frame sets both location and lastLocation one speed step further.
                for (UserModel userInfo : userList) {
                    if (userInfo != null && userInfo.getUser_id() != ORunApplication.getCurrentUserId()) {
                        if (userInfo.getLastLocation() < userInfo.getGoalLocation()) {
                            userInfo.setLocation(userInfo.getLastLocation() + userInfo.getSpeed());
                            userInfo.setLastLocation(userInfo.getLastLocation() + userInfo.getSpeed());
                        }
                        if (userInfo.getUser_id() == ORunApplication.getCurrentUserId()) {
                            AppLogger.logDebug("onDraw userInfo : " + userInfo.toString());
                        }
                        userInfo.draw(canvas, viewWidth, viewHeight);
                    } else if (userInfo != null && userInfo.getUser_id() == ORunApplication.getCurrentUserId()) {
                        currentUser = userInfo;

                        // lastLocation trails location by the 0.12 step taken below, and RankTask
                        // compares this lastLocation against the other runners' location.
                        currentUser.setLastLocation(currentUser.getLocation());
                        if (currentUser.getLocation() < currentUser.getGoalLocation()) {
                            currentUser.setLocation(currentUser.getLocation() + 0.12f);
                        }
                        continue;
                    }
                }
                // 当前用户最后绘制，显示在其他用户之上
                if (currentUser != null) {
                    currentUser.draw(canvas, viewWidth, viewHeight);
                }
            }
        } catch (ConcurrentModificationException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
    }

    public void setOnLocationChangeListener(OnLocationChangeListener locationChangeListener) {
        this.locationChangeListener = locationChangeListener;
    }

    public void setOnRankChangeListener(OnRankChangeListener rankChangeListener) {
        this.rankChangeListener = rankChangeListener;
    }

    public void setOnSpeedChangeListener(OnSpeedChangeListener speedChangeListener) {
        this.speedChangeListener = speedChangeListener;
    }

    public void setOnTouchORunViewListener(OnTouchORunViewListener touchListener) {
        this.touchListener = touchListener;
    }

    public void setOnUpdateLocationListener(OnUpdateLocationListener locationUpdateListener) {
        this.locationUpdateListener = locationUpdateListener;
    }

    /**
     * Sets the current user's goal, which the animation then moves toward; does nothing when that
     * user is not in the map.
     */
    public void setUserDistance(float distance) {
        HashMap<Integer, UserModel> userModels = getUserMap();
        int userId = ORunApplication.getCurrentUserId();
        if (userModels.containsKey(userId)) {
            userModels.get(userId).setGoalLocation(distance);
        }
    }

    /**
     * The caller's list itself is kept, so later addUser and removeUser calls change that same
     * list.
     */
    public void setUserList(ArrayList<UserModel> userList) {
        this.userList = userList;
        // a list left by removeUser no longer stands in for the one set here
        this.activeUsers = null;
    }

    // Set when the view leaves its window; the animation thread then ends.
    private volatile boolean detached;

    /**
     * The animation thread sees the flag at its next loop check, up to one tick later; attaching
     * again does not restart it, since it is only started in the constructor.
     */
    @Override
    protected void onDetachedFromWindow() {
        detached = true;
        super.onDetachedFromWindow();
    }

    /**
     * Adds only while the speed is below 0.42, so one call can pass it: 0.40 plus 0.3 gives 0.70,
     * and further calls do nothing until decay brings it under 0.42.
     */
    public void setUserSpeed(float speed) {
        if (userSpeed < 0.42f){
            userSpeed += speed;
        }
    }

    public interface OnLocationChangeListener {
    }

    // 需要刷新排名位置
    public interface OnRankChangeListener {
        public void onRankChanged(int[] rankingInfo);
    }

    // 速度状态监听
    public interface OnSpeedChangeListener {
        public void onSpeedChanged();
    }

    // ORunView 点击事件监听
    public interface OnTouchORunViewListener {
        public void onTouchView();
    }

    // 当前用户位置更新监听
    public interface OnUpdateLocationListener {
        public void onLocationUpdated(UserModel userModel);
    }

    /**
     * Counts, off the UI thread, how many runners are ahead of the current user, and delivers the
     * result through the view it keeps a reference to.
     */
    static class RankTask extends AsyncTask<HashMap<Integer, UserModel>, Void, int[]> {
        final CustomTrackView view;
        private int userId;

        RankTask(CustomTrackView view, int userId) {
            this.view = view;
            this.userId = userId;
        }

        @Override
        protected int[] doInBackground(HashMap<Integer, UserModel>... maps) {
            // Rank starts at 1 and rises once for each other runner whose location is ahead of my
            // lastLocation: me at 50, others at 80, 30 and 60 gives rank 3 of 4. With a missing
            // current user or an empty map the result is {1, 0}.
            int[] ranking = new int[2];
            HashMap<Integer, UserModel> users = maps[0];
            UserModel myself = users.get(userId);
            try {
                ranking[0] = 1;
                if (users.size() > 0) {
                    for (int user_id : users.keySet()) {
                        if (myself.getUser_id() != users.get(user_id).getUser_id() && myself.getLastLocation() < users.get(user_id).getLocation()) {
                            ranking[0]++;
                        }
                    }
                    ranking[1] = users.size();
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            return ranking;
        }

        @Override
        protected void onPostExecute(int[] ranking) {
            super.onPostExecute(ranking);
            // Runs on the UI thread; since the initial {0, 0} never matches a rank of at least 1,
            // the first result always notifies.
            if (CustomTrackView.lastRanks[0] != ranking[0] || CustomTrackView.lastRanks[1] != ranking[1]) {
                CustomTrackView.lastRanks = ranking;
                if (view.rankChangeListener != null) {
                    view.rankChangeListener.onRankChanged(CustomTrackView.lastRanks);
                }
            }
        }
    }
}
