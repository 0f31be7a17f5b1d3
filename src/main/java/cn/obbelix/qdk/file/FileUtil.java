/*
 * Static helpers for file paths and file-system work: copying, deleting, renaming, creating
 * directories, listing, sizing, reading and saving files, and unzipping through ZipExtractor. Most
 * paths first pass through makeFullName or standardizationPath, which turn backslashes into "/"
 * and collapse repeated slashes, so callers may mix separators. One group works on java.io.File
 * directly. Another group (deleteFile, moveAndRename, deleteDirectory and the two-argument
 * createDirectory) turns a directory into a file: URI with fileNameToUriPath and acts on names
 * relative to it through a JNDI file-system context. Most methods report failure by returning
 * false, -1 or null rather than throwing.
 */
package cn.obbelix.qdk.file;

import cn.obbelix.qdk.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.NumberFormat;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.naming.Context;
import javax.naming.InitialContext;

/**
 * 用诸如System.getProperty("user.dir")等的方法获取到其工作目录是绝对路径;String类型的是相对路径。
	用实际磁盘IO操作读取文件时：可以是绝对的，可以是相对的。
	如：java.io.FileInputStream读取文件任时：完全路径就是绝对路径；
	用getResourceAsStream、getResource等其它方式读取文件时：完全路径为相对路径；
	相对路径的参考是Public_HTML, 是用来读取网页目录上的文件。
	相对路径若有开始的/，则直接从Public_HTML读取，若没有/，则相对于classes目录读取，
	绝对路径需要写完整盘符或URI
 */
public class FileUtil {

	/**
	 * Copies one file byte for byte and returns true on success, or false when the source is
	 * missing. When both names resolve to the same canonical file, it returns true at once,
	 * because deleting the target next would remove the source itself. An existing target is
	 * deleted before writing, including an empty directory left by copyFiles.
	 */
	public static boolean copy(String from, String to) {
		from = makeFullName(from);
		to = makeFullName(to);
		if (!exist(from)) {
			return false;
		}

		try {
			if (new File(from).getCanonicalFile().equals(new File(to).getCanonicalFile())) {
				return true;
			}
		} catch (java.io.IOException e) {
			return false;
		}

		if (exist(to)) {
			delete(to);
		}

		// Each pass writes exactly the count that read returned, so a short final read writes only
		// its valid bytes.
		byte[] buffer = new byte[100000];
		InputStream in = null;
		OutputStream out = null;

		try {
			in = new FileInputStream(from);
			out = new FileOutputStream(to);

			while (true) {
				synchronized(buffer) {
					int read = in.read(buffer);
					if (read != -1) {
						out.write(buffer, 0, read);
						continue;
					}
				}

				// Reached only once read returns -1 at end of input. Both streams are closed
				// before reporting success, and any I/O error returns false.
				in.close();
				out.close();
				return true;
			}
		} catch(Exception e) {
			return false;
		}

	}

	/**
	 * 复制文件或目录
	 * @param srcFileOrDirName
	 * @param dstDirName
	 * @param filesCount
	 * @return
	 * @throws Exception
	 */
	public static int copyFiles(String srcFileOrDirName, String dstDirName, int filesCount) throws Exception {
		// Counts files copied, starting from filesCount; each child's copy goes on from the count
		// so far, so files at every level are counted.
		int endcount = filesCount;
		File srcFileOrDirObject = new File(srcFileOrDirName);
		if (!srcFileOrDirObject.exists()) {
			throw new Exception("指定要复制的源文件或文件夹不存在");
		}
		File fileObject = new File(dstDirName);
		// The destination path is created as a directory even for a file source. For a file, copy
		// then deletes that empty directory and writes the file at the same path, so dstDirName
		// names the resulting file, not its folder.
		if (!fileObject.exists()) {
			fileObject.mkdirs();
		}
		if (srcFileOrDirObject.isFile()) {
			if (copy(srcFileOrDirName, dstDirName)) {
				endcount = endcount + 1;
			}
		} else {
			File fileArray[] = srcFileOrDirObject.listFiles();
			for (int i = 0, n = fileArray.length; i < n; i++) {
				String fileName = fileArray[i].getName();
				// Each child goes to dstDirName/childName. Copying a tree a/x.txt to b calls
				// copyFiles("a/x.txt", "b/x.txt", 0), which yields b/x.txt and a count of 1.
				endcount = copyFiles(fileArray[i].getPath(), dstDirName + "/" + fileName, endcount);
			}
		}
		return endcount;
	}

