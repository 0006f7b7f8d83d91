/*
 * Reports the external storage's total and free bytes, always marks it as removable, and gives
 * null for unknown keys. The mount state is checked again on each size request, so a card that is
 * unmounted between calls reads as 0 bytes.
 */
package com.lannerex.waikiki.devicestatus.components;

import android.os.Environment;
import android.os.StatFs;

public final class MemoryUnitExtensionComponent implements PropertyWatcher {

	@Override
	public final Object get(final String key) {

		Object ret = null;

		if ("size".equals(key)) {

			// StatFs is queried only while the storage is mounted; otherwise the size is reported
			// as 0.
			if (isMounted() == true) {
				StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
				long blockSize = stat.getBlockSize();
				long totalBlocks = stat.getBlockCount();

				ret = (Long.valueOf(totalBlocks * blockSize));
			} else {

				// Using 0L keeps the result a Long, matching the mounted branch.
				ret = 0L;
			}
		}

		else if ("removable".equals(key)) {

			ret = true;

		} else if ("availableSize".equals(key)) {

			if (isMounted() == true) {
				StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
				long blockSize = stat.getBlockSize();
				long availableBlocks = stat.getAvailableBlocks();

				ret = (Long.valueOf(availableBlocks * blockSize));
			} else {

				ret = 0L;
			}
		}

		return ret;
	}

	private static boolean isMounted() {

		// Only the fully mounted state counts, so read-only or removed storage is treated as
		// unmounted.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	@Override
	public final void setProperty(final String name, final long id) {
	}

	@Override
	public final void setTimeout(final long timeout) {
	}

	@Override
	public final void reset() {
	}
}
