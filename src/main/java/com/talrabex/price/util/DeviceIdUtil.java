package com.talrabex.price.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

public final class DeviceIdUtil {

	private DeviceIdUtil() {
	}

	/**
	 * The first computed id is stored in preferences and returned from then on, even if the
	 * sources below change.
	 */
	public static String findDeviceID(Context context) {
		String deviceID = PreferencesUtil.getDeviceId(context);
		if (TextUtils.isEmpty(deviceID)) {
			deviceID = getDeviceIdFromSystem(context);
			PreferencesUtil.setDeviceId(context, deviceID);
		}
		return deviceID;
	}

	/**
	 * Tries the Wi-Fi MAC address, then the telephony device id, then a generated UUID; the first
	 * non-empty value wins, except the fixed MAC that Android 6 and later report on every device,
	 * which is replaced by the generated UUID.
	 */
	private static String getDeviceIdFromSystem(Context context) {
		String deviceID = null;

		WifiManager wMan = (WifiManager) (context.getSystemService(Context.WIFI_SERVICE));
		if (wMan != null) {
			WifiInfo winfo = wMan.getConnectionInfo();
			if (winfo != null) {
				deviceID = winfo.getMacAddress();
			}
		}

		// Stays "null" when telephony is not reached; "" + null yields the same text, so both
		// cases hash alike.
		String tmSerial = "null";

		if (TextUtils.isEmpty(deviceID)) {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				tmSerial = "" + tm.getSimSerialNumber();
				deviceID = tm.getDeviceId();
			}
		}

		if (TextUtils.isEmpty(deviceID) || "02:00:00:00:00:00".equals(deviceID)) {
			deviceID = generateId(context, tmSerial);
		}
		return deviceID;
	}

	/**
	 * Deterministic: the same Android ID and serial always give the same UUID string.
	 */
	private static String generateId(Context context, String tmSerial) {
		String androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// derived from the Android ID and the SIM serial
		UUID deviceUuid = new UUID(androidId.hashCode(), tmSerial.hashCode());
		return deviceUuid.toString();
	}

}
