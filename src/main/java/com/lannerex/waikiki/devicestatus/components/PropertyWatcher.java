/*
 * Shared contract for status components: configure, reset, and look up values by name.
 */
package com.lannerex.waikiki.devicestatus.components;

public interface PropertyWatcher {

	void setTimeout(long timeout);

	void setProperty(String name, long id);

	void reset();

	Object get(String name);
}
