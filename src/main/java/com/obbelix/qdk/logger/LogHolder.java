package com.obbelix.qdk.logger;

import cn.obbelix.qdk.util.DateUtil;

import com.obbelix.qdk.util.ConfigUtil;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * Shared queue of log records; each record is category, content and a 14-digit timestamp joined by
 * the separator.
 */
public class LogHolder {
	/**
	 * 待提交的日志队列，最多1000条
	 * */
	private BlockingQueue queue=new ArrayBlockingQueue(1000);
	private static String separator="@#@#@";
	
	LogHolder(){
		
	}
	
	public static LogHolder me(){
		
		return LogHolderHolder.instance;
	}
	
	/***
	 * @param category,日志的类别
	 * @param content,日志的内容
	 */
	public void addLog(String category,String content){
		// The timestamp is taken when the record is queued, not when it is sent.
		String now=DateUtil.yyyymmddHHMMss_14();
		content=category+separator+content+separator+now;
		// offer drops the record once 1000 records are waiting, so a stalled consumer
		// does not make callers fail.
		queue.offer(content);
	}
	
	public String getAndRemoveListElement(){
		String element=null;
		try {
			// take blocks until a record arrives; the thread's interrupt is swallowed and null
			// comes back.
			element = (String) queue.take();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if(element==null)
			return null;
		String ak=ConfigUtil.getAK();
		// The AK value is appended at send time, so it is not in the queued record.
		element=element+separator+ak;
		return element;
	}
}
