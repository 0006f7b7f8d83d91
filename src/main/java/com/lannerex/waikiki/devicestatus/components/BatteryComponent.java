package com.lannerex.waikiki.devicestatus.components;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.lannerex.api.AxRuntimeContext;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public final class BatteryComponent implements PropertyWatcher {

	private Activity activity;

	/**
	 * No permits at first; every broadcast a receiver gets releases one.
	 */
	private final Semaphore semaphore = new Semaphore(0);

	/**
	 * The last level set by a receiver, in per cent; null until a broadcast has given one.
	 */
	private volatile Integer level;

	/**
	 * How long a read waits for the battery broadcast, in milliseconds.
	 */
	private long timeout = 1000;

	/**
	 * The receiver kept registered while the level is watched.
	 */
	private BatteryReceiver watchReceiver;

	public BatteryComponent(final AxRuntimeContext context) {

		if (context == null) {
			throw new NullPointerException("AxRuntimeContext must not be null.");
		}

		this.activity = context.getActivity();
	}

	/**
	 * Only "batteryLevel" and "batteryBeingCharged" are answered. Any other key gives null.
	 */
	@Override
	public final Object get(final String key) {

		Object ret = null;

		if ("batteryLevel".equals(key)) {
			ret = readLevel();
		}

		else if ("batteryBeingCharged".equals(key)) {
			// The battery broadcast is sticky, so a null receiver returns the last one at once.
			Intent intent = activity.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			if (intent != null) {
				// Only "charging" counts; a full battery still plugged in gives false.
				ret = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1) == BatteryManager.BATTERY_STATUS_CHARGING;
			}
		}

		return ret;
	}

	/**
	 * While watched, the level of the latest broadcast. Otherwise a receiver is registered for the
	 * sticky broadcast, which the system hands it at once, and the read waits for it up to the
	 * timeout.
	 */
	private Integer readLevel() {

		// While watched, the level is kept current, so the read does not wait.
		if (watchReceiver == null) {
			// Drops permits left by earlier broadcasts, so the wait ends only with one after this
			// registration.
			semaphore.drainPermits();
			BatteryReceiver receiver = new BatteryReceiver(this, semaphore);
			activity.registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			try {
				// Receivers run on the main thread, so a read made there waits out the whole
				// timeout. After a timeout, the last level set, maybe null, is returned.
				semaphore.tryAcquire(timeout, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				// Restores the interrupt flag, so the caller still sees it.
				Thread.currentThread().interrupt();
			} finally {
				// In finally, so the one-off receiver is always unregistered, also after an
				// interrupt.
				activity.unregisterReceiver(receiver);
			}
		}

		return level;
	}

	@Override
	public final void setTimeout(final long timeout) {
		this.timeout = timeout;
	}

	/**
	 * Keeps one receiver registered, so each new battery broadcast updates the level.
	 */
	@Override
	public final void setProperty(final String name, final long id) {

		// Later calls register no second receiver.
		if (watchReceiver == null) {
			watchReceiver = new BatteryReceiver(this, semaphore);
			activity.registerReceiver(watchReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		}
	}

	@Override
	public final void reset() {

		// Without a watch, reset does nothing.
		if (watchReceiver != null) {
			activity.unregisterReceiver(watchReceiver);
			watchReceiver = null;
		}
	}

	/**
	 * A receiver that hands each battery broadcast to onReceive(Intent) and then releases one
	 * permit of the semaphore, so a reader waiting for the broadcast goes on.
	 */
	abstract class LockedReceiver extends BroadcastReceiver {

		private final Semaphore semaphore;

		LockedReceiver(final Semaphore semaphore) {
			this.semaphore = semaphore;
		}

		@Override
		public final void onReceive(final Context context, final Intent intent) {

			try {
				onReceive(intent);
			} finally {
				// In finally, so a waiting reader goes on even if onReceive(Intent) throws.
				semaphore.release();
			}
		}

		abstract void onReceive(final Intent intent);

		/**
		 * Sets the level the component answers.
		 */
		final void setResult(final Integer result) {
			// Writes the outer component's level.
			level = result;
		}
	}
}
