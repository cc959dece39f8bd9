/*
 * Reports the connection type as a two-element array. Index 0 is "2" for connected Wi-Fi, "1" for
 * connected mobile data, else "Unknown". Index 1 holds the mobile subtype name or "Unknown".
 * isNetworkAvailable counts either connected type as online.
 */
package com.ixvofen.orun.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkHelper {
	public static boolean isNetworkAvailable(Context context) {
		return "1".equals(getNetworkInfo(context)[0])
				|| "2".equals(getNetworkInfo(context)[0]);
	}

	public static String[] getNetworkInfo(Context context) {
		String[] info = { "Unknown", "Unknown" };
		// Without the ACCESS_NETWORK_STATE permission the lookup is skipped and both entries stay
		// Unknown.
		if (context.getPackageManager().checkPermission(
				"android.permission.ACCESS_NETWORK_STATE",
				context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
			info[0] = "Unknown";
		} else {
			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (manager == null) {
				info[0] = "Unknown";
			} else {
				NetworkInfo netWorkInfo = manager
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				// Wi-Fi is checked first, so with both connected the result is "2" and no subtype
				// is read.
				if ((netWorkInfo != null)
						&& (netWorkInfo.getState() == NetworkInfo.State.CONNECTED)) {
					info[0] = "2";
				} else {
					netWorkInfo = manager
							.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					if ((netWorkInfo != null)
							&& (netWorkInfo.getState() == NetworkInfo.State.CONNECTED)) {
						info[0] = "1";
						info[1] = netWorkInfo.getSubtypeName();
					}
				}
			}
		}
		return info;
	}
}
