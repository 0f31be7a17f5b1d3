package com.obbelix.qdk.logger;

import java.util.regex.Pattern;

/**
 * 抽象接口
 * 作为log4j、jdklog、slf4j的适配
 *
 */
public interface ILogger {
	
	/**
	 * {}
	 * */
	public static final String PARAM_FLAG="{}";
	/**
	 * \\{\\}
	 * */
	Pattern PATTERN_PARAMS=Pattern.compile("\\{\\}");
	/**
	 * log debug
	 * @param msg .
	 * */
	void debug(String msg,Object...args);
	/**
	 * log debug
	 * @param t .
	 * */
	void debug(Throwable t);
	/**
	 * log debug
	 * @param t 
	 * @param msg .
	 * */
	void debug(Throwable t,String msg,Object...args);
	
	/**
	 * log info
	 * @param msg .
	 * */
	void info(String msg,Object...args);
	/**
	 * log info
	 * @param t .
	 * */
	void info(Throwable t);
	/**
	 * log info
	 * @param msg .
	 * */
	void info(Throwable t,String msg,Object...args);
	
	
	/**
	 * log warn
	 * @param msg .
	 * */
	void warn(String msg,Object...args);
	/**
	 * log warn
	 * @param t .
	 * */
	void warn(Throwable t);
	/**
	 * log warn
	 * @param msg .
	 * */
	void warn(Throwable t,String msg,Object...args);
	
	
	/**
	 * log error
	 * @param msg .
	 * */
	void error(String msg,Object...args);
	/**
	 * log error
	 * @param t .
	 * */
	void error(Throwable t);
	/**
	 * log error
	 * @param msg .
	 * */
	void error(Throwable t,String msg,Object...args);
	
	/**
	 * 返回是否支持debug输出
	 * @return boolean
	 * */
	boolean isDebugEnabled();
	/**
	 * 返回是否支持info输出
	 * @return boolean
	 * */
	boolean isInfoEnabled();
	/**
	 * 返回是否支持warn输出
	 * @return boolean
	 * */
	boolean isWarnEnabled();
	/**
	 * 返回是否支持error输出
	 * @return boolean
	 * */
	boolean isErrorEnabled();
	
}
