package com.ixvofen.orun.ui.activity;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the finish reply; the body is parsed but not used, a parse error is only printed and
 * failures are ignored.
 */
class ORunModeSelectActivity$2 extends AsyncHttpResponseHandler {
	final ORunModeSelectActivity activity;

	ORunModeSelectActivity$2(ORunModeSelectActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] response) {
		try {
			String content = new String(response, "UTF-8");
			new JSONObject(content);
		} catch (UnsupportedEncodingException | JSONException e) {
			e.printStackTrace();
		}
	}

}
