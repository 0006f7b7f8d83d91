/*
 * Stand-in for the hybrid runtime's error type (the runtime itself is not part of this project):
 * an error answered to script, with a code and a message.
 */
package com.lannerex.api;

public class AxError extends RuntimeException {
	private static final long serialVersionUID = 1L;

	private final int code;

	public AxError(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
