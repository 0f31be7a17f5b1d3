/*
 * Grows a String array by one: copies it, then writes the item into the new last slot.
 */
package com.obbelix.qdk.util;

import java.util.Arrays;

public class ArrayUtil
{
	/** 返回末尾追加 item 后的新数组 */
	public static String[] addItem(String[] array, String item)
	{
		String[] result = Arrays.copyOf(array, array.length + 1);
		result[array.length] = item;
		return result;
	}
}
