package com.lannerex.core.runtime.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.eltarix.plugin.puddingface.MyPlugin;
import com.eltarix.puddingface.Activity;
import com.lannerex.api.AxError;
import com.lannerex.api.fs.AxFile;
import com.lannerex.waikiki.filesystem.FileNameTimeFilter;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetActivityTest {

	@Test
	public void appStartsWithItsPluginsAndAnswersACall() {
		Activity a = Scripts.start();
		for (String name : new String[] { "puddingface", "admob", "kpns", "usagelog" }) {
			assertNotNull(name, a.getPlugin(name));
		}
		try {
			Scripts.call(a, "kpns", "setBadgeCount", "[3]");
			fail();
		} catch (AxError e) {
			assertEquals(9, e.getCode());
		}
	}

	@Test
	public void unknownMethodAnswersError8() {
		Activity a = Scripts.start();
		for (String plugin : new String[] { "kpns", "usagelog" }) {
			try {
				Scripts.call(a, plugin, "noSuchMethod", "[]");
				fail(plugin);
			} catch (AxError e) {
				assertEquals(plugin, 8, e.getCode());
			}
		}
	}

	/** Script parameters arrive in the types the plug-ins and the filter read. */
	@Test
	public void paramsArriveAsTheCodeReadsThem() throws Exception {
		Activity a = Scripts.start();
		Object[] params = PluginCall.parseParams(
				"[{\"imageSet\":{\"image\":[\"private/a.jpg\"]},\"startModified\":1000,\"endModified\":2000},null]");
		PluginCall call = new PluginCall("puddingface", "findFace", params, null);

		Map<?, ?> imageSet = (Map<?, ?>) call.getNamedParam(0, "imageSet");
		String[] images = ((MyPlugin) a.getPlugin("puddingface")).toStringArray(imageSet.get("image"));
		assertArrayEquals(new String[] { new File(a.getFilesDir(), "a.jpg").getPath() }, images);
		assertEquals("private/a.jpg", a.getRuntimeContext().getFileSystemManager().toVirtualPath(images[0]));
		assertNull(a.getRuntimeContext().getFileSystemManager().toNativePath("nowhere/a.jpg"));

		FileNameTimeFilter filter = new FileNameTimeFilter((Map<?, ?>) params[0]);
		assertTrue(filter.acceptFile(file(1500)));
		assertFalse(filter.acceptFile(file(500)));

		assertNull(call.getParamAsString(1));
		assertEquals("x", call.getParamAsString(2, "x"));
	}

	private static AxFile file(final long modified) {
		return new AxFile() {
			public String getName() {
				return "a.jpg";
			}

			public long getModified() {
				return modified;
			}
		};
	}
}
