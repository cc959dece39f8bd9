/*
 * Looks up a string resource by id through the application instance, with no Context argument
 * needed.
 */
package com.ixvofen.orun.utils;

import com.ixvofen.orun.ORunApplication;

public class StringUtils {
	public static String getString(int resId) {
		return ORunApplication.getInstance().getString(resId);
	}
}
