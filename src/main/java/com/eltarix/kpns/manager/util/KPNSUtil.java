package com.eltarix.kpns.manager.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import java.util.UUID;

/**
 * Device id, value checks and network state for the KPNS client.
 */
public class KPNSUtil {

	/**
	 * This text counts as no value, just like null or "".
	 */
	private static final String NOT_EXIST = "NotExist";
	private static final String PREFERENCE_DEVICE_NAME = "KPNS_DEVICE";
	private static final String PREFERENCE_KEY_UUID = "uuid";

	/**
	 * This device's id: the Android id, or where the device has none, an id made once and kept.
	 */
	public static String getDeviceId(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// An Android id that is null, empty or "NotExist" falls back to the kept id.
		if (checkStringValidation(androidId)) {
			return androidId;
		}
		SharedPreferences preference = context.getSharedPreferences(PREFERENCE_DEVICE_NAME, Context.MODE_PRIVATE);
		String uuid = preference.getString(PREFERENCE_KEY_UUID, null);
		if (uuid == null) {
			// 32 hex characters: a random UUID without its four dashes.
			uuid = UUID.randomUUID().toString().replace("-", "");
			// commit writes at once, so later calls, also after a restart, return this same id.
			preference.edit().putString(PREFERENCE_KEY_UUID, uuid).commit();
		}
		return uuid;
	}

	/**
	 * @return true when the value is not null, not empty and not "NotExist"
	 */
	public static boolean checkStringValidation(String value) {
		return value != null && value.length() > 0 && !NOT_EXIST.equals(value);
	}

	/**
	 * Same rule as checkStringValidation.
	 */
	public static boolean checkDeviceIdValidation(String deviceId) {
		return checkStringValidation(deviceId);
	}

	/**
	 * @return true when an active network is connected
	 */
	public static boolean checkActiveNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service counts as no network.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * @param wifi true for a Wi-Fi network, false for a mobile one
	 * @return true when a network of that kind is connected
	 */
	public static boolean checkNetworkEnable(Context context, boolean wifi) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null
				: cm.getNetworkInfo(wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE);
		return info != null && info.isConnected();
	}
}
