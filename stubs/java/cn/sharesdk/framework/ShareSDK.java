package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for ShareSDK (no registry serves it): sharing goes through Android's ACTION_SEND, so
 * there is nothing to set up.
 */
public class ShareSDK {
    public static void initSDK(Context context) {
    }
}
