package com.ixvofen.orun.ui.fragment;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.ixvofen.orun.R;
import com.ixvofen.orun.support.database.dbtask.FriendListDBTask;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class FriendListFragment$1 extends AsyncHttpResponseHandler
{
    final FriendListFragment fragment;
    final String url;

    FriendListFragment$1(FriendListFragment fragment, String url)
    {
      this.fragment = fragment;
      this.url = url;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
    {
      this.fragment.stopRefreshing();
      try
      {
        String content = new String(responseBody, "UTF-8");
        try
        {
          JSONObject resObj = new JSONObject(content);
          Log.e("ORun", "friend list content : " + content);
          this.fragment.accounts = ((List)new Gson().fromJson(resObj.getString("data"), new FriendListFragment$1$1(this).getType()));
          if (this.url.equals("https://api.sample.example/user/friend_list"))
            FriendListDBTask.saveFriends(resObj.getString("data"));
          this.fragment.adapter.setAccounts(this.fragment.accounts);
          if ((this.fragment.accounts != null) && (this.fragment.accounts.size() > 0) && (this.fragment.fromActivity == 2) && (this.fragment.inviteListener != null))
          {
            this.fragment.inviteListener.onGetInvite();
          }
        }
        catch (JSONException e)
        {
          e.printStackTrace();
          onFailure(statusCode, headers, responseBody, e);
        }
      }
      catch (UnsupportedEncodingException e)
      {
        e.printStackTrace();
      }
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
      Toast.makeText(this.fragment.getActivity(), this.fragment.getString(R.string.failure_get_friends), 0).show();
    }

  }
