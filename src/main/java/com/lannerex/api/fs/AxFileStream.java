package com.lannerex.api.fs;

import java.io.IOException;

/**
 * A stream over one file with a movable position: read takes a byte count, write takes a whole
 * array, and every operation may throw IOException.
 */
public interface AxFileStream {
	/**
	 * close a file stream.
	 */
    public void close() throws IOException;

	/**
	 * check the end of stream.
	 * 
	 * @return boolean
	 */
    public boolean isEof() throws IOException;

	/**
	 * open a file stream.
	 */
    void open() throws IOException;

	/**
	 * read byte array from file stream.
	 * 
	 * @param count the length of bytes to read.
	 * @return byte array of file contents.
	 */
    byte[] read(int count) throws IOException;

	/**
	 * get request offset.
	 * @return offset
	 */
    long getPosition() throws IOException;

	/**
	 * set request offset to read or write.
	 */
    void seek(long position) throws IOException;

	/**
	 * write content to file. 
	 * @param content
	 */
    void write(byte[] content) throws IOException;
}
