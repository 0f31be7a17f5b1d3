package com.obbelix.qdk.util;

/**
 * ShareConfig 的配置分组树（组名 -> 值或下级 ReadMap）
 */
public class ReadMap extends MyHashMap
{
	private static final long serialVersionUID = 1L;

	public ReadMap()
	{
		super();
	}
}
