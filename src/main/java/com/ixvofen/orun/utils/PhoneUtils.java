/*
 * Supplies a device identifier that stays the same across calls, cached under imei in the private
 * myapp_imei preferences. On first use it reads the telephony device id, falling back to the Wi-Fi
 * MAC address. A random UUID is used when no usable id comes back, and whichever value is chosen
 * is stored and returned unchanged on later calls.
 */
package com.ixvofen.orun.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

public class PhoneUtils {
	public static String getDeviceId(final Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"myapp_imei", Context.MODE_PRIVATE);
		String deviceId = sharedPreferences.getString("imei", "");
		if (!sharedPreferences.contains("imei") || TextUtils.isEmpty(deviceId)) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			deviceId = readDeviceId(context);
			// The id is read twice and both reads must agree; an empty, all-zero or mismatched
			// read is replaced by a random UUID, which is then stored.
			String secondDeviceId = readDeviceId(context);
			if ("".equals(deviceId) || "".equals(secondDeviceId)
					|| "000000000000000".equals(deviceId)
					|| "000000000000000".equals(secondDeviceId) || !deviceId.equals(secondDeviceId))
				deviceId = UUID.randomUUID().toString();
			editor.putString("imei", deviceId);
			// commit writes synchronously, so the id is saved before it is returned.
			editor.commit();
		}
		return deviceId;
	}

	private static String readDeviceId(Context context) {
		String deviceId;
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		deviceId = telephonyManager.getDeviceId();

		// A null or empty telephony id falls back to the MAC address; with no MAC either, a null
		// id is passed on and turned empty below.
		if (TextUtils.isEmpty(deviceId)) {
			String macAddress = getWifiMacAddress(context);
			if (!TextUtils.isEmpty(macAddress)) {
				deviceId = macAddress;
			}
		}
		// no id at all reads as empty, for which getDeviceId takes a random one
		if (deviceId == null) {
			deviceId = "";
		}
		return deviceId;
	}

	private static String getWifiMacAddress(Context context) {
		WifiManager wm = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wm.getConnectionInfo();
		if (wifiInfo != null) {
			return wifiInfo.getMacAddress();
		}
		return "";
	}
}
