/*
 * Shows a list of accounts fetched from a server endpoint chosen by the caller, with
 * pull-to-refresh and an empty-state text. newInstance stores the endpoint and a mode in the
 * arguments, and onCreateView reads them, builds an empty adapter and starts loadFriends. When the
 * reply arrives, FriendListHandler fills the shared accounts field and the adapter. In mode 2 a
 * click opens a dialog whose buttons post a confirm or reject through FriendActionHandler, which
 * then reloads the list; in mode 0 a click opens the user's info screen. The handlers and
 * listeners are static classes that hold the fragment explicitly.
 */
package com.ixvofen.orun.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvofen.orun.R;
import com.ixvofen.orun.model.AccountModel;
import com.ixvofen.orun.support.database.dbtask.FriendListDBTask;
import com.ixvofen.orun.ui.activity.UserInfoSettingActivity;
import com.ixvofen.orun.ui.adapter.FriendListAdapter;
import com.ixvofen.orun.utils.AppLogger;
import com.ixvofen.orun.utils.BaseAsyncClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    // 2: a click confirms or rejects a friend request, 0: a click opens the user's info
    int fromActivity;
    /**
     * Set only by FriendListHandler after a successful parse, and read by position in onItemClick,
     * so it must stay aligned with what the adapter shows.
     */
    List<AccountModel> accounts;
    FriendListAdapter adapter;
    TextView emptyView;
    /**
     * Called after each successful load that returns at least one account while in mode 2.
     */
    public OnGetInviteListener inviteListener;
    private String api;
    private SwipeRefreshLayout refreshLayout;
    private ListView listView;

    /**
     * Called from the reply handlers; refreshLayout stays null until initRefreshLayout runs.
     */
    final void stopRefreshing() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * The values go in arguments rather than fields, so they survive the framework recreating the
     * fragment.
     */
    public static FriendListFragment newInstance(String api, int fromActivity) {
        FriendListFragment fragment = new FriendListFragment();
        Bundle extras = new Bundle();
        extras.putString("api", api);
        extras.putInt("from_activity", fromActivity);
        fragment.setArguments(extras);
        return fragment;
    }

    private void initListView(View rootView) {
        listView = (ListView) rootView.findViewById(R.id.lvFriend);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    private void showConfirmDialog(final AccountModel accountModel) {
        if (null != accountModel) {
            // Both buttons get the same dialog and account, so either listener can dismiss the
            // dialog and send that account's id.
            final MaterialDialog materialDialog = new MaterialDialog(getActivity());
            materialDialog.setTitle(getString(R.string.confirm_dlg_title));
            materialDialog.setMessage(getString(R.string.confirm_dlg_hint));
            materialDialog.setPositiveButton(getString(R.string.confirm_dlg_confirm_button), new ConfirmClickListener(this, materialDialog, accountModel));
            materialDialog.setNegativeButton(getString(R.string.action_delete), new RejectClickListener(this, materialDialog, accountModel));

            materialDialog.setCanceledOnTouchOutside(true);
            materialDialog.show();
        }
    }

    // Lets the dialog button listeners reach the private sendFriendAction.
    static void requestFriendAction(FriendListFragment fragment, String api, AccountModel accountModel) {
        fragment.sendFriendAction(api, accountModel);
    }

    private void loadFriends(final String api) {
        AsyncHttpClient client = BaseAsyncClient.getClient();
        showRefreshing();
        // Posts with no parameters; the handler keeps api so it can tell whether the reply should
        // be cached.
        client.post(api, null, new FriendListHandler(this, api));
    }

    private void sendFriendAction(final String api, final AccountModel accountModel) {
        AsyncHttpClient client = BaseAsyncClient.getClient();
        RequestParams params = new RequestParams();
        // Uses from_id, not the user_id that onItemClick passes to the info screen.
        params.put("user_id", accountModel.getFrom_id() + "");
        client.post(api, params, new FriendActionHandler(this));
    }

    private void showRefreshing() {
        if (refreshLayout != null && !refreshLayout.isRefreshing()) {
            // Offsets the spinner 24dp down, converted to pixels for this screen, so it is visible
            // when started from code; the isRefreshing check leaves a spinner the user's pull
            // already started alone.
            refreshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
            refreshLayout.setRefreshing(true);
        }
    }

    private void initRefreshLayout(View rootView) {
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.srl_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments are read here rather than in onCreate, so api and fromActivity are set
        // only once the view is built, and the load at the end needs both.
        View rootView = inflater.inflate(R.layout.fragment_friend_list, null);
        if (getArguments() != null) {
            api = getArguments().getString("api");
            fromActivity = getArguments().getInt("from_activity");
        }
        emptyView = (TextView) rootView.findViewById(R.id.tvEmpty);
        initRefreshLayout(rootView);
        // The adapter starts empty and gets items only when FriendListHandler calls setAccounts.
        ArrayList<AccountModel> accountList = new ArrayList<>();
        adapter = new FriendListAdapter(accountList, fromActivity);
        initListView(rootView);
        loadFriends(api);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setOnGetInviteListener(OnGetInviteListener listener) {
        this.inviteListener = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onRefresh() {
        loadFriends(api);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AppLogger.logDebug("from Activity : " + fromActivity);
        // accounts stays null until a load succeeds, so clicks before then do nothing; modes other
        // than 0 and 2 ignore clicks.
        if (null != accounts && accounts.size() > 0) {
            if(fromActivity == 2) {
                showConfirmDialog(accounts.get(position));
            }else if(fromActivity == 0) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), UserInfoSettingActivity.class);
                intent.putExtra("user_id", accounts.get(position).getUser_id());
                startActivity(intent);
            }
        }
    }

    public interface OnGetInviteListener
    {
        void onGetInvite();
    }

    /**
     * Handles list replies; url tells it which endpoint answered.
     */
    static class FriendListHandler extends AsyncHttpResponseHandler
    {
        final FriendListFragment fragment;
        final String url;

        FriendListHandler(FriendListFragment fragment, String url)
        {
            this.fragment = fragment;
            this.url = url;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
        {
            // The spinner stops first, so it ends whichever path the parse takes.
            this.fragment.stopRefreshing();
            try
            {
                String content = new String(responseBody, "UTF-8");
                try
                {
                    JSONObject resObj = new JSONObject(content);
                    Log.e("ORun", "friend list content : " + content);
                    // The data field is decoded with Gson as a JSON array of accounts, using the
                    // TypeToken subclass for the element type.
                    this.fragment.accounts = new Gson().fromJson(resObj.getString("data"), new AccountListType(this).getType());
                    // Only replies from the friend-list endpoint are written to the local
                    // database, as the raw data string.
                    if (this.url.equals("https://api.sample.example/user/friend_list"))
                        FriendListDBTask.saveFriends(resObj.getString("data"));
                    this.fragment.adapter.setAccounts(this.fragment.accounts);
                    // The callback fires only in mode 2 with a non-empty list.
                    if ((this.fragment.accounts != null) && (this.fragment.accounts.size() > 0) && (this.fragment.fromActivity == 2) && (this.fragment.inviteListener != null))
                    {
                        this.fragment.inviteListener.onGetInvite();
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    // A body that does not parse is reported as a failure, so the user sees the
                    // same toast as for a network error.
                    onFailure(statusCode, headers, responseBody, e);
                }
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
            // Runs after either branch, so a failed parse with an already empty adapter still
            // shows the empty text.
            if (this.fragment.adapter.getCount() <= 0){
                this.fragment.emptyView.setVisibility(View.VISIBLE);
            }else{
                this.fragment.emptyView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
        {
            this.fragment.stopRefreshing();
            // a fragment left before the reply came has no screen to tell
            if (!this.fragment.isAdded()) return;
            Toast.makeText(this.fragment.getActivity(), this.fragment.getString(R.string.failure_get_friends), Toast.LENGTH_SHORT).show();
        }

        /**
         * Gson reads the generic supertype of this subclass to learn that the list holds
         * AccountModel items.
         */
        static class AccountListType extends TypeToken<List<AccountModel>>
        {
            final FriendListHandler handler;

            AccountListType(FriendListHandler handler)
            {
                this.handler = handler;
            }
        }
    }

    static class ConfirmClickListener implements View.OnClickListener
    {
        final FriendListFragment fragment;
        final MaterialDialog dialog;
        final AccountModel model;

        ConfirmClickListener(FriendListFragment fragment, MaterialDialog dialog, AccountModel model)
        {
            this.fragment = fragment;
            this.dialog = dialog;
            this.model = model;
        }

        @Override
        public void onClick(View view)
        {
            // The dialog is dismissed before the request is sent, so it closes whether or not the
            // request succeeds.
            this.dialog.dismiss();
            FriendListFragment.requestFriendAction(this.fragment, "https://api.run-service.example/user/confirm_friend", this.model);
        }
    }

    static class RejectClickListener implements View.OnClickListener
    {
        final FriendListFragment fragment;
        final MaterialDialog dialog;
        final AccountModel model;

        RejectClickListener(FriendListFragment fragment, MaterialDialog dialog, AccountModel model)
        {
            this.fragment = fragment;
            this.dialog = dialog;
            this.model = model;
        }

        @Override
        public void onClick(View view)
        {
            this.dialog.dismiss();
            FriendListFragment.requestFriendAction(this.fragment, "https://api.run-service.example/user/reject_friend", this.model);
        }
    }

    /**
     * Handles replies to both confirm and reject posts, without knowing which of the two was sent.
     */
    static class FriendActionHandler extends AsyncHttpResponseHandler
    {
        final FriendListFragment fragment;

        FriendActionHandler(FriendListFragment fragment)
        {
            this.fragment = fragment;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
        {
            // a fragment left before the reply came has no screen to tell
            if (!this.fragment.isAdded()) return;
            try
            {
                String content = new String(responseBody, "UTF-8");
                try
                {
                    JSONObject resObj = new JSONObject(content);
                    // The server's msg field is shown as is.
                    Toast.makeText(this.fragment.getActivity(), resObj.getString("msg"), Toast.LENGTH_SHORT).show();
                    // the request handled leaves the list
                    this.fragment.onRefresh();
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    // A reply that does not parse falls back to the connection-failure toast and
                    // skips the refresh.
                    onFailure(statusCode, headers, responseBody, e);
                }
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
        {
            // The same guard as in onSuccess, since getActivity returns null once the fragment is
            // detached.
            if (!this.fragment.isAdded()) return;
            Toast.makeText(this.fragment.getActivity(), this.fragment.getActivity().getString(R.string.failure_connect), Toast.LENGTH_SHORT).show();
        }
    }
}
