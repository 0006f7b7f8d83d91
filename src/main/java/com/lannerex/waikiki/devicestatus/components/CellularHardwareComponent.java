/*
 * Reports a cellular status string for the key "status", derived from the system airplane-mode
 * setting rather than from the radio itself. Every other key yields null, and the timeout,
 * property and reset calls do nothing.
 */
package com.lannerex.waikiki.devicestatus.components;

import android.content.ContentResolver;
import android.provider.Settings;

import com.lannerex.api.AxError;
import com.lannerex.api.AxRuntimeContext;

public final class CellularHardwareComponent implements PropertyWatcher {
	private ContentResolver resolver;

	public CellularHardwareComponent(final AxRuntimeContext context) {

		if (context == null) {
			throw new NullPointerException("AxRuntimeContext must not be null.");
		}

		// The resolver is captured once here, so the activity must already be available when the
		// component is built.
		this.resolver = context.getActivity().getContentResolver();
	}

	@Override
	public final Object get(final String key) {

		Object ret = null;

		if ("status".equals(key)) {
			ret = getCellularStatus();
		}

		return ret;
	}

	private String getCellularStatus() {
		String cellularStatus = null;
		try {
			// A value of 0 means airplane mode is off, so the result is "ON"; any other value,
			// such as 1, gives "OFF".
			cellularStatus = Settings.System.getInt(resolver, Settings.System.AIRPLANE_MODE_ON) == 0 ? "ON"
					: "OFF";

		} catch (Settings.SettingNotFoundException e) {
			// A missing setting is reported as AxError code 101 instead of returning null.
			throw new AxError(101,
					"The current value cannot be retrieved.");
		}
		return cellularStatus;
	}

	@Override
	public final void reset() {
	}

	@Override
	public final void setTimeout(final long timeout) {
	}

	@Override
	public final void setProperty(final String name, final long id) {
	}
}
