package com.obbelix.qdk.logger;

import java.io.File;

/**
 * log adapter设置
 * 
 *
 */
public interface ILoggerAdapter {

	/**
	 * default logger
	 * */
	public static final String DEFAULT_LOGGER_NAME = "DefaultLogger";

	/**
	 * 获取命名logger
	 * @param key 要获取的logger名字
	 * @return logger 返回logger的实例
	 * */
	ILogger getLogger(String key);

	/**
	 * 获取类的logger对象
	 * @param clazz 类对象
	 * @return logger 返回logger的实例
	 * */
	ILogger getLogger(Class clazz);

	/**
	 * 设置level
	 * @param level log等级
	 * */
	void setLevel(Level level);

	/**
	 * 获取log等级
	 * @return Level 返回等级值
	 * */
	Level getLevel();

	/**
	 * 输出文件
	 * @param file 输出文件
	 * */
	void setFile(File file);

	/**
	 * 返回输出文件
	 * @return file 返回输出文件
	 * */
	File getFile();

}
