/*
 * Holds per-run temporary variables in a map whose keys all pass through toKey, so every accepted
 * spelling of a variable reaches one entry.
 */
package cn.obbelix.qdk.util;

import java.util.HashMap;

/**
 * 一次 action 执行中的临时变量（TEMP.xxx）。
 * 键去空格、转大写并去掉开头的 "TEMP."，所以 "TEMP.LOOP"、"temp.loop"、"LOOP" 指同一个变量。
 */
public class TempResultListDTO {
	private HashMap vars = new HashMap();

	public TempResultListDTO() {
	}

	private static String toKey(String name) {
		String key = name.trim().toUpperCase();
		if (key.startsWith("TEMP.")) {
			key = key.substring(5);
		}
		return key;
	}

	/**
	 * A null name throws here, unlike in getVar and remove, and adding an existing name replaces
	 * its value.
	 */
	public void addVar(String name, Object value) {
		vars.put(toKey(name), value);
	}

	/** 取变量值，没有时返回 null */
	public Object getVar(String name) {
		if (name == null) return null;
		return vars.get(toKey(name));
	}

	public void remove(String name) {
		if (name == null) return;
		vars.remove(toKey(name));
	}
}
