/*
 * A HashMap with String keys and typed getters that accept either Number values or their text
 * form.
 */
package com.obbelix.qdk.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 带类型读取的 HashMap；数字读取也接受文本值（如 "45"）
 */
public class MyHashMap extends HashMap<String, Object>
{
	private static final long serialVersionUID = 1L;

	public MyHashMap()
	{
		super();
	}

	@SuppressWarnings("unchecked")
	public MyHashMap(Map map)
	{
		super(map);
	}

	public MyHashMap(int initialCapacity)
	{
		super(initialCapacity);
	}

	/** 不存在时为 null，其他值转为文本 */
	public String getString(String key)
	{
		Object o = get(key);
		return o == null ? null : o.toString();
	}

	public String getString(String key, String dflt)
	{
		Object o = get(key);
		return o == null ? dflt : o.toString();
	}

	/** 不存在时为 0 */
	public int getInt(String key)
	{
		return getInt(key, 0);
	}

	/** 不存在或为空白时为 dflt */
	public int getInt(String key, int dflt)
	{
		Object o = get(key);
		// Number values are narrowed with intValue, so a Long beyond the int range wraps instead
		// of failing.
		if (o instanceof Number)
		{
			return ((Number) o).intValue();
		}
		if (o == null || o.toString().trim().length() == 0)
		{
			return dflt;
		}
		// Non-blank text that is not an int, such as "4.5", throws NumberFormatException instead
		// of returning dflt.
		return Integer.parseInt(o.toString().trim());
	}

	/** 不存在或为空白时为 0 */
	public long getLong(String key)
	{
		// Same steps as getInt, but a missing or blank value gives 0, with no default parameter.
		Object o = get(key);
		if (o instanceof Number)
		{
			return ((Number) o).longValue();
		}
		if (o == null || o.toString().trim().length() == 0)
		{
			return 0L;
		}
		return Long.parseLong(o.toString().trim());
	}
}
