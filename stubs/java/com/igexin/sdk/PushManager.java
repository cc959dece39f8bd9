package com.igexin.sdk;

import android.content.Context;

/**
 * Stand-in for Getui's push SDK (no registry serves it), plain: no push service stands behind it.
 * A push reaches the app as the broadcast that the app's PushReceiver takes (extras "action"
 * 10001 and "payload" bytes), which the host (or a test) sends.
 */
public class PushManager {
    private static final PushManager instance = new PushManager();
    private Context context;

    public static PushManager getInstance() {
        return instance;
    }

    public void initialize(Context context) {
        this.context = context;
    }

    public boolean bindAlias(Context context, String alias) {
        return this.context != null;
    }
}
