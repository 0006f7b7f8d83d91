/*
 * Stand-in for the hybrid runtime's file system manager (the runtime itself is not part of this
 * project): file systems mounted under aliases; a virtual path is "alias/rest".
 */
package com.lannerex.core.runtime.fs;

import com.lannerex.api.fs.AxFile;
import com.lannerex.api.fs.AxFileSystem;
import com.lannerex.api.fs.AxFileSystemManager;

import java.io.File;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class FileSystemManager implements AxFileSystemManager {
	private static final String FILE_SCHEME = "file://";

	private final Map<String, AxFileSystem> fileSystems = new ConcurrentHashMap<String, AxFileSystem>();

	@Override
	public void mount(String alias, AxFileSystem fileSystem, Properties mountOpts) {
		fileSystem.onMount(alias, mountOpts);
		fileSystems.put(alias, fileSystem);
	}

	@Override
	public void unmount(String alias) {
		AxFileSystem fileSystem = fileSystems.remove(alias);
		if (fileSystem != null) {
			fileSystem.onUnmount();
		}
	}

	@Override
	public AxFileSystem getFileSystem(String alias) {
		return alias == null ? null : fileSystems.get(alias);
	}

	/** "alias/rest" to a native path; null when the alias is not mounted. */
	@Override
	public String toNativePath(String path) {
		if (path == null) {
			return null;
		}
		int slash = path.indexOf('/');
		AxFileSystem fileSystem = getFileSystem(slash == -1 ? path : path.substring(0, slash));
		return fileSystem == null ? null : fileSystem.toNativePath(path);
	}

	/** A native path to "alias/rest"; null when no mounted file system holds it. */
	@Override
	public String toVirtualPath(String path) {
		for (AxFileSystem fileSystem : fileSystems.values()) {
			String vfs = fileSystem.toVirtualPath(path);
			if (vfs != null) {
				return vfs;
			}
		}
		return null;
	}

	@Override
	public String toUri(String path) {
		return path == null ? null : FILE_SCHEME + path;
	}

	@Override
	public String fromUri(String uri) {
		if (uri == null || !uri.startsWith(FILE_SCHEME)) {
			return null;
		}
		return uri.substring(FILE_SCHEME.length());
	}

	/** A native path (starting with "/") or a virtual one; null for an alias not mounted. */
	@Override
	public AxFile getFile(String name) {
		String nativePath = (name != null && name.startsWith("/")) ? name : toNativePath(name);
		return nativePath == null ? null : new LocalFile(new File(nativePath));
	}
}
