/*
 * Handles push broadcasts by reading an integer "action" from the intent extras and acting only on
 * action 10001. For that action the "payload" bytes are read as a JSON object, and the string
 * under its "orun" key is parsed into a PushMessageModel. A parsed model is first posted on the
 * default EventBus and then passed to NotificationUtils to show a notification. Parse failures
 * only print a stack trace, and nothing is sent back to the broadcaster.
 */
package com.ixvofen.orun.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.ixvofen.orun.model.PushMessageModel;
import com.ixvofen.orun.utils.AppLogger;
import com.ixvofen.orun.utils.NotificationUtils;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {
    private static final String TAG = "GetuiSdkDemo";

    public PushReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // getInt returns 0 when "action" is absent, and 0 falls through to the default branch
        // below.
        Log.d(TAG, "onReceive() action=" + bundle.getInt("action"));

        switch (bundle.getInt("action")) {

            case 10001:
                // 获取透传（payload）数据
                byte[] payload = bundle.getByteArray("payload");

                if (payload != null) {
                    // The bytes are decoded with the platform default charset.
                    String data = new String(payload);
                    PushMessageModel pushMessageModel = null;
                    // Only JSONException is caught. A missing "orun" key therefore skips the
                    // posting, the notification and the debug log below.
                    // A malformed or null "orun" message, in either JSON library, is skipped so too.
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        // org.json reads the outer envelope, and fastjson then maps the inner
                        // "orun" string onto the model's fields.
                        pushMessageModel = JSON.parseObject(jsonObject.getString("orun"), PushMessageModel.class);
                        if (pushMessageModel == null) {
                            // Throwing here sends a null parse result into the same catch block as
                            // malformed input.
                            throw new JSONException("no message under orun");
                        }
                        EventBus.getDefault().post(pushMessageModel);
                        NotificationUtils.showNotification(pushMessageModel);
                        PushMessageModel.MESSAGE_TYPE messageType = pushMessageModel.getType();
                        // 目前各消息类型无单独处理
                        if (messageType == PushMessageModel.MESSAGE_TYPE.NEW_LETTER) {
                        } else if (messageType == PushMessageModel.MESSAGE_TYPE.ACHIEVEMENT) {
                        }
                        AppLogger.logDebug("pushMessageModel : " + pushMessageModel.toString());
                    } catch (JSONException | com.alibaba.fastjson.JSONException e) {
                        e.printStackTrace();
                    }

                    // This sits after the try/catch, so the raw payload is logged whether or not
                    // parsing succeeded.
                    Log.d(TAG, "Got Payload:" + data);
                }
                break;

            default:
                break;
        }
    }
}
