package com.ixvofen.orun.ui.fragment;

import android.widget.Toast;

import com.ixvofen.orun.R;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class FriendListFragment$4 extends AsyncHttpResponseHandler
{
  final FriendListFragment fragment;

  FriendListFragment$4(FriendListFragment fragment)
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
        Toast.makeText(this.fragment.getActivity(), resObj.getString("msg"), 0).show();
        // the request handled leaves the list
        this.fragment.onRefresh();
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
  }

  @Override
  public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
  {
      if (!this.fragment.isAdded()) return;
      Toast.makeText(this.fragment.getActivity(), this.fragment.getActivity().getString(R.string.failure_connect), 0).show();
  }
}
