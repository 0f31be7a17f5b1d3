/*
 * Unpacks a ZIP archive into a target directory by streaming through its entries in order. extract
 * opens a ZipInputStream on archiveFile and passes each entry, together with that shared stream,
 * to extractEntry. extractEntry rejects targets outside extractDir, creates parent directories and
 * copies the entry's bytes. The overwrite flag decides whether existing files are replaced or left
 * alone, and getList only reads entry names without writing anything.
 */
package cn.obbelix.qdk.file;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * <p>title: qdk util </p>
 * <p>Descriptions:解压缩ZIP文件.
 * 本类作用：
 * 1、 利用java.util.zip包中的
 *     ZipInputStream/BufferedOutputStream来完成解压缩任务
 * 2、 这里用ZipEntry来代表Zip文档中的一个条目
 * </p>
 */
public class ZipExtractor implements Serializable{
	private File extractDir;
	private File archiveFile;
	/**
	 * When false, an existing file is kept unchanged and its entry is not read.
	 */
	private boolean overwrite=true;
	private static int defaultBufferSize =1024;
	private int bufferSize = defaultBufferSize;
	public ZipExtractor(){
	}
	public ZipExtractor(int bufferSize){
		this.bufferSize = bufferSize;
	}
	public ZipExtractor(File extractDir, File archiveFile) {
		this.extractDir = extractDir;
		this.archiveFile = archiveFile;
		// The target directory is created at construction, before any extraction.
		if (!extractDir.exists()) {
			extractDir.mkdirs();
		}
	}
	public void setExtractDir(File extractDir) {
		this.extractDir = extractDir;
	}
	public void setArchiveFile(File archiveFile) {
		this.archiveFile = archiveFile;
	}
	public File getExtractDir() {
		return extractDir;
	}
	public boolean isOverwrite() {
		return overwrite;
	}
	public void setOverwrite(boolean overwrite) {
		this.overwrite = overwrite;
	}
	public File getArchiveFile() {
		return archiveFile;
	}
	public ArrayList getList(boolean recursion) throws IOException {
		ZipInputStream is = new ZipInputStream(new FileInputStream(archiveFile));
		ZipEntry entry = null;
		ArrayList list=new ArrayList();
		while ((entry = is.getNextEntry()) != null) {
			// Names come in archive order and include directory entries, which end in '/'.
			list.add(entry.getName());
		}
		return list;
	}
	public boolean extract(boolean recursion) {
		ZipInputStream is ;
		ZipEntry entry ;
		try {
			is = new ZipInputStream(
					new FileInputStream(archiveFile));
			entry = null;
			ArrayList tempfiles=new ArrayList();
			// An exception on any entry stops the loop and returns false, while files already
			// written stay on disk.
			while ((entry = is.getNextEntry()) != null) {
				tempfiles.add (extractEntry(is, entry));
			}
			is.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private File extractEntry(ZipInputStream is, ZipEntry entry)
			throws IOException {
			int index;
			String filename=entry.getName();
			// 跳过解压后会落在目标目录之外的条目
			if (extractDir != null && !new File(extractDir, filename).getCanonicalPath()
					.startsWith(extractDir.getCanonicalPath() + File.separator)) {
				// Comparing canonical paths plus a trailing separator also rejects sibling folders
				// that share a prefix, such as out2 next to out; null means the entry is skipped
				// and extraction goes on.
				return null;
			}
			// get the file name of the entry, and create the whole path
			//为Zip条目创建目录，包括所有的父目录
			if ((index=filename.lastIndexOf('/'))>=0) {
				// ZIP entry names use '/', so for a/b/c.txt the folder a/b is created first.
				String path = filename.substring(0,index);
				File dir;
				if (!(dir=new File(extractDir,path)).exists()) {
					dir.mkdirs();
				}
			}
			// create the file object
			File file;
			if ((file=new File(extractDir,entry.getName())).exists()) {
				if (!overwrite){
					// The unread data is skipped when the next getNextEntry call moves past this
					// entry.
					return file;
				}
			}else{
				file.createNewFile();
			}
			// A directory entry's folder already exists from the mkdirs step, so it is returned
			// without copying.
			if(file.isDirectory()){
				return file;
			}
			BufferedOutputStream fout = new BufferedOutputStream(new FileOutputStream(file),bufferSize);
			byte[] buf = new byte[bufferSize];
			int readLen=0;
			// read returns -1 at the end of the current entry, not of the whole archive.
			while ((( readLen= is.read(buf)) >= 0)) {
				fout.write(buf, 0, readLen);
			}
			fout.close();
			is.closeEntry();
			return file;
	}
    public static void main(String[] args) {
    	extractSample();
    }

	/**
	 * The boolean from extract is ignored; only exceptions thrown outside it lead to false.
	 */
	private static boolean extractSample() {
		try
		{
			File BASE_DIR = new File("C:\\upload\\test");
			File INPUT_FILE = new File("C:\\upload\\zsd2.zip");
			ZipExtractor ze ; 
			ze= new ZipExtractor(BASE_DIR,INPUT_FILE);
			ze.extract(true);
			return true;
		}catch(Exception e){}
		
		return false;
	}

}
