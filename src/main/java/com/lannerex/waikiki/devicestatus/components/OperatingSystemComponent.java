/*
 * Answers operating system queries from the default locale and JVM system properties, each read at
 * call time; unknown keys give null.
 */
package com.lannerex.waikiki.devicestatus.components;

import java.util.Locale;

public final class OperatingSystemComponent implements PropertyWatcher {

	public OperatingSystemComponent() {
	}

	public final Object get(final String key) {

		Object ret;

		if ("language".equals(key)) {
			ret = Locale.getDefault().getLanguage();
		} 
		
		else if ("version".equals(key)) {
			ret = System.getProperty("os.version");
		}

		else if ("name".equals(key)) {
			ret = System.getProperty("os.name");
		}

		else if ("vendor".equals(key)) {
			// The vendor is taken from the Java runtime's vendor property, not from the operating
			// system.
			ret = System.getProperty("java.vendor");
		}

		else {
			ret = null;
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
