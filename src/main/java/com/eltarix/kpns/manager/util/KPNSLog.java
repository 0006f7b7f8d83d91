package com.eltarix.kpns.manager.util;

import android.util.Log;

import com.eltarix.kpns.manager.KPNSConfig;

/**
 * Debug log of the KPNS client: written to android.util.Log only while KPNSConfig.isDebug.
 */
public class KPNSLog {

	private static final String TAG = "KPNS";

	/**
	 * @param level 'd', 'i', 'w' or 'e'; any other level logs as verbose
	 */
	public static void debug(char level, String message) {
		if (!KPNSConfig.isDebug) {
			return;
		}
		// valueOf turns a null message into the text "null".
		String text = String.valueOf(message);
		switch (level) {
		case 'd':
			Log.d(TAG, text);
			break;
		case 'i':
			Log.i(TAG, text);
			break;
		case 'w':
			Log.w(TAG, text);
			break;
		case 'e':
			Log.e(TAG, text);
			break;
		default:
			Log.v(TAG, text);
			break;
		}
	}
}
