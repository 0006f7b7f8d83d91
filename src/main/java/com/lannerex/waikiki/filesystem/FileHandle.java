package com.lannerex.waikiki.filesystem;

/**
 * An open file, as FileResolver.openFile returns it.
 */
public interface FileHandle {
}
