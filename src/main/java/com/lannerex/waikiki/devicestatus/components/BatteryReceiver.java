package com.lannerex.waikiki.devicestatus.components;

import android.content.Intent;
import android.os.BatteryManager;

import java.util.concurrent.Semaphore;

final class BatteryReceiver extends BatteryComponent.LockedReceiver {

	/**
	 * The receiver is an inner class of BatteryComponent, so it is bound to component and shares
	 * its semaphore.
	 */
	BatteryReceiver(final BatteryComponent component, final Semaphore semaphore) {
		component.super(semaphore);
	}

	@Override
	final void onReceive(final Intent intent) {
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

		// Missing extras default to -1 and are skipped, as is a zero scale, so no result is set.
		if (level >= 0 && scale > 0) {
			// Integer percentage, rounded down: level 37 of scale 50 gives 74.
			setResult(Integer.valueOf(100 * level / scale));
		}
	}
}
