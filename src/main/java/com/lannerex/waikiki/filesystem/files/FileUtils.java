/*
 * Static helpers for reading, copying, writing and deleting files on the local file system. Every
 * method that takes a stream closes it itself, including the caller's stream, through the private
 * close helpers, which swallow close failures. Copy and write methods create missing parent
 * directories unless existOnly is true, and report success as a boolean.
 */
package com.lannerex.waikiki.filesystem.files;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public final class FileUtils
{
	public static String readText(InputStream inputStream,String charset) throws IOException
	{
		try
		{
			InputStreamReader isr = new InputStreamReader(inputStream,charset);
			BufferedReader br = new BufferedReader(isr);
			StringBuffer sb = new StringBuffer();
			// readLine strips line terminators, so lines are joined with no separator: "a\nb"
			// yields "ab". Each line is also echoed to standard output.
			for(String line=br.readLine();line!=null;line=br.readLine())
			{
				System.out.println(line);
				sb.append(line);
			}
			return sb.toString();
		}
		finally
		{
			// The caller's stream is closed here even when reading throws.
			closeInputStream(inputStream);
		}
	}

	/**
	 * IOExceptions on close are printed and dropped, so a close failure never hides an earlier
	 * result or exception.
	 */
	private static void closeInputStream(InputStream inputStream)
	{
		if(inputStream != null)
		{
			try
			{
				inputStream.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	private static void closeOutputStream(OutputStream outputStream)
	{
		if(outputStream != null)
		{
			try
			{
				outputStream.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	public static boolean createFile(File file)
	{
		boolean result = false;
		File parent = file.getParentFile();
		// A bare file name has no parent, so no directory is needed.
		if(parent == null || parent.exists() || parent.mkdirs())
		{
			try
			{
				// createNewFile returns false when the file already exists, so an existing file
				// gives false.
				result = file.createNewFile();
			}
			catch (IOException e)
			{
				// ignored; result stays false
			}
		}
		return result;
	}

	public static boolean copyDirectory(File src, File dst) throws IOException
	{
		for (File file : src.listFiles())
		{
			File copiedFile = new File(dst, file.getName());
			if(file.isDirectory())
			{
				copiedFile.mkdirs();
				copyDirectory(file, copiedFile);
			}
			else if(file.isFile())
			{
				copyFile(file, copiedFile,false);
			}
		}
		return true;
	}

	public static boolean copyFile(File src, File dst,boolean existOnly) throws IOException
	{
		boolean result = false;
		BufferedInputStream inputStream = null;
		File parent = dst.getParentFile();
		// && binds tighter than ||, so mkdirs is only tried when existOnly is false. With
		// existOnly true and a missing parent, the method returns false and creates nothing.
		if(parent == null || parent.exists() || !existOnly && parent.mkdirs())
		{
			// An existing dst is accepted, and FileOutputStream truncates it, so its old content
			// is replaced.
			if(dst.exists() || dst.createNewFile())
			{
				BufferedOutputStream outputStream = null;
				try
				{
					inputStream = new BufferedInputStream(new FileInputStream(src));
					outputStream = new BufferedOutputStream(new FileOutputStream(dst));

					byte[] bytes = new byte[4096];
					int read = 0;
					while((read = inputStream.read(bytes, 0, bytes.length)) != -1)
					{
						outputStream.write(bytes, 0, read);
					}
					outputStream.flush();
				}
				finally
				{
					closeInputStream(inputStream);
					closeOutputStream(outputStream);
				}
				// Reached only when the copy did not throw.
				result = true;
			}
		}
		return result;
	}

	public static boolean writeStreamToFile(InputStream inputStream, File dst,boolean existOnly) throws IOException
	{
		boolean result = false;
		File parent = dst.getParentFile();
		if(parent == null || parent.exists() || !existOnly && parent.mkdirs())
		{
			// Unlike copyFile, an existing dst makes createNewFile return false, so an existing
			// file is never overwritten and the result is false.
			if(dst.createNewFile())
			{
				FileOutputStream fileOutputStream = null;
				try
				{
					fileOutputStream = new FileOutputStream(dst);
					BufferedOutputStream outputStream = new BufferedOutputStream(fileOutputStream);

					byte[] bytes = new byte[4096];
					int read = 0;
					while((read = inputStream.read(bytes, 0, bytes.length)) != -1)
					{
						outputStream.write(bytes, 0, read);
					}
					outputStream.flush();
				}
				finally
				{
					closeInputStream(inputStream);
					// Only the underlying FileOutputStream is closed, so the flush above is what
					// pushes the buffered bytes to disk.
					closeOutputStream(fileOutputStream);
				}
				result = true;
			}
		}
		// Also closed when nothing is written; a second close has no effect.
		closeInputStream(inputStream);
		return result;
	}

	/**
	 * A missing path counts as deleted. Children are deleted depth first, and the first failure
	 * returns false at once, which can leave part of the tree removed.
	 */
	public static boolean deleteRecursively(File path)
	{
		boolean result = false;
		if(!path.exists())
		{
			result = true;
		}
		else
		{
			// listFiles gives null for a regular file, so a file skips straight to its own delete.
			File[] files = path.listFiles();
			if(files != null)
			{
				for (File file : files)
				{
					if (!deleteRecursively(file))
					{
						return result;
					}
				}
			}

			result = path.delete();
		}
		return result;
	}

}
