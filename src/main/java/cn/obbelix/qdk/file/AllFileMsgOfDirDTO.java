/*
 * Builds a list of FileMsgDTO entries for one path: a plain file yields itself, and a directory
 * yields its direct children filtered by the two flags, without descending into subdirectories. A
 * null or missing path, or any exception, leaves the list empty or partly filled.
 */
package cn.obbelix.qdk.file;

import java.io.File;
import java.util.ArrayList;

/**
 * 取得一个目录下所有目录和文件的信息
 * @see FileMsgDTO
 */
public class AllFileMsgOfDirDTO extends ArrayList{
	/**
	 * 构造函数
	 * @param dirOrFileFullName 目录或文件名字的全称
	 * @param isReturnDir true返回目录 false不返回目录
	 * @param isReturnFile true返回文件 false不返回文件
	 */
	public AllFileMsgOfDirDTO(String dirOrFileFullName, boolean isReturnDir, boolean isReturnFile) {
		super();
		try{
			if(dirOrFileFullName==null){
				return;
			}
            File f = new File(dirOrFileFullName);
            if(!f.exists()){
				return;
            }
			if(!f.isDirectory() && isReturnFile){
				add(new FileMsgDTO(f));
			}
			else {
				// A plain file also reaches here when isReturnFile is false; listFiles then
				// returns null, and the resulting exception is swallowed, so the list stays empty.
				File destFile[] = f.listFiles();
				for (int i = 0; i < destFile.length; i++) {
					if (destFile[i].isDirectory() && !isReturnDir) {
						continue;
					}
					if (destFile[i].isFile() && !isReturnFile) {
						continue;
					}
					add(new FileMsgDTO(destFile[i]));
				}
			}
		}
		catch(Exception e){
		}
	}
}
