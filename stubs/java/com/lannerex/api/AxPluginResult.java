/*
 * Stand-in for the hybrid runtime's result type (the runtime itself is not part of this project):
 * an object that answers script with the value it gives.
 */
package com.lannerex.api;

public interface AxPluginResult {
	Object getPluginResult();
}
