package com.ixvofen.orun.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvofen.orun.R;
import com.ixvofen.orun.model.AccountModel;
import com.ixvofen.orun.ui.activity.UserInfoSettingActivity;
import com.ixvofen.orun.ui.adapter.FriendListAdapter;
import com.ixvofen.orun.utils.AppLogger;
import com.ixvofen.orun.utils.BaseAsyncClient;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

public class FriendListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    // 2: a click confirms or rejects a friend request, 0: a click opens the user's info
    int fromActivity;
    List<AccountModel> accounts;
    FriendListAdapter adapter;
    TextView emptyView;
    public FriendListFragment$OnGetInviteListener inviteListener;
    private String api;
    private SwipeRefreshLayout refreshLayout;
    private ListView listView;

    final void stopRefreshing() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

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
            final MaterialDialog materialDialog = new MaterialDialog(getActivity());
            materialDialog.setTitle(getString(R.string.confirm_dlg_title));
            materialDialog.setMessage(getString(R.string.confirm_dlg_hint));
            materialDialog.setPositiveButton(getString(R.string.confirm_dlg_confirm_button), new FriendListFragment$2(this, materialDialog, accountModel));
            materialDialog.setNegativeButton(getString(R.string.action_delete), new FriendListFragment$3(this, materialDialog, accountModel));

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
        client.post(api, null, new FriendListFragment$1(this, api));
    }

    private void sendFriendAction(final String api, final AccountModel accountModel) {
        AsyncHttpClient client = BaseAsyncClient.getClient();
        RequestParams params = new RequestParams();
        params.put("user_id", accountModel.getFrom_id() + "");
        client.post(api, params, new FriendListFragment$4(this));
    }

    private void showRefreshing() {
        if (refreshLayout != null && !refreshLayout.isRefreshing()) {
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
        View rootView = inflater.inflate(R.layout.fragment_friend_list, null);
        if (getArguments() != null) {
            api = getArguments().getString("api");
            fromActivity = getArguments().getInt("from_activity");
        }
        emptyView = (TextView) rootView.findViewById(R.id.tvEmpty);
        initRefreshLayout(rootView);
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

    public void setOnGetInviteListener(FriendListFragment$OnGetInviteListener listener) {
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
}
