/*
 * Reports the internal data partition's total and free bytes, using a fresh StatFs query on every
 * call. It always reports the unit as not removable, and unknown keys give null.
 */
package com.lannerex.waikiki.devicestatus.components;

import android.os.Environment;
import android.os.StatFs;

public final class MemoryUnitBuiltInComponent implements PropertyWatcher {

	@Override
	public final Object get(final String key) {

		Object ret = null;

		if ("size".equals(key)) {
			StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
			long blockSize = stat.getBlockSize();
			long totalBlocks = stat.getBlockCount();
			// The block size is widened to long before multiplying, so a large total does not
			// overflow int. For example, 4096 × 1,000,000 = 4,096,000,000.
			ret = Long.valueOf(totalBlocks * blockSize);
		}

		else if ("removable".equals(key)) {
			ret = false;
		}

		else if ("availableSize".equals(key)) {
			StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			// Available blocks are those usable by applications, so this can be lower than the raw
			// free space.
			ret = Long.valueOf(availableBlocks * blockSize);
		}

		return ret;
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
