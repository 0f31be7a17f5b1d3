/*
 * The result of an external command with no setters, built directly or from a map and turned back
 * into a map with the same three keys.
 */
package com.obbelix.extern.common;

import java.util.HashMap;
import java.util.Map;

/**
 * 外部服务调用结果：code（200 为成功）、msg、data
 */
public class CommandResult
{
	private int code;
	private String msg;
	private Object data;

	public CommandResult(int code, String msg, Object data)
	{
		this.code = code;
		this.msg = msg;
		this.data = data;
	}

	/** 取 map 中的 code、msg、data；code 可为数字或文本 */
	public CommandResult(Map map)
	{
		// A missing code leaves the int at 0. A text code is trimmed and parsed, and non-numeric
		// text throws NumberFormatException.
		Object c = map.get("code");
		if (c instanceof Number)
		{
			this.code = ((Number) c).intValue();
		}
		else if (c != null)
		{
			this.code = Integer.parseInt(c.toString().trim());
		}
		Object m = map.get("msg");
		this.msg = m == null ? null : m.toString();
		this.data = map.get("data");
	}

	public int getCode()
	{
		return code;
	}

	public String getMsg()
	{
		return msg;
	}

	public Object getData()
	{
		return data;
	}

	/** 键为 code、msg、data */
	public Map toMap()
	{
		Map<String, Object> map = new HashMap<String, Object>();
		// The int code is boxed, so passing this map back to the map constructor returns the same
		// code.
		map.put("code", code);
		map.put("msg", msg);
		map.put("data", data);
		return map;
	}
}
