/*
 * Logs through android.util.Log under a fixed or given tag, dropping null messages and letting two
 * static flags mute the info or error output.
 */
package com.melvetec.common.util;

import android.util.Log;

public class Trace {
	public static final String LOGTYPE = "CAMERA_MODULE";

	/**
	 * Package-private switches, both on; LOG_YN gates Print and LOG_ERR_YN gates Error.
	 */
	static boolean LOG_YN = true;
	static boolean LOG_ERR_YN = true ;

	public static void Print(String msg) {
		if (msg != null && LOG_YN) {
			Log.i(LOGTYPE, msg);
		}
	}

	public static void Error(String msg) {
		if (msg != null && LOG_ERR_YN) {
			Log.e(LOGTYPE, msg);
		}
	}

	public static void Error(String type, String msg) {
		if (msg != null && LOG_ERR_YN) {
			Log.e(type, msg);
		}
	}

	public static void Error(String type, String msg, Throwable t) {
		if (msg != null && LOG_ERR_YN) {
			Log.e(type, msg, t);
		}
	}

	public static void Error(String msg, Throwable t) {
		if (msg != null && LOG_ERR_YN) {
			Log.e(LOGTYPE, msg, t);
		}
	}

	public static void Print(String type, String msg) {
		if (msg != null && LOG_YN) {
			Log.i(type, msg);
		}
	}

	/**
	 * "i" logs at info level under LOG_YN; any other ie logs as an error under LOG_ERR_YN. ie must
	 * be non-null whenever msg is.
	 */
	public static void Print(String ie , String type, String msg) {
		if(msg != null)
		{
			if(ie.equals("i"))
			{
				if(LOG_YN)
					Log.i(type, msg);
			}
			else
			{
				if(LOG_ERR_YN)
					Log.e(type, msg);
			}
		}
	}
}
