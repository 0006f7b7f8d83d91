/*
 * Checks DeviceStatusManager's reads of aspect, component and property against Robolectric shadow
 * state, using the runtime context of a started app. Values come from getValue, or from subscribe
 * with a caller-chosen id whose later values getWatchedValue answers. Battery subscriptions
 * register a broadcast receiver, which the tests count through the application's shadow. The two
 * constructor flags gate groups of aspects: with the second false WiFiNetwork reads fail with code
 * 18, and with the first false Battery reads do.
 */
package com.lannerex.waikiki.devicestatus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.CellSignalStrength;
import android.telephony.TelephonyManager;

import com.lannerex.api.AxError;
import com.lannerex.api.AxRuntimeContext;
import com.lannerex.core.runtime.activity.Scripts;

import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.SignalStrengthBuilder;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DeviceStatusManagerTest {

	private AxRuntimeContext context;
	private DeviceStatusManager manager;

	@Before
	public void setUp() {
		context = Scripts.start().getRuntimeContext();
		manager = new DeviceStatusManager(context, true, true);
	}

	/**
	 * A sticky broadcast also reaches a receiver registered later; the idle delivers it to those
	 * already registered.
	 */
	private void battery(int level, int scale, int status) {
		context.getActivity().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra("level", level).putExtra("scale", scale).putExtra("status", status));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Receivers the application holds for the battery action; the count shows whether a
	 * subscription is still listening.
	 */
	private List<BroadcastReceiver> batteryReceivers() {
		return shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED));
	}

	private Object value(String aspect, String component, String property) {
		return manager.getValue(aspect, component, property);
	}

	/**
	 * Fails when no AxError is thrown, then compares that error's code.
	 */
	private static void assertCode(int code, ThrowingRunnable call) {
		assertEquals(code, assertThrows(AxError.class, call).getCode());
	}

	@Test
	public void batteryFromTheBroadcast() {
		battery(37, 50, BatteryManager.BATTERY_STATUS_CHARGING);
		// Level 37 on scale 50 reads as 37 * 100 / 50 = 74.
		assertEquals(74, value("Battery", "_default", "batteryLevel"));
		assertEquals(true, value("Battery", "_default", "batteryBeingCharged"));
	}

	@Test
	public void subscriptionFollowsNewBroadcasts() {
		battery(37, 50, BatteryManager.BATTERY_STATUS_DISCHARGING);
		// subscribe answers the current value at once, and id 5 then follows later broadcasts.
		assertEquals(74, manager.subscribe("Battery", "_default", "batteryLevel", 5L));
		battery(10, 50, BatteryManager.BATTERY_STATUS_DISCHARGING);
		// The new broadcast gives 10 * 100 / 50 = 20.
		assertEquals(20, manager.getWatchedValue(5L));
		manager.unsubscribe(5L);
		// After unsubscribe the id is unknown and reads fail with code 0, and the battery receiver
		// is gone.
		assertCode(0, () -> manager.getWatchedValue(5L));
		assertTrue(batteryReceivers().isEmpty());
		manager.subscribe("Battery", "_default", "batteryLevel", 6L);
		assertEquals(1, batteryReceivers().size());
		// stopAll removes the receiver left by subscription 6.
		manager.stopAll();
		assertTrue(batteryReceivers().isEmpty());
	}

	@Test
	public void cellular() {
		TelephonyManager telephony = (TelephonyManager) context.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		// The operator string splits into its first three digits "450" and the rest "05".
		shadowOf(telephony).setNetworkOperator("45005");
		shadowOf(telephony).setNetworkOperatorName("Carrier");
		shadowOf(telephony).setIsNetworkRoaming(true);
		// Robolectric keeps the setting where the code reads it; Android moves it to Settings.Global.
		Settings.System.putInt(context.getActivity().getContentResolver(), "airplane_mode_on", 0);
		assertEquals("ON", value("CellularHardware", "_default", "status"));
		assertEquals("450", value("CellularNetwork", "_default", "mcc"));
		assertEquals("05", value("CellularNetwork", "_default", "mnc"));
		assertEquals("Carrier", value("CellularNetwork", "_default", "operatorName"));
		assertEquals(true, value("CellularNetwork", "_default", "isInRoaming"));
		// The strength comes only through the listener, which Robolectric calls on a change.
		manager.subscribe("CellularNetwork", "_default", "signalStrength", 7L);
		shadowOf(telephony).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(
				Collections.<CellSignalStrength>singletonList(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-100).build())).build());
		// The value arrives only after the strength change made after subscribing.
		assertEquals(50, manager.getWatchedValue(7L));
	}

	@Test
	public void deviceFromTheBuild() {
		ShadowBuild.setDevice("tokay");
		ShadowBuild.setModel("Pixel 9");
		assertEquals("Pixel 9", value("Device", "_default", "model"));
		assertEquals(Build.VERSION.RELEASE, value("Device", "_default", "version"));
	}

	@Test
	public void display() {
		// The width is in pixels, taken from the display metrics.
		int width = context.getActivity().getResources().getDisplayMetrics().widthPixels;
		assertEquals(width, value("Display", "_default", "resolutionWidth"));
	}

	@Test
	public void memoryUnits() {
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 50, 40);
		// Registers 100 blocks in total for the data directory, so size is 100 times the shadow's
		// block size; the "built-in" unit is not removable and "extension" is.
		assertEquals(100L * ShadowStatFs.BLOCK_SIZE, value("MemoryUnit", "built-in", "size"));
		assertEquals(false, value("MemoryUnit", "built-in", "removable"));
		assertEquals(true, value("MemoryUnit", "extension", "removable"));
	}

	@Test
	public void operatingSystemAndWebRuntime() {
		assertEquals(Locale.getDefault().getLanguage(), value("OperatingSystem", "_default", "language"));
		// The web runtime is read through the "_active" component, not "_default".
		assertEquals("WAC 2.0", value("WebRuntime", "_active", "wacVersion"));
	}

	@Test
	public void wiFi() {
		WifiManager wifi = (WifiManager) context.getActivity().getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("home");
		shadowOf(info).setNetworkId(3);
		shadowOf(info).setRssi(-55);
		shadowOf(wifi).setConnectionInfo(info);
		// An RSSI of -55 on an enabled adapter reads as strength 100 with status "connected".
		assertEquals("ON", value("WiFiHardware", "_default", "status"));
		assertEquals("home", value("WiFiNetwork", "_default", "ssid"));
		assertEquals(100, value("WiFiNetwork", "_default", "signalStrength"));
		assertEquals("connected", value("WiFiNetwork", "_active", "networkStatus"));
	}

	@Test
	public void propertyNames() {
		// The names are compared in order.
		assertArrayEquals(new String[] { "batteryLevel", "batteryBeingCharged" }, manager.getPropertyNames("Battery"));
		assertTrue(manager.hasProperty("WiFiNetwork", "ssid"));
		assertFalse(manager.hasProperty("WiFiNetwork", "mcc"));
	}

	@Test
	public void errorCodes() {
		// Unsubscribing an unknown id fails with code 0, and an unknown aspect with code 8.
		assertCode(0, () -> manager.unsubscribe(99L));
		assertCode(8, () -> value("Nothing", "_default", "x"));
		assertCode(18, () -> new DeviceStatusManager(context, true, false).getValue("WiFiNetwork", "_default", "ssid"));
		assertCode(18, () -> new DeviceStatusManager(context, false, true).getValue("Battery", "_default", "batteryLevel"));
	}
}
