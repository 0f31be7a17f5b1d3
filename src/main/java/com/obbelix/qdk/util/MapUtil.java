/*
 * Provides helpers for raw java.util.Map instances: printing nested maps as indented text,
 * building a debug string, removing, keeping or merging entries, and copying maps with keys
 * case-converted and trimmed. Several methods cast keys to String, so other key types raise
 * ClassCastException. removeNullValues, keep and remove change the map passed in. concatMap,
 * sortKeys and the key-conversion methods return new objects for non-empty input.
 */
package com.obbelix.qdk.util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class MapUtil
{

    /** 空字符串 */
    public static final String EMPTYSTRING = "";
    public static final String TAB         = "\t";
    public static final String BR          = "\n";
    public static final String COLON       = ":";

    /**
     * Prints to standard output between banner lines. Top-level keys get no indent because
     * hasMapValue is false.
     */
    public static void printMap(final Map map)
    {
        StringBuilder logSb = new StringBuilder();
        logSb.append("=========================== PrintBegin ===========================");
        logSb.append(BR);
        logSb.append(toPrintString(map, new StringBuilder(), null, false));
        logSb.append("=========================== PrintEnd ===========================");
        logSb.append(BR);
        System.out.println(logSb);
    }

    /**
     * 拥有Map类型参数和String 类型的JavaBean的属性的对象
     * 
     * @param map
     *            JavaBean的属性Map
     * @param builder
     *            存放字符串的builder
     * @param tab
     *            tab符号
     * @param hasMapValue
     *            map是否包含map类型的值
     */
    public static String toPrintString(final Map map, StringBuilder builder, String tab, boolean hasMapValue)
    {
        if (null == map || map.isEmpty())
            return EMPTYSTRING;
        if (null == builder)
            builder = new StringBuilder();
        if (null == tab)
            tab = TAB;

        // Nested maps are written into the same builder, and the nested call's return value is
        // discarded. For example, {a=1, b={c=2}} with the default tab gives "a:1", then "b:", then
        // two tabs and "c:2", each followed by a newline, in iteration order. An empty nested map
        // returns early and leaves only its key line.
        for (Iterator<String> iterator = map.keySet().iterator(); iterator.hasNext();)
        {
            String key = iterator.next();
            Object value = map.get(key);
            if (hasMapValue)
            {
                builder.append(tab);
            }
            builder.append(key).append(COLON);
            if (value instanceof Map)
            {
                builder.append(BR);
                // The indent doubles at each level: two tabs for the first nested map and four for
                // the next one down.
                toPrintString((Map)value, builder, tab + tab, true);
            }
            else
                builder.append(value).append(BR);
        }
        return builder.toString();

    }

    /**
     * Follows the map's own toString with a second listing of key:value pairs, where null values
     * print as empty. For example, a map iterating a=1 then b=null gives "{a=1, b=null} {a:1,
     * b:}". A null map throws NullPointerException.
     */
    public static String toString(final Map map)
    {
        StringBuilder builder = new StringBuilder();

        builder.append(map.toString()).append(" {");
        boolean isFirst = true;
        for (Map.Entry entry : (Set<Map.Entry>)map.entrySet())
        {
            if (isFirst)
            {
                isFirst = false;
            }
            else
            {
                builder.append(", ");
            }

            Object value = entry.getValue();
            String s_value = (value == null ? "" : value.toString());

            builder.append((String)entry.getKey()).append(":").append(s_value);
        }
        builder.append("}");

        return builder.toString();
    }

    /**
     * Instance method, unlike most here. It removes each listed key in place, and a null key array
     * does nothing.
     */
    public void remove(final Map map, final String... keys)
    {
        if (keys != null)
        {
            for (String key : keys)
            {
                map.remove(key);
            }
        }
    }

    /**
     * Removes entries with null values in place through the iterator, which avoids
     * ConcurrentModificationException, and returns the same map.
     */
    public static Map removeNullValues(final Map map)
    {
        for (Iterator it = map.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry entry = (Map.Entry)it.next();
            if (null == entry.getValue())
            {
                it.remove();
            }
        }
        return map;
    }

    /**
     * Reduces the map in place to the listed keys; with no keys it is cleared. Otherwise, present
     * keys, including those mapped to null, are copied aside, and the map is cleared and refilled.
     * For example, {a=1, b=2, c=3} with keys a and x becomes {a=1}.
     */
    public static Map keep(final Map map, final String... keepKeys)
    {
        if (keepKeys == null || 1 > keepKeys.length)
        {
            map.clear();

        }
        else
        {
            Map keepMap = new HashMap(keepKeys.length);
            String key;
            for (String keepKey : keepKeys)
            {
                key = keepKey;
                if (map.containsKey(keepKey))
                {
                    keepMap.put(key, map.get(key));
                }
            }
            map.clear();
            map.putAll(keepMap);
        }
        return map;
    }

    /**
     * Instance method. An absent key and a key mapped to null both return defaltValue.
     */
    public Object get(final Map map, final String getKey, final Object defaltValue)
    {
        Object result = map.get(getKey);
        if (result == null)
        {
            return defaltValue;
        }
        return result;
    }

    /**
     * Merges into a new HashMap in argument order, so later maps overwrite earlier ones: {a=1} and
     * {a=2, b=3} give {a=2, b=3}. A null array or no arguments return null.
     */
    public static Map concatMap(final Map... maps)
    {
        if (maps == null || 1 > maps.length)
            return null;
        Map result = new java.util.HashMap();
        for (Map map : maps)
        {
            for (Object key : map.keySet())
            {
                result.put(key, map.get(key));
            }
        }

        return result;
    }

    /**
     * Returns a new map whose keys are lower-cased in the default locale and then trimmed.
     * Directly nested Map values are converted recursively; other values are shared. Keys that
     * collide after conversion, such as "A " and "a", keep whichever value is put last. A null or
     * empty map is returned as it is.
     */
    public static Map toLowerTrimKeyMap(final Map map)
    {

        if (map == null || map.isEmpty())
        {
            return map;
        }
        Map result = new HashMap(map.size());
        Object value;
        for (String key : (Set<String>)map.keySet())
        {
            if ((value = map.get(key)) instanceof Map)
                value = toLowerTrimKeyMap((Map)value);
            result.put(key.toLowerCase().trim(), value);
        }
        return result;

    }

    /**
     * Upper-case counterpart of toLowerTrimKeyMap, with the same recursion and collision rules.
     */
    public static Map toUpperTrimKeyMap(final Map map)
    {
        if (map == null || map.isEmpty())
        {
            return map;
        }
        Map result = new HashMap(map.size());
        Object value;
        for (String key : (Set<String>)map.keySet())
        {
            if ((value = map.get(key)) instanceof Map)
                value = toUpperTrimKeyMap((Map)value);
            result.put(key.toUpperCase().trim(), value);
        }
        return result;
    }
    
    
    /**
     * Sorts keys by String natural order, which compares UTF-16 code units, so uppercase comes
     * before lowercase: b, A, a gives A, a, b. Keys must be Strings, or toArray throws
     * ArrayStoreException.
     */
    public static String[] sortKeys(final Map map) {
		
		String[] keys = (String[]) map.keySet().toArray(new String[0]);
		Arrays.sort( keys );
		return keys;
	}
    
    /**
     * Copies a MyHashMap with upper-cased, trimmed keys. Unlike toUpperTrimKeyMap it does not
     * convert nested maps, and values are shared.
     */
    public static MyHashMap keyToUpper(final MyHashMap inputData) {
		MyHashMap result = new MyHashMap(inputData.size());
		
			for(String name : inputData.keySet()) {
				result.put(name.toUpperCase().trim(), inputData.get(name));
			}
		
		return result;
	}
}
