/*
 * Strips comments from .sql and .action text files and can encrypt each remaining line, either for
 * one file or for the files directly in a directory. Lines are read through ReadTxtFileUtil and
 * written with a PrintWriter. A .sql file has everything from its first "--" cut, while any other
 * file loses whole lines starting with "--" or "//". Lines left empty after trimming are not
 * written. The directory methods list files with FileUtil.getFileListOfAbsolutePath and pass each
 * .sql or .action file to the single-file methods.
 */
package cn.obbelix.qdk.file;

import cn.obbelix.qdk.util.ReadTxtFileUtil;
import cn.obbelix.qdk.util.StringUtil;

import java.io.FileOutputStream;

public class TxtFileUtil {

	/**
	 * 将以"--"或"//"开头的行变为空行
	 * @param line
	 * @return 
	 */
	private static String dropCommentLine(String line) {
		if (line == null) {
			return "";
		}
		// The test uses the trimmed line, so indented comments count, but a later "--" is kept: "
		// -- note" becomes "" while "a -- b" stays.
		if (line.trim().indexOf("--") == 0 || line.trim().indexOf("//") == 0) {
			return "";
		} else {
			return line;
		}
	}

	/**
	 * 切除"--"及其后的内容
	 * @param line
	 * @return 
	 */
	private static String cutSqlComment(String line) {
		if (line == null) {
			return "";
		}
		// Cuts at the first "--" wherever it appears, so "select 1 -- id" keeps "select 1 ". This
		// prefix is not trimmed here, but callers trim it.
		int i = line.indexOf("--");
		if (i < 0) {
			return line.trim();
		} else {
			return line.substring(0, i);
		}
	}

	/**
	 * 对.sql或.action文件移除注释
	 * @param srcFileName
	 * @param descFileName
	 */
	public static void removeSQLcomments(String srcFileName, String descFileName) {
		ReadTxtFileUtil rt = new ReadTxtFileUtil();

		if (!rt.openFile(srcFileName)) {
			System.out.println("open file error:" + srcFileName);
			return;
		}

		try {
			java.io.PrintWriter pw;
			boolean isSqlFile = false;
			if (srcFileName.toLowerCase().endsWith(".sql")) {
				isSqlFile = true;
			}
			// Writes in the platform default charset, unlike encryptAndRemoveComments, which
			// writes UTF-8.
			pw = new java.io.PrintWriter(new java.io.OutputStreamWriter(new FileOutputStream(descFileName)), true);

			String line = rt.readOneLine();
			while (line != null) {
				String tmpLine = null;
				if (isSqlFile) {
					tmpLine = cutSqlComment(line).trim();
				} else {
					tmpLine = dropCommentLine(line).trim();
				}

				if (!tmpLine.equals("")) {
					pw.println(tmpLine);
				}

				line = rt.readOneLine();
			}

			rt.closeFile();
			pw.close();
			// PrintWriter hides write errors, so checkError after close is the signal. On that
			// error, and on any exception, the output file is deleted, so its existence means the
			// write finished cleanly.
			if (pw.checkError()) {
				System.out.println("write file error:" + descFileName);
				new java.io.File(descFileName).delete();
			}
			return;
		} catch (Exception e) {
			System.out.println(e.toString());
			new java.io.File(descFileName).delete();
			return;
		}
	}

	/**
	 * 移除目录下所有.sql和.action文件中的注释
	 * @param absolutePathDirName
	 */
	public static void removeAllSQLorActionFileComments(String absolutePathDirName) {
		// Only files directly in the directory are listed, so subdirectories are not processed.
		java.util.ArrayList fileNamesArrayList = FileUtil.getFileListOfAbsolutePath(absolutePathDirName, false, true);
		if (fileNamesArrayList == null) {
			return;
		}
		for (int i = 0; i < fileNamesArrayList.size(); i++) {
			String tempFile = (String) fileNamesArrayList.get(i);
			if (tempFile != null) {
				if (tempFile.toLowerCase().endsWith(".sql") || tempFile.toLowerCase().endsWith(".action")) {
					// Each file is rewritten through a sibling name plus ".txt". The original is
					// deleted and the temporary file renamed over it only when the temporary file
					// exists, which removeSQLcomments allows only after an error-free write.
					removeSQLcomments(tempFile, tempFile.trim() + ".txt");
					if (new java.io.File(tempFile.trim() + ".txt").exists()) {
						FileUtil.deleteAbsolute(tempFile);
						FileUtil.rename(tempFile.trim() + ".txt", tempFile);
					}
				}
			}
		}
	}

