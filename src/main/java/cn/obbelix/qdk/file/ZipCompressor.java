/*
 * Builds a ZIP archive from every regular file found recursively below a source directory, naming
 * each entry by its path relative to that directory. compress walks the top level and hands
 * subdirectories to compressDirectory; both call getRelativePath and then writeFileContent for
 * each file, all writing into one ZipOutputStream that is finished only after the whole walk.
 * sourceDir and archiveFile are shared state that must be set, by constructor or setters, before
 * compress or getList, and getList walks the same tree but only returns path strings.
 */
package cn.obbelix.qdk.file;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * <p>title: qdk util </p>
 * <p>Descriptions:将本地文件压缩成ZIP文件.
 * 本类作用：
 * 1、 利用java.util.zip包中的
 *     ZipOutputStream/BufferedOutputStream来生成zip文件
 * 2、 ZipOutputStream文件类型 文件物理地址 文件目标名
 * </p>
 */
public class ZipCompressor implements Serializable{
	private File sourceDir;
	private File archiveFile;
	/**
	 * The read buffer size for each file copy; the no-argument constructor keeps 1024 bytes.
	 */
	private static int defaultBufferSize =1024;
	private int bufferSize = defaultBufferSize;
	public ZipCompressor(){
	}
	public ZipCompressor(int bufferSize){
		this.bufferSize = bufferSize;
	}
	/**
	 * Parent directories and an empty archive file are created only when the parent is missing;
	 * otherwise the archive is first created by compress.
	 */
	public  ZipCompressor(File sourceDir, File archiveFile) throws IOException {
		this.sourceDir = sourceDir;
		this. archiveFile = archiveFile;
		if (! archiveFile.getParentFile().exists()) {
			 archiveFile.getParentFile().mkdirs();
			 archiveFile.createNewFile();
		}
	}
	public void setSourceDir(File sourceDir) {
		this.sourceDir = sourceDir;
	}
	public void setArchiveFile(File archiveFile) {
		this.archiveFile = archiveFile;
	}
	public File getSourceDir() {
		return sourceDir;
	}
	public File getArchiveFile() {
		return archiveFile;
	}
	/**
	 * Returns full path strings of regular files, in listFiles order within each directory, not
	 * the entry names used in the archive.
	 */
	public ArrayList getList(boolean rebuildDirectoryAbsoluteTree) {
		ArrayList files = new ArrayList();
		collectFiles(files, sourceDir, rebuildDirectoryAbsoluteTree);
		return files;
	}
	private void collectFiles(ArrayList list, File sourceDir, boolean rebuildDirectoryAbsoluteTree) {
		File[] files = sourceDir.listFiles();
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				collectFiles(list, files[i], rebuildDirectoryAbsoluteTree);
			} else {
				list.add(files[i].toString());
			}
		}
	}
	public void compress(boolean rebuildDirectoryAbsoluteTree) throws IOException {
		// Opening the FileOutputStream truncates any existing archive at that path.
		ZipOutputStream os = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(archiveFile)));
		InputStream is = null;
		String entryName;
		// sourceDir must be an existing directory, since listFiles gives null for anything else.
		File[] files = sourceDir.listFiles();
		for (int i = 0; i < files.length; i++) {
			// Directories get no entry of their own, so an empty directory leaves nothing in the
			// archive.
			if (files[i].isDirectory()) {
				compressDirectory(os, files[i], rebuildDirectoryAbsoluteTree);
			} else {
				entryName = getRelativePath(files[i]);
				os.putNextEntry(new ZipEntry(entryName));
				writeFileContent(os, files[i]);
			}
		}
		// finish writes the central directory after all entries, and close then releases the file.
		os.finish();
		os.close();
	}
	private void compressDirectory(ZipOutputStream os, File directory, boolean rebuildDirectoryAbsoluteTree)
			throws IOException {
		InputStream is = null;
		String zipEntryName;
		File[] files = directory.listFiles();
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				compressDirectory(os, files[i], rebuildDirectoryAbsoluteTree);
			} else {
				zipEntryName = getRelativePath(files[i]);
				os.putNextEntry(new ZipEntry(zipEntryName));
				writeFileContent(os, files[i]);
			}
		}
	}
	private void writeFileContent(ZipOutputStream os, File file) throws IOException {
		InputStream is;
		int len;
		is = new BufferedInputStream(new FileInputStream(file));
		byte[] buf = new byte[bufferSize];
		int readLen = 0;
		// read returns -1 at end of file, which ends the loop; each chunk of up to bufferSize
		// bytes is copied into the current entry.
		while (((len = is.read(buf)) >= 0)) {
			os.write(buf, 0, len);
		}
		is.close();
		// Closing the entry here is what lets the caller's next putNextEntry start a fresh entry.
		os.closeEntry();
	}
	private String getRelativePath(File theFile) {
		// Entry names are the path after sourceDir plus one separator, written with '/'; e.g. source
		// "c:\temp\kj01" and file "c:\temp\kj01\a\b.txt" give "a/b.txt".
		int sourceDirLen = sourceDir.toString().length();
		return theFile.toString().substring(sourceDirLen + 1).replace(File.separatorChar, '/');
	}
	public static void main(String[] args) {
		compressSample();
	}

	/**
	 * Any exception, including one from the constructor, yields false without being reported.
	 */
	private static boolean compressSample() {
		try{
			File sourceDir = new File("c:/temp/kj01");
			File targetZip = new File("c:/temp/kj01.zip");
			ZipCompressor zipCompressor=new ZipCompressor(sourceDir,targetZip);
			zipCompressor.compress(true);
			return true;
		}catch(Exception e){}		
		return false;
	}
}
