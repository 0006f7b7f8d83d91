/*
 * Reports whether Wi-Fi is enabled, as "ON" or "OFF", for the key "status". Other keys give null,
 * and the timeout, property and reset calls do nothing. The manager is looked up once, at
 * construction.
 */
package com.lannerex.waikiki.devicestatus.components;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.lannerex.api.AxError;
import com.lannerex.api.AxRuntimeContext;

public final class WiFiHardwareComponent implements PropertyWatcher {

	private WifiManager wifiMgr;

	/**
	 * Set variables for WifiManager (WiFi management interface).
	 * 
	 * @param context
	 *            an AxRuntimeContext object.
	 */
	public WiFiHardwareComponent(final AxRuntimeContext context) {

		if (context == null) {
			throw new NullPointerException("AxRuntimeContext must not be null.");
		}
		
		// Any exception from the service lookup is swallowed and leaves the manager null. The
		// failure only surfaces later, when get is called.
		try {
			wifiMgr = (WifiManager) context.getActivity().getSystemService(Context.WIFI_SERVICE);
		} catch (Exception e) {
		}
	}

	/**
	 * If 'status' is demanded, get and return WiFi's current state.
	 */
	@Override
	public final Object get(final String key) {

		return ("status".equals(key)) ? getWifiStatus() : null;
	}

	private String getWifiStatus() {
		
		String wifiStatus = null;
		try {

	        // Only the enabled flag is read, not whether a network is connected.
	        if (wifiMgr.isWifiEnabled()) { //  Enabled or not
	        	wifiStatus = "ON";
	            
	        } else {
	        	wifiStatus = "OFF";
	        }
    		
		} catch (NullPointerException e) {			
    		// A null manager reaches this point as a NullPointerException and is reported as
    		// AxError code 101 with an empty message.
    		throw new AxError(101, "");    		
  		}
		return wifiStatus;
	}
	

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
