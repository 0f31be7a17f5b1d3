/*
 * Wraps fastjson parsing and serialisation and casts parsed results to maps, so passing a
 * top-level JSON array to parse or parseMap fails the cast.
 */
package com.obbelix.qdk.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.util.Map;

public class JsonUtil
{
	public static MyHashMap parse(final String jsonStr)
    {
	     Map map = (Map)JSON.parse(jsonStr);
	     return new MyHashMap(map);
	}
	
	public static Map parseMap(final String jsonStr)
    {
       return (Map)JSON.parse(jsonStr);
	}
	
	/**
	 * Returns null for a null or empty array; each element must be a JSON object and is passed to
	 * a new MyHashMap.
	 */
	public  static  Map[] parseArr(final String jsonStr) {
		Map[] result = null;
		JSONArray maparr = (JSONArray)JSON.parse(jsonStr);
		int l = 0;
		if(maparr != null && 0 < (l= maparr.size()) )
		{
			result = new Map[l];
			for(int i = 0;i< l;i++) {
				result[i] = new MyHashMap((Map)maparr.get(i));
			}
		}
		 return result;
	}
	
	public static String toJsonString(final Map map) {
		return JSON.toJSONString(map);
	}
	
	public static String toJsonString(final Map[] mapArr) {
		return JSON.toJSONString(mapArr);
	}

}
