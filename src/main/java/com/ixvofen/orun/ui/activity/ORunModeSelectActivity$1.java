package com.ixvofen.orun.ui.activity;

import android.view.View;

import com.ixvofen.orun.utils.AppLogger;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the online-status reply; a failure changes nothing, so the continue option and last-run
 * fields keep their values.
 */
class ORunModeSelectActivity$1 extends AsyncHttpResponseHandler {
	final ORunModeSelectActivity activity;

	ORunModeSelectActivity$1(ORunModeSelectActivity activity) {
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
			AppLogger.logDebug("ONLINE_STATUS : " + content);
			JSONObject result = new JSONObject(content);
			// Both flags must be true; getBoolean throws JSONException on a missing key, which the
			// catch below takes.
			if (result.getBoolean("result") && result.getBoolean("online")) {
				this.activity.tvContinue.setVisibility(View.VISIBLE);
				String goal = result.getString("goal");
				this.activity.startTime = result.getLong("start_time");

				// goal is either "<n>km", "<n>min" or "0"
				if (goal.endsWith("km")) {
					// For example, "5km" gives target 5 and mode 1, and "30min" gives 30 and mode
					// 2. Any other goal leaves target and mode as they were, though continue is
					// already shown.
					this.activity.runTarget = Integer.parseInt(goal.split("km")[0]);
					this.activity.runMode = 1;
				} else if (goal.endsWith("min")) {
					this.activity.runTarget = Integer.parseInt(goal.split("min")[0]);
					this.activity.runMode = 2;
				} else if (goal.equals("0")) {
					this.activity.runTarget = 0;
					this.activity.runMode = 3;
				}

				AppLogger.logDebug("LastRun : goal - " + this.activity.runTarget +", startTime - " + this.activity.startTime);

			}
		} catch (UnsupportedEncodingException | JSONException | ClassCastException e) {
			e.printStackTrace();
		}
	}

}
