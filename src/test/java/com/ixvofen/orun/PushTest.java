package com.ixvofen.orun;

import android.content.Intent;

import com.ixvofen.orun.receiver.PushReceiver;

import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * J36: Getui's broadcast reaches PushReceiver, which posts the message on EventBus and shows the
 * notification that opens the screen for its type.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTest {

    /** Plays Getui's part: the broadcast it sends PushReceiver with a payload. */
    static void push(String type, int from, String msg, long timestamp) throws Exception {
        JSONObject orun = new JSONObject().put("type", type).put("id", from).put("msg", msg)
                .put("title", type + " " + msg).put("timestamp", timestamp);
        Intent intent = new Intent().setClass(RuntimeEnvironment.getApplication(), PushReceiver.class)
                .putExtra("action", 10001)
                .putExtra("payload", new JSONObject().put("orun", orun).toString().getBytes());
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
