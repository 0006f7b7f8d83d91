package com.lannerex.api.fs;

import java.util.Properties;

/**
 * One mountable file system. onMount receives the alias it was registered under, together with its
 * mount options.
 */
public interface AxFileSystem {
    /**
     * called when the file system is mounted.
     */
    void onMount(String alias, Properties mountOpts);

    /**
	 * called when the file system is unmounted.
	 */
    void onUnmount();

   	/**
   	 * convert VFS to native path.
   	 * 
   	 * @param vfs 
   	 * @return native path.
   	 */
    String toNativePath(String vfs);

	/**
	 * convert native to VFS path.
	 * 
	 * @param nativePath native path.
	 * @return VFS
	 */
    String toVirtualPath(String nativePath);

	/**
	 * file.canRead
	 */
    boolean canRead();

	/**
	 * file.canWrite
	 */
    boolean canWrite();

    /**
     * Returns AxFile handles within this file system.
     */
    AxFile getRoot();

    AxFile getFile(String path);
}
