/*
 * Runs one multiplayer running session on screen. A track view animates every runner, while speed
 * input for the local runner comes from three sources: step events from a bound step service,
 * touches on the track and optional camera motion detection. All of these become messages on
 * gameHandler, which updates the local user, reports location and run stats to the game server
 * over a Pomelo websocket and starts a rate-limited rank calculation; a one-second timer drives
 * the run clock through the same handler. The connection has two stages: a gate server returns the
 * connector host and port, then the connector returns the runner list and pushes join, leave and
 * move events. When the practice setting, the network or the gate rules out a game, the activity
 * falls back to practice mode with only the local account on the track. finishRun closes the
 * sockets, posts or stores the result, releases the timers and the track, and hands the run
 * summary to the grade screen.
 */
package com.ixvofen.orun.ui.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.InjectView;

import com.alibaba.fastjson.JSON;
import com.ctrlplusz.anytextview.AnyTextView;
import com.fivehundredpx.android.blur.BlurringView;
import com.google.gson.Gson;
import com.ixvofen.orun.ORunApplication;
import com.ixvofen.orun.R;
import com.ixvofen.orun.facedetect.camera.preview.CameraSurfaceView;
import com.ixvofen.orun.facedetect.camera.ui.FaceView;
import com.ixvofen.orun.model.AccountModel;
import com.ixvofen.orun.model.GameFinishModel;
import com.ixvofen.orun.model.MessageModel;
import com.ixvofen.orun.model.RunInfoModel;
import com.ixvofen.orun.model.UserListModel;
import com.ixvofen.orun.model.UserModel;
import com.ixvofen.orun.motiondetect.data.GlobalData;
import com.ixvofen.orun.motiondetect.data.Preferences;
import com.ixvofen.orun.motiondetect.detection.IMotionDetection;
import com.ixvofen.orun.motiondetect.detection.RgbMotionDetection;
import com.ixvofen.orun.motiondetect.image.ImageProcessing;
import com.ixvofen.orun.pomelo.exception.PomeloException;
import com.ixvofen.orun.pomelo.protocol.PomeloMessage;
import com.ixvofen.orun.pomelo.websocket.OnDataHandler;
import com.ixvofen.orun.pomelo.websocket.OnDataReceiveHandler;
import com.ixvofen.orun.pomelo.websocket.OnErrorHandler;
import com.ixvofen.orun.pomelo.websocket.OnHandshakeSuccessHandler;
import com.ixvofen.orun.pomelo.websocket.PomeloClient;
import com.ixvofen.orun.settings.ORunSettings;
import com.ixvofen.orun.step.StepService;
import com.ixvofen.orun.support.database.dbtask.AccountDBTask;
import com.ixvofen.orun.ui.adapter.ButtonItemAdapter;
import com.ixvofen.orun.ui.adapter.RankListAdapter;
import com.ixvofen.orun.ui.view.CustomTrackView;
import com.ixvofen.orun.ui.view.CustomTrackView.OnLocationChangeListener;
import com.ixvofen.orun.ui.view.CustomTrackView.OnRankChangeListener;
import com.ixvofen.orun.ui.view.CustomTrackView.OnSpeedChangeListener;
import com.ixvofen.orun.ui.view.CustomTrackView.OnTouchORunViewListener;
import com.ixvofen.orun.ui.view.CustomTrackView.OnUpdateLocationListener;
import com.ixvofen.orun.ui.view.FloatCloudView;
import com.ixvofen.orun.ui.view.RadarView;
import com.ixvofen.orun.ui.view.RunFootView;
import com.ixvofen.orun.utils.AppLogger;
import com.ixvofen.orun.utils.BaseAsyncClient;
import com.ixvofen.orun.utils.ImageUtil;
import com.ixvofen.orun.utils.NetWorkHelper;
import com.ixvofen.orun.utils.SettingHelper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import org.apache.http.Header;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import me.drakeet.materialdialog.MaterialDialog;

