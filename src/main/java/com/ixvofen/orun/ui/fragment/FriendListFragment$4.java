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
    try
    {
      String content = new String(responseBody, "UTF-8");
      try
      {
        JSONObject resObj = new JSONObject(content);
        Toast.makeText(this.fragment.getActivity(), resObj.getString("msg"), 0).show();
      }
      catch (JSONException e)
      {
        e.printStackTrace();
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
      Toast.makeText(this.fragment.getActivity(), this.fragment.getActivity().getString(R.string.failure_connect), 0).show();
  }
}
