/*
 * Holds process-wide state: onCreate publishes the instance and starts the image loader, static
 * getters load the signed-in token and user id from settings on demand and cache them, and channel
 * records the open chat screen.
 */
package com.ixvofen.orun;

import android.app.Application;
import android.text.TextUtils;

import com.ixvofen.orun.utils.SettingHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The token and user id are read from the "token" and "user_id" settings the first time they are
 * asked for, and kept here. Logout clears both the settings and these fields.
 */
public class ORunApplication extends Application {
    private static ORunApplication instance;

    public static String token = "";
    public static int userId = 0;

    // The name of the open chat screen, "" when none is open.
    private static String channel = "";

    public static ORunApplication getInstance() {
        return instance;
    }

    public static String getToken() {
        // An empty token counts as not loaded, so with none saved the settings are read again on
        // every call.
        if (TextUtils.isEmpty(token)) {
            token = SettingHelper.getString(instance, "token", "");
        }
        return token;
    }

    /**
     * Not named getUserId: android-all's ContextWrapper has a public instance getUserId(), which
     * a static method may not hide.
     */
    public static int getCurrentUserId() {
        if (userId == 0) {
            userId = SettingHelper.getInt(instance, "user_id", 0);
        }
        return userId;
    }

    public static String getChannel() {
        return channel;
    }

    public static void setChannel(String channel) {
        ORunApplication.channel = channel;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else, since the getters read settings through this instance.
        instance = this;
        // Initialised once here, before any loadImage call such as the avatar download in
        // UserModel.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
