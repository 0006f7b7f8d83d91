/*
 * Runnable that installs one phone state listener on a cellular network component, subscribing it
 * to service-state and signal-strength changes. It reads and writes the component's listener field
 * directly.
 */
package com.lannerex.waikiki.devicestatus.components;

import android.telephony.PhoneStateListener;

import java.util.concurrent.Semaphore;

final class RegisterListenerTask implements Runnable {

	final CellularNetworkComponent component;
	final Semaphore semaphore;

	RegisterListenerTask(final CellularNetworkComponent component, final Semaphore semaphore) {

		this.component = component;
		this.semaphore = semaphore;
	}

	@Override
	public final void run() {

		// The null check means that running the task again while a listener exists does not
		// register a second one.
		if (component.listener == null) {
			component.listener = component.new StateListener(semaphore);
			component.telephony.listen(component.listener, PhoneStateListener.LISTEN_SERVICE_STATE | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		}
	}
}
