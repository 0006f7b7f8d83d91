/*
 * Declares creating, looking up, filtered listing, write-protecting and deleting file entries by
 * path.
 */
package com.lannerex.waikiki.filesystem;

public interface FileSystem {
    FileEntry createFile(String path);
    FileEntry getFile(String path);
    FileEntry getDirectory(String path);
    FileEntry[] listFiles(FileNameTimeFilter filter);
    void setWritable(String path, boolean writable);
    void deleteFile(String path);
}
