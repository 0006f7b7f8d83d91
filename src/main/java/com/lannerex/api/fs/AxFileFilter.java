/*
 * Declares a single-method predicate that decides whether an AxFile is accepted.
 */
package com.lannerex.api.fs;

public interface AxFileFilter {
	boolean acceptFile(AxFile file);
}
