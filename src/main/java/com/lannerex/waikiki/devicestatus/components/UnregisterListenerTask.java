/*
 * Runnable that detaches a cellular network component's listener with LISTEN_NONE and then clears
 * the field.
 */
package com.lannerex.waikiki.devicestatus.components;

import android.telephony.PhoneStateListener;

final class UnregisterListenerTask implements Runnable {

	final CellularNetworkComponent component;

	UnregisterListenerTask(final CellularNetworkComponent component) {

		this.component = component;
	}

	@Override
	public final void run() {

		if (component.listener != null) {
			component.telephony.listen(component.listener, PhoneStateListener.LISTEN_NONE);
			// Clearing the field lets a later register task install a fresh listener.
			component.listener = null;
		}
	}
}
