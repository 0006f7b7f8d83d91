/*
 * Sends Message objects with what codes 0 to 7 to a MessageHandler and reads the results from
 * Robolectric's tone generator, vibrator and power manager shadows. setUp gives ToneManager,
 * ScreenWakeLock and VibrationHelper the runtime's activity before the handler is built. Each send
 * idles the main looper so the message has been handled before the assertions.
 */
package com.lannerex.waikiki.deviceinteraction;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;

import com.lannerex.core.runtime.activity.Scripts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.shadows.ShadowVibrator;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MessageHandlerTest {

	private Activity activity;
	private MessageHandler handler;

	@Before
	public void setUp() {
		activity = Scripts.start().getRuntimeContext().getActivity();
		ToneManager.initAudio(activity);
		ScreenWakeLock.setActivity(activity);
		VibrationHelper.initVibrator(activity);
		handler = new MessageHandler();
	}

	/**
	 * arg2 is always 0; the idle runs the handler on the main looper before returning.
	 */
	private void send(int what, int arg1, Object obj) {
		handler.obtainMessage(what, arg1, 0, obj).sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void vibration() {
		ShadowVibrator vibrator = shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
		// Code 2 vibrates for arg1 milliseconds; codes 3 and 4 play the pattern in obj, the second
		// answering repeat 3; code 5 stops.
		send(2, 300, null);
		assertTrue(vibrator.isVibrating());
		assertEquals(300, vibrator.getMilliseconds());
		long[] pattern = { 0, 100, 50, 200 };
		send(3, 0, pattern);
		assertArrayEquals(pattern, vibrator.getPattern());
		assertEquals(0, vibrator.getRepeat());
		send(4, 0, pattern);
		assertEquals(3, vibrator.getRepeat());
		send(5, 0, null);
		assertFalse(vibrator.isVibrating());
	}

	@Test
	public void screenWakeLock() {
		// Code 6 holds the newest wake lock and code 7 releases it.
		send(6, 0, null);
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		send(7, 0, null);
		assertFalse(lock.isHeld());
	}

	@Test
	public void tone() {
		// Code 0 plays a tone lasting arg1 milliseconds, 200 here; code 1 is only sent, with
		// nothing checked after it.
		send(0, 200, null);
		ShadowToneGenerator.Tone tone = ShadowToneGenerator.getPlayedTones().get(0);
		assertEquals(Duration.ofMillis(200), tone.duration());
		send(1, 0, null);
	}
}
