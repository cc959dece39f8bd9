/*
 * Shows a ranking list fetched from the endpoint passed in at construction, for a period that
 * starts as "today", and lets the user tap a row to see that person's profile. onCreate reads the
 * arguments, loads the local friend list, starts loadRank and builds the adapter; onCreateView
 * then wires the list, empty view and swipe-to-refresh, and both a pull and setTimeLimit run
 * loadRank again. A row tap leads through loadUserInfo to showUserInfoDialog, which opens the
 * user's own settings or offers a letter to a friend or a friend request to anyone else. The
 * shared loading flag keeps the spinner showing until the first response returns, even if the view
 * is created after the request started.
 */
package com.ixvofen.orun.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ctrlplusz.anytextview.AnyTextView;
import com.ixvofen.orun.ORunApplication;
import com.ixvofen.orun.R;
import com.ixvofen.orun.model.AccountModel;
import com.ixvofen.orun.support.database.dbtask.FriendListDBTask;
import com.ixvofen.orun.ui.activity.UserInfoSettingActivity;
import com.ixvofen.orun.ui.adapter.FriendListAdapter;
import com.ixvofen.orun.utils.AppLogger;
import com.ixvofen.orun.utils.BaseAsyncClient;
import com.ixvofen.orun.utils.Util;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class RankFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener{

    // 从数据库取得的好友列表
    private List<AccountModel> friends;
    // 下拉刷新控件
    private SwipeRefreshLayout swipeRefresh;
    // 从服务器取得的排行列表
    List<AccountModel> rankList;
    // 该控件中存放所有好友的列表
    private ListView listView;
    // friendAdapter 是用来管理 listView 的适配器
    FriendListAdapter friendAdapter;
    // 界面没有运动数据时才使用
    TextView emptyView;
    // 首次得到服务器返回的数据前为 true，用于显示刷新动画
    boolean loading = true;
    /**
     * Rank endpoint taken from the "api" argument; it stays null when no arguments were given, and
     * setTimeLimit then skips loading.
     */
    private String apiUrl;
    /**
     * Sent as time_limit on every rank request; onRefresh and setTimeLimit both reuse it, so a
     * pull-to-refresh keeps the period chosen last.
     */
    private String timeLimit = "today";
    private ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;
    /**
     * Read from the "from_activity" argument and only passed on to the adapter; it is 0 when there
     * are no arguments.
     */
    private int fromActivity;

    // 初始化 swipeRefresh 控件
    private void setupSwipeRefresh() {
        swipeRefresh.setOnRefreshListener(this);
        // 设置刷新动画的颜色
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        // The first loadRank runs in onCreate, before this view exists, so its own showRefreshing
        // call finds swipeRefresh null; this line shows the spinner once the view is ready. After
        // a response has cleared loading, a recreated view does not spin.
        if (loading) showRefreshing();
    }

    private void initImageLoader() {
        imageLoader = ImageLoader.getInstance();
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.avatar_round)
                .showImageForEmptyUri(R.mipmap.avatar_round)
                .showImageOnFail(R.mipmap.avatar_round)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888).build();
    }

    /**
     * Does nothing while the view is missing or already spinning, so repeated loads don't reset
     * the indicator.
     */
    private void showRefreshing() {
        if (swipeRefresh != null && !swipeRefresh.isRefreshing()) {
            // Moves the indicator's end position down by 24 dp so it is visible when refreshing is
            // started from code; at a density of 3, 24 dp is 72 px.
            swipeRefresh.setProgressViewOffset(false, 0,
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            24, getResources().getDisplayMetrics()));
            swipeRefresh.setRefreshing(true);
        }
    }

    /**
     * The null check covers responses that arrive before onCreateView has found the layout.
     */
    final void hideRefreshing() {
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Needs both friendAdapter and emptyView to be set; the empty text is shown only when the
     * adapter has zero rows.
     */
    final void updateEmptyView() {
        if (friendAdapter.getCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * The keys "api" and "from_activity" must match those read in onCreate and getApiUrl.
     */
    public static RankFragment newInstance(String api, int fromAct){
        RankFragment fragment = new RankFragment();
        Bundle args = new Bundle();
        args.putString("api", api);
        args.putInt("from_activity", fromAct);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Asks for the text of a letter to the given user; the input callback does nothing, and the
     * text is read from the edit field when the positive button is pressed.
     */
    private void showMessageDialog(final AccountModel model){
        new MaterialDialog.Builder(getActivity())
                .title(getString(R.string.message_send_letter))
                .positiveText(R.string.message_send)
                .negativeText(R.string.message_cancel)
                .inputType(InputType.TYPE_CLASS_TEXT)
                .input(getString(R.string.message_input_sth),"", new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog materialDialog, CharSequence charSequence) {
                    }
                })
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        try {
                            // Empty text shows a "no content" toast and sends nothing; a
                            // NullPointerException while reading the field gets the same toast.
                            if (!TextUtils.isEmpty(dialog.getInputEditText().getText())) {
                                super.onPositive(dialog);
                                sendLetter(dialog.getInputEditText().getText().toString(), model);
                            } else {
                                Toast.makeText(RankFragment.this.getActivity(), RankFragment.this.getString(R.string.message_no_content), Toast.LENGTH_SHORT).show();
                            }
                        } catch (NullPointerException e) {
                            Toast.makeText(RankFragment.this.getActivity(), RankFragment.this.getString(R.string.message_no_content), Toast.LENGTH_SHORT).show();
                        }
                    }
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                    }
                }).show();
    }

    /**
     * Posts the letter with the recipient id as a string, then toasts the server's "msg" field, or
     * a send-failure message if the body can't be decoded or parsed.
     */
    private void sendLetter(String content, final AccountModel model) {
        AsyncHttpClient client = BaseAsyncClient.getClient();
        RequestParams params = new RequestParams();
        params.put("friend_id", "" + model.getId());
        params.put("content", content);

        client.post("https://api.running-app.example/user/send_letter", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The response can arrive after the fragment has been detached, when getActivity
                // and getString can't be used, so it is dropped.
                if (!isAdded()) return;
                try {
                    String res = new String(responseBody, "UTF-8");
                    JSONObject json = new JSONObject(res);
                    Toast.makeText(RankFragment.this.getActivity(), json.getString("msg"), Toast.LENGTH_SHORT).show();
                } catch (UnsupportedEncodingException|JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(RankFragment.this.getActivity(), RankFragment.this.getString(R.string.message_send_failure), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (!isAdded()) return;
                Toast.makeText(RankFragment.this.getActivity(), RankFragment.this.getString(R.string.message_send_failure), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Without a network connection, this only stops the spinner and clears loading, with no
     * request and no message.
     */
    private void loadRank(final String api, String time_limit) {
        if (Util.checkNetwork()) {
            showRefreshing();
            AsyncHttpClient client = BaseAsyncClient.getClient();
            RequestParams params = new RequestParams();
            // Concatenating with "" sends the text "null" if time_limit is null.
            params.put("time_limit", "" +time_limit);

            client.post(api, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        String res = new String(responseBody, "UTF-8");

                        try {
                            JSONObject json = new JSONObject(res);
                            Log.e("ORun", "friend list content : " + res);

                            Gson gson = new Gson();
                            // The "data" field is parsed as a list of AccountModel, and the
                            // adapter is given this same list, so row positions in onItemClick
                            // index into what is on screen.
                            rankList = gson.fromJson(json.getString("data"), new TypeToken<List<AccountModel>>(){}.getType());
                            friendAdapter.setAccounts(rankList);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A JSON error is routed through onFailure so the user gets the
                            // load-failure toast.
                            onFailure(statusCode, headers, responseBody, e);
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // Runs after a successful parse and after either caught error, so the spinner
                    // always stops and the empty text matches the adapter.
                    updateEmptyView();
                    hideRefreshing();
                    loading = false;
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // The cleanup comes before the isAdded check so that loading is cleared and
                    // the spinner stops even when only the toast can't be shown.
                    updateEmptyView();
                    hideRefreshing();
                    loading = false;
                    if (!isAdded()) return;
                    Toast.makeText(RankFragment.this.getActivity(), RankFragment.this.getString(R.string.message_load_failure), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            hideRefreshing();
            loading = false;
        }
    }

    /**
     * 添加好友
     */
    private void addFriend(int friendId) {
        // Sends a friend request to friendId; "ps" is always sent empty.
        AsyncHttpClient client = BaseAsyncClient.getClient();
        RequestParams params = new RequestParams();
        params.put("user_id", "" + friendId);
        params.put("ps" , "");

        // On success, the server's "msg" is toasted; decode or parse errors are only logged, and
        // no toast is shown.
        client.post("https://api.running-app.example/user/add_friend", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (!isAdded()) return;
                try {
                    String res = new String(responseBody, "UTF-8");
                    try {
                        JSONObject json = new JSONObject(res);
                        Toast.makeText(RankFragment.this.getActivity(), json.getString("msg"), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (!isAdded()) return;
                Toast.makeText(RankFragment.this.getActivity(), RankFragment.this.getString(R.string.message_send_failure), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Only confirms; the request is sent by addFriend when the positive button is pressed.
     */
    private void showAddFriendDialog(final AccountModel model){
        new MaterialDialog.Builder(getActivity())
                .title(R.string.message_friend_add_title)
                .content(R.string.message_friend_add_message)
                .positiveText(R.string.message_send)
                .negativeText(R.string.message_cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        addFriend(model.getId());
                    }
                }).show();
    }

    /**
     * Fetches one user's profile, parses its "data" field into an AccountModel and hands that to
     * showUserInfoDialog; parse errors are only logged.
     */
    private void loadUserInfo(int userId) {
        AsyncHttpClient client = BaseAsyncClient.getClient();
        RequestParams params = new RequestParams();
        params.put("user_id", "" + userId);

        client.post("https://api.running-app.example/user/get_info", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (!isAdded()) return;
                try {
                    String res = new String(responseBody, "UTF-8");
                    AppLogger.logDebug("user info content : " + res);

                    try {
                        JSONObject json = new JSONObject(res);
                        Gson gson = new Gson();
                        AccountModel user = gson.fromJson(json.getString("data"), AccountModel.class);
                        showUserInfoDialog(user);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (!isAdded()) return;
                Toast.makeText(RankFragment.this.getActivity(), RankFragment.this.getString(R.string.message_load_failure), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showUserInfoDialog(final AccountModel model){
        // 当是自己的信息时，就进入自己的设置
        if (model.getId() == ORunApplication.getCurrentUserId()){
            // The activity is started from the application context rather than an Activity, which
            // is why FLAG_ACTIVITY_NEW_TASK is set.
            Intent intent = new Intent();
            intent.setClass(ORunApplication.getInstance(), UserInfoSettingActivity.class);
            intent.putExtra("user_id", ORunApplication.getCurrentUserId());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ORunApplication.getInstance().startActivity(intent);
            return;
        }

        // Scans the friend list read from the database in onCreate; a friend added afterwards is
        // not seen until the fragment is created again.
        boolean isFriend = false;
        for (AccountModel friend : friends) {
            if (friend.getUser_id() == model.getId()) {
                isFriend = true;
                break;
            }
        }
        // Copied to a final local so the anonymous callback can capture it.
        final boolean finalIsFriend = isFriend;
        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .customView(R.layout.layout_user_info_dialog, true)
                .positiveText(isFriend ? R.string.title_send_letter : R.string.title_add_friend)
                .negativeText(R.string.message_cancel)
                .callback(new MaterialDialog.ButtonCallback(){
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        if (finalIsFriend){
                            showMessageDialog(model);
                        }
                        else {
                            showAddFriendDialog(model);
                        }
                    }
                })
                .show();
        dialog.show();
        // The custom view is ready once the dialog has been built and shown, so its child views
        // are looked up only after show.
        View customView = dialog.getCustomView();
        CircleImageView avatarView = (CircleImageView) customView.findViewById(R.id.user_avatar_img);
        AnyTextView nicknameView = (AnyTextView) customView.findViewById(R.id.friend_name);
        AnyTextView totalTimeView = (AnyTextView) customView.findViewById(R.id.total_time);
        AnyTextView distanceView = (AnyTextView) customView.findViewById(R.id.distance_num);
        AnyTextView totalDistanceView = (AnyTextView) customView.findViewById(R.id.total_distance);
        AnyTextView signatureView = (AnyTextView) customView.findViewById(R.id.signature);
        TextView cityView = (TextView) customView.findViewById(R.id.friend_city);

        imageLoader.displayImage("https://api.running-app.example/media/show_avatar/" + model.getId()+"/60/60", avatarView, imageOptions);
        cityView.setText(model.city);
        nicknameView.setText(model.getNickname());
        // The distance value is shown with a percent sign added.
        distanceView.setText(model.getDistance()+"%");
        // With "##.00" there are always two decimals; for example, 1800 seconds gives 0.5 hours,
        // which formats as ".50" and is shown as "0.50" plus the hour text.
        DecimalFormat df = new DecimalFormat("##.00");
        // 数值小于 1 时格式化结果没有整数位，补上前导 0
        if ((model.getTotal_time()/3600) < 1) totalTimeView.setText("0" + df.format(model.getTotal_time()/3600.00f) + getString(R.string.hour));
        else totalTimeView.setText(df.format(model.getTotal_time()/3600.00f) + getString(R.string.hour));

        // The check uses the kilometre value as a float: 750 m gives 0.75, formatted ".75" and
        // shown as "0.75", while 2500 m gives "2.50".
        if ((model.getTotal_distance()/1000.00f) < 1.0f) totalDistanceView.setText("0" + df.format(model.getTotal_distance()/1000.00f) + getString(R.string.km));
        else totalDistanceView.setText(df.format(model.getTotal_distance()/1000.00f) + getString(R.string.km));

        signatureView.setText(model.getIntro());
    }

    /**
     * Inflates the layout and hooks the list to the adapter that onCreate already built, so rows
     * loaded before the view existed appear at once.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_rank, container, false);

        listView = (ListView) rootView.findViewById(R.id.list_rank);
        listView.setAdapter(friendAdapter);
        listView.setOnItemClickListener(this);
        listView.setSelector(R.drawable.selector_rank_list);

        emptyView = (TextView)rootView.findViewById(R.id.text_view_empty);

        swipeRefresh = (SwipeRefreshLayout)rootView.findViewById(R.id.swipe_refresh_layout_5);
        // Must run after swipeRefresh has been found, because it registers this fragment as the
        // refresh listener and may start the spinner.
        setupSwipeRefresh();
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are read before loadRank so that the first request uses the given endpoint.
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            apiUrl = getArguments().getString("api");
            fromActivity = getArguments().getInt("from_activity");
        }
        // 从数据库查询好友列表
        friends = FriendListDBTask.loadFriends();
        loadRank(apiUrl, timeLimit);
        initImageLoader();
        // The adapter starts with an empty list until a rank response replaces it through
        // setAccounts.
        rankList = new ArrayList<>();
        friendAdapter = new FriendListAdapter(rankList, fromActivity);
    }

    /**
     * Stores the new period and reloads; a fragment that has not been created yet picks up the
     * period in onCreate.
     */
    public void setTimeLimit(String limit) {
        timeLimit = limit;
        // a tab not created yet loads this period when it is
        if (apiUrl == null) return;
        // Because the spinner is already on, showRefreshing inside loadRank skips setting the
        // indicator offset.
        if (swipeRefresh != null) swipeRefresh.setRefreshing(true);
        loadRank(apiUrl, timeLimit);
    }

    /**
     * Reads the argument bundle directly rather than the apiUrl field.
     */
    public String getApiUrl() {return getArguments().getString("api");}

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh repeats the request for the same endpoint and the current period.
        loadRank(apiUrl, timeLimit);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The position indexes rankList, the list the adapter was given in the last successful
        // load, and that row's user_id is used to fetch the profile.
        loadUserInfo(rankList.get(position).user_id);
    }
}
