/*
 * Parses a long from trimmed text and falls back to dflt on null or unparsable input.
 */
package com.obbelix.qdk.util;

public class MathUtil
{
	/** 空白或不是整数时返回 dflt */
	public static long parseLong(String str, long dflt)
	{
		if (str == null)
		{
			return dflt;
		}
		try
		{
			return Long.parseLong(str.trim());
		}
		catch (NumberFormatException e)
		{
			return dflt;
		}
	}
}
