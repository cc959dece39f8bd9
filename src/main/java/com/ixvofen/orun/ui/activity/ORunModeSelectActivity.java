/*
 * Lets the user pick a run mode for a planet and either start a new run or continue one that the
 * server still reports as open. The planet id and length arrive as intent extras and are passed on
 * to whichever screen comes next. On create, an online-status request fills startTime, runTarget
 * and runMode through OnlineStatusHandler and shows the continue button. Choosing distance, time
 * or free run first calls finishRun, which closes any recorded open run on the server. runMode 0
 * means nothing to continue, 1 a distance goal, 2 a time goal and 3 a run without a goal.
 */
package com.ixvofen.orun.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.ctrlplusz.anytextview.AnyTextView;
import com.ixvofen.orun.R;
import com.ixvofen.orun.ui.view.TouchImageView;
import com.ixvofen.orun.utils.AppLogger;
import com.ixvofen.orun.utils.BaseAsyncClient;
import com.ixvofen.orun.utils.SettingHelper;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ORunModeSelectActivity extends BaseActivity implements View.OnClickListener {

	AnyTextView tvDistance;
	AnyTextView tvTime;
	AnyTextView tvStart;
	AnyTextView tvContinue;
	TouchImageView ivBack;

	private int planetId;
	private long planetLength;

	// last run
	long startTime;
	/**
	 * Set only by OnlineStatusHandler: the number before km or min in the server's goal, or 0 when
	 * the goal is "0".
	 */
	int runTarget;
	/**
	 * Stays 0 until a status reply reports an open run, and finishRun sets it back to 0.
	 */
	int runMode;

	private void setClickListeners() {
		tvDistance.setOnClickListener(this);
		tvTime.setOnClickListener(this);
		tvStart.setOnClickListener(this);
		tvContinue.setOnClickListener(this);
		ivBack.setOnClickListener(this);
	}

	/**
	 * Each view gets its own Animation instance so the durations can differ. Distance keeps the
	 * resource's own duration, while time, start and continue use 700, 800 and 900 ms, so those
	 * three finish 100 ms apart. It is called from onResume, so the entry plays again each time
	 * the screen comes back to the front; ivBack is not animated.
	 */
	private void startAnimations() {
		Animation distanceAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mode_detail_entry);
		Animation timeAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mode_detail_entry);
		Animation startAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mode_detail_entry);
		Animation continueAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mode_detail_entry);
		tvDistance.startAnimation(distanceAnim);
		timeAnim.setDuration(700);
		tvTime.startAnimation(timeAnim);
		startAnim.setDuration(800);
		tvStart.startAnimation(startAnim);
		continueAnim.setDuration(900);
		tvContinue.startAnimation(continueAnim);
	}

	/**
	 * Posts with no parameters. The reply is handled asynchronously by OnlineStatusHandler, which
	 * writes straight into this activity's fields.
	 */
	private void fetchOnlineStatus() {
		BaseAsyncClient.getClient().post("https://service.example/game/online_status", null, new OnlineStatusHandler(this));
	}


	/**
	 * Resumes the open run in MainActivity with the planet extras plus the mode and target from
	 * the last online-status reply, or the field defaults of 0 if no reply has set them.
	 */
	private void startRun() {
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		intent.putExtra("planet_id", planetId);
		intent.putExtra("planet_length", planetLength);
		intent.putExtra("run_mode", runMode);
		if (runMode == 1) {
			intent.putExtra("run_target", runTarget);
		} else {
			intent.putExtra("run_target", runTarget);
		}
		startActivity(intent);
	}

	/**
	 * Acts only when a run is recorded, meaning runMode is not 0. The local state is cleared right
	 * after posting, without waiting for FinishHandler, so a second call in the same session posts
	 * nothing.
	 */
	private void finishRun() {
		if (runMode != 0) {
			BaseAsyncClient.getClient().post("https://service.example/game/finish", new RequestParams(), new FinishHandler(this));
			// the run is closed: nothing is left to continue
			runMode = 0;
			tvContinue.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orun_mode_select);
		// Both extras default to 0 when the launching intent omits them.
		planetId = getIntent().getIntExtra("planet_id", 0);
		planetLength = getIntent().getLongExtra("planet_length", 0L);

		// The view fields must already be filled by the injector's inject, because
		// setClickListeners dereferences each of them.
		setClickListeners();

		fetchOnlineStatus();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.tvContinue: {
				startRun();
			}
				break;
			// Distance and time go to the detail screen to choose a target, with run_mode 1 or 2.
			// finishRun runs first, so any open run is closed before a new one is set up.
			case R.id.tvDistance: {
				finishRun();
				Intent intent = new Intent(this, ORunModeDetailSelectActivity.class);
				intent.putExtra("planet_id", planetId);
				intent.putExtra("planet_length", planetLength);
				intent.putExtra("run_mode", 1);
				startActivity(intent);
			}
				break;
			case R.id.tvTime: {
				finishRun();
				Intent intent = new Intent(this, ORunModeDetailSelectActivity.class);
				intent.putExtra("planet_id", planetId);
				intent.putExtra("planet_length", planetLength);
				intent.putExtra("run_mode", 2);
				startActivity(intent);
			}

				break;
			case R.id.tvStart: {
				finishRun();
				// finishRun runs before this token check, so an open run is closed even when only
				// the toast is shown. A missing or empty token stops here; otherwise a free run
				// goes straight to MainActivity as run_mode 3 with no target.
				final String token = SettingHelper.getString(getApplicationContext(), "token", "");
				if (TextUtils.isEmpty(token)) {
					Toast.makeText(getApplicationContext(), getString(R.string.message_need_login), Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(getApplicationContext(), MainActivity.class);
					intent.putExtra("planet_id", planetId);
					intent.putExtra("planet_length", planetLength);
					intent.putExtra("run_mode", 3);
					startActivity(intent);
				}
			}
				break;
			case R.id.ivBack: {
				finish();
			}
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		startAnimations();
	}

	/**
	 * Copies the online-status reply into the activity. The continue button is shown only when
	 * both result and online are true.
	 */
	static class OnlineStatusHandler extends AsyncHttpResponseHandler {
		final ORunModeSelectActivity activity;

		OnlineStatusHandler(ORunModeSelectActivity activity) {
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
				// getBoolean throws JSONException when a key is absent or not a boolean; the catch
				// below prints it and the activity stays unchanged.
				if (result.getBoolean("result") && result.getBoolean("online")) {
					this.activity.tvContinue.setVisibility(View.VISIBLE);
					String goal = result.getString("goal");
					this.activity.startTime = result.getLong("start_time");

					// goal is either "<n>km", "<n>min" or "0"
					if (goal.endsWith("km")) {
						// Example: "5km" splits to "5", giving runTarget 5 and runMode 1. "30min"
						// gives runTarget 30 and runMode 2.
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

	/**
	 * Decodes the finish reply and parses it as JSON, but uses nothing from it, because finishRun
	 * already reset the local run state.
	 */
	static class FinishHandler extends AsyncHttpResponseHandler {
		final ORunModeSelectActivity activity;

		FinishHandler(ORunModeSelectActivity activity) {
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
}
