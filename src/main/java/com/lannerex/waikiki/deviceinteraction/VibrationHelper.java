package com.lannerex.waikiki.deviceinteraction;

import android.content.Context;
import android.os.Vibrator;

public final class VibrationHelper {

	/**
	 * Static, so one vibrator serves the whole process; the last initVibrator call sets it.
	 */
	private static Vibrator vibrator = null;

	/**
	 * Must run before any other method here, since they all use vibrator.
	 */
	public static void initVibrator(Context context) {

		vibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
	}

	public static void vibrateOnce(int ms) {

		vibrator.vibrate(ms);
	}

	/**
	 * Plays the pattern (pause, vibration, pause, ... in ms) over and over from its start.
	 */
	public static void vibrateLoop(long[] pattern) {

		// Repeat index 0 starts the pattern over from its first entry.
		vibrator.vibrate(pattern, 0);
	}

	/**
	 * Plays the pattern once and then holds its last step until cancelVibration.
	 */
	public static void vibrateUntilCancel(long[] pattern) {

		// The repeat index is the last entry, so after one pass only that last step repeats.
		vibrator.vibrate(pattern, pattern.length - 1);
	}

	public static void cancelVibration() {

		vibrator.cancel();
	}
}
