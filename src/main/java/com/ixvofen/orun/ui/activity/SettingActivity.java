/*
 * Shows the settings screen. It has two switches, friend online/offline notifications and practice
 * mode, plus links to the about page, the usage guide and the store rating page. The practice
 * switch only writes a local preference. The notify switch first sends the new value to the
 * backend and stores the preference only after the server confirms it. On any failure it flips the
 * switch back without firing its listener. The view fields are assigned by
 * `SettingActivity$$ViewInjector.inject`, and `onCreate` needs them to be non-null.
 */
package com.ixvofen.orun.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvofen.orun.R;
import com.ixvofen.orun.utils.AppLogger;
import com.ixvofen.orun.utils.BaseAsyncClient;
import com.ixvofen.orun.utils.NetWorkHelper;
import com.ixvofen.orun.utils.SettingHelper;
import com.kyleduo.switchbutton.SwitchButton;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Bound views, assigned by the injector and not by this class; `onCreate` dereferences them
     * immediately after `setContentView`.
     */
    SwitchButton notifySwitch;
    SwitchButton practiceSwitch;

    TextView aboutUsView;
    TextView useView;
    TextView rankView;

    RelativeLayout notifyLayout;
    RelativeLayout practiceLayout;


    /**
     * Opens `WebViewActivity`, which reads the page address and toolbar title from the "url" and
     * "title" extras.
     */
    protected void openWebPage(String url, String title) {
        Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    /**
     * Receives the state the notify switch was just moved to. The local preference changes only on
     * a confirmed success, so on every other path the stored value keeps its previous setting.
     */
    public void updatePushSetting(final boolean enabled) {
        if (!NetWorkHelper.isNetworkAvailable(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), getString(R.string.msg_none_net), Toast.LENGTH_SHORT).show();
            // `setCheckedNoEvent` reverts the switch without calling the change listener, so the
            // revert does not loop back into this method.
            notifySwitch.setCheckedNoEvent(!enabled);
        } else {
            AsyncHttpClient client = BaseAsyncClient.getClient();
            RequestParams params = new RequestParams();
            // The server expects the flag as the string "1" or "0", not a boolean.
            params.put("push_friend_online", "" + (enabled ? 1 : 0));
            client.post("https://backend.runclub.example/user/update_device_setting", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        String content = new String(responseBody, "UTF-8");
                        AppLogger.logDebug("update device setting : " + content);
                        JSONObject json = new JSONObject(content);
                        // A response with `"result": false` counts as a rejection even though the
                        // HTTP call itself succeeded.
                        if (json.getBoolean("result")) {
                            SettingHelper.putBoolean(getApplicationContext(), "notify_friend_onoffline", enabled);
                            Toast.makeText(getApplicationContext(), getString(R.string.msg_apply_success), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.msg_apply_failure), Toast.LENGTH_SHORT).show();
                            // Inverts the switch's current state rather than setting `!enabled`,
                            // so the result depends on what the switch shows at the moment the
                            // response arrives.
                            notifySwitch.setCheckedNoEvent(!notifySwitch.isChecked());
                        }

                    } catch (UnsupportedEncodingException | JSONException e) {
                        e.printStackTrace();
                        // Sends undecodable or non-JSON bodies down the failure path, so they
                        // revert the switch the same way a network error does.
                        onFailure(statusCode, headers, responseBody, e);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    Toast.makeText(getApplicationContext(), getString(R.string.msg_apply_failure), Toast.LENGTH_SHORT).show();
                    // Puts the switch back to the opposite of the requested value, again without
                    // firing the listener.
                    notifySwitch.setCheckedNoEvent(!enabled);
                }
            });
        }
    }

    /**
     * Dispatches taps on the text rows and on the two row layouts, all registered in `onCreate`.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tvAboutUs:
                openWebPage("http://www.runclub.example/", getString(R.string.label_about_us));
                break;
            case R.id.tvRank:
                // Builds a store link from this app's own package name. Devices with no app that
                // handles the `market` scheme throw `ActivityNotFoundException`, which is caught
                // below.
                Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {

                    Toast.makeText(getApplicationContext(), R.string.download_market_fail, Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.tvUse:

                intent = new Intent(getApplicationContext(), GuideIntroActivity.class);
                startActivity(intent);

                break;

            case R.id.rlNotify:
                // Uses `setChecked`, not `setCheckedNoEvent`, so tapping the row fires the switch
                // listener. For the notify row that means a network request through
                // `updatePushSetting`.
                notifySwitch.setChecked(!notifySwitch.isChecked());
                break;
            case R.id.rlMode:
                // Toggling here fires the practice listener, which saves `practice_mode`
                // immediately.
                practiceSwitch.setChecked(!practiceSwitch.isChecked());
                break;
        }
    }

    /**
     * Restores both switches from stored preferences before attaching their listeners. Restoring
     * the saved notify state therefore sends no request. Defaults: practice mode off,
     * notifications on.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setToolbarTitle(R.string.label_setting);
        practiceSwitch.setChecked(SettingHelper.getBoolean(getApplicationContext(), "practice_mode", false));
        notifySwitch.setChecked(SettingHelper.getBoolean(getApplicationContext(), "notify_friend_onoffline", true));
        notifySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updatePushSetting(isChecked);
            }
        });
        practiceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingHelper.putBoolean(getApplicationContext(), "practice_mode", isChecked);
            }
        });
        aboutUsView.setOnClickListener(SettingActivity.this);
        useView.setOnClickListener(SettingActivity.this);
        rankView.setOnClickListener(SettingActivity.this);
        practiceLayout.setOnClickListener(SettingActivity.this);
        notifyLayout.setOnClickListener(SettingActivity.this);

    }

    /**
     * Returns true without inflating anything, so the menu has no items but is still considered
     * shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {


        return true;
    }

    /**
     * Handles the toolbar home button by closing the screen and passes every other item to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        if (item.getItemId() == android.R.id.home) {
            result = true;
            finish();
        }

        if (!result) {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }
}
