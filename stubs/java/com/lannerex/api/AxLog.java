/*
 * Stand-in for the hybrid runtime's log factory (the runtime itself is not part of this project).
 */
package com.lannerex.api;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class AxLog {
	private AxLog() {
	}

	public static Log getLog(Class<?> clazz) {
		return LogFactory.getLog(clazz);
	}
}
