/*
 * Returns fixed runtime identification values by key, and null for any other key.
 */
package com.lannerex.waikiki.devicestatus.components;

public final class WebRuntimeComponent implements PropertyWatcher {

	public final Object get(final String key) {

		Object ret = null;

		if ("wacVersion".equals(key)) {
			ret = "WAC 2.0";
		}

		else if ("supportedImageFormats".equals(key)) {
			// A new array is built on each call, so changes a caller makes to it do not affect
			// later results.
			ret = new String[] { "gif", "jpeg", "png" };
		}

		else if ("version".equals(key)) {
			ret = "1.1.2";
		}

		else if ("name".equals(key)) {
			ret = "Lannerex";
		}

		else if ("vendor".equals(key)) {
			ret = "Example Vendor";
		}

		return ret;
	}

	public final void setTimeout(final long timeout) {
	}

	public final void setProperty(final String name, final long id) {
	}

	public final void reset() {
	}
}
