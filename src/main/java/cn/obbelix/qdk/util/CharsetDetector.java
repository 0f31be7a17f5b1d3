/*
 * Reads a whole file and guesses its text encoding as an index into x. A byte-order mark decides
 * first, then a full scan for well-formed UTF-8, and anything else is reported as GBK. Only the
 * UTF-8 and the two UTF-16 marks are recognised, and the index constants below must stay in the
 * same order as x.
 */
package cn.obbelix.qdk.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * 简单的文本文件编码探测：先看 BOM，再看是否为合法 UTF-8，否则按 GBK。
 * detect 返回 x 中的下标。
 */
public class CharsetDetector {
	/** 探测结果对应的 Java 字符集名称 */
	public static final String[] x = { "UTF-8", "GBK", "UTF-16LE", "UTF-16BE" };

	/**
	 * Each constant is the position of its charset name in x, which is what detect returns.
	 */
	private static final int UTF8 = 0;
	private static final int GBK = 1;
	private static final int UTF16LE = 2;
	private static final int UTF16BE = 3;

	public CharsetDetector() {
	}

	/**
	 * 探测文件编码，返回 x 的下标；文件读不到时按 UTF-8
	 */
	public int detect(File file) {
		byte[] b;
		try {
			b = Files.readAllBytes(file.toPath());
		} catch (IOException e) {
			return UTF8;
		}
		if (b.length >= 3 && (b[0] & 0xFF) == 0xEF && (b[1] & 0xFF) == 0xBB && (b[2] & 0xFF) == 0xBF) return UTF8;
		if (b.length >= 2 && (b[0] & 0xFF) == 0xFF && (b[1] & 0xFF) == 0xFE) return UTF16LE;
		if (b.length >= 2 && (b[0] & 0xFF) == 0xFE && (b[1] & 0xFF) == 0xFF) return UTF16BE;
		return isUtf8(b) ? UTF8 : GBK;
	}

	/** 是否为合法的 UTF-8 字节序列（纯 ASCII 也算） */
	private static boolean isUtf8(byte[] b) {
		int i = 0;
		while (i < b.length) {
			int c = b[i] & 0xFF;
			int follow;
			if (c < 0x80) {
				follow = 0;
			} else if (c >= 0xC2 && c <= 0xDF) {
				follow = 1;
			} else if (c >= 0xE0 && c <= 0xEF) {
				follow = 2;
			} else if (c >= 0xF0 && c <= 0xF4) {
				follow = 3;
			} else {
				return false;
			}
			// A lead byte whose continuation bytes would run past the end, such as a lone C3 as
			// the last byte, makes the data count as not UTF-8.
			if (i + follow >= b.length && follow > 0) return false;
			for (int k = 1; k <= follow; k++) {
				if ((b[i + k] & 0xC0) != 0x80) return false;
			}
			i += follow + 1;
		}
		return true;
	}
}
