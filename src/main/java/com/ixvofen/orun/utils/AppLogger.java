/*
 * Writes messages to the Android log under the tag ORun, each prefixed with the class and method
 * that called the logging method.
 */
package com.ixvofen.orun.utils;

import android.util.Log;

public class AppLogger {

	public static void logDebug(String msg) {
		Log.d("ORun", formatMessage(msg));
	}

	public static void logError(String msg) {
		// Error output is written only while SHOW_DEBUG_MESSAGE is true, and it starts false;
		// debug and info are always written.
		if (SHOW_DEBUG_MESSAGE) {
			Log.e("ORun", formatMessage(msg));
		}
	}

	public static void info(String msg) {
		Log.i("ORun", formatMessage(msg));
	}

	protected static String formatMessage(String msg) {
		// Frame 2 skips formatMessage and the public wrapper, so the prefix names the wrapper's
		// caller.
		StackTraceElement stackTraceElement = new Throwable()
				.fillInStackTrace().getStackTrace()[2];
		return stackTraceElement.getClassName() + "."
				+ stackTraceElement.getMethodName() + "(): " + msg;
	}

	private static boolean SHOW_DEBUG_MESSAGE = false;
}
