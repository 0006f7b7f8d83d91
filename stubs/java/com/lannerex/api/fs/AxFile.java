/*
 * Stand-in for the hybrid runtime's file handle (the runtime itself is not part of this project).
 */
package com.lannerex.api.fs;

public interface AxFile {
	String getName();

	/** Last modified time, in milliseconds since the epoch. */
	long getModified();
}