	/**
	 * 复制文件或目录,出错时返回-1
	 * @param srcFileOrDirName
	 * @param dstDirName
	 * @return
	 */
	public static int copyFiles(String srcFileOrDirName, String dstDirName) {
		// Starts the count at zero and turns any exception, such as a missing source, into -1, so
		// failure differs from a count of 0.
		int result;
		try {
			result = copyFiles(srcFileOrDirName, dstDirName, 0);
		} catch (Exception e) {
			result = -1;
		}
		return result;
	}

	/**
	 * Removes fileName from dirName by building a JNDI file-system context whose provider URL is
	 * the directory's file: URI and unbinding the name within it. A null or empty name, or any
	 * naming failure, gives false.
	 */
	public static boolean deleteFile(String dirName, String fileName) {
		if (fileName == null || fileName.equals("")) {
			return false;
		}
		String strUrl = fileNameToUriPath(dirName);
		Hashtable env = new Hashtable();
		try {
			env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.fscontext.RefFSContextFactory");
			env.put(Context.PROVIDER_URL, strUrl);
			InitialContext initCtx = new InitialContext(env);
			initCtx.unbind(fileName);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 批量删除某一目录的文件
	 * @param dirName
	 * @param fileName
	 * @return
	 */
	public static boolean deleteFile(String dirName, String fileName[]) {
		if (fileName == null || fileName.length == 0) {
			return false;
		}
		String strUrl = fileNameToUriPath(dirName);
		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.fscontext.RefFSContextFactory");
		env.put(Context.PROVIDER_URL, strUrl);
		try {
			Context ctx = new InitialContext(env);
			// Names are unbound in order and the loop stops at the first failure, so earlier files
			// stay deleted while the method returns false.
			for (int i = 0; i < fileName.length; i++) {
				ctx.unbind(fileName[i]);
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Both names are normalized and then resolved relative to the context built on dirName. A null
	 * or empty name gives false before any context exists.
	 */
	public static boolean moveAndRename(String dirName, String srcFileName, String dstFileName) {
		if (srcFileName == null || srcFileName.equals("")) {
			return false;
		}
		if (dstFileName == null || dstFileName.equals("")) {
			return false;
		}

		srcFileName = makeFullName(srcFileName);
		dstFileName = makeFullName(dstFileName);
		String strUrl = fileNameToUriPath(dirName);
		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.fscontext.RefFSContextFactory");
		env.put(Context.PROVIDER_URL, strUrl);
		try {
			InitialContext initCtx = new InitialContext(env);
			initCtx.rename(srcFileName, dstFileName);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * destroySubcontext removes the named folder under dirName through the JNDI file-system
	 * context. Any exception it raises becomes false.
	 */
	public static boolean deleteDirectory(String dirName, String folderName) {
		if (folderName == null || folderName.equals("")) {
			return false;
		}
		String strUrl = fileNameToUriPath(dirName);
		Hashtable env = new Hashtable();
		try {
			env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.fscontext.RefFSContextFactory");
			env.put(Context.PROVIDER_URL, strUrl);
			InitialContext initCtx = new InitialContext(env);
			initCtx.destroySubcontext(folderName);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 绝对删除某目录下的子目录及文件
	 * @param path
	 * @return
	 */
	public static boolean deleteDirectoryAbsolute(File path) {
		// Deletes depth-first, removing each directory's children before the directory itself,
		// because File.delete cannot remove a non-empty directory. It stops at the first failure,
		// and entries already deleted stay deleted. Null, or a path that is not a directory,
		// returns false.
		File[] fileList;
		if(path != null && path.isDirectory()) {
			fileList = path.listFiles();
			for(File f : fileList) {
				if(f.isDirectory()) {
					if(!deleteDirectoryAbsolute(f)) {
						return false;
					}
				} else {
					if(!f.delete()) {
						return false;
					}
				}
			}

			if(!path.delete()) {
				return false;
			}
			return true;
		}

		return false;
	}

	/**
	 * 绝对删除某目录下的子目录及文件
	 * @param path
	 * @return
	 */
	public static boolean deleteDirectoryAbsolute(String path) {
		// A null or empty path gives false; otherwise the normalized path goes to the File
		// version.
		if (path != null && !path.equals("")) {
			try {
				File file = new File(makeFullName(path));
				return deleteDirectoryAbsolute(file);
			} catch(Exception e) {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Removes a file or an empty directory. A null name makes makeFullName return null and the
	 * File constructor throw, so the stack trace is printed and false returned.
	 */
	public static boolean delete(String filename) {
		try {
			File file = new File(makeFullName(filename));
			return file.delete();
		} catch(Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 删除网站中的一个文件，filename例如：src/actionTest.jsp
	 * @param req
	 * @param filename
	 * @return
	 */
	public static boolean deleteFileInWeb(javax.servlet.http.HttpServletRequest req, String filename) {
		try {
			// RequestUtil.getRealPath first maps the web-relative name to a disk path, and that
			// path is then deleted.
			filename = cn.obbelix.qdk.util.RequestUtil.getRealPath(req, filename);
			File file = new File(makeFullName(filename));
			return file.delete();
		} catch(Exception e) {
			return false;
		}
	}

	/**
	 * 删除同一目录下的多个文件，格式如：dir/*p55.txt|txt1.txt|bz1.txt
	 * @param multiFileName 目录名、"*"和以"|"分隔的文件名
	 * @return 返回删除的文件成功的数量
	 */
	public static int deleteMultiFile(String multiFileName) {
		if (multiFileName == null) {
			return 0;
		} else {
			int num = 0;
			int i = multiFileName.indexOf("*");
			if (i > 0) {
				String delTxt = multiFileName.substring(0, i - 1);
				multiFileName = multiFileName.substring(i + 1);
				// StringTokenizer skips empty tokens, so "a||b" yields only a and b.
				StringTokenizer st = new StringTokenizer(multiFileName, "|", false);
				while (st.hasMoreElements()) {
					String str = st.nextToken();
					if (str != null) {
						str = str.trim();
					}
					if (FileUtil.delete(delTxt + "/" + str)) {
						num++;
					}
				}
			}
			return num;
		}
	}

	/**
	 * 绝对删除一个文件或目录
	 * @param path
	 * @return
	 */
	public static boolean deleteAbsolute(String path) {
		// Uses recursive removal for a directory and a single File.delete otherwise. A missing
		// path takes the file branch and gives false.
		try {
			File file = new File(makeFullName(path));
			boolean dir = file.isDirectory();
			if(dir) {
				return deleteDirectoryAbsolute(file);
			} else {
				return file.delete();
			}
		} catch(Exception e) {
			return false;
		}
	}

	/**
	 * 文件或目录是否存在
	 * @param filename
	 * @return
	 */
	public static boolean exist(String filename) {
		// A null name ends in an exception inside the try and reads as false.
		try {
			File file = new File(makeFullName(filename));
			return file.exists();
		} catch(Exception e) {
			return false;
		}
	}

	/**
	 * 重命名文件夹或文件
	 * @param oldName
	 * @param newName
	 * @return
	 */
	public static boolean rename(String oldName, String newName) {
		try {
			File fromFile = new File(makeFullName(oldName));
			File toFile = new File(makeFullName(newName));
			// Passes File.renameTo's result through; whether it can move across directories or
			// overwrite depends on the platform.
			return fromFile.renameTo(toFile);
		} catch(Exception e) {
			return false;
		}
	}

	/**
	 * 在dirName目录下创建subName目录
	 * @param dirName
	 * @param subName
	 * @return
	 */
	public static boolean createDirectory(String dirName, String subName) {
		if (subName == null || subName.equals("")) {
			return false;
		}
		// Creates one subdirectory under dirName through the JNDI context built on dirName's file:
		// URI. A null or empty subName returns false.
		String strUrl = fileNameToUriPath(dirName);
		Hashtable env = new Hashtable();
		try {
			env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.fscontext.RefFSContextFactory");
			env.put(Context.PROVIDER_URL, strUrl);
			InitialContext initCtx = new InitialContext(env);
			initCtx.createSubcontext(subName);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean createDirectory(String dirName) {
		try {
			File file = new File(makeFullName(dirName));

			//文件夹已存在时直接返回true
			if (file.exists()) {
				return true;
			} else {
				// Uses mkdir, not mkdirs, so this returns false when a parent is missing.
				// createDirectory_multiLevel uses that false to fall back to building the path
				// level by level.
				return file.mkdir();
			}
		} catch(Exception e) {
			return false;
		}
	}
	
	/**
	 * 在dirName目录下逐级创建多级目录needCreateDir，例如：
		(G, 1/2/3)						->G/1/2/3
		(G/1/2/3, B/C)					->G/1/2/3/B/C
		(G/BB/1/2/3/B/C, B/BB/BBB)		->G/BB/1/2/3/B/C/B/BB/BBB
	 * @param dirName
	 * @param needCreateDir
	 * @return
	 */
	public static boolean createDirectory_multiLevel(String dirName, String needCreateDir) {
		try {
			dirName = standardizationPath(dirName);
			needCreateDir = standardizationPath(needCreateDir);
			if (exist(dirName + "/" + needCreateDir)) {
				return true;
			}
			// This single mkdir succeeds when only the last level is missing.
			if (createDirectory(dirName + "/" + needCreateDir)) {
				return true;
			}
			if (!exist(dirName)) {
				createDirectory(dirName);
			}
			if (needCreateDir == null || needCreateDir.equals("") || needCreateDir.equals("/")) {
				return true;
			}
			// Otherwise the path is split at its first "/". For ("G", "1/2/3"), d1 is "1" and d2
			// is "2/3": G/1 is made first, then the calls recurse with ("G/1", "2/3") and
			// ("G/1/2", "3"). A leading "/" is stripped and the call retried.
			int i = needCreateDir.indexOf("/");
			if(i == 0) {	//以"/"开头时去掉开头的"/"
				return createDirectory_multiLevel(dirName, needCreateDir.substring(1));
			} else if (i >= 0) {
				String d1 = needCreateDir.substring(0, i);
				String d2 = needCreateDir.substring(i + 1);
				createDirectory_multiLevel(dirName, d1);
				createDirectory_multiLevel(dirName + "/" + d1, d2);
				// The recursive results are not consulted here; only an exception yields false.
				return true;
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Uses decimal units (1000, not 1024) and truncates to one decimal before formatting. For
	 * 1234567, the remainder 34567 modulo 100000 is removed, leaving 1200000, which formats as
	 * "1.2 MB" with the locale's separators. The thresholds are strict, so 1000 prints as "1,000
	 * bytes" in an English locale.
	 */
	public static String fileSizeText(long fileSize) {
		NumberFormat format = NumberFormat.getNumberInstance();
		String s = "";
		if (fileSize > 1000000000L) {
			long i = fileSize % 100000000L;
			fileSize -= i;
			s = " GB";
			double d = fileSize / 1.0E009D;
			return format.format(d) + s;
		}
		if (fileSize > 1000000L) {
			long i = fileSize % 100000L;
			fileSize -= i;
			s = " MB";
			double d = fileSize / 1000000D;
			return format.format(d) + s;
		}
		if (fileSize > 1000L) {
			long i = fileSize % 100L;
			fileSize -= i;
			s = " KB";
			double d = fileSize / 1000D;
			return format.format(d) + s;
		} else {
			s = " bytes";
			return format.format(fileSize) + s;
		}
	}

	/**
	 * 获取文件扩展名
	 * @param fileName
	 * @return
	 */
	public static String getFileExtendName(String fileName) {
		if (fileName != null && !fileName.equals("")) {
			// The result keeps the dot and counts only the last one: "a.tar.gz" gives ".gz". No
			// dot, null or empty input gives "".
			int i = fileName.lastIndexOf(".");
			if (i < 0) {
				return "";
			} else {
				return fileName.substring(i);
			}
		} else {
			return "";
		}
	}

	/**
	 * 获取不包括扩展名的文件名，（支持输入完整文件路径）
	 * @param fileName
	 * @return
	 */
	public static String getNameExcludeExtendName(String fileName) {
		// The directory part is stripped first, so "C:\docs\report.final.pdf" becomes
		// "report.final.pdf" and then "report.final".
		String fn = getFileNameFromFullName(fileName);
		if (fn != null && !fn.equals("")) {
			int i = fn.lastIndexOf(".");
			if (i < 0) {
				return fn;
			} else {
				return fn.substring(0, i);
			}
		} else {
			return "";
		}
	}

	/**
	 * 取文件名
	 * @param fullName
	 * @return
	 */
	public static String getFileNameFromFullName(String fullName) {
		String fullName1;
		// Backslashes are already "/" after normalization, so the last "/" marks the name. A drive
		// prefix with no slash, such as "c:a.txt", falls to the ":" check and gives "a.txt". Null
		// gives "".
		fullName1 = makeFullName(fullName);
		if (fullName1 == null || fullName1.equals("")) {
			return "";
		} else {
			int i = fullName1.lastIndexOf("/");
			if (i >= 0) {
				return fullName1.substring(i + 1);
			}
			i = fullName1.lastIndexOf("\\");
			if (i >= 0) {
				return fullName1.substring(i + 1);
			}
			i = fullName1.lastIndexOf(":");
			if (i >= 0) {
				return fullName1.substring(i + 1);
			} else {
				return fullName1;
			}
		}
	}

	/**
	 * 组合成完整文件或文件夹名
	 * @param dirName
	 * @param fullName
	 * @return
	 */
	public static String makeFullName(String dirName, String fullName) {
		// A null directory yields null, while a null name counts as empty, so ("dir", null) gives
		// "dir/". Both parts are trimmed, and the doubled slash from a trailing "/" on dirName is
		// collapsed.
		if (dirName == null) {
			return null;
		}
		if (fullName == null) {
			fullName = "";
		}
		dirName = dirName.trim();
		fullName = fullName.trim();
		String fName = dirName + "/" + fullName;
		return standardizationPath(fName);
	}

	/**
	 * 将文件或文件夹的路径规范为统一以"/"分隔的格式
	 * @param path 
	 * @return 如果path为null，则返回""
	 */
	public static String standardizationPath(String path) {
		// Null becomes "" here, whereas the one-argument makeFullName returns null for null.
		if (path == null) {
			return "";
		}
		path = StringUtil.StringGlobalReplace(path, "\\", "/");	//将"\"改为"/"
		path = StringUtil.StringGlobalReplace(path, "///", "/");
		path = StringUtil.StringGlobalReplace(path, "//", "/");
		path = StringUtil.StringGlobalReplace(path, "//", "/");
		return path;
	}

	public static String makeFullName(String full) {
		if (full == null) {
			return null;
		}
		full = standardizationPath(full);
		return full;
	}

	/**
	 * 将路径转换为file:形式的URI，已含file:时原样返回
	 * @param dir
	 * @return
	 */
	public static String fileNameToUriPath(String dir) {
		// Input already containing "file:", in any case, is only normalized. Otherwise File.toURI
		// resolves the path against the working directory into an absolute file: URI, with a
		// trailing "/" for an existing directory. The JNDI methods use this as their provider URL.
		String dirname2 = makeFullName(dir);
		String dirname3 = dirname2.toLowerCase();
		if (dirname3.indexOf("file:") >= 0) {
			return dirname2;
		}
		File file = new File(dirname2);
		String pathname = file.toURI().toString();
		return pathname;
	}

	/**
	 * 解压zip文件到指定目录
	 * @param srcZipFileName ,例如C:/FCKeditor/2.txt.zip
	 * @param dstUpZipedFileName ,例如C:/FCKeditor/2/2
	 * @return
	 */
	public static boolean unzip(String srcZipFileName, String dstUpZipedFileName) {
		// Normalizes both paths and delegates to ZipExtractor, returning its result; any exception
		// becomes false.
		srcZipFileName = makeFullName(srcZipFileName);
		dstUpZipedFileName = makeFullName(dstUpZipedFileName);
		try {
			File destDirectory = new File(dstUpZipedFileName);
			File zipFile = new File(srcZipFileName);
			ZipExtractor ze = new ZipExtractor(destDirectory, zipFile);
			return ze.extract(true);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 计算文件或目录的大小(bytes)，file为null时返回-1
	 * @return
	 */
	public long fileOrDirSize(File file) {
		// Unlike the rest of the class, this is an instance method. A file returns its length, and
		// a directory sums all its descendants recursively, adding nothing for directories
		// themselves. Null gives -1.
		if (file == null) {
			return -1;
		}
		if (file.isFile()) {
			return file.length();
		}
		long length = 0L;
		File fArr[] = file.listFiles();
		for (int i = 0; i < fArr.length; i++) {
			length = fileOrDirSize(fArr[i]) + length;
		}
		return length;
	}

	/**
	 * 计算文件或目录的大小(bytes)，出错时返回-1
	 * @return
	 */
	public long fileOrDirSize(String fileName) {
		// Computes the same sum starting from a name. Any failure gives -1, including a missing
		// path, whose null listing throws.
		try {
			File file = new File(fileName);
			if (file.isFile()) {
				return file.length();
			}
			long length = 0L;
			File fArr[] = file.listFiles();
			for (int i = 0; i < fArr.length; i++) {
				length = fileOrDirSize(fArr[i]) + length;
			}
			return length;
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Ad hoc run that copies one directory tree and prints the count or -1.
	 */
	public static void main(String args[]) {
		System.out.println(FileUtil.copyFiles("E:/temp/tools", "E:/temp/tools1"));
	}

	/**
	 * 取得文件所在的父路径目录名
	 * @param absolutePathFileName 文件名称
	 * @return 文件所在的父路径目录名
	 */
	public static String parentDirectory(String absolutePathFileName) {
		if (absolutePathFileName == null) {
			return "";
		}
		absolutePathFileName = standardizationPath(absolutePathFileName);
		absolutePathFileName = absolutePathFileName.trim();
		// Empty or one-character paths, such as "/", give "".
		if (absolutePathFileName.length() <= 1) {
			return "";
		}
		int i = absolutePathFileName.lastIndexOf("/");
		// A trailing "/" is cut along with the character before it, which still leaves the parent:
		// "/usr/local/" becomes "/usr/loca" and yields "/usr". A path whose only "/" is at index
		// 0, such as "/usr", or with none gives "".
		if (i == absolutePathFileName.length() - 1) {
			absolutePathFileName = absolutePathFileName.substring(0, i - 1);
		}
		i = absolutePathFileName.lastIndexOf("/");
		if (i <= 0) {
			return "";
		}
		return absolutePathFileName.substring(0, i);
	}

	/**
	 * 得到指定绝对路径目录下的文件名列表
	 * @param absolutePathFileName
	 * @param needDir
	 * @param needFile
	 * @return 得到的文件名结果列表(子目录也包括)
	 */
	public static java.util.ArrayList getFileListOfAbsolutePath(String absolutePathFileName, boolean needDir, boolean needFile) {
		// Lists one level only, as absolute paths filtered by needDir and needFile. A plain file
		// with needFile true comes back as a one-element list holding the path as given. Null, a
		// missing path or any exception gives null; listing a plain file with needFile false
		// throws and so also gives null.
		java.util.ArrayList fileList = new java.util.ArrayList();
		if (absolutePathFileName == null) {
			return null;
		}
		try {
			File file = new File(absolutePathFileName);
			if(!file.exists()) {
				return null;
			}
			boolean isDir = file.isDirectory();
			if(!isDir && file.isFile() && needFile) {
				fileList.add(absolutePathFileName);
				return fileList;
			}
			File list[] = file.listFiles();
			for(int i = 0; i < list.length; i++) {
				if(list[i].isDirectory() && !needDir) {
					continue;
				}
				if(list[i].isFile() && !needFile) {
					continue;
				}
				fileList.add(list[i].getAbsolutePath());
			}
			return fileList;
		} catch(Exception e) {
			return null;
		}
	}

	/**
	 * 获取指定文件数据的流
	 * @param filename
	 * @return 如果filename==null或找不到该文件则返回null
	 */
	public static java.io.FileInputStream read(String filename) {
		// The caller receives an open stream and must close it. Null input or a file that cannot
		// be opened gives null.
		if(filename == null) {
			return null;
		}
		filename = FileUtil.standardizationPath(filename);
		java.io.FileInputStream fis;
		try {
			fis = new java.io.FileInputStream(filename);
		} catch(java.io.IOException e) {
			return null;
		}
		return fis;
	}

	/**
	 * 保存数据流到指定文件，若目标文件已存在，则覆盖原文件
	 * @param fis
	 * @param filename
	 * @return 若成功保存文件数据，则返回保存的文件的大小(bytes)，否则返回-1
	 */
	public static long save(java.io.FileInputStream fis, String filename) {
		// Replaces any existing file and returns the number of bytes copied. The input stream is
		// read to its end but left open for the caller; any I/O error gives -1.
		if(fis == null) {
			return -1;
		}
		if(filename == null) {
			return -1;
		}
		long length = 0;
		filename = FileUtil.standardizationPath(filename);
		java.io.FileOutputStream fos;
		try {
			fos = new java.io.FileOutputStream(filename);
			byte[] buffer = new byte[1024];
			long read = fis.read(buffer);
			while(read > 0) {
				fos.write(buffer, 0, (int) read);
				length += read;
				read = fis.read(buffer);
			}
			fos.close();
		} catch(java.io.IOException e) {
			return -1;
		}
		return length;
	}
}
