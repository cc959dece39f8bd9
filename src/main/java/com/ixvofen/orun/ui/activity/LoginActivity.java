/*
 * Takes a user name and password and posts them, with the device type and a push token, to the
 * account login endpoint. onCreate wires the button to onClick, which calls login. login checks
 * both fields and then sends the request with AsyncHttpClient. The response handler parses the
 * JSON into ResponseMessageModel and stores the account. On a true result it saves the token and
 * user id, hands the token to BaseAsyncClient and closes the screen; otherwise it shows the
 * server's message. A failed request shows a generic login error.
 */
package com.ixvofen.orun.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixvofen.orun.R;
import com.ixvofen.orun.model.ResponseMessageModel;
import com.ixvofen.orun.support.database.dbtask.AccountDBTask;
import com.ixvofen.orun.utils.AppLogger;
import com.ixvofen.orun.utils.BaseAsyncClient;
import com.ixvofen.orun.utils.PhoneUtils;
import com.ixvofen.orun.utils.SettingHelper;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    EditText etNickname;
    EditText etPassword;
    Button buttonLogin;

    /**
     * Log tag used when the body of a failed response is printed.
     */
    String tag = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        buttonLogin.setOnClickListener(this);
    }

    private void login() {
        // An empty name or password stops here with a toast and sends nothing. Text made only of
        // spaces counts as not empty and passes.
        if (TextUtils.isEmpty(etNickname.getText().toString())) {
            Toast.makeText(getApplicationContext(), "请输入用户名", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(etPassword.getText().toString())) {
            Toast.makeText(getApplicationContext(), "请输入密码", Toast.LENGTH_SHORT).show();
            return;
        }
        // A new client is made for each attempt, so a second tap while a request is pending sends
        // a second request.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("username", etNickname.getText().toString());
        params.put("password", etPassword.getText().toString());
        params.put("device", "Android");
        // pushtoken carries whatever PhoneUtils.getDeviceId returns.
        params.put("pushtoken", PhoneUtils.getDeviceId(getApplicationContext()));
        client.post("https://api.app.example/account/login", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String content = new String(responseBody, "UTF-8");
                    AppLogger.logError("login response received");
                    Gson gson = new Gson();
                    // The account info is saved before result is checked, so it is stored even
                    // when the login is refused.
                    ResponseMessageModel rm = gson.fromJson(content, ResponseMessageModel.class);
                    //account
                    AccountDBTask.saveAccount(rm.getInfo());
                    if (rm.result) {
                        AppLogger.logDebug("result true");
                        // token and user_id go into settings, and the token also goes to
                        // BaseAsyncClient, all before finish closes the screen.
                        SettingHelper.putString(getApplicationContext(), "token", rm.token);
                        SettingHelper.putInt(getApplicationContext(), "user_id", rm.user_id);
                        BaseAsyncClient.setAuthToken(rm.token);
                        finish();
                    } else {
                        AppLogger.logDebug("result false");
                        Toast.makeText(getApplicationContext(), rm.msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (NullPointerException e){
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), getString(R.string.message_login_error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                // The error toast shows for every failure, whether or not a body came back.
                Toast.makeText(getApplicationContext(), getString(R.string.message_login_error), Toast.LENGTH_SHORT).show();
                // a failed request may come without a response body
                if (responseBody == null) {
                    return;
                }
                try {
                    String content = new String(responseBody, "UTF-8");
                    Log.e(tag, content);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only button_login is given this listener here; any other id does nothing.
        switch (v.getId()) {
            case R.id.button_login:
                login();
                break;
            default:
                break;
        }
    }
}
