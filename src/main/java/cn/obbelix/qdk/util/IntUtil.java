/*
 * Converts bytes to padded upper-case hex, parses short hex strings to int, and draws distinct
 * random numbers from one shared Random.
 */
package cn.obbelix.qdk.util;

import java.util.HashSet;
import java.util.Random;

/**
 * 整数工具：十六进制转换、随机序号
 * （SentinelLicense 中的 hexToInt 为 private、intToHexString 为包内可见且不处理负数，故此处单独实现）
 */
public class IntUtil {

	private static final Random random = new Random();

	/** 字节按无符号取值转为大写十六进制，左补 0 到 width 位 */
	public static String toHex(byte b, int width) {
		String s = Integer.toHexString(b & 0xFF).toUpperCase();
		while (s.length() < width) s = "0" + s;
		return s;
	}

	/**
	 * 十六进制串转整数；长度超过 maxLen 或含非十六进制字符时返回 -1，空串为 0
	 */
	public static int toInt(String hex, int maxLen) {
		// Case is folded first so lower-case digits parse too. Each digit shifts the result one
		// hex place, so "1a" gives 1*16+10 = 26. A null hex throws NullPointerException.
		String s = hex.toUpperCase();
		if (s.length() > maxLen) return -1;
		int result = 0;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			int digit;
			if (c >= '0' && c <= '9') {
				digit = c - '0';
			} else if (c >= 'A' && c <= 'F') {
				digit = c - 'A' + 10;
			} else {
				return -1;
			}
			result = result * 16 + digit;
		}
		return result;
	}

	/**
	 * 在 0..base-1 中取 count 个互不相同的随机数（按抽取顺序）；count 大于 base 时只取 base 个
	 */
	public static int[] getUniqueRandomList_include_0(int base, int count) {
		// Clamping count to base lets the rejection loop finish. A base of zero or less returns an
		// empty array before nextInt would ever be called with it.
		if (count > base) count = base;
		if (count <= 0) return new int[0];
		int[] ret = new int[count];
		HashSet used = new HashSet();
		int n = 0;
		while (n < count) {
			int r = random.nextInt(base);
			if (used.add(Integer.valueOf(r))) {
				ret[n++] = r;
			}
		}
		return ret;
	}
}
