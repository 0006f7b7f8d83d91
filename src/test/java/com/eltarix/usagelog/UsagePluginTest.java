/*
 * Checks the usagelog plug-in against a stub log server started for each test and stopped
 * afterwards. init passes an app name, the server url and "x1"; each fired event should reach the
 * server as one line, which await returns as six fields. Field 0 is the app name, 2 is "x1", 3 the
 * event, 4 the model, release and description joined by "|", and 5 the category.
 */
package com.eltarix.usagelog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.eltarix.puddingface.Activity;
import com.lannerex.core.runtime.activity.Scripts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTelephonyManager;

import stubs.logserver.UsageLogServer;

@RunWith(RobolectricTestRunner.class)
public class UsagePluginTest {

	private UsageLogServer server;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		server = new UsageLogServer(0);
		activity = Scripts.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void init() {
		Scripts.call(activity, "usagelog", "init", "[\"face\", \"" + server.url() + "\", \"x1\"]");
	}

	@Test
	public void firedEventReachesTheLogServer() throws Exception {
		init();
		Scripts.call(activity, "usagelog", "fireUsageLog", "[\"PageView\", \"main\", \"1\"]");

		// Waits up to 5 s for the first line.
		String[] line = server.await(1, 5000);
		assertEquals("face", line[0]);
		assertNotEquals("", line[1]);
		assertEquals(Build.MODEL + "|" + Build.VERSION.RELEASE + "|main", line[4]);
		assertArrayEquals(new String[] { "face", line[1], "x1", "PageView", line[4], "1" }, line);
	}

	@Test
	public void missingDescriptionAndCategoryAndSeparatorsInFields() throws Exception {
		init();
		Scripts.call(activity, "usagelog", "fireUsageLog", "[\"Action\"]");
		Scripts.call(activity, "usagelog", "fireUsageLog", "[\"a;b\", \"x;y\", \"null\"]");

		String[] first = server.await(1, 5000);
		String[] second = server.await(2, 5000);
		if (!"Action".equals(first[3])) { // each event is sent on a thread of its own
			String[] t = first; first = second; second = t;
		}
		// A missing description shows as "null" and a missing category as an empty field.
		assertEquals(Build.MODEL + "|" + Build.VERSION.RELEASE + "|null", first[4]);
		assertEquals("", first[5]);
		// Semicolons inside values still yield six fields.
		assertEquals(6, second.length);
		assertEquals("a;b", second[3]);
		assertEquals(Build.MODEL + "|" + Build.VERSION.RELEASE + "|x;y", second[4]);
		// The category passed as the string "null" arrives empty.
		assertEquals("", second[5]);
	}

	@Test
	public void nothingIsSentWithoutADeviceIdAndInitWithoutUrlKeepsTheServer() throws Exception {
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
		// Without the phone-state permission the "Lost" event is never sent.
		phone.setReadPhoneStatePermission(false);
		init();
		Scripts.call(activity, "usagelog", "fireUsageLog", "[\"Lost\"]");
		phone.setReadPhoneStatePermission(true);
		// init with only a name keeps the earlier url and "x1".
		Scripts.call(activity, "usagelog", "init", "[\"face2\"]");
		Scripts.call(activity, "usagelog", "fireUsageLog", "[\"Sent\"]");

		String[] line = server.await(1, 5000);
		assertEquals("Sent", line[3]);
		assertEquals("face2", line[0]);
		assertEquals("x1", line[2]);
		// No second line arrives within 500 ms.
		assertNull(server.await(2, 500));
	}
}
