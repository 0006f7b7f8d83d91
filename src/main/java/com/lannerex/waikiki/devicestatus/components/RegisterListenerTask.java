package com.lannerex.waikiki.devicestatus.components;

import android.telephony.PhoneStateListener;

import java.util.concurrent.Semaphore;

final class RegisterListenerTask implements Runnable {

	final CellularNetworkComponent c;
	final Semaphore s;

	RegisterListenerTask(final CellularNetworkComponent c, final Semaphore s) {

		this.c = c;
		this.s = s;
	}

	@Override
	public final void run() {

		if (c.listener == null) {
			c.listener = c.new StateListener(s);
			c.telephony.listen(c.listener, PhoneStateListener.LISTEN_SERVICE_STATE | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		}
	}
}
