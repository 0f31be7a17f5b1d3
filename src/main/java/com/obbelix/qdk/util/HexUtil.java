/*
 * Converts between byte arrays and lowercase hex text, two characters per byte, high nibble first.
 */
package com.obbelix.qdk.util;

/**
 * 字节数组与十六进制文本互转（toHex 与 toBytes 互为逆运算）
 */
public class HexUtil
{
	private static final char[] DIGITS = "0123456789abcdef".toCharArray();

	/** 每字节两位小写十六进制 */
	public static String toHex(byte[] bytes)
	{
		char[] out = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++)
		{
			// Masking after the shift drops the sign-extended bits, so the byte -1 gives "ff"
			// rather than a negative index.
			out[i * 2] = DIGITS[(bytes[i] >> 4) & 0x0f];
			out[i * 2 + 1] = DIGITS[bytes[i] & 0x0f];
		}
		return new String(out);
	}

	/** 大小写均可；长度为奇数或含非十六进制字符时返回 null（CodecDES 解密失败即为 null） */
	public static byte[] toBytes(String hex)
	{
		if (hex.length() % 2 != 0)
		{
			return null;
		}
		byte[] out = new byte[hex.length() / 2];
		for (int i = 0; i < out.length; i++)
		{
			// Character.digit returns -1 for a character that is not hex, and that makes the whole
			// result null.
			int hi = Character.digit(hex.charAt(i * 2), 16);
			int lo = Character.digit(hex.charAt(i * 2 + 1), 16);
			if (hi < 0 || lo < 0)
			{
				return null;
			}
			out[i] = (byte) ((hi << 4) | lo);
		}
		return out;
	}
}
