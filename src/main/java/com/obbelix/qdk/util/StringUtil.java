/*
 * Passes both blank checks to isBlankOrNull of cn.obbelix.qdk.util.StringUtil, so the two classes
 * give the same answers.
 */
package com.obbelix.qdk.util;

/**
 * 字符串判空，与 cn.obbelix.qdk.util.StringUtil.isBlankOrNull 相同
 */
public class StringUtil
{
	/** null 或只含空白时为 true */
	public static boolean isBlank(String str)
	{
		return cn.obbelix.qdk.util.StringUtil.isBlankOrNull(str);
	}

	public static boolean isNotBlank(String str)
	{
		return !cn.obbelix.qdk.util.StringUtil.isBlankOrNull(str);
	}
}
