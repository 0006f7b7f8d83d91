package com.lannerex.waikiki.devicestatus.components;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.lannerex.api.AxRuntimeContext;

public final class WiFiNetworkComponent implements PropertyWatcher {

	private WifiManager wifiMgr;

	public WiFiNetworkComponent(final AxRuntimeContext context) {

		if (context == null) {
			throw new NullPointerException("AxRuntimeContext must not be null.");
		}

		wifiMgr = (WifiManager) context.getActivity().getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * Reads the current connection on each call. "ssid" drops the quotes Android puts around the
	 * name, "signalStrength" is in per cent (0 to 100) and "networkStatus" is "connected" while
	 * the connection has a network, else "disconnected". Any other key gives null.
	 */
	@Override
	public final Object get(final String key) {

		Object ret = null;
		// Read afresh on every call; nothing is cached between reads.
		WifiInfo info = wifiMgr.getConnectionInfo();

		if ("ssid".equals(key)) {
			String ssid = info.getSSID();
			// Needs more than one character, so a lone quote is kept: "\"home\"" gives home.
			if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
				ssid = ssid.substring(1, ssid.length() - 1);
			}
			ret = ssid;
		}

		else if ("signalStrength".equals(key)) {
			// 101 levels give values from 0 to 100.
			ret = WifiManager.calculateSignalLevel(info.getRssi(), 101);
		}

		else if ("networkStatus".equals(key)) {
			// Network id -1 means the connection has no network.
			ret = (info.getNetworkId() != -1) ? "connected" : "disconnected";
		}

		return ret;
	}

	/**
	 * Every read asks the WifiManager directly, so watching needs no setup and these do nothing.
	 */
	@Override
	public final void reset() {
	}

	@Override
	public final void setTimeout(final long timeout) {
	}

	@Override
	public final void setProperty(final String name, final long id) {
	}
}
