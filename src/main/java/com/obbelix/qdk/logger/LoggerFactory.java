/*
 * Picks one ILoggerAdapter at class load and caches ILogger instances by name. The system property
 * nin.common.logger selects slf4j, log4j or jdklog; otherwise slf4j, then log4j, then JDK logging
 * are tried in turn.
 */
package com.obbelix.qdk.logger;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public final class LoggerFactory {
	/**
	 * Class and string lookups share this cache, keyed by name, so a class and its name string
	 * return the same logger.
	 */
	private static final ConcurrentMap loggers=new ConcurrentHashMap();
	private volatile static ILoggerAdapter adapter;
	static{
		String adapterName=System.getProperty("nin.common.logger");
		if("slf4j".equals(adapterName)) setLoggerAdapter(new com.obbelix.qdk.logger.slf4j.Slf4jLoggerAdapter());
		else if("log4j".equals(adapterName)) setLoggerAdapter(new com.obbelix.qdk.logger.log4j.Log4jLoggerAdapter());
		else if("jdklog".equals(adapterName)) setLoggerAdapter(new com.obbelix.qdk.logger.jdk.JdkLoggerAdapter());
		else{/*若未指定log adapter,优先用slf4j*/
			// Throwable is caught so that linkage errors from a missing library also move on to
			// the next adapter.
			try{
				setLoggerAdapter(new com.obbelix.qdk.logger.slf4j.Slf4jLoggerAdapter());
			}catch(Throwable e){
				try{
					setLoggerAdapter(new com.obbelix.qdk.logger.log4j.Log4jLoggerAdapter());
				}catch(Throwable t){
					setLoggerAdapter(new com.obbelix.qdk.logger.jdk.JdkLoggerAdapter());
				}
			}
		}
	}
	private LoggerFactory(){}
	/**
	 * 设置logging的adapter
	 * @param adapter 
	 * */
	public static void setLoggerAdapter(ILoggerAdapter adapter){
		// Null is ignored, which keeps the current adapter.
		if(adapter!=null){
			adapter.getLogger(LoggerFactory.class.getName());/*先取一次logger，不可用时在此抛出*/
			LoggerFactory.adapter=adapter;
		}
	}
	public static ILogger getLogger(Class clazz){
		ILogger logger=(ILogger)loggers.get(clazz.getName());
		if(logger==null){
			// Concurrent first calls may each build a logger, but putIfAbsent keeps only one and
			// both callers return it.
			loggers.putIfAbsent(clazz.getName(),adapter.getLogger(clazz));
			logger=(ILogger)loggers.get(clazz.getName());
		}
		return logger;
	}
	public static ILogger getLogger(String key){
		ILogger logger=(ILogger)loggers.get(key);
		if(logger==null){
			loggers.putIfAbsent(key,adapter.getLogger(key));
			logger=(ILogger)loggers.get(key);
		}
		return logger;
	}
	/**
	 * 设置Level
	 * @param level
	 * */
	public static void setLevel(Level level){
		adapter.setLevel(level);
	}
	/**
	 * 返回Level
	 * */
	public static Level getLevel(){
		return adapter.getLevel();
	}
}
