/*
 * Declares opening a path in a mode and resolving a path string.
 */
package com.lannerex.waikiki.filesystem;

public interface FileResolver {
    FileHandle openFile(String path, String mode);
    String resolvePath(String path);
}