	/**
	 * 对.sql或.action文件先移除注释，encrypt_decrypt为true时再对每行加密
	 * @param srcFileName
	 * @param descFileName
	 * @param encrypt_decrypt
	 */
	public static void encryptAndRemoveComments(String srcFileName, String descFileName, boolean encrypt_decrypt) {
		boolean isSqlFile;
		if (srcFileName.toLowerCase().trim().endsWith(".sql")) {
			isSqlFile = true;
		} else {
			isSqlFile = false;
		}

		ReadTxtFileUtil rt = new ReadTxtFileUtil();
		if (!rt.openFile(srcFileName)) {
			System.out.println("打开文件时发生错误：文件可能不存在...");
			return;
		}

		try {
			// Output is written as UTF-8.
			java.io.PrintWriter pw = new java.io.PrintWriter(new java.io.OutputStreamWriter(new FileOutputStream(descFileName), "UTF-8"), true);

			String line = rt.readOneLine();
			while (line != null) {
				String tmpLine = null;
				if (isSqlFile) {
					tmpLine = cutSqlComment(line).trim();
				} else {
					tmpLine = dropCommentLine(line).trim();
				}

				if (!tmpLine.equals("")) {
					String strTemp = null;
					if (encrypt_decrypt) {
						// Encryption applies after comment removal, to one cleaned line at a time.
						strTemp = StringUtil.simpleEncrypt(tmpLine, 1);
					} else {
						strTemp = tmpLine;
					}
					pw.println(strTemp);
				}

				line = rt.readOneLine();
			}

			rt.closeFile();
			pw.flush();
			pw.close();
			return;
		} catch (Exception e) {
			// Unlike removeSQLcomments, an exception here leaves the partial output file in place.
			System.out.println(e.getMessage());
			return;
		}
	}

	/**
	 * 对一个目录中所有.sql或.action文件先移除注释，encrypt_decrypt为true时再加密，输出到另一目录
	 * @param absolutePathDirName
	 * @param outAbsolutePathDirName
	 * @param encrypt_decrypt
	 */
	public static void encryptAndRemoveCommentsAllFile(String absolutePathDirName, String outAbsolutePathDirName, boolean encrypt_decrypt) {
		java.util.ArrayList fileArrayList = FileUtil.getFileListOfAbsolutePath(absolutePathDirName, false, true);
		try {
			java.io.File file = new java.io.File(outAbsolutePathDirName);
			// The output directory is created with its parents when missing; if that fails,
			// nothing is processed.
			if(!file.exists() || !file.isDirectory()) {
				if(!file.mkdirs()) {
					return;
				}
			}
		} catch(Exception e) {
			System.out.println(e.getMessage());
		}
		int arraySize = fileArrayList == null ? 0 : fileArrayList.size();
		for (int i = 0; i < arraySize; i++) {
			String tempFileName = (String) fileArrayList.get(i);
			// Outputs keep their base names in one flat output directory.
			String outFileName = outAbsolutePathDirName+"/" + new java.io.File(tempFileName).getName(); 
			if (tempFileName != null) {
				if (tempFileName.toLowerCase().endsWith(".sql") || tempFileName.toLowerCase().endsWith(".action")) {
					encryptAndRemoveComments(tempFileName, outFileName,  encrypt_decrypt);
				}
			}
		}
	}
	
	public static void main(String[] args) {
		encryptAndRemoveCommentsAllFile("C:/temp/tmp", "C:/temp/tmp1", true);
	}
}
