package com.lannerex.waikiki.filesystem;

/**
 * A file or directory that FileSystem hands out.
 */
public interface FileEntry {
}
