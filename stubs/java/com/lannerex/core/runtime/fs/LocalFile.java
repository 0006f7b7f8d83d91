/*
 * Stand-in for the hybrid runtime's file handle over a device file (the runtime itself is not part
 * of this project): an AxFile over a java.io.File.
 */
package com.lannerex.core.runtime.fs;

import com.lannerex.api.fs.AxFile;

import java.io.File;

public class LocalFile implements AxFile {
	private final File file;

	public LocalFile(File file) {
		this.file = file;
	}

	public File getNativeFile() {
		return file;
	}

	@Override
	public String getName() {
		return file.getName();
	}

	@Override
	public long getModified() {
		return file.lastModified();
	}

	@Override
	public String toString() {
		return file.getPath();
	}
}
