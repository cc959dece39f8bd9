package com.ixvofen.orun.ui.activity;

import com.alibaba.fastjson.JSON;
import com.ixvofen.orun.model.RecordModel;
import com.ixvofen.orun.utils.AppLogger;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply handler for one page request; page is the start offset it was sent with.
 */
class RecordActivity$1 extends AsyncHttpResponseHandler {
	final RecordActivity activity;
	final int page;
	// the records held when the request was sent; a refresh since replaces them
	final List<RecordModel> held;

	RecordActivity$1(RecordActivity activity, int page) {
		super();
		this.activity = activity;
		this.page = page;
		this.held = activity.records;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		this.activity.hideRefreshing();
		this.activity.loading = false;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] response) {
		// Cleared before parsing, so a reply that fails to parse still allows the next page
		// request.
		this.activity.loading = false;
		JSONObject result;
		try {
			String content  = new String(response, "UTF-8");
			AppLogger.logDebug("record content : " + content);
			result = new JSONObject(content);
			if (result.getBoolean("result")) {
				// A false result replaces nothing, but the spinner is still hidden below.
				this.activity.pageRecords = JSON.parseArray(result.getString("data"), RecordModel.class);
				// Offset 0 replaces the whole list (first load or refresh); any other offset
				// appends, so start 20 adds records 21 to 40.
				// A page asked for before a refresh replaced the records is dropped.
				if (this.page == 0) {
					this.activity.records = this.activity.pageRecords;
					this.activity.adapter.setRecords(this.activity.records);
				} else if (this.activity.records == this.held) {
					this.activity.records.addAll(this.activity.pageRecords);
					this.activity.adapter.setRecords(this.activity.records);
				}
			}
		} catch (UnsupportedEncodingException | JSONException e) {
			e.printStackTrace();
		}
		// Also reached after a caught parse error, so every handled reply hides the spinner.
		this.activity.hideRefreshing();
	}

}
