/*
 * Wraps the app's default SharedPreferences with typed get and put methods keyed by string. The
 * preferences object and one editor are each built on first use from the context passed in, then
 * kept in static fields shared by every caller. Each put commits at once, synchronously, so a
 * value is written before the call returns.
 */
package com.ixvofen.orun.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SettingHelper {
	/**
	 * One editor serves all puts; each put commits straight after, so no change waits for a later
	 * call.
	 */
	private static SharedPreferences.Editor editor = null;

	private static SharedPreferences preferences = null;

	public static int getInt(Context mContext, String key, int defaultValue) {
		return getPreferences(mContext).getInt(key, defaultValue);
	}

	public static long getLong(Context mContext, String key, long defaultValue) {
		return getPreferences(mContext).getLong(key, defaultValue);
	}

	private static SharedPreferences.Editor getEditor(Context mContext) {
		if (editor == null) {
			editor = PreferenceManager.getDefaultSharedPreferences(mContext)
					.edit();
		}
		return editor;
	}

	public static Boolean getBoolean(Context mContext, String key,
			Boolean defaultValue) {
		// The Boolean default is unboxed for the lookup, so a null default throws
		// NullPointerException.
		return Boolean.valueOf(getPreferences(mContext).getBoolean(key, defaultValue));
	}

	public static String getString(Context mContext, String key,
			String defaultValue) {
		return getPreferences(mContext).getString(key, defaultValue);
	}

	/**
	 * Only the first context passed builds the cache; later contexts are not used for it.
	 */
	private static SharedPreferences getPreferences(Context mContext) {
		if (preferences == null) {
			preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		}
		return preferences;
	}

	public static void putInt(Context mContext, String key, int value) {
		getEditor(mContext).putInt(key, value).commit();
	}

	public static void putLong(Context mContext, String key, long value) {
		getEditor(mContext).putLong(key, value).commit();
	}

	public static void putBoolean(Context mContext, String key, Boolean value) {
		// value is unboxed, so it must not be null.
		getEditor(mContext).putBoolean(key, value.booleanValue()).commit();
	}

	public static void putString(Context mContext, String key, String value) {
		getEditor(mContext).putString(key, value).commit();
	}
}
