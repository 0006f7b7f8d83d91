package com.lannerex.waikiki.deviceinteraction;

import android.app.Activity;
import android.content.Context;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.view.WindowManager;

public class ScreenWakeLock {

	public final static String TAG = ScreenWakeLock.class.getSimpleName();

	static private WakeLock wakeLock = null;

	static private Activity activity = null;

	static private PowerManager powerManager = null;

	/**
	 * Must be called before keepScreenOn, which dereferences both activity and powerManager.
	 */
	public static void setActivity(Activity activity) {

		ScreenWakeLock.activity = activity;

		ScreenWakeLock.powerManager = (PowerManager) activity
				.getSystemService(Context.POWER_SERVICE);
	}

	static public boolean keepScreenOn() {

		// Only one wake lock is created; repeated calls while it exists do not acquire again.
		if (null == wakeLock) {

			wakeLock = powerManager.newWakeLock(
					PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
					TAG);

			wakeLock.acquire();
		}

		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();

		// The flag is set on every call, even when the lock already exists.
		lp.flags |= WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;

		activity.getWindow().setAttributes(lp);

		return true;
	}

	static public boolean releaseScreenOn() {

		// Clearing the field lets the next keepScreenOn create a fresh lock. The window flag set
		// earlier is left as is.
		if (null != wakeLock && wakeLock.isHeld()) {

			wakeLock.release();

			wakeLock = null;
		}

		return true;
	}
}
