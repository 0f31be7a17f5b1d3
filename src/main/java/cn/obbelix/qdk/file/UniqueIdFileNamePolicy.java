/*
 * Upload rename policy for the COS multipart parser. Each uploaded file keeps its directory and
 * extension but takes DateUtil.getUniqueID as its base name, and the new short name is stored for
 * getFileName.
 */
package cn.obbelix.qdk.file;

import cn.obbelix.qdk.util.DateUtil;

import com.oreilly.servlet.multipart.FileRenamePolicy;

import java.io.File;

/**
 * <P>这个类实现产生一个独一的ID作为文件名称，如 180121f053d1dab6100001.jpg
 */
public class UniqueIdFileNamePolicy implements FileRenamePolicy 
{
	/**
	 * Set by each successful rename and otherwise left unchanged, so an instance reports only the
	 * last file it renamed, or "" before any.
	 */
	private String uniqueFileName = "";
	  
	/**
	 * 获取新产生文件的绝对路径（不是重命名旧上传文件名称）
	 * @param file
	 * @return
	 */
	public File rename(File file) 
	{
		try
		{
			String path = file.getAbsolutePath();
			String strUniqueID = DateUtil.getUniqueID(); 
			int pos = -1;
			// Either separator is accepted, "/" first and then "\". For "/up/photo.jpg" with ID X,
			// the result is "/up/X.jpg".
			if(path.lastIndexOf("/") > 0)
			{
				pos = path.lastIndexOf("/");
			}
			else
			{
				pos = path.lastIndexOf("\\");
			}
			String strUniqueFileName = "";
			if(pos > 0)
			{
				strUniqueFileName = path.substring(0, pos+1) + strUniqueID;
			}
			// A name with no "." in its file part keeps the original file.
			int dotPos = path.lastIndexOf(".");
			if(dotPos < pos)
			{
				return file;
			}
			String extName = path.substring(dotPos);
			File fd = new File(strUniqueFileName + extName);
			uniqueFileName = strUniqueID + extName;
			return fd;
		} catch(Exception e) {
			// Any failure keeps the original file.
			return file;
		}
	}
	
	public String getFileName()
	{
		return uniqueFileName;
	}
}
