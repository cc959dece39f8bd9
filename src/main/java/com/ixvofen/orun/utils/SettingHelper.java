package com.ixvofen.orun.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Both the preferences and the editor are cached statically from the first context passed in.
 * Later contexts are ignored.
 */
public class SettingHelper {
	private static SharedPreferences.Editor editor = null;

	private static SharedPreferences preferences = null;

	public static int getInt(Context mContext, String key, int defaultValue) {
		SharedPreferences preferences = getPreferences(mContext);
		return preferences.getInt(key, defaultValue);
	}

	public static long getLong(Context mContext, String key, long defaultValue) {
		SharedPreferences preferences = getPreferences(mContext);
		return preferences.getLong(key, defaultValue);
	}

	/**
	 * One editor is shared by all put methods, and each put commits right away.
	 */
	private static SharedPreferences.Editor getEditor(Context mContext) {
		if (editor == null) {
			editor = PreferenceManager.getDefaultSharedPreferences(mContext)
					.edit();
		}
		return editor;
	}

	/**
	 * defaultValue must not be null because it is unboxed.
	 */
	public static Boolean getBoolean(Context mContext, String key,
			Boolean defaultValue) {
		SharedPreferences preferences = getPreferences(mContext);
		return Boolean.valueOf(preferences.getBoolean(key, defaultValue));
	}

	public static String getString(Context mContext, String key,
			String defaultValue) {
		SharedPreferences preferences = getPreferences(mContext);
		return preferences.getString(key, defaultValue);
	}

	private static SharedPreferences getPreferences(Context mContext) {
		if (preferences == null) {
			preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		}
		return preferences;
	}

	public static void putInt(Context mContext, String key, int value) {
		SharedPreferences.Editor editor = getEditor(mContext).putInt(key, value);
		// commit() writes synchronously. Its success result is discarded.
		editor.commit();
	}

	public static void putLong(Context mContext, String key, long value) {
		SharedPreferences.Editor editor = getEditor(mContext).putLong(key, value);
		editor.commit();
	}

	public static void putBoolean(Context mContext, String key, Boolean value) {
		// value must not be null because it is unboxed.
		SharedPreferences.Editor editor = getEditor(mContext).putBoolean(key, value.booleanValue());
		editor.commit();
	}

	public static void putString(Context mContext, String key, String value) {
		SharedPreferences.Editor editor = getEditor(mContext).putString(key, value);
		editor.commit();
	}
}
