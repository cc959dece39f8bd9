package com.ixvofen.orun.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

public class PhoneUtils {
	/**
	 * The id is computed once and stored in the "myapp_imei" preferences. Later calls return the
	 * stored value.
	 */
	public static String getImei(final Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"myapp_imei", 0);
		String _imei = sharedPreferences.getString("imei", "");
		if (!sharedPreferences.contains("imei") || TextUtils.isEmpty(_imei)) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			// The id is read twice. A random UUID is used instead if either read is empty or all
			// zeros, or the two reads differ.
			_imei = readDeviceId(context);
			String _imei2 = readDeviceId(context);
			if ("".equals(_imei) || "".equals(_imei2)
					|| "000000000000000".equals(_imei)
					|| "000000000000000".equals(_imei2) || !_imei.equals(_imei2))
				_imei = UUID.randomUUID().toString();
			editor.putString("imei", _imei);
			editor.commit();
		}
		return _imei;
	}

	public static String getDeviceId(Context context) {
		return getImei(context);
	}

	private static String readDeviceId(Context context) {
		String deviceId;
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		deviceId = telephonyManager.getDeviceId();

		// Falls back to the Wi-Fi MAC address when telephony gives no id.
		if (TextUtils.isEmpty(deviceId)) {
			String macAddress = getWifiMacAddress(context);
			if (!TextUtils.isEmpty(macAddress)) {
				deviceId = macAddress;
			}
		}
		// no id at all reads as empty, for which getImei takes a random one
		if (deviceId == null) {
			deviceId = "";
		}
		return deviceId;
	}

	private static String getWifiMacAddress(Context context) {
		WifiManager wm = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo mWifiInfo = wm.getConnectionInfo();
		if (mWifiInfo != null) {
			return mWifiInfo.getMacAddress();
		}
		return "";
	}
}
