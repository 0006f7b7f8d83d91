package com.lannerex.api.fs;

import java.util.Properties;

/**
 * A registry of file systems keyed by alias. getFileSystem returns null for an alias with nothing
 * mounted, and getFile accepts either a virtual or a native path.
 */
public interface AxFileSystemManager {
    /**
     * register fileSystem
     * @param <code>alias</code>: file system alias
     * @param <code>fileSystem</code>: file system
     * @param <code>mountOpts</code>: mount options
     */
	public void mount(String alias, AxFileSystem fileSystem, Properties mountOpts);
	
	/**
	 * unregister fileSystem
	 * @param alias
	 */
	public void unmount(String alias);
	
	/**
	 * getter for a fileSystem
	 * @param alias
	 * @return file system or null
	 */
	public AxFileSystem getFileSystem(String alias);
	
	/**
	 * virtual to native path.
	 * @param path
	 * @return native path
	 */	
	public String toNativePath(String path);

	/**
	 * native to virtual path.
	 * @param path
	 * @return virtual path
	 */
	public String toVirtualPath(String path);
	
	/**
	 * native path to uri.
	 * @param path
	 * @return uriString
	 */
	public String toUri(String path);


	/**
	 * uri to native path.
	 * @param uri
	 * @return nativePath
	 */
	public String fromUri(String uri);
	
	/**
	 * get AxFile instance of name.
	 * @param name: vfs or native path
	 * @return AxFile or null
	 */
	public AxFile getFile(String name);
}
