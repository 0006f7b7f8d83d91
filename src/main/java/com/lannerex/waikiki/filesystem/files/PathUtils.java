/*
 * Normalizes, compares and splits relative paths built with the platform File.separator, using
 * null to signal a rejected or unmatched path. Path segments that are empty, ".", "..", or only
 * whitespace are rejected.
 */
package com.lannerex.waikiki.filesystem.files;

import java.io.File;
import java.util.regex.Pattern;

public final class PathUtils
{
	public static String normalizePath(String fsPath)
	{
		String normalizedPath = null;
		if(fsPath == null )
		{
			normalizedPath = null;
		}
		else if(isInvalidName(fsPath))
		{
			normalizedPath = null;
		}
		else
		{
			Pattern pattern = Pattern.compile("/+");
			// Runs of slashes collapse and trailing ones vanish. "/a//b/" splits to "", "a", "b",
			// and the leading empty segment is skipped below, giving "a" + separator + "b".
			String[] segments = pattern.split(fsPath);
			int length = segments.length;
			// Input made only of slashes, such as "///", splits to no segments at all.
			if(length == 0)
			{
				normalizedPath = null;
			}
			else
			{
				int start = segments[0].equals("") ? 1 : 0;
				String result = "";
				for(int i = start;i < length;i++)
				{
					String segment = segments[i];
					if(isInvalidName(segment))
					{
						return null;
					}
					result += File.separator + segment;
				}
				normalizedPath = result.substring(1);
			}
		}
		return normalizedPath;
	}

	public static String relativePath(String from,String to)
	{
		String result = null;
		// Appending the separator stops a sibling prefix from matching: from "ab/c" is not under
		// to "a", while from "a/b/c" gives "b/c".
		if(!from.startsWith(to + File.separator) && !from.equals(to))
		{
			result = null;
		}
		else if(from.equals(to))
		{
			result = "";
		}
		else
		{
			int chopAt = to.length() + 1;
			result = from.substring(chopAt);
		}
		return result;
	}
	

	public static String firstSegment(String path)
	{
		String result = null;
		if(path == null || path.length() == 0)
		{
			result = null;
		}
		else
		{
			// A path starting with the separator has an empty first segment and yields null.
			int index = path.indexOf(File.separator);
			if(index == -1)
			{
				result = path;
			}
			else if(index == 0)
			{
				result = null;
			}
			else
			{
				result = path.substring(0,index);
			}
		}
		return result;
	}

	private static boolean isInvalidName(String segment)
	{
		boolean result = false;
		if( segment == null || 
		    segment.length() == 0 ||
			segment.equals(".") ||
			segment.equals("..") ||
			Pattern.compile("[ \t\n\r]+").split(segment).length == 0 )
		{
			result = true;
		}
		return result;
	}

}
