/*
 * Lets the user pick a run target for the chosen mode and then starts MainActivity with it.
 * onCreate reads run_mode, planet_id and planet_length from the intent, loads the two target
 * arrays from resources, builds seven labels for the current mode, and then fills and wires the
 * eight target views; those three steps must run in that order. Tapping one of the first seven
 * views starts a run with the matching preset. The eighth asks for a number in a dialog, and
 * ivBack closes the screen. The session rows animate in on every onResume.
 */
package com.ixvofen.orun.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixvofen.orun.R;
import com.ixvofen.orun.ui.view.TouchImageView;

public class ORunModeDetailSelectActivity extends BaseActivity implements View.OnClickListener {

    LinearLayout llFirst;
    LinearLayout llSecond;
    LinearLayout llThird;
    LinearLayout llFourth;
    TextView tvTarget1;
    TextView tvTarget2;
    TextView tvTarget3;
    TextView tvTarget4;
    TextView tvTarget5;
    TextView tvTarget6;
    TextView tvTarget7;
    TextView tvTarget8;
    TouchImageView ivBack;

    /**
     * 1 selects the distance targets and units; any other value selects the time ones.
     */
    private int runMode;
    private int planetId;
    /**
     * planetId and planetLength are only passed through to MainActivity.
     */
    private long planetLength;

    private int[] firstModeTargets;
    private int[] secondModeTargets;
    /**
     * Sized for the seven preset targets; the eighth view has fixed text.
     */
    private String[] labels = new String[7];

    /**
     * onClick passes pos as 0 to 6, and it indexes the array for the current mode.
     */
    private void startRunAt(int pos) {
        if (runMode == 1) {
            launchRun(firstModeTargets[pos]);
        } else {
            launchRun(secondModeTargets[pos]);
        }
    }

    private void launchRun(int target) {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.putExtra("planet_id", planetId);
        intent.putExtra("planet_length", planetLength);
        intent.putExtra("run_mode", runMode);
        // run_target is put the same way in both branches, so the mode reaches MainActivity only
        // through run_mode.
        if (runMode == 1) {
            intent.putExtra("run_target", target);
        } else {
            intent.putExtra("run_target", target);
        }
        startActivity(intent);
    }

    /**
     * The same animation is loaded four times so each row can get its own duration. The first row
     * keeps the resource's duration and the others get 700, 800 and 900 ms, so the rows settle one
     * after another.
     */
    private void startEntryAnimations() {
        Animation firstAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mode_detail_entry);
        Animation secondAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mode_detail_entry);
        Animation thirdAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mode_detail_entry);
        Animation fourthAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.mode_detail_entry);
        llFirst.startAnimation(firstAnim);
        secondAnim.setDuration(700);
        llSecond.startAnimation(secondAnim);
        thirdAnim.setDuration(800);
        llThird.startAnimation(thirdAnim);
        fourthAnim.setDuration(900);
        llFourth.startAnimation(fourthAnim);
    }

    /**
     * tvTarget1..tvTarget7 show labels 0..6. tvTarget8 is the fixed "More" entry that asks for a custom value.
     */
    private void setupOptions() {
        tvTarget1.setText(labels[0]);
        tvTarget2.setText(labels[1]);
        tvTarget3.setText(labels[2]);
        tvTarget4.setText(labels[3]);
        tvTarget5.setText(labels[4]);
        tvTarget6.setText(labels[5]);
        tvTarget7.setText(labels[6]);
        tvTarget8.setText("More");
        //listening click
        tvTarget1.setOnClickListener(this);
        tvTarget2.setOnClickListener(this);
        tvTarget3.setOnClickListener(this);
        tvTarget4.setOnClickListener(this);
        tvTarget5.setOnClickListener(this);
        tvTarget6.setOnClickListener(this);
        tvTarget7.setOnClickListener(this);
        tvTarget8.setOnClickListener(this);
        ivBack.setOnClickListener(this);
    }

    /**
     * For example, runMode 1 with firstModeTargets[0] = 5 gives "5 " followed by the unit_distance
     * string. The array for the current mode needs at least seven entries, or the loop throws.
     */
    private void buildLabels() {
        for (int i = 0; i < 7; i++) {
            if (runMode == 1) {
                labels[i] = firstModeTargets[i] + " " + getString(R.string.unit_distance);
            } else {
                labels[i] = secondModeTargets[i] + " " + getString(R.string.unit_time);
            }
        }
    }

    /**
     * Must run before buildLabels and startRunAt, which both index these arrays.
     */
    private void loadTargets() {
        firstModeTargets = getResources().getIntArray(R.array.first_mode_targets);
        secondModeTargets = getResources().getIntArray(R.array.second_mode_targets);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_target_1:
                startRunAt(0);
                break;
            case R.id.tv_target_2:
                startRunAt(1);
                break;
            case R.id.tv_target_3:
                startRunAt(2);
                break;
            case R.id.tv_target_4:
                startRunAt(3);
                break;
            case R.id.tv_target_5:
                startRunAt(4);
                break;
            case R.id.tv_target_6:
                startRunAt(5);
                break;
            case R.id.tv_target_7:
                startRunAt(6);
                break;
            case R.id.tv_target_8:
                // The dialog title names distance or time to match runMode.
                String hint = "";
                if (runMode == 1) {
                    hint = getString(R.string.title_run_target_distance);
                } else {
                    hint = getString(R.string.title_run_target_time);
                }
                // The input callback does nothing. The typed value is read only when the positive
                // button is pressed, and cancel starts no run.
                new MaterialDialog.Builder(ORunModeDetailSelectActivity.this)
                        .title(hint)
                        .inputType(InputType.TYPE_CLASS_NUMBER)
                        .input(R.string.message_zero_is_no_target, R.string.empty, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog materialDialog, CharSequence charSequence) {

                            }
                        })
                        .positiveText(R.string.certain)
                        .negativeText(R.string.cancel)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog materialDialog) {
                                super.onPositive(materialDialog);
                                String s = materialDialog.getInputEditText().getText().toString().trim();
                                // Empty input keeps target 0, which the input hint
                                // message_zero_is_no_target describes as no target, and the run
                                // still starts. Input "3000" gives a target of 3000.
                                int target = 0;
                                // s is already trimmed, so the second test repeats the first.
                                if (!TextUtils.isEmpty(s) && !s.equals("")) {
                                    // a number past int's range starts no run
                                    try {
                                        target = Integer.parseInt(s);
                                    } catch (NumberFormatException e) {
                                        return;
                                    }
                                }
                                launchRun(target);
                            }
                        })
                        .show();
                break;
            // iv_more is the view bound to ivBack.
            case R.id.iv_more:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orun_mode_detail_select);
        //参数获取
        runMode = getIntent().getIntExtra("run_mode", 1);
        planetId = getIntent().getIntExtra("planet_id", 0);
        planetLength = getIntent().getLongExtra("planet_length", 0);
        // Targets are loaded before the labels are built, and the labels before setupOptions shows
        // them.
        loadTargets();
        buildLabels();
        setupOptions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so the rows animate in again each time.
        startEntryAnimations();
    }
}
