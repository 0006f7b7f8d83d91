/*
 * Exercises static helpers of PathUtils and FileUtils, the file ones inside a TemporaryFolder that
 * JUnit removes after each test.
 */
package com.lannerex.waikiki.filesystem.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;

public class FilesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void pathUtils() {
		// Repeated and leading separators collapse and the parts are joined with the platform
		// separator; a ".." segment gives null.
		assertEquals("a" + File.separator + "b", PathUtils.normalizePath("//a///b"));
		assertNull(PathUtils.normalizePath("a/../b"));
		// The base must match whole segments, so "a/bc" is not under "a/b".
		assertEquals("c", PathUtils.relativePath("a/b/c", "a/b"));
		assertNull(PathUtils.relativePath("a/bc", "a/b"));
		assertEquals("a", PathUtils.firstSegment("a" + File.separator + "b"));
	}

	@Test
	public void fileUtils() throws Exception {
		File src = new File(tmp.getRoot(), "src/sub/x.txt");
		// Writing creates the missing folders src/sub and answers true; an empty stream answers
		// false.
		assertTrue(FileUtils.writeStreamToFile(new ByteArrayInputStream("one\ntwo".getBytes("UTF-8")), src, false));
		assertFalse(FileUtils.writeStreamToFile(new ByteArrayInputStream(new byte[0]), src, false));
		File dst = new File(tmp.getRoot(), "dst");
		assertTrue(FileUtils.copyDirectory(new File(tmp.getRoot(), "src"), dst));
		// readText drops the newline, so the two lines come back joined.
		assertEquals("onetwo", FileUtils.readText(new FileInputStream(new File(dst, "sub/x.txt")), "UTF-8"));
		assertTrue(FileUtils.deleteRecursively(dst));
		assertFalse(dst.exists());

		File bare = new File("FilesTest.tmp"); // a name alone, in the working folder
		try {
			// A name with no parent folder is created in the working folder, and finally deletes
			// it even when the assertion fails.
			assertTrue(FileUtils.createFile(bare));
		} finally {
			bare.delete();
		}
	}
}
