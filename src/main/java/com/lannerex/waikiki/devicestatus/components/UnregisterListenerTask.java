package com.lannerex.waikiki.devicestatus.components;

import android.telephony.PhoneStateListener;

final class UnregisterListenerTask implements Runnable {

	final CellularNetworkComponent c;

	UnregisterListenerTask(final CellularNetworkComponent c) {

		this.c = c;
	}

	@Override
	public final void run() {

		if (c.listener != null) {
			// Stops all callbacks before clearing the field, so a later register task builds a
			// fresh listener.
			c.telephony.listen(c.listener, PhoneStateListener.LISTEN_NONE);
			c.listener = null;
		}
	}
}