public class MainActivity extends BaseActivity implements View.OnClickListener,
        FaceView.OnMotionDetectListener, RgbMotionDetection.OnMotionDetectListener,
        OnLocationChangeListener, OnRankChangeListener,
        OnSpeedChangeListener, OnTouchORunViewListener,
        OnUpdateLocationListener {
    @InjectView(R.id.tvMainTime)
    AnyTextView tvTime;
    @InjectView(R.id.tvCoin)
    AnyTextView tvCoin;
    @InjectView(R.id.tvMainRank)
    AnyTextView tvRank;
    @InjectView(R.id.ivMainCoin)
    ImageView ivCoin;
    @InjectView(R.id.tvMainCoinUp)
    TextView tvCoinUp;
    @InjectView(R.id.tvMainSpeed)
    TextView tvSpeed;
    @InjectView(R.id.previewCamera)
    SurfaceView preview;
    @InjectView(R.id.debug)
    TextView tvDebug;
    @InjectView(R.id.ivMainMenu)
    ImageView ivMenu;
    @InjectView(R.id.ivMenuFaceDetect)
    ImageView ivFaceDetect;
    @InjectView(R.id.ivMenuSound)
    ImageView ivSound;
    @InjectView(R.id.llRannk)
    LinearLayout llRank;
    @InjectView(R.id.llAvatar)
    LinearLayout llAvatar;
    @InjectView(R.id.tvAvatarName)
    TextView tvName;
    @InjectView(R.id.ivAvatar)
    CircleImageView ivAvatar;
    @InjectView(R.id.footView)
    RunFootView runFootView;
    @InjectView(R.id.mainRoot)
    RelativeLayout mainRoot;
    @InjectView(R.id.tvTrackLength)
    TextView tvTrackLength;
    @InjectView(R.id.tvLap)
    TextView tvLap;
    @InjectView(R.id.tvGoal)
    TextView tvGoal;
    @InjectView(R.id.ivTempImage)
    ImageView ivTempImage;
    @InjectView(R.id.frameLayout)
    FrameLayout frameLayout;
    @InjectView(R.id.rlRadar)
    RelativeLayout rlRadar;
    @InjectView(R.id.radarView)
    RadarView radarView;
    @InjectView(R.id.llBackground)
    LinearLayout llBackground;
    @InjectView(R.id.floatCloudView)
    FloatCloudView floatCloudView;
    @InjectView(R.id.blurringView)
    BlurringView blurringView;

    /**
     * Used as the log tag. getClass() means a subclass logs under its own name.
     */
    String tag = this.getClass().getSimpleName();

    /**
     * These two views are static and looked up with findViewById in onCreate, not injected. Each
     * new instance overwrites them.
     */
    static TextView tvMessage;
    public static AnyTextView tvDistance;
    /**
     * 计步速度衰减较慢（RunFootView 读取）
     */
    public static boolean slowStepDecay;
    /**
     * 距离显示的最小值
     */
    static float minDisplayDistance = 0.0F;
    /**
     * The slide-in animation of the avatar currently on screen. An onLeave push cancels it when
     * the departing runner is the one being shown.
     */
    Animation avatarAnimation;
    /**
     * Read from the intent and sent as planet_id when entering the connector.
     */
    int planetId;
    /**
     * Read from the intent and only passed on to the grade screen.
     */
    private long planetLength;
    /**
     * The run summary shared by all the handlers: done flag, seconds, coins, goal, and the start,
     * current and end distances and ranks. It is created in onCreate, and every handler reads it
     * without a null check.
     */
    RunInfoModel runInfo;
    /**
     * 声音管理
     */
    private SoundPool soundPool;
    /**
     * 音效管理
     */
    private SoundPool effectPool;
    /**
     * Ids returned by SoundPool.load in onResume. An id is only valid in the pool that loaded it,
     * and both pools are released in onPause and rebuilt on the next resume.
     */
    private int soundIdStart;
    private int soundIdStop;
    private int soundIdCoin;
    /**
     * 图片管理
     */
    ImageLoader imageLoader;
    /**
     * Static, and shared with CalculateRankTask and updateNearbyAvatars. It starts as an empty
     * placeholder and is replaced from the connector's user list, and later from the track's copy
     * in gameHandler.
     */
    public static UserModel currentUser;
    /**
     * 图片显示配置
     */
    DisplayImageOptions displayOptions;

    private static int retryLimit = 8;
    /**
     * 计步服务
     */
    StepService stepService;
    /**
     * Timestamp of the last accepted step. Steps that arrive within 500 ms of it are dropped.
     */
    long lastStepTime;
    /**
     * Set by startStepService and cleared at the start of each onResume. onPause unbinds only when
     * it is true.
     */
    private boolean stepServiceStarted;
    /**
     * Limits speed pushes in gameHandler to one per 100 ms.
     */
    long lastUpdateTime;
    /**
     * 跑道
     */
    CustomTrackView trackView;
    /**
     * 是否正在运动
     */
    boolean isMoving = true;
    /**
     * 标记是否已离开当前界面
     */
    boolean leaving = false;
    CameraSurfaceView cameraView = null;
    /**
     * Seconds counted by tickTimer. The count only advances while the runner is moving, and a
     * timed goal is checked against it.
     */
    private int elapsedSeconds = 0;
    /**
     * 服务器地址和端口
     */
    String host = "";
    /**
     * Filled together with host from the gate reply, and joined with it into the connector
     * address.
     */
    String port = "";
    /**
     * 1 is a distance goal, 2 a time goal and 3 no goal, as readIntentExtras and the connector's
     * goal suffix show. A missing extra gives 3.
     */
    private int runMode = 3;
    /**
     * The goal amount, counted in km for mode 1 and minutes for mode 2; it is 0 when there is no
     * goal.
     */
    int runTarget = 0;
    /**
     * 声音状态
     */
    private int soundState = soundIdStart;
    /**
     * True when no server game is running. onRankChanged then shows a fixed label instead of a
     * place, and finishRun stores the result in settings instead of posting it.
     */
    boolean practiceMode = false;
    float lastSpeed = -1;
    /**
     * 实时排名列表
     */
    List<UserModel> allUsers = new ArrayList<>();
    /**
     * 所有当前跑的终点超过我的用户
     */
    ArrayList<UserModel> finishedUsers = new ArrayList<>();

    /**
     * Created with the activity, so it runs on the main thread. A message sent to it only hides
     * the radar, and onCreate also posts the timed radar hide through it.
     */
    Handler hideRadarHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            hideRadar();
        }
    };
    /**
     * 游戏过程中的定时器
     */
    Timer timer = new Timer();
    /**
     * Runs every second on the Timer's own thread. It only decides whether the runner is moving
     * and posts what 2, so the clock text itself is changed by gameHandler on the main thread.
     */
    private TimerTask timeTask = new TimerTask() {
        @Override
        public void run() {
            // A released track (null) or a speed of zero counts as standing still. No tick is then
            // sent, so the clock pauses while the runner stops and resumes with the next positive
            // speed.
            if (trackView == null || trackView.getUserSpeed() <= 0) {
                isMoving = false;
            } else {
                isMoving = true;
            }

            if (isMoving) {
                Message message = gameHandler.obtainMessage();
                message.what = 2;
                gameHandler.sendMessage(message);
            }
        }
    };

    /**
     * First connection stage: once the gate handshake succeeds, queryEntry is requested with the
     * app token to learn which connector to use.
     */
    OnHandshakeSuccessHandler gateHandshakeHandler = new OnHandshakeSuccessHandler() {
        @Override
        public void onSuccess(final PomeloClient pomeloClient, JSONObject jsonObject) {
            try {
                JSONObject json = new JSONObject();
                json.put("token", ORunApplication.getToken());
                try {
                    pomeloClient.request("gate.gateHandler.queryEntry", json.toString(), new OnDataHandler() {
                        @Override
                        public void onData(PomeloMessage.Message message) {
                            JSONObject data = message.getBodyJson();
                            Log.d(tag, "服务端返回消息 : " + data.toString());
                            try {
                                // Code 200 means an entry was assigned. The gate socket is closed,
                                // then a new client to the returned host and port is opened, using
                                // the connector handshake handler and the shared error handler.
                                if (data.getInt("code") == 200) {
                                    host = data.getString("host");
                                    port = data.getString("port");

                                    pomeloClient.close();

                                    PomeloClient client = new PomeloClient(new URI("wss://" + host + ":"+ port));
                                    client.setOnHandshakeSuccessHandler(connectorHandshakeHandler);
                                    client.setOnErrorHandler(errorHandler);
                                    client.connect();
                                } else {
                                    // Any other code switches to practice mode: the radar is
                                    // hidden and the stored account is put on the track alone.
                                    practiceMode = true;

                                    hideRadar();
                                    showJoinMessage(R.string.join_game_failure2);
                                }
                            } catch (JSONException | URISyntaxException e) {
                                Log.e(tag, e.getMessage(), e);
                            }
                        }
                    });
                } catch (PomeloException e) {
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The gate connection opened by connectGate. finishRun and releaseResources close it again if
     * it is still set.
     */
    private PomeloClient gateClient;
    /**
     * The connector connection, set as soon as its handshake succeeds. gameHandler only sends
     * through it while it is non-null and connected, so in practice mode nothing is sent.
     */
    PomeloClient gameClient;
    /**
     * 提交移动距离的握手成功
     */
    OnHandshakeSuccessHandler connectorHandshakeHandler = new OnHandshakeSuccessHandler() {
        @Override
        public void onSuccess(final PomeloClient pomeloClient, JSONObject jsonObject) {
            try {
                // Stored before entering, so that gameHandler can start sending moves as soon as
                // this handshake is done.
                gameClient = pomeloClient;

                JSONObject data = new JSONObject();
                // The entry payload holds the stored token, the saved coordinates with fixed
                // fallback strings, the planet id and the goal. For example, mode 1 with target 5
                // sends "5km", mode 2 with target 10 sends "10min", and no goal sends just "0".
                data.put("token", SettingHelper.getString(getApplicationContext(), "token", ""));
                data.put("latitude", SettingHelper.getString(getApplicationContext(), "latitude", "39.9"));
                data.put("longitude", SettingHelper.getString(getApplicationContext(), "longitude", "116.22"));
                data.put("planet_id", planetId + "");
                data.put("goal", runTarget + (runMode == 1 ? "km" : runMode == 2 ? "min" : ""));

                try {
                    pomeloClient.request("connector.entryHandler.enter", data.toString(), new OnDataHandler() {
                        @Override
                        public void onData(PomeloMessage.Message message) {
                            Log.d("onConnector", message.toString());
                            JSONObject jsonObjectData = message.getBodyJson();
                            Log.d("onConnector", "跑道列表等信息 : " + jsonObjectData.toString());
                            Gson gson = new Gson();
                            // The reply is parsed as a user list. The entry matching the local id
                            // becomes currentUser, with its goal set to its current location. That
                            // location also becomes runInfo.lastDistance, the base from which
                            // coins are counted.
                            UserListModel model = gson.fromJson(jsonObjectData.toString(), UserListModel.class);
                            ArrayList<UserModel> userModels = new ArrayList<>();
                            if (model.getUserList() != null && model.getUserList().size() > 0) {
                                allUsers = model.getUserList();
                                for (UserModel userModel : model.getUserList()) {
                                    if (userModel.getUser_id() == ORunApplication.getCurrentUserId()) {
                                        currentUser = userModel;
                                        currentUser.setGoalLocation(currentUser.getLocation());

                                        runInfo.lastDistance = userModel.getLocation();

                                        userModels.add(new UserModel(getApplicationContext(), currentUser.getUser_id(), currentUser.getLocation(), currentUser.getGoalLocation(), currentUser.getNickname(), currentUser.getAvatar()));
                                    } else {
                                        userModels.add(new UserModel(getApplicationContext(), userModel.getUser_id(), userModel.getLocation(), userModel.getLastLocation(), userModel.getNickname(), userModel.getAvatar()));
                                    }
                                }

                                // When a list arrives, the track is filled and the start rank and
                                // start distance are recorded. getUserRank and getMyLocation read
                                // the track's user map, so both rely on the list just set
                                // containing the local user.
                                if (trackView != null)
                                    trackView.setUserList(userModels);

                                runInfo.startRank = getUserRank();
                                runInfo.startDistance = getMyLocation();
                            } else {
                                // An empty or missing list still resets the track, leaving it with
                                // no runners.
                                if (trackView != null) {
                                    trackView.setUserList(userModels);
                                }
                            }
                        }
                    });

                    // Handles the server pushes onLeave, onJoin and onMove, each matched by user
                    // id against the track's user map.
                    pomeloClient.setOnDataReceiveHandler(new OnDataReceiveHandler() {
                        @Override
                        public void onDataReceive(String data) {
                            Gson gson = new Gson();

                            MessageModel model = gson.fromJson(data, MessageModel.class);
                            // A leaving runner is recorded in finishedUsers at their last
                            // location, for the grade screen's end list, and removed from the
                            // track. If that runner's avatar is currently sliding in, its
                            // animation is cancelled first.
                            if (model.getRoute().equals("onLeave")) {
                                UserModel leavingUser = new UserModel(getApplicationContext(), model.getUser_id(), model.getLocation(), model.getLocation(), model.getNickname(), model.getAvatar());
                                if (model.getUser_id() == avatarUserId && avatarAnimation != null) {
                                    avatarAnimation.cancel();
                                }

                                updateEndUser(leavingUser);

                                if(trackView != null) {
                                    trackView.removeUser(leavingUser);
                                }
                            } else if (model.getRoute().equals("onJoin")) {
                                AppLogger.logDebug("onJoin : " + model.toString());
                                // A runner already on the track is ignored, so a repeated onJoin
                                // does not add a duplicate to the track or to allUsers.
                                if(trackView != null && !trackView.getUserMap().containsKey(model.getUser_id())) {
                                    UserModel userModel = new UserModel(getApplicationContext(), model.getUser_id(), model.getLocation(), model.getLocation(), model.getNickname(), model.getAvatar());
                                    userModel.setLastLocation(model.getLocation());

                                    allUsers.add(userModel);

                                    trackView.addUser(userModel);
                                }
                            } else if (model.getRoute().equals("onMove")) {
                                if (trackView != null) {
                                    if(trackView.getUserMap() == null)
                                        return;

                                    if(trackView.getUserMap().containsKey(model.getUser_id())) {
                                        UserModel userModel = trackView.getUserMap().get(model.getUser_id());
                                        // A remote runner's speed depends on how far the reported
                                        // location is ahead: more than 5 gives 0.08, more than 3
                                        // gives 0.06, anything else 0.04. For example, a runner at
                                        // 100 reported at 104 gets 0.06.
                                        if(model.getLocation() - userModel.getLocation() > 5) {
                                            userModel.setSpeed(0.08f);
                                        } else if(model.getLocation() - userModel.getLocation() > 3) {
                                            userModel.setSpeed(0.06f);
                                        } else {
                                            userModel.setSpeed(0.04f);
                                        }
                                        userModel.setLastLocation(userModel.getLocation());

                                        // The goal never moves backward. The previous location was
                                        // just stored as the last location, so a runner at 100
                                        // reported at 98 keeps a goal of 100.
                                        userModel.setGoalLocation(model.getLocation() > userModel.getLastLocation() ? model.getLocation() : userModel.getLastLocation());

                                        trackView.getRanking();

                                        tryCalculateRank();
                                    }
                                }
                            }
                        }
                    });
                } catch (PomeloException e) {
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                Log.e(tag, e.getMessage(), e);
            }
        }
    };

    /**
     * Pomelo响应错误接口
     */
    OnErrorHandler errorHandler = new OnErrorHandler() {
        @Override
        public void onError(Exception e) {
            Log.e(tag, e.getMessage(), e);
        }
    };

    /**
     * 解绑计步服务
     */
    private void unbindStepService() {
        // Only unbinds. The service was also started with startService, and that is not stopped
        // here.
        unbindService(stepConnection);
    }

    /**
     * 计步服务连接
     */
    private ServiceConnection stepConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            stepService = ((StepService.StepBinder)service).getService();
            stepService.registerCallback(stepCallback);
            stepService.start();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            stepService = null;
        }
    };
    /**
     * 计步回调
     */
    StepService.ICallback stepCallback = new StepService.ICallback() {
        // Each step that passes the 500 ms gate becomes message what 1 with arg1 13, which
        // gameHandler handles as a step. Two steps 300 ms apart produce only one message.
        @Override
        public void onStep(int stepCount) {
            if(System.currentTimeMillis() - lastStepTime > 500) {
                lastStepTime = System.currentTimeMillis();

                gameHandler.sendMessage(gameHandler.obtainMessage(1, 13, 0));
            }
        }
    };

    /**
     * Created with the activity, so it runs on the main thread. what 1 is a movement input (arg1
     * 12 from motion detection, 13 from a step or a touch) and what 2 is a clock tick. Both are
     * ignored once runInfo.isDone is set.
     */
    Handler gameHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    if (runInfo.isDone) {
                        return;
                    }
                    if (trackView != null) {
                        // The id map is rebuilt from the track's user list on every message, so
                        // each lookup sees the list's current objects.
                        HashMap<Integer, UserModel> userMap = new HashMap<>();
                        ArrayList<UserModel> userList = trackView.getUserList();
                        if (userList != null) {
                            for (UserModel model : userList) {
                                userMap.put(model.getUser_id(), model);
                            }
                        }

                        int userId = ORunApplication.getCurrentUserId();
                        if (userMap.containsKey(userId)) {
                            // The track's object for the local user is adopted only if its goal is
                            // at least as far as the current one, so a copy with a smaller goal is
                            // not taken.
                            if (currentUser.getGoalLocation() <= userMap.get(userId).getGoalLocation()) {
                                currentUser = userMap.get(userId);
                            }

                            if (trackView != null) {
                                // At most one speed push every 100 ms. arg1 12 only counts while
                                // face capture is running, arg1 13 always counts, and both set the
                                // same speed of 0.12.
                                if (System.currentTimeMillis() - lastUpdateTime > 100) {
                                    lastUpdateTime = System.currentTimeMillis();

                                    if (message.arg1 == 12) {
                                        if (detectRunning)
                                            setSpeed(0.12f);
                                    } else if (message.arg1 == 13) {
                                        setSpeed(0.12f);
                                    }
                                }
                            }

                            // Distance, ranking and the rank-task attempt run on every input
                            // message, even when the speed push above was skipped by the 100 ms
                            // limit.
                            runInfo.currentDistance = userMap.get(userId).getGoalLocation();
                            trackView.getRanking();

                            tryCalculateRank();

                            JSONObject params = new JSONObject();
                            try {
                                // Reports the larger of the target and current locations. For
                                // example, location 120 with target 118 sends 120.
                                params.put("location", currentUser.getTargetLocation() < currentUser.getLocation() ? currentUser.getLocation() : currentUser.getTargetLocation());
                                try {
                                    // Silently skipped when the connector is missing or closed,
                                    // which is the case throughout practice mode and after
                                    // finishRun.
                                    if(gameClient != null && gameClient.isConnected())
                                        gameClient.request("loop.loopHandler.move", params.toString(), new OnDataHandler() {
                                            @Override
                                            public void onData(PomeloMessage.Message message) {
                                            }
                                        });
                                } catch (WebsocketNotConnectedException e) {
                                    e.printStackTrace();
                                }
                            } catch (JSONException | PomeloException e) {
                                e.printStackTrace();
                            }

                            // A second request reports coins, elapsed seconds and the rank from
                            // CustomTrackView's static lastRanks, the same value showRankResult
                            // uses at the end. The replies to both requests are ignored.
                            JSONObject extras = new JSONObject();
                            try {
                                extras.put("coin", runInfo.coinCount);
                                extras.put("run_time", runInfo.timeCount);
                                extras.put("rank", CustomTrackView.lastRanks[0]);

                                try {
                                    if(gameClient != null && gameClient.isConnected())
                                        gameClient.request("loop.loopHandler.update", extras.toString(), new OnDataHandler() {
                                            @Override
                                            public void onData(PomeloMessage.Message message) {
                                            }
                                        });
                                } catch (WebsocketNotConnectedException e) {
                                    e.printStackTrace();
                                }
                            } catch (JSONException | PomeloException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                case 2:
                    if(runInfo.isDone) {
                        return;
                    }

                    // Reached only from timeTask, and only while moving.
                    tickTimer();
                    break;
                default:
                    super.handleMessage(message);
                    break;
            }
        }
    };

    /**
     * The speed seen at the previous refreshSpeed call. When both it and the current speed are at
     * least 0.42, the delayed refreshes are scheduled.
     */
    float previousSpeed = 0.0f;
    /**
     * True while a pair of delayed refreshes is pending, so only one pair is queued at a time.
     */
    boolean speedRefreshing = false;
    /**
     * The coin distance seen on the previous location update. A repeated value is skipped, so
     * staying on the same whole distance never shows or counts a coin twice.
     */
    private int lastCoinStep = 0;
    private long lastTick = 0l;
    /**
     * While true, animTask moves the coin icon down and grows it. It is set when a coin appears at
     * 95 past a hundred and cleared when the coin is counted.
     */
    boolean coinAnimating = false;

    boolean isPaused = false;
    /**
     * 速度变化动画
     */
    private ValueAnimator speedAnimator = null;
    /**
     * Ticks every 20 ms on the Timer's own thread. View changes are posted to the UI thread.
     */
    private Timer animTimer = new Timer();
    private TimerTask animTask = new TimerTask() {
        @Override
        public void run() {
            // The coin only moves while the speed is above 0.12 and coinAnimating is set. Each
            // tick moves it down 1.1 px and grows its scale by 0.0006 until it passes 1.2. From
            // the 0.8 start that takes about 667 ticks, roughly 13 s.
            if (trackView.getUserSpeed() > 0.12) {
                if(coinAnimating) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ViewHelper.setTranslationY(ivCoin, ViewHelper.getTranslationY(ivCoin) + 1.1f);

                            if (ViewHelper.getScaleX(ivCoin) < 1.2f) {
                                ViewHelper.setScaleX(ivCoin, ViewHelper.getScaleX(ivCoin) + 0.0006f);
                                ViewHelper.setScaleY(ivCoin, ViewHelper.getScaleY(ivCoin) + 0.0006f);
                            }
                        }
                    });
                }
            }
        }
    };
    /**
     * 声音开关
     */
    boolean soundEnabled = false;
    /**
     * Together with lastRankTime, limits CalculateRankTask to one start every 6 s.
     */
    private boolean rankCalculating = false;
    private long lastRankTime = 0;
    /**
     * 前面的排名信息
     */
    List<UserModel> aheadUsers = new ArrayList<>();
    /**
     * 上次计算时前面的排名信息
     */
    List<UserModel> lastAheadUsers = new ArrayList<>();
    /**
     * 头像显示位置(1 -- 前 2 -- 后)
     */
    int positionAbove = 1;
    /**
     * showAvatar places any position other than positionAbove above llBelow, sliding in from the
     * right.
     */
    private int positionBelow = 2;
    /**
     * 头像是否已显示
     */
    boolean avatarShowing = false;
    /**
     * 头像ID
     */
    int avatarUserId = 0;
    /**
     * 更新摄像头采集帧的回调函数
     */
    Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        // Receives every camera frame. A new DetectionThread starts for each frame unless
        // GlobalData reports running. Inside the thread, detectingBusy lets only one analysis run
        // at a time, so frames that arrive during an analysis are dropped.
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            if (data == null) {
                return;
            }

            Camera.Size imageSize = camera.getParameters().getPreviewSize();
            if (imageSize == null) {
                return;
            }
            
            if(!GlobalData.isRunning()) {
                new DetectionThread(data, imageSize.width, imageSize.height).start();
            }
        }
    };

    /**
     * 预览View的回调
     */
    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        // Picks the largest supported preview size that fits the surface, applies it and starts
        // the preview. If no size fits, the camera's current size is kept. previewStarted tells
        // onPause that stopPreview is needed.
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Camera.Parameters parameters = camera.getParameters();

            Camera.Size size = getBestPreviewSize(width, height, parameters);
            if (size != null) {
                parameters.setPreviewSize(size.width, size.height);
                Log.d(tag, "Using width=" + size.width + " height=" + size.height);
            }
            camera.setParameters(parameters);
            camera.startPreview();
            previewStarted = true;
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Attaches the static camera opened in onResume to this surface and to the frame
            // callback. An IOException is only printed.
            try {
                camera.setPreviewDisplay(previewHolder);
                camera.setPreviewCallback(previewCallback);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {

        }
    };

    /**
     * Static camera state, shared with the static helpers and with the detection threads. Each new
     * instance overwrites it.
     */
    static SurfaceHolder previewHolder = null;

    /**
     * Opened in onResume, and released and nulled in onPause, so it is only valid while the
     * activity is resumed.
     */
    static Camera camera = null;

    /**
     * Created once in initCamera. stopFaceDetect resets it, and startFaceDetect registers the
     * activity as its listener again.
     */
    static IMotionDetection motionDetector = null;

    /**
     * Time of the last accepted detection pass. A reported check happens at most once per second.
     */
    static long lastDetectTime = 0;

    static boolean previewStarted = false;

    /**
     * compareAndSet lets exactly one DetectionThread do work at a time; the others exit at once.
     */
    volatile static AtomicBoolean detectingBusy = new AtomicBoolean(false);
    /**
     * 是否正在采集当中
     */
    boolean isDetecting = false;
    /**
     * 是否正在捕捉图片
     */
    public static boolean detectRunning = false;

    /**
     * 运动检测回调
     */
    Handler motionHandler = new Handler() {
        @Override
        public void handleMessage(final Message message) {
            super.handleMessage(message);

            // Detection threads and onMotionDetected call handleMessage directly instead of
            // sending the message, so the view work is posted to the UI thread here. arg1 1
            // forwards a movement input (arg1 12) to gameHandler; arg1 0 only changes the message
            // text.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tvMessage.setText((String) message.obj);
                    tvMessage.setTextColor(getResources().getColor(R.color.orun_green));
                    switch (message.arg1) {
                        case 1:
                            gameHandler.sendMessage(gameHandler.obtainMessage(1, 12, 0));

                            break;
                    }
                }
            });
        }
    };

    /**
     * Shows the rank-change toast, then a dialog whose confirm button runs finishRun. It is
     * reached when a timed run reaches its goal.
     */
    private void showFinishDialog() {
        showRankResult();

        (new MaterialDialog(this))
        .setTitle(getString(R.string.run_finish))
        .setMessage(getString(R.string.click_to_see_rank))
        .setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishRun();
            }
        }).show();
    }

    /**
     * 显示最终超越多少人或被多少人超越
     */
    private void showRankResult() {
        //跑完得到的排名
        int rank = CustomTrackView.lastRanks[0];
        // A lower number is a better place. Starting 5th and ending 3rd reports 2 runners passed;
        // starting 3rd and ending 5th reports falling back by 2.
        if(rank < runInfo.startRank) {
            Toast.makeText(getApplicationContext(), String.format(getString(R.string.congratulations_pass), "" + (runInfo.startRank - rank)), Toast.LENGTH_SHORT).show();
        } else if(rank > runInfo.startRank) {
            Toast.makeText(getApplicationContext(), String.format(getString(R.string.sad_fall_behind), "" + (rank - runInfo.startRank)), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getApplicationContext(), "保持的很好", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 刷新并显示速度
     */
    final void refreshSpeed() {
        // The pattern has no required integer digit, so a value below 1 formats as, for example,
        // ".120". A "0" is prefixed to show "0.120".
        DecimalFormat decimalFormat = new DecimalFormat("##.000");
        if (trackView != null) {
            if(trackView.getUserSpeed() < 1) {
                tvSpeed.setText("速度 : 0" + decimalFormat.format(trackView.getUserSpeed()));
            } else {
                tvSpeed.setText("速度 : " + decimalFormat.format(trackView.getUserSpeed()));
            }

            // While face capture is running, the icon shows the action image when moving and the
            // open image when still.
            if (isDetecting && detectRunning) {
                if (trackView.getUserSpeed() > 0) {
                    ivFaceDetect.setBackgroundResource(R.mipmap.ic_run_face_action_detect);
                } else {
                    ivFaceDetect.setBackgroundResource(R.mipmap.ic_run_face_detect_open);
                }
            }

            // Sustained high speed, meaning this call and the previous one both at 0.42 or more,
            // schedules extra refreshes 0.9 s and 2.5 s later. The display then keeps updating
            // even when no new speed event arrives.
            if(previousSpeed >= 0.42f && trackView.getUserSpeed() >= 0.42f && !speedRefreshing) {
                // one pair of later refreshes at a time; the last may start the next pair
                speedRefreshing = true;
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        onSpeedChanged();

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                speedRefreshing = false;
                                onSpeedChanged();
                            }
                        }, 1600);
                    }
                }, 900);
            }

            // Saved after the check, so the next call compares against this speed.
            previousSpeed = trackView.getUserSpeed();
        }
    }

    /**
     * Returns the users found in only one of the two lists. Both lists are joined, then entries
     * whose ids appear in both are removed with remove(Object), which drops the first equal
     * element. For example, [A, B] and [B, C] give [A, C].
     */
    static ArrayList<UserModel> mergeUsers(List<UserModel> aheadUsers, List<UserModel> otherAheadUsers) {
        ArrayList<UserModel> userList = new ArrayList<>();
        userList.addAll(aheadUsers);
        userList.addAll(otherAheadUsers);
        for(UserModel aheadUser : aheadUsers) {
            for (UserModel otherAheadUser : otherAheadUsers) {
                if (aheadUser.getUser_id() == otherAheadUser.getUser_id()) {
                    userList.remove(aheadUser);
                    userList.remove(otherAheadUser);
                }
            }
        }

        return userList;
    }

    /**
     * 计算并返回个人排名
     * @return 个人当前排名
     */
    final int getUserRank() {
        // The rank is 1 plus the number of other runners strictly farther along, so ties do not
        // count. At 50, with others at 50 and 40, the rank is 1. The local user is found by
        // ORunApplication's id, while the skip compares each entry against the stored user_id
        // setting.
        HashMap<Integer, UserModel> userMap = trackView.getUserMap();
        UserModel user = userMap.get(ORunApplication.getCurrentUserId());
        int rank = 1;
        Iterator<Integer> iterator = userMap.keySet().iterator();
        while(iterator.hasNext()) {
            int key = iterator.next();
            if(userMap.get(key).getUser_id() == SettingHelper.getInt(getApplicationContext(), "user_id", 0)) {
                continue;
            }
            if(user.getLocation() < userMap.get(key).getLocation()) {
               rank += 1;
            }
        }

        return rank;
    }

    /**
     * Assumes the local user is in the track's user map.
     */
    final float getMyLocation() {
        return trackView.getUserMap().get(ORunApplication.getCurrentUserId()).getLocation();
    }

    /**
     * Plays the cue only when sound is enabled, but records the state either way, so toggleSound
     * keeps alternating while muted.
     */
    private void switchToStartSound() {
        playSound(soundIdStart);
        soundState = soundIdStart;
    }

    private void switchToStopSound() {
        playSound(soundIdStop);
        soundState = soundIdStop;
    }

    /**
     * 获取屏幕高度
     *
     * @return 高度(px)
     */
    private int getScreenHeight() {
        // Used to put the coin icon back half a screen down after each coin is collected.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        AppLogger.logDebug("window height : " + wm.getDefaultDisplay().getHeight());
        return wm.getDefaultDisplay().getHeight();
    }

    /**
     * For a timed run (mode 2), when the seconds reach target × 60 the run is marked done and the
     * finish dialog replaces the tick. A target of 10 ends at 600. The nonzero check means a
     * target of 0 never ends the run. Otherwise the count advances and is shown as zero-padded
     * minutes and seconds, so 75 shows "01 : 15".
     */
    final void tickTimer() {
        if(runInfo.runMode == 2 && elapsedSeconds != 0 && elapsedSeconds == runInfo.target *60) {
            runInfo.isDone = true;

            showFinishDialog();
        } else {
            elapsedSeconds++;
            runInfo.timeCount = elapsedSeconds;
            int secondPart = elapsedSeconds % 60;
            int minutePart = elapsedSeconds / 60;
            String second = "" + secondPart;
            String minute = "" + minutePart;
            // Minutes are not wrapped into hours, so 3600 seconds shows "60 : 00".
            if(minutePart < 10) {
                minute = "0" + minute;
            }

            if(secondPart < 10) {
                second = "0" + second;
            }

            tvTime.setText(minute + " : " + second);
        }
    }

    /**
     * 尝试计算排名
     */
    final void tryCalculateRank() {
        // Starts a CalculateRankTask at most once every 6 s. rankCalculating is cleared by a
        // delayed post on the UI thread 6 s later. The task receives the track's current user
        // list.
        if(!rankCalculating && System.currentTimeMillis() - lastRankTime >= 6000) {
            lastRankTime = System.currentTimeMillis();
            rankCalculating = true;
            new CalculateRankTask().execute(new List[]{trackView.getUserList()});

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            rankCalculating = false;
                        }

                    }, 6000);
                }
            });
        }
    }

    /**
     * 切换声音的开关状态
     */
    final void toggleSound() {
        // Also called from the rank task's background thread when a neighbour is within 16 of the
        // local location.
        if(soundState == soundIdStart) {
            switchToStopSound();
        } else {
            switchToStartSound();
        }
    }

    /**
     * 资源释放和解除引用
     */
    private void releaseResources() {
        // Called from finishRun and again from onDestroy. trackView is nulled here, so the second
        // call skips the track part. Cancelled Timers can never be scheduled again, so this
        // instance's clock and coin animation stop for good.
        if(gameClient != null) {
            gameClient.close();
        }

        if(gateClient != null) {
            gateClient.close();
        }

        if (timer != null)
            timer.cancel();

        if (timeTask != null)
            timeTask.cancel();

        if (animTimer != null)
            animTimer.cancel();

        if (animTask != null)
            animTask.cancel();

        if (trackView != null) {
            // The track is emptied before the reference is dropped. Every later user of trackView
            // checks it for null.
            trackView.setUserList(new ArrayList<UserModel>());
            trackView.accountList = null;
            trackView = null;
        }
    }

    /**
     * 结束跑步
     * */
    final void finishRun() {
        // a run already finished has released its track
        if(leaving || trackView == null) {
            return;
        }
        // Both sockets close first, so no further moves or updates are sent while the results are
        // gathered.
        if(gateClient != null) {
            gateClient.close();
        }
        if(gameClient != null) {
            gameClient.close();
        }

        runFootView.setVisibility(View.GONE);

        // The screen is captured with the footprints already hidden and before the blur layer is
        // shown.
        ImageUtil.captureScreen(this);
        blurringView.setVisibility(View.VISIBLE);

        // These stats are read before releaseResources, which clears the track that getUserRank
        // needs.
        int coinCount = runInfo.coinCount;
        int rank = getUserRank();
        int runTime = runInfo.timeCount;
        // An online run posts coins, rank and seconds to the finish endpoint and only logs the
        // reply. A practice run stores the same three values as JSON under "game_finish" in
        // settings.
        if (!practiceMode) {
            AsyncHttpClient client = BaseAsyncClient.getClient();
            RequestParams params = new RequestParams();
            params.put("coin", "" + coinCount);
            params.put("rank", "" + rank);
            params.put("runtime", "" + runTime);

            client.post("https://game-api.example/game/finish", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        Log.e("ORun", "Finish : " + new String(responseBody, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                }
            });
        } else {
            GameFinishModel model = new GameFinishModel();
            model.setCoin(coinCount);
            model.setRank(rank);
            model.setRunTime(runTime);

            SettingHelper.putString(getApplicationContext(), "game_finish", JSON.toJSONString(model));
        }

        // Everyone still on the track is added to finishedUsers after those recorded on leave.
        // allUsers is re-sorted so the farthest runner comes first.
        finishedUsers.addAll(trackView.getUserList());
        allUsers = sortByLocation(allUsers.toArray(new UserModel[allUsers.size()]));
        // The local user's track object supplies the end distance. If it is missing, resources are
        // not released here and no grade screen opens.
        UserModel currentUser = trackView.getUserMap().get(ORunApplication.getCurrentUserId());
        if (currentUser != null) {
            runInfo.endDistance = currentUser.getLocation();

            //当释放后, 当前显示的实时排名已经被清空
            releaseResources();
            // aheadAtStart holds the other runners in allUsers beyond the start distance;
            // aheadAtEnd holds the finished runners beyond the end location. mergeUsers keeps
            // those in only one of the two lists, so a runner ahead at both moments is dropped
            // from rankList.
            List<UserModel> aheadAtStart = new ArrayList<>();
            for (int i = 0; i < allUsers.size(); i++) {
                UserModel model = allUsers.get(i);
                if(model.getLocation() > runInfo.startDistance && model.getUser_id() != ORunApplication.getCurrentUserId()) {
                    aheadAtStart.add(model);
                }
            }

            List<UserModel> aheadAtEnd = new ArrayList<>();
            for (int i = 0; i < finishedUsers.size(); i++) {
                UserModel model = finishedUsers.get(i);
                if(model.getLocation() > currentUser.getLocation() && model.getUser_id() != ORunApplication.getCurrentUserId() ) {
                    aheadAtEnd.add(model);
                }
            }

            ArrayList<UserModel> rankList = mergeUsers(aheadAtStart, aheadAtEnd);

            // The grade screen receives both lists, the run summary, the local user and the planet
            // length.
            Intent intent = new Intent(getApplicationContext(), RunGradeActivity.class);
            intent.putParcelableArrayListExtra("rankList", rankList);
            intent.putParcelableArrayListExtra("endList", finishedUsers);
            intent.putExtra("runInfo", runInfo);
            intent.putExtra("userModel", currentUser);
            intent.putExtra("planet_length", planetLength);
            startActivity(intent);
            overridePendingTransition(R.anim.run_grade_in, R.anim.abc_fade_out);
        }
    }

    private void readIntentExtras() {
        // Missing extras give mode 3 (no goal), planet 0 and length 0. The lap label starts at 1.
        // A mode outside 1 to 3 matches no case, so the goal label and target are left unchanged.
        runMode = getIntent().getIntExtra("run_mode", 3);
        planetId = getIntent().getIntExtra("planet_id", 0);
        planetLength = getIntent().getLongExtra("planet_length", 0);
        tvLap.setText(String.format(getString(R.string.lap), 1));
        runInfo.runMode = runMode;
        switch (runMode) {
            case 1:
                runTarget = getIntent().getIntExtra("run_target", 0);
                tvGoal.setText(String.format(getString(R.string.goal_distance), runTarget));
                runInfo.target = runTarget;
                break;
            case 2:
                runTarget = getIntent().getIntExtra("run_target", 0);
                tvGoal.setText(String.format(getString(R.string.goal_time), runTarget));
                runInfo.target = runTarget;
                break;
            case 3:
                tvGoal.setText(getString(R.string.goal_none));
                runInfo.target = 0;
                runTarget = 0;
                break;
        }
    }

    /**
     * 显示排名列表
     */
    private void showRankList() {
        // Shows the track's runners sorted farthest first. Picking one opens a second dialog with
        // that runner's avatar, nickname and distance percentage.
        if(trackView == null) {
            return;
        }
        List<UserModel> accountModels = trackView.getUserList();
        AppLogger.logDebug("用户列表：" + accountModels.toString());
        accountModels = sortByLocation(accountModels.toArray(new UserModel[accountModels.size()]));
        final RankListAdapter adapter = new RankListAdapter(accountModels);
        (new com.afollestad.materialdialogs.MaterialDialog.Builder(this))
        .title(getString(R.string.run_rank_list))
        .adapter(adapter, new com.afollestad.materialdialogs.MaterialDialog.ListCallback() {
            @Override
            public void onSelection(com.afollestad.materialdialogs.MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                View dialogView = new com.afollestad.materialdialogs.MaterialDialog.Builder(MainActivity.this)
                .customView(R.layout.dialog_model_user, true)
                .positiveText(R.string.confirm_multi_choice_dialog)
                .negativeText(R.string.ok)
                .show()
                .getCustomView();


                CircleImageView ivAvatar = (CircleImageView) dialogView.findViewById(R.id.ivUserAvatar);
                AnyTextView tvName = (AnyTextView) dialogView.findViewById(R.id.tvNickname);
                AnyTextView tvDistance = (AnyTextView) dialogView.findViewById(R.id.tvUserDistance);
                UserModel accountModel = adapter.getUsers().get(i);
                AppLogger.logDebug("Account Item : " + accountModel.toString());

                // The avatar is requested at 60 × 60 by user id. displayOptions shows the default
                // image while loading, on failure and for an empty address.
                imageLoader.displayImage("https://game-api.example/media/show_avatar/" + accountModel.getUser_id() + "/" + 60 + "/" + 60, ivAvatar, displayOptions);

                tvName.setText(accountModel.getNickname());
                tvDistance.setText(accountModel.getDistance() + "%");
            }
        })
        .show();
    }

    /**
     * 关闭表情识别
     */
    final void stopFaceDetect() {
        // Hides the camera frame and the message, clears both detection flags and resets the
        // detector. It is called from the menu, from the toggle and from a detection thread on
        // OutOfMemoryError.
        frameLayout.setVisibility(View.GONE);
        tvMessage.setVisibility(View.GONE);
        detectRunning = false;
        isDetecting = false;
        motionDetector.reset();
        ivFaceDetect.setBackgroundResource(R.mipmap.ic_run_face_detect_close);
    }

    /**
     * 开启表情识别
     */
    private void startFaceDetect() {
        // The activity is registered as listener again here, since stopFaceDetect only resets the
        // detector.
        frameLayout.setVisibility(View.VISIBLE);
        tvMessage.setVisibility(View.VISIBLE);
        detectRunning = true;
        isDetecting = true;
        motionDetector.setListener(this);
        ivFaceDetect.setBackgroundResource(R.mipmap.ic_run_face_detect_open);
    }

    /**
     * Opened by the menu icon and by the back key. Item 0 goes to StarActivity without finishing
     * the run and sets leaving, so any later finishRun returns at once. Item 1 only closes the
     * dialog. Item 2 clears leaving and finishes the run.
     */
    private void showMenuDialog() {
        (new com.afollestad.materialdialogs.MaterialDialog.Builder(MainActivity.this))
        .adapter(new ButtonItemAdapter(this, R.array.main_menu_dailog), new com.afollestad.materialdialogs.MaterialDialog.ListCallback() {
            @Override
            public void onSelection(com.afollestad.materialdialogs.MaterialDialog materialDialog, View view, int which, CharSequence charSequence) {
                switch (which) {
                    case 0:
                        materialDialog.dismiss();
                        stopFaceDetect();
                        Intent intent = new Intent(MainActivity.this, StarActivity.class);
                        startActivity(intent);

                        leaving = true;
                        finish();
                        break;
                    case 1:
                        materialDialog.dismiss();
                        break;
                    case 2:
                        stopFaceDetect();
                        materialDialog.dismiss();
                        leaving = false;
                        finishRun();

                        break;
                }
            }
        })
        .show();
    }

    /**
     * Sends the same speed to the track (if it still exists), the footprints and the clouds, so
     * they move together.
     */
    private void setSpeed(float speed) {
        if(trackView != null) {
            trackView.setUserSpeed(speed);
        }

        runFootView.setSpeed(speed);
        floatCloudView.setSpeed(speed);
    }

    /**
     * Practice fallback: shows the toast, then puts the stored account on the track at location 0.
     * With no stored account, the track stays empty.
     */
    private void showJoinMessage(int strId) {
        Toast.makeText(getApplicationContext(), getString(strId), Toast.LENGTH_SHORT).show();
        AccountModel model = AccountDBTask.loadAccount();
        if(model != null) {
            UserModel userModel = new UserModel(getApplicationContext(), model.getId(), 0, 0, model.getNickname(), model.getAvatar());
            userModel.setLastLocation(0);
            allUsers.add(userModel);

            if(trackView != null) {
                trackView.addUser(userModel);
            }
        }
    }

    /**
     * Runs on the UI thread. avatarShowing is set at once, which makes updateNearbyAvatars show
     * only one avatar at a time; it is cleared, together with the id, when the animation ends.
     * positionAbove places the avatar above the footprints, sliding in from the left.
     */
    private void showAvatar(final int position, final UserModel userModel) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                avatarShowing = true;

                imageLoader.displayImage("https://game-api.example/media/show_avatar/" + userModel.getUser_id() + "/60/60", ivAvatar, displayOptions);
                tvName.setText(userModel.getNickname());

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) llAvatar.getLayoutParams();
                if (position == positionAbove) {
                    params.addRule(RelativeLayout.ABOVE, R.id.footView);
                    avatarAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_left);
                } else {
                    params.addRule(RelativeLayout.ABOVE, R.id.llBelow);
                    avatarAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_right);
                }
                llAvatar.setLayoutParams(params);

                llAvatar.setAnimation(avatarAnimation);
                avatarAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // avatarUserId is set only when the animation actually starts, so onLeave
                        // can only cancel an avatar that is visible.
                        avatarUserId = userModel.getUser_id();
                        llAvatar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        llAvatar.setVisibility(View.GONE);
                        avatarUserId = 0;
                        avatarShowing = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                avatarAnimation.start();
            }
        });
    }

    /**
     * Returns the supported size with the largest area that fits within both dimensions. For 1000
     * × 800 with 1280 × 720, 800 × 600 and 640 × 480 supported, it returns 800 × 600. It returns
     * null when no size fits.
     */
    static Camera.Size getBestPreviewSize(int width, int height, Camera.Parameters parameters) {
        Camera.Size result = null;
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            if (size.width <= width && size.height <= height) {
                if (result == null) {
                    result = size;
                } else {
                    int resultArea = result.width * result.height;
                    int newArea = size.width * size.height;
                    if (newArea > resultArea) {
                        result = size;
                    }
                }
            }
        }
        return result;
    }

    /**
     * 运动检测回调
     */
    @Override
    public void onMotionDetected() {
        // Calls handleMessage directly on the detector's thread. motionHandler then posts the view
        // work to the UI thread, which sends arg1 12 to gameHandler.
        Message message = motionHandler.obtainMessage();
        message.arg1 = 1; //检测到移动
        message.obj = "检测到移动";
        motionHandler.handleMessage(message);
    }

    /**
     * 计算并获取到当前距离的排名
     */
    class CalculateRankTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] objects) {
            // This is a raw AsyncTask, so the single list passed to execute arrives as objects[0].
            return calculateRank((List<UserModel>[]) objects);
        }

        protected List<UserModel> calculateRank(List<UserModel>... userLists) {
            // Sorts a new array from toArray, farthest first, so the track's own list keeps its
            // order. myPosition 0 means the local runner leads.
            List<UserModel> userList = sortByLocation(userLists[0].toArray(new UserModel[userLists[0].size()]));
            // Both an empty input (sortByLocation returns null) and a single runner return an
            // empty list.
            if (userList != null && userList.size() != 1) { //不只一个用户
                int myPosition = 0;
                // If the local id is absent, myPosition stays 0, and the first runner is treated
                // as the local one.
                for (int m = 0; m < userList.size(); m++) {
                    if (userList.get(m).getUser_id() == ORunApplication.getCurrentUserId()) {
                        myPosition = m;
                    }
                }
                float myLocation;
                if (currentUser.getTargetLocation() < currentUser.getLocation()) {
                    myLocation = currentUser.getLocation();
                } else {
                    myLocation = currentUser.getTargetLocation();
                }
                // Sound toggles when the runner just behind (for the leader), the runner just
                // ahead (for the last runner) or either neighbour is within 16 of the local
                // location. Local at 100 with the next runner at 90 toggles.
                if (myPosition == 0 || myPosition == userList.size() - 1) {
                    if (myPosition == 0) {
                        if (Math.abs(userList.get(myPosition + 1).getLocation() - myLocation) <= 16)
                            toggleSound();
                    } else if (myPosition == userList.size() - 1) {
                        if (Math.abs(userList.get(myPosition - 1).getLocation() - myLocation) <= 16)
                            toggleSound();
                    }
                } else {
                    if (Math.abs(userList.get(myPosition + 1).getLocation() - myLocation) <= 16 || Math.abs(userList.get(myPosition - 1).getLocation() - myLocation) <= 16)
                        toggleSound();
                }
                // aheadUsers becomes everyone with a lower index, meaning farther along. Merging
                // it with the previous pass's list keeps the runners whose ahead status changed:
                // last [A, B] and now [B, C] gives [A, C].
                aheadUsers = new ArrayList<>();
                for (int k = 0; k < userList.size(); k++) {
                    if (k < myPosition) {
                        aheadUsers.add(userList.get(k));
                    }
                }
                return mergeUsers(aheadUsers, lastAheadUsers);
            } else { //只有自己单独一个玩家跑
                return new ArrayList<>();
            }
        }

        @Override
        protected void onPostExecute(Object userList) {
            deliverRank((List<UserModel>) userList);
        }

        /**
         * Runs on the UI thread through onPostExecute, so the changed users can drive the avatar
         * pop-up.
         */
        protected void deliverRank(List<UserModel> userList) {
            super.onPostExecute(userList);

            //更新临近用户的头像
            updateNearbyAvatars(userList);
        }
    }
    /**
     * A bubble sort in place on the given array, farthest location first, then wrapped as a
     * fixed-size list backed by that same array. Locations [10, 30, 20] become [30, 20, 10]. Null
     * or empty input returns null, not an empty list.
     */
    public List<UserModel> sortByLocation(UserModel[] users) {
        List<UserModel> userList = null;
        if(users != null && users.length != 0) {
            for(int i = 0; i < users.length - 1; i++) {
                for(int j = 0; j < users.length - 1 - i; j++) {
                    if(users[j].getLocation() < users[j + 1].getLocation()) {
                        UserModel model = users[j];
                        users[j] = users[j + 1];
                        users[j + 1] = model;
                    }
                }
            }
            userList = Arrays.asList(users);
        }

        return userList;
    }

    /**
     * 播放音效
     *
     * @param sound
     */
    private void playEffect(int sound) {
        // Coin effects play at full volume whether or not sound is enabled.
        float volume = 1;
        effectPool.play(sound, volume, volume, 0, 0, 1);
    }

    /**
     * 声音开启时播放声音
     *
     * @param sound
     */
    private void playSound(int sound) {
        // Only the start and stop cues go through this check.
        if (soundEnabled) {
            soundPool.play(sound, 1, 1, 0, 0, 1);
        }
    }

    /**
     * 更新终点已跑完的用户对象
     * @param newUser 终点的用户对象
     */
    private void updateEndUser(UserModel newUser) {
        // Removes earlier entries with the same id, then appends the new one, so the latest leave
        // location is the one kept.
        AppLogger.logDebug("UserModel String : " + newUser.toString());
        for(int i = 0; i < finishedUsers.size(); i++) {
            if(finishedUsers.get(i).getUser_id() == newUser.getUser_id()) {
                finishedUsers.remove(i);
            }
        }

        finishedUsers.add(newUser);
    }

    /**
     * 根据当前距离(Location)的变化设置金币数量的变化
     * @param currentUser 当前用户
     */
    private void updateCoinByDistance(UserModel currentUser) {
        //每前进100m获得一枚金币
        int diff = (int) ((int) currentUser.getLocation() - runInfo.lastDistance);
        // diff is the whole distance covered since lastDistance. At 95 past each hundred the coin
        // appears at scale 0.8; at each exact hundred it is counted, hidden, moved back and the
        // effect played. Starting at 40, location 135 shows the coin and 140 counts coin 1. A coin
        // only counts when an update lands exactly on a multiple of 100.
        if( diff != lastCoinStep && diff % 100 >= 95 && diff % 100 == 95) {
            ViewHelper.setScaleX(ivCoin, 0.8f);
            ViewHelper.setScaleY(ivCoin, 0.8f);

            ivCoin.setVisibility(View.VISIBLE);
            coinAnimating = true;
        }
        if(diff !=lastCoinStep && diff % 100 == 0 ) {
            runInfo.coinCount ++;
            tvCoin.setText(runInfo.coinCount + "");

            ivCoin.setVisibility(View.GONE);
            coinAnimating = false;
            ViewHelper.setTranslationY(ivCoin, getScreenHeight() / 2 );

            playEffect(soundIdCoin);
        }

        lastCoinStep = diff;
    }

    /**
     * 更新距离显示
     * @param currentUser
     */
    public void updateLocationDisplay(UserModel currentUser) {
        // The distance is rounded to the nearest whole number and only shown from
        // minDisplayDistance up. Each lap is 1000 and the count starts at 1, so 2350 shows lap 3.
        if (currentUser.getLocation() >= minDisplayDistance) {
            tvDistance.setText((int) (Math.rint(currentUser.getLocation())) + " m");
        }
        tvLap.setText(String.format(getString(R.string.lap), "" + ((int) currentUser.getLocation() / 1000 + 1)));
    }

    /**
     * 更新实时排名
     * @param rank 实时排名
     */
    @Override
    public void onRankChanged(int[] rank) {
        // rank[0] is the place and rank[1] the total, shown as for example "3/8". Practice mode
        // shows a fixed label at 16sp instead.
        if(practiceMode) {
            tvRank.setText(getString(R.string.practice_mode));
            tvRank.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        } else {
            tvRank.setText(rank[0] + "/" + rank[1]);
        }
    }

    /**
     * 位置改变的回调
     * @param currentUser
     */
    @Override
    public void onLocationUpdated(final UserModel currentUser) {
        // Posted to the UI thread because both updates change views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateLocationDisplay(currentUser);
                updateCoinByDistance(currentUser);
            }
        });
    }

    /**
     * 速度变化的回调
     */
    @Override
    public void onSpeedChanged() {
        // Also called by refreshSpeed's delayed runnables. The refresh always runs on the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshSpeed();
            }
        });
    }

    /**
     * 点击跑道上的Avatar后的回调
     */
    @Override
    public void onTouchView() {
        // A touch on the track counts like a step: what 1 with arg1 13.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gameHandler.sendMessage(gameHandler.obtainMessage(1, 13, 0));
            }
        });
    }

    /**
     * 连接服务器
     */
    public void connectGate() {
        // Opens the gate websocket, and its handshake handler continues the chain. A bad URI is
        // only printed, leaving the run with no server connection and without switching to
        // practice mode.
        try {
            gateClient = new PomeloClient(new URI("wss://game-api.example:3014"));
            gateClient.setOnHandshakeSuccessHandler(gateHandshakeHandler);
            gateClient.setOnErrorHandler(errorHandler);
            gateClient.connect();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

    }

    /**
     * Combines the front camera's sensor orientation with the screen rotation, then mirrors the
     * result. Orientation 270 at rotation 0 gives 270, which becomes 90. At rotation 90, (270 +
     * 90) % 360 = 0, which stays 0.
     */
    public int getCameraDisplayOrientation() {
        int result;
        Camera.CameraInfo info =
                new Camera.CameraInfo();
        Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, info);
        int rotation = getWindowManager().getDefaultDisplay()
                .getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        result = (info.orientation + degrees) % 360;
        result = (360 - result) % 360;  // compensate the mirror

        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivMainMenu: //主菜单
                showMenuDialog();
                break;
            case R.id.ivMenuFaceDetect: //表情开关
                if (!detectRunning) {
                    startFaceDetect();
                } else {
                    stopFaceDetect();
                }
                break;
            case R.id.ivMenuSound:
                // The icon shows the new state before the flag flips.
                if (!soundEnabled)
                    ivSound.setBackgroundResource(R.mipmap.ic_speech_on);
                else
                    ivSound.setBackgroundResource(R.mipmap.ic_speech_off);
                soundEnabled = !soundEnabled;
                break;
            case R.id.llRannk:
                showRankList();
                break;


        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The transition mode and the first-run check come before super.onCreate. The guide opens
        // only once, tracked by the first_run setting.
        setTransitionMode(1);
        checkFirstRun();

        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_main);

        updateBackgroundByTime();
        // The two static views are found by id, not injected.
        tvMessage = (TextView)findViewById(R.id.tvMessage);
        tvDistance = (AnyTextView) findViewById(R.id.tvMainDistance);

        // runInfo and a placeholder currentUser must exist before readIntentExtras and any handler
        // touch them.
        runInfo = new RunInfoModel();
        currentUser = new UserModel();

        ivMenu.setOnClickListener(this);
        ivFaceDetect.setOnClickListener(this);
        ivSound.setOnClickListener(this);
        llRank.setOnClickListener(this);
        readIntentExtras();
        initImageLoader();
        initCamera();

        trackView = (CustomTrackView) findViewById(R.id.trackView);
        trackView.setOnTouchORunViewListener(this);
        trackView.setOnUpdateLocationListener(this);
        trackView.setOnSpeedChangeListener(this);
        trackView.setOnRankChangeListener(this);
        trackView.setOnLocationChangeListener(this);

        // A stored practice setting wins. Otherwise, no network also means practice, and the gate
        // chain only starts when the network is available.
        boolean pMode = SettingHelper.getBoolean(getApplicationContext(), "practice_mode", false);
        if(pMode) {
            practiceMode = true;

            hideRadar();
            showJoinMessage(R.string.join_game_failure);
        } else {
            if(NetWorkHelper.isNetworkAvailable(getApplicationContext())) {
                practiceMode = false;
                connectGate();
            } else {
                practiceMode = true;

                hideRadar();
                showJoinMessage(R.string.join_game_failure2);
            }
        }

        ivCoin.setVisibility(View.GONE);

        // The clock ticks every second after a 1 s delay and the coin animation every 20 ms.
        // releaseResources cancels both timers, and they cannot restart in this instance.
        timer.schedule(timeTask, 1000, 1000);
        animTimer.schedule(animTask, 20, 20);

        trackView.getRanking();

        // The radar shows for 5.6 s while connecting, unless hideRadar removes it sooner.
        rlRadar.setVisibility(View.VISIBLE);
        hideRadarHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                rlRadar.setVisibility(View.GONE);
            }
        }, 5600);
    }

    @Override
    protected void onDestroy() {
        Log.d("onDestroy", "onDestroy run");
        super.onDestroy();

        // After finishRun, the track part is skipped here, because trackView is already null.
        releaseResources();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the menu instead of closing the activity, so leaving always goes through the
        // menu choices. Other keys fall through to the default handling.
        boolean result = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                showMenuDialog();
                result = true;
                break;
        }

        return result || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Both sound pools are released here and rebuilt in onResume with new ids. The step
        // service is unbound only when this resume started it.
        soundPool.release();
        effectPool.release();

        if(stepServiceStarted) {
            unbindStepService();
        }
        super.onPause();

        // The frame callback is removed before stopping and releasing, and stopPreview runs only
        // if a preview was started. The static camera is nulled afterwards.
        camera.setPreviewCallback(null);
        if (previewStarted)
            camera.stopPreview();
        previewStarted = false;
        camera.release();
        camera = null;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Opens the front camera on every resume and sets its display orientation. The surface
        // callbacks use this static camera.
        camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
        Camera.Parameters params = camera.getParameters();
        camera.setParameters(params);
        camera.setDisplayOrientation(getCameraDisplayOrientation());

        soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        effectPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);

        // The ids are fresh on each resume, because the pools are new.
        soundIdStart = soundPool.load(getApplicationContext(), R.raw.start, 0);
        soundIdStop = soundPool.load(getApplicationContext(), R.raw.stop, 0);
        soundIdCoin = effectPool.load(getApplicationContext(), R.raw.coin, 0);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        settings = new ORunSettings(prefs);

        // Clearing the flag makes startStepService always call startService on resume; then the
        // service is bound, and stepConnection starts counting once the bind completes.
        stepServiceStarted = false;
        startStepService();
        bindStepService();

        settings.resetServiceState();
    }

    /**
     * The default shared preferences, read again on every resume to rebuild settings.
     */
    private SharedPreferences prefs;

    /**
     * 显示临近用户的头像
     * @param nearbyUsers 临近的用户
     */
    private void updateNearbyAvatars(List<UserModel> nearbyUsers) {
        // The local position is the farther of the target and current locations. The loop returns
        // at the first runner more than 20 away, or as soon as an avatar is showing, so at most
        // one avatar is shown per call. Farther runners use positionBelow and the rest
        // positionAbove. An early return also skips updating lastAheadUsers.
        float myLocation;
        if (currentUser.getTargetLocation() < currentUser.getLocation()) {
            myLocation = currentUser.getLocation();
        } else {
            myLocation = currentUser.getTargetLocation();
        }

        if (nearbyUsers.size() > 0) {
            for (UserModel model : nearbyUsers) {
                // 头像正在显示或距离超过20时停止
                if (avatarShowing || Math.abs(model.getLocation() - myLocation) > 20) {
                    return;
                }
                if (model.getLocation() > myLocation) {
                    showAvatar(positionBelow, model);
                } else {
                    showAvatar(positionAbove, model);
                }
            }
        }

        lastAheadUsers = aheadUsers;
    }

    /**
     * 隐藏雷达
     */
    final void hideRadar() {
        // Stops the radar and drops its reference, so repeated calls only hide the layout again.
        rlRadar.setVisibility(View.GONE);
        if (radarView != null) {
            radarView.stop();
            radarView = null;
        }
    }

    /**
     * 检查是不是第一次跑步
     */
    private void checkFirstRun() {
        // The setting records that the run screen has been seen. The guide opens on top of this
        // activity, which still finishes its own setup.
        boolean isFirstRun = SettingHelper.getBoolean(getApplicationContext(), "first_run", false);
        if(!isFirstRun) {
            SettingHelper.putBoolean(getApplicationContext(), "first_run", true);
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), GuideIntroActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 初始化ImageLoader
     */
    private void initImageLoader() {
        // The options show the default image while loading, for an empty address and on failure,
        // and cache images in memory and on disk.
        imageLoader = ImageLoader.getInstance();

        displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.ic_default)
                .showImageForEmptyUri(R.mipmap.ic_default).showImageOnFail(R.mipmap.ic_default).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888).build();
    }

    /**
     * 更具当前时间变换跑道的背景图片
     */
    private void updateBackgroundByTime() {
        // Hours 6 through 18 inclusive use the day image, so 18:59 is still day and 19:00 is
        // night.
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);//获取当前小时(24)

        if(hour >= 6 && hour <= 18) { //白天
            llBackground.setBackgroundResource(R.mipmap.bg_day);
            ivTempImage.setBackgroundResource(R.mipmap.bg_day);
        } else { //夜晚
            llBackground.setBackgroundResource(R.mipmap.bg_night);
            ivTempImage.setBackgroundResource(R.mipmap.bg_night);
        }
    }

    /**
     * 初始化Camera-相关变量
     */
    private void initCamera() {
        // The surface callbacks are registered here, but the camera itself is opened in onResume.
        // The detector is created once, with the activity as its listener.
        previewHolder = preview.getHolder();
        previewHolder.addCallback(surfaceCallback);
        previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        motionDetector = new RgbMotionDetection();
        motionDetector.setListener(this);
    }

    /**
     * 开启计步服务
     */
    private void startStepService() {
        // The flag prevents a second startService during the same resume.
        if(!stepServiceStarted) {
            stepServiceStarted = true;
            startService(new Intent(this, StepService.class));
        }
    }

    /**
     * 绑定计步服务
     */
    private void bindStepService() {
        // The two flags are separate bits, so adding them is the same as combining them with OR.
        bindService(new Intent(this, StepService.class),
                stepConnection, BIND_AUTO_CREATE + BIND_DEBUG_UNBIND);
    }

    /**
     * 图像处理线程
     */
    private final class DetectionThread extends Thread {

        private byte[] data;
        private int width;
        private int height;

        public DetectionThread(byte[] data, int width, int height) {
            // Keeps the raw frame bytes and the preview size that was current when the frame
            // arrived.
            this.data = data;
            this.width = width;
            this.height = height;
        }

        @Override
        public void run() {
            // Only one thread gets past this check; the others return without any work. The flag
            // is cleared in finally, even when the work throws.
            if (detectingBusy.compareAndSet(false, true)) {
                try {

                    if (Preferences.USE_ROI) {
                        motionDetector.getPreviousFrame();
                    }

                    // Decodes the camera bytes to RGB ints. A null result skips both detector
                    // calls below.
                    final int[] img = ImageProcessing.decodeToRgb(data, width, height);

                    /******** debug *********/
                    if (Preferences.SAVE_IMAGE) {
                        int[] rgb = null;
                        if (img != null) {
                            rgb = img.clone();
                        }
                    }

                    /**
                     * 如果两次检测的间隔大于一秒
                     */
                    if(System.currentTimeMillis() - lastDetectTime >= 1000) {
                        // A pass that finds isDetecting already set schedules it to clear 800 ms
                        // later and ends. With capture running, reported checks therefore
                        // alternate with skipped passes, about one check every 2 s. A pass that
                        // runs sets isDetecting and sends the detector's verdict to motionHandler
                        // as arg1 1 or 0.
                        lastDetectTime = System.currentTimeMillis();

                        if (isDetecting) { //有限期暂停服务
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            isDetecting = false;
                                        }
                                    });
                                }
                            }, 800);
                            return;
                        }

                        isDetecting = true;

                        try {
                            if (img != null && motionDetector.detect(img, width, height)) {
                                Message message = motionHandler.obtainMessage();
                                message.arg1 = 1; //检测到移动
                                message.obj = "检测到移动";
                                motionHandler.handleMessage(message);
                            } else {
                                Message message = motionHandler.obtainMessage();
                                message.arg1 = 0;
                                message.obj = "未检测到移动";
                                motionHandler.handleMessage(message);
                            }
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), getString(R.string.not_enough_space), Toast.LENGTH_SHORT).show();

                            stopFaceDetect();
                        }
                    }

                    if (img != null && motionDetector.detect(img, width, height)) {
                        long now = System.currentTimeMillis();
                        if (now > (MainActivity.lastDetectTime + Preferences.DETECT_INTERVAL)) {

                            MainActivity.lastDetectTime = now;
                            Looper.prepare();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    detectingBusy.set(false);
                }

                detectingBusy.set(false);
            }
        }
    };

    /**
     * Built in onResume from the default preferences. resetServiceState runs after the step
     * service has been started and bound.
     */
    private ORunSettings settings;
}
