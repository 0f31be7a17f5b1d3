/*
 * Timer task that resubmits the log files written by LogUtil.saveLogsToFile. It walks the log
 * directory recursively and sends every line of each _logs.txt file whose 12-character name prefix
 * is more than 4 minutes old by DateUtil.spaceMinute, then deletes that file.
 */
package com.obbelix.qdk.logger;

import cn.obbelix.qdk.util.DateUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.TimerTask;

public class LogTimer extends TimerTask{

	@Override
	public void run() {
		String filePath=LogUtil.getFilePath();
		File dir=new File(filePath);
		try {
			submitLogFiles(dir);
		} catch (Exception e) {
			// Scan failures are only printed, so the exception does not leave run and the timer
			// keeps running.
			System.out.println(e.getMessage());
		}
	}
	
	/**
	 * 递归实现子目录的日志文件上传
	 * @param dir
	 * @throws IOException
	 */
	private static void submitLogFiles(File dir) throws IOException{
		if(!dir.exists()) return;
		for (File file : dir.listFiles()) {
			if (file.isDirectory()) {
				submitLogFiles(file);
			}else if(file.getName().endsWith("_logs.txt") && DateUtil.spaceMinute(file.getName().substring(0, 12))>4){
				//文件超过4分钟则提交
				InputStreamReader isr = null;
				try {
					FileInputStream fis = new FileInputStream(file);
					BufferedInputStream bis = new BufferedInputStream(
							new FileInputStream(file));
					// The big-endian value of the first two bytes picks the reader charset, and
					// any value not listed reads as GBK.
					int p = (bis.read() << 8) + bis.read();
					bis.close();
					String code = null;
					// 根据文件前两个字节判断编码
					switch (p) { 
					case 0xefbb:
						code = "UTF-8";
						break;
					case 0xfffe:
						code = "Unicode";
						break;
					case 0xfeff: 
						code = "UTF-16BE";
						break;
					default:
						code = "GBK";
					}
					isr = new InputStreamReader(fis, code);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				BufferedReader br = new BufferedReader(isr);
				String m = null;
				while((m = br.readLine()) != null){
					LogUtil.logSubmit(m);
				}
				isr.close();
				// Lines whose upload fails again are rewritten by logSubmit into a current bucket
				// file before this one is deleted.
				file.delete();
			}
		}
	}

}
