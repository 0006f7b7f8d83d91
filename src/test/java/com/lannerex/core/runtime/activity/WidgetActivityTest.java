/*
 * Starts the app with Scripts.start and checks that the activity holds four named plug-ins. It
 * also checks that failing plug-in calls come back as AxError with the expected codes.
 */
package com.lannerex.core.runtime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.eltarix.puddingface.Activity;
import com.lannerex.api.AxError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetActivityTest {

	@Test
	public void appStartsWithItsPluginsAndAnswersACall() {
		Activity a = Scripts.start();
		// Each plug-in name doubles as the assertion message, so a failure says which plug-in is
		// missing.
		for (String name : new String[] { "puddingface", "admob", "kpns", "usagelog" }) {
			assertNotNull(name, a.getPlugin(name));
		}
		try {
			// kpns setBadgeCount always answers error 9: this is that job's test too.
			Scripts.call(a, "kpns", "setBadgeCount", "[3]");
			// Reached only when the call returns normally instead of throwing.
			fail();
		} catch (AxError e) {
			assertEquals(9, e.getCode());
		}
	}

	@Test
	public void unknownMethodAnswersError8() {
		Activity a = Scripts.start();
		// The same unknown method is tried on two plug-ins, and each must answer code 8.
		for (String plugin : new String[] { "kpns", "usagelog" }) {
			try {
				Scripts.call(a, plugin, "noSuchMethod", "[]");
				fail(plugin);
			} catch (AxError e) {
				assertEquals(plugin, 8, e.getCode());
			}
		}
	}
}
