/*
 * Reads a UTF-8 text file one line at a time through one reader held by the instance. Call
 * openFile, then readOneLine until it returns null, then closeFile.
 */
package cn.obbelix.qdk.util;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 按行读取 UTF-8 文本文件（action 文件、配置文件等）
 */
public class ReadTxtFileUtil {
	private BufferedReader reader = null;
	private boolean firstLine = false;

	public ReadTxtFileUtil() {
	}

	/**
	 * 打开文件，成功返回 true
	 */
	public boolean openFile(String fileName) {
		// Any file still open is closed before reopening, so one instance never holds two readers.
		closeFile();
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), "UTF-8"));
			firstLine = true;
			return true;
		} catch (Exception e) {
			reader = null;
			return false;
		}
	}

	/**
	 * 读一行（不含换行符），到文件尾或未打开时返回 null。
	 * 首行开头的 UTF-8 BOM 会被去掉，否则它会留在第一行里（trim 去不掉）。
	 */
	public String readOneLine() {
		if (reader == null) return null;
		try {
			String line = reader.readLine();
			if (firstLine && line != null && line.length() > 0 && line.charAt(0) == '\uFEFF') {
				line = line.substring(1);
			}
			firstLine = false;
			return line;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * 关闭文件；未打开或打开失败时也可调用
	 */
	public void closeFile() {
		if (reader == null) return;
		try {
			reader.close();
		} catch (IOException e) {
		}
		reader = null;
	}
}
