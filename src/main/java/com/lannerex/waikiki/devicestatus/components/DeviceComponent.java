/*
 * Answers device identity queries: the IMEI comes from the telephony service, while model, OS
 * release and brand come from Build constants. Unknown keys give null, and the other
 * PropertyWatcher calls are no-ops.
 */
package com.lannerex.waikiki.devicestatus.components;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.lannerex.api.AxRuntimeContext;

public final class DeviceComponent implements PropertyWatcher {

	/**
	 * Kept so the telephony service can be looked up on demand; only the "imei" key uses it.
	 */
	private AxRuntimeContext context;

	public DeviceComponent(final AxRuntimeContext context) {

		if (context == null) {
			throw new NullPointerException("AxRuntimeContext must not be null.");
		}

		this.context = context;
	}

	@Override
	public final Object get(final String key) {

		Object ret = null;

		if ("imei".equals(key)) {
			// The service is fetched on each "imei" request, not cached, so it reflects the
			// activity held at call time.
			TelephonyManager tm = (TelephonyManager) context.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
	        ret = tm.getDeviceId();
		}

		else if ("model".equals(key)) {
			ret = Build.MODEL;
		}

		else if ("version".equals(key)) {
			ret = Build.VERSION.RELEASE;
		}

		else if ("vendor".equals(key)) {
			ret = Build.BRAND;
		}

		return ret;
	}

	@Override
	public final void setTimeout(final long timeout) {
	}

	@Override
	public final void setProperty(final String name, final long id) {
	}

	@Override
	public final void reset() {
	}

}
