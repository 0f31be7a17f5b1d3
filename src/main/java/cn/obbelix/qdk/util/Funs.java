package cn.obbelix.qdk.util;

/**
 * 常用的小函数：空值判断与取默认值
 */
public class Funs {

	/** null 或去空格后为空串 */
	public static boolean isBlankOrNull(String str) {
		return StringUtil.isBlankOrNull(str);
	}

	/** 去空格后正好等于 "1" */
	public static boolean equals_1(String str) {
		return StringUtil.equals_1(str);
	}

	/** v 为 null 时返回 dflt，否则返回 v */
	public static String decode_null(String v, String dflt) {
		return v == null ? dflt : v;
	}

	/** v 为 null 或空白时返回 dflt，否则返回 v */
	public static String decode_blankOrNull(String v, String dflt) {
		return isBlankOrNull(v) ? dflt : v;
	}

	/**
	 * 类似 Oracle 的 DECODE：v 等于 k1 返回 r1，等于 k2 返回 r2，等于 k3 返回 r3，否则返回 dflt。
	 * 与 DECODE 一样，null 与 null 视为相等。
	 */
	public static String decode(String v, String k1, String r1, String k2, String r2, String k3, String r3, String dflt) {
		if (same(v, k1)) return r1;
		if (same(v, k2)) return r2;
		if (same(v, k3)) return r3;
		return dflt;
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
