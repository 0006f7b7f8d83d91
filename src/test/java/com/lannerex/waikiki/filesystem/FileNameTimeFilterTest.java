/*
 * Builds a FileNameTimeFilter from a parameter map and checks acceptFile against AxFile objects
 * that answer only a name and a modified time.
 */
package com.lannerex.waikiki.filesystem;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lannerex.api.fs.AxFile;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class FileNameTimeFilterTest {

	private static AxFile file(final String name, final long modified) {
		return new AxFile() {
			public String getName() { return name; }
			public long getModified() { return modified; }
		};
	}

	@Test
	public void nameInOrderAndTimeInRange() {
		Map<String, Object> params = new HashMap<String, Object>();
		// "a%c" matches "abc" but not "cba"; times 100 and 200 are both accepted, so the range
		// includes its ends, and 201 is rejected.
		params.put("name", "a%c");
		params.put("startModified", 100L);
		params.put("endModified", 200L);
		FileNameTimeFilter filter = new FileNameTimeFilter(params);
		assertTrue(filter.acceptFile(file("abc", 100L)));
		assertTrue(filter.acceptFile(file("abc", 200L)));
		assertFalse(filter.acceptFile(file("cba", 150L)));
		assertFalse(filter.acceptFile(file("abc", 201L)));
	}
}
