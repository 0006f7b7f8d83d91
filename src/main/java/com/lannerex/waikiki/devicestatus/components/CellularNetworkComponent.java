package com.lannerex.waikiki.devicestatus.components;

import android.app.Activity;
import android.content.Context;
import android.telephony.CellSignalStrength;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.lannerex.api.AxRuntimeContext;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public final class CellularNetworkComponent implements PropertyWatcher {

	TelephonyManager telephony;

	/**
	 * Set and cleared on the UI thread by RegisterListenerTask and UnregisterListenerTask.
	 */
	StateListener listener;

	private Activity activity;

	private final Semaphore semaphore = new Semaphore(0);

	/**
	 * The signal strength of the latest callback; null until one has come.
	 */
	private volatile SignalStrength signal;

	/**
	 * How long a read waits for the signal strength, in milliseconds.
	 */
	private long timeout = 1000;

	/**
	 * While true, reads take the listener's latest value without registering or waiting.
	 */
	private boolean watched;

	public CellularNetworkComponent(final AxRuntimeContext context) {

		if (context == null) {
			throw new NullPointerException("AxRuntimeContext must not be null.");
		}

		this.activity = context.getActivity();
		this.telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * "mcc" and "mnc" split the numeric operator, e.g. "45005" into "450" and "05"; they are null
	 * when it is shorter. Any other key gives null.
	 */
	@Override
	public final Object get(final String key) {

		Object ret = null;

		if ("isInRoaming".equals(key)) {
			ret = telephony.isNetworkRoaming();
		}

		else if ("mcc".equals(key)) {
			String operator = telephony.getNetworkOperator();
			// Needs more than three characters, so an operator "450" gives null for both mcc and
			// mnc.
			if (operator != null && operator.length() > 3) {
				ret = operator.substring(0, 3);
			}
		}

		else if ("mnc".equals(key)) {
			String operator = telephony.getNetworkOperator();
			if (operator != null && operator.length() > 3) {
				ret = operator.substring(3);
			}
		}

		else if ("signalStrength".equals(key)) {
			ret = readSignalStrength();
		}

		else if ("operatorName".equals(key)) {
			ret = telephony.getNetworkOperatorName();
		}

		return ret;
	}

	/**
	 * Signal strength in per cent of the top level (0 to 4 gives 0 to 100). The strength comes
	 * only through the listener: unless watched, one is registered on the UI thread for this
	 * read, which waits for its first callback up to the timeout, and is then dropped.
	 */
	private Integer readSignalStrength() {

		if (!watched) {
			// Drops permits left by earlier callbacks, so the wait ends only with a fresh one.
			semaphore.drainPermits();
			activity.runOnUiThread(new RegisterListenerTask(this, semaphore));
			try {
				semaphore.tryAcquire(timeout, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			} finally {
				// In finally, so the one-off listener is dropped also after a timeout or an
				// interrupt.
				activity.runOnUiThread(new UnregisterListenerTask(this));
			}
		}

		SignalStrength s = signal;
		// Example: level 3 gives 3*100/4 = 75. signal is never cleared, so after a timeout the
		// strength of an earlier callback is returned, or null when none ever came.
		return (s == null) ? null : Integer.valueOf(s.getLevel() * 100 / CellSignalStrength.SIGNAL_STRENGTH_GREAT);
	}

	@Override
	public final void setTimeout(final long timeout) {
		this.timeout = timeout;
	}

	@Override
	public final void setProperty(final String name, final long id) {

		watched = true;
		// The listener stays until reset, so reads meanwhile do not wait.
		activity.runOnUiThread(new RegisterListenerTask(this, semaphore));
	}

	@Override
	public final void reset() {

		watched = false;
		activity.runOnUiThread(new UnregisterListenerTask(this));
	}

	/**
	 * Keeps the latest signal strength and releases one permit for each.
	 */
	final class StateListener extends PhoneStateListener {

		private final Semaphore semaphore;

		StateListener(final Semaphore semaphore) {
			this.semaphore = semaphore;
		}

		@Override
		public final void onSignalStrengthsChanged(final SignalStrength signalStrength) {

			// Set on the listener's thread and read on the caller's, hence volatile.
			signal = signalStrength;
			semaphore.release();
		}
	}
}
