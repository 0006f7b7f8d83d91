/*
 * Stand-in for the hybrid runtime's device file system (the runtime itself is not part of this
 * project): one folder on the device, mounted under an alias. Virtual paths are "alias/rest",
 * native paths are absolute paths inside the folder.
 */
package com.lannerex.core.runtime.fs;

import com.lannerex.api.fs.AxFile;
import com.lannerex.api.fs.AxFileSystem;

import java.io.File;
import java.util.Properties;

public class LocalFileSystem implements AxFileSystem {
	private final File root;
	private String alias;

	public LocalFileSystem(File root) {
		this.root = root;
	}

	@Override
	public void onMount(String alias, Properties mountOpts) {
		this.alias = alias;
	}

	@Override
	public void onUnmount() {
		this.alias = null;
	}

	/** "alias" or "alias/rest" to the native path under the folder; null for another alias. */
	@Override
	public String toNativePath(String vfs) {
		if (alias == null || vfs == null) {
			return null;
		}
		if (vfs.equals(alias)) {
			return root.getPath();
		}
		if (!vfs.startsWith(alias + "/")) {
			return null;
		}
		return new File(root, vfs.substring(alias.length() + 1)).getPath();
	}

	/** A native path inside the folder to "alias/rest"; null for a path outside it. */
	@Override
	public String toVirtualPath(String nativePath) {
		if (alias == null || nativePath == null) {
			return null;
		}
		String base = root.getPath();
		if (nativePath.equals(base)) {
			return alias;
		}
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		if (!nativePath.startsWith(prefix)) {
			return null;
		}
		return alias + "/" + nativePath.substring(prefix.length());
	}

	@Override
	public boolean canRead() {
		return root.canRead();
	}

	@Override
	public boolean canWrite() {
		return root.canWrite();
	}

	@Override
	public AxFile getRoot() {
		return new LocalFile(root);
	}

	/** path is relative to the folder. */
	@Override
	public AxFile getFile(String path) {
		return new LocalFile(new File(root, path));
	}
}
