package com.obbelix.qdk.file;

/**
 * 上传文件过滤接口
 *
 */
public interface UploadFileFilter {
	
	/**
	 * 当前文件是否需要被接收
	 * @param fileName - 文件名
	 * @return true - 接收， false - 忽略
	 */
	public boolean accept(String fileName);

}
