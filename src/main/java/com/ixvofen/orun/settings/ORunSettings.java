/*
 * Wraps a SharedPreferences instance to reset stored service state and to read the
 * "operation_level" choice, which defaults to "run_in_background".
 */
package com.ixvofen.orun.settings;

import android.content.SharedPreferences;

public class ORunSettings {
    SharedPreferences prefs;

    public ORunSettings(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public void resetServiceState() {
        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean("service_running", false);
        e.putLong("last_seen", 0);
        // commit() writes synchronously, so the reset is stored when this method returns.
        e.commit();
    }

    public boolean isWakeUpMode() {
        return prefs.getString("operation_level", "run_in_background")
                .equals("wake_up");
    }

    public boolean isKeepScreenOn() {
        return prefs.getString("operation_level", "run_in_background")
                .equals("keep_screen_on");
    }

}
