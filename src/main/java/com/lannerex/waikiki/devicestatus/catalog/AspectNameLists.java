/*
 * Holds two fixed arrays of aspect names: a default group of six and an active group of four.
 */
package com.lannerex.waikiki.devicestatus.catalog;

public final class AspectNameLists {

	public static final String defaultNames[] = { "Battery", "Device", "Display",
			"MemoryUnit", "OperatingSystem", "WebRuntime" };

	public static final String activeNames[] = { "CellularHardware",
			"CellularNetwork", "WiFiHardware", "WiFiNetwork" };
}
