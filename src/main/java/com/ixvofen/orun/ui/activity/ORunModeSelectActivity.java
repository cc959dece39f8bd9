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
import com.ixvofen.orun.utils.BaseAsyncClient;
import com.ixvofen.orun.utils.SettingHelper;
import com.loopj.android.http.RequestParams;

/**
 * Mode picker: distance (mode 1) and time (mode 2) open a detail screen to pick a target; start
 * (mode 3) begins a free run straight away.
 */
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
	 * Set by the online-status reply; runMode stays 0 when no running game was reported.
	 */
	int runTarget;
	int runMode;

	private void setClickListeners() {
		tvDistance.setOnClickListener(this);
		tvTime.setOnClickListener(this);
		tvStart.setOnClickListener(this);
		tvContinue.setOnClickListener(this);
		ivBack.setOnClickListener(this);
	}

	private void startAnimations() {
		// Each view gets its own Animation instance so each can keep its own duration; the first
		// keeps the duration from the resource.
		Animation anim1 = AnimationUtils.loadAnimation(getApplicationContext(), 2131034134);
		Animation anim2 = AnimationUtils.loadAnimation(getApplicationContext(), 2131034134);
		Animation anim3 = AnimationUtils.loadAnimation(getApplicationContext(), 2131034134);
		Animation anim4 = AnimationUtils.loadAnimation(getApplicationContext(), 2131034134);
		tvDistance.startAnimation(anim1);
		anim2.setDuration(700);
		tvTime.startAnimation(anim2);
		anim3.setDuration(800);
		tvStart.startAnimation(anim3);
		anim4.setDuration(900);
		tvContinue.startAnimation(anim4);
	}

	/**
	 * The continue option and last-run fields are filled only when this asynchronous reply
	 * arrives.
	 */
	private void fetchOnlineStatus() {
		BaseAsyncClient.getClient().post("https://service.example/game/online_status", null, new ORunModeSelectActivity$1(this));
	}


	/**
	 * Resumes the run reported by the server, passing its mode and target on to MainActivity.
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
	 * Sends a finish request only when the server reported a run, so that run is closed before
	 * another mode starts.
	 */
	private void finishRun() {
		if (runMode != 0) {
			boolean[] result = new boolean[1];
			result[0] = false;
			BaseAsyncClient.getClient().post("https://service.example/game/finish", new RequestParams(), new ORunModeSelectActivity$2(this));
			// the run is closed: nothing is left to continue
			runMode = 0;
			tvContinue.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2130968608);
		// Missing extras default to 0.
		planetId = getIntent().getIntExtra("planet_id", 0);
		planetLength = getIntent().getLongExtra("planet_length", 0L);

		setClickListeners();

		fetchOnlineStatus();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			// The status reply makes this visible when a run is online.
			case R.id.tvContinue: {
				startRun();
			}
				break;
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
				// finishRun has already been called; an empty or missing token shows a toast and
				// starts nothing.
				final String token = SettingHelper.getString(getApplicationContext(), "token", "");
				if (TextUtils.isEmpty(token)) {
					Toast.makeText(getApplicationContext(), getString(2131296377), Toast.LENGTH_SHORT).show();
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

		// Runs on every resume, so the buttons animate again when returning to this screen.
		startAnimations();
	}
}
