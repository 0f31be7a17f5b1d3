/*
 * Describes one uploaded file: the client-sent name, a path-free file name, content type, size,
 * target directory and the stream with its bytes. Nothing is written to disk; getFile and
 * getFileFullName only compose the target path from the directory and file name.
 */
package com.obbelix.qdk.file;

import java.io.File;
import java.io.InputStream;

public class UploadFile {

	private String originalFileName; // 原文件名,包括路径名(上传文件时用的文件路径，不同浏览器可能会不同。例如:C:/document/老爸真逗.jpg
										// 或 老爸真逗.jpg)

	private String fileName; // 上传文件名,不包括路径(例如:老爸真逗.jpg)

	private String contentType; // 上传文件的内容类型如:image/jpeg、image/gif

	private long size; // 上传文件的大小

	private String saveDirectory; // 服务器上的保存路径

	private InputStream inputStream;
	
	private final static String separator = File.separator;

	public UploadFile(String originalFileName, String contentType,
			long size, String saveDirectory) {
		// Spaces become underscores only here; fileName comes from the unchanged argument, so "my
		// photo.jpg" gives "my_photo.jpg" and "my photo.jpg". A null name throws
		// NullPointerException.
		this.originalFileName = originalFileName.replaceAll(" ", "_");
		this.contentType = contentType;
		this.size = size;
		this.saveDirectory = saveDirectory;

		this.fileName = baseName(originalFileName);
		
	}
	
	private static String baseName(String name) {
		// Takes the later of '/' and '\\' so both path styles are cut: "C:\\docs\\a.jpg" gives
		// "a.jpg"; with no separator the index is -1 and the whole name is kept.
		int index = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		String base = name.substring(index + 1);
		// "." and ".." become an empty file name.
		if (".".equals(base) || "..".equals(base)) {
			return "";
		}
		return base;
	}
	
	public long getSize() {
		return size;
	}
	
	public String getFileName() {
		return this.fileName;
	}
	
	public String getFileFullName() {		
		// A null saveDirectory is concatenated as the text "null".
		return this.saveDirectory + separator + this.fileName;
	}
	
	public String getFileNameSuffix() {
		int startIndex = 0;
		// The suffix keeps its dot: "a.tar.gz" gives ".gz"; a name without a dot, such as
		// "README", is returned whole.
		if (this.fileName != null && -1 != (startIndex = this.fileName.lastIndexOf("."))) {
			return this.fileName.substring(startIndex);
		}
		return this.fileName;
	}

	public String getOriginalFileName() {
		return originalFileName;
	}

	public String getContentType() {
		return contentType;
	}

	public String getSaveDirectory() {
		return saveDirectory;
	}
	
	public void setInputStream(InputStream stream) {
		this.inputStream = stream;
	}
	
	public InputStream getInputStream() {
		return this.inputStream;
	}

	public File getFile() {
		// Null unless both the directory and the file name are set.
		if (this.saveDirectory != null && this.fileName != null) {
			return new File(this.saveDirectory + separator + this.fileName);
		}
		return null;
	}
}
