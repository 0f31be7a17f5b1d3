/*
 * Keeps a registry of named IDataSource objects shared through me(), plus a default entry used by
 * the no-argument lookups. addDataSource stores or replaces a source by name, and the first source
 * added becomes the default; setDefaultDataSource can switch the default to any registered name.
 * Connections and javax.sql.DataSource objects are fetched by name or from the default, and stop()
 * shuts down every registered source.
 */
package com.obbelix.qdk.db;

import com.obbelix.qdk.logger.ILogger;
import com.obbelix.qdk.logger.LoggerFactory;
import com.obbelix.qdk.util.StringUtil;

import java.sql.Connection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class DataSourceHelper {
	
	private static final ILogger log = LoggerFactory.getLogger(DataSourceHelper.class);
	
	/** 数据源对象Map */
	private final Map dataSources;
	
	/** 默认Db对象所使用的数据库对象 */
	private IDataSource defaultDataSource = null;
	
	/**
	 * Set together with defaultDataSource and null until the first source is added;
	 * getDefaultDsName reports that state as "".
	 */
	private String defaultDsName = null;
	
	/** 默认构建. */
	DataSourceHelper() {
		this.dataSources = new ConcurrentHashMap(1, 1);
	}
	
	/**
	 * The holder class creates the single instance when it is first initialized, which happens on
	 * the first call here.
	 */
	public static DataSourceHelper me() {
		return DataSourceHelperHolder.instance;
	}
	
	/**
	 * 增加数据源对象
	 * 
	 * @param name
	 *            - 名称标识
	 * @param ds
	 *            - 数据源对象
	 * @return true or false
	 */
	public final boolean addDataSource(String name, IDataSource ds) { // NOPMD
		// Rejected before reaching the map, which could not store a null source anyway.
		if (ds == null || StringUtil.isBlank(name)) {
			log.warn("数据源对象及名称不能为空!name:{}, ds:{}", name, ds);
			return false;
		}
		// Replacing a name that is already the default leaves defaultDataSource pointing at the
		// old object until setDefaultDataSource is called again.
		if (this.dataSources.containsKey(name)) {
			log.debug("替换名称为:{}的数据源对象.", name);
		}
		this.dataSources.put(name, ds);
		log.debug("增加数据源:{}", name);
		// Only the first successful add sets the default: adding "a" and then "b" leaves "a" as
		// default.
		if (this.defaultDataSource == null) {
			setDefaultDataSource(name);
		}
		return true;
	}
	
	
	
	/**
	 * 
	 * @param name String
	 * @return boolean
	 */
	public final boolean setDefaultDataSource(String name) {
		// A blank or unregistered name leaves the current default unchanged.
		if (StringUtil.isBlank(name) || !this.dataSources.containsKey(name)) {
			return false;
		}
		this.defaultDsName = name;
		this.defaultDataSource = (IDataSource)this.dataSources.get(name);
		log.debug("设置默认的数据源对象.name:{}, ds:{}", name, this.defaultDataSource);
		return true;
	}
	
	/**
	 * 获取默认数据库连接
	 * 
	 * @return 连接对象
	 */
	public final Connection getConnection() {
		// Returns null when no source was ever added, instead of throwing.
		if (this.defaultDataSource == null) {
			return null;
		}
		
		if (this.defaultDataSource != null) {
			return this.defaultDataSource.getConn();
		}
		return null;
	}

	/**
	 * 获取指定名称的数据库连接
	 * 
	 * @param name
	 *            - 名称
	 * @return 数据库连接对象
	 */
	public final Connection getConnection(final String name) {
		// Needed because the concurrent map throws on a null key.
		if (name == null) {
			log.warn("数据源名称不能为null!");
			return null;
		}
		if (this.dataSources.containsKey(name)) {
			IDataSource ds = (IDataSource) this.dataSources.get(name);
			if (ds == null) {
				return null;
			}
			return ds.getConn();
		}

		log.warn("不存在的数据源名称:{}!", name);
		return null;
	}
	
	/**
	 * 获取数据源配置数量
	 * @return int
	 */
	public final int getDSCount() {
		return this.dataSources.size();
	}
	
	/**
	 * A live key view: later additions show up in it, and removing a name through it removes that
	 * source.
	 */
	public final Set getDSNames() {
		return this.dataSources.keySet();
	}
	
	/**
	 * Null when the name is unregistered.
	 */
	public final IDataSource getDS(final String name) {
		return (IDataSource)this.dataSources.get(name);
	}
	
	public final javax.sql.DataSource getDataSource(final String name) {
		if (this.dataSources.containsKey(name)) {
			IDataSource ids = (IDataSource)this.dataSources.get(name);
			return ids.getDataSource();
		}
		return null;
	}
	
	public final boolean hasDS(final String name) {
		return this.dataSources.containsKey(name);
	}

	/**
	 * 获取数据源对象
	 * 
	 * @return 数据源对象
	 */
	public final javax.sql.DataSource getDefaultDS() {
		if (this.defaultDataSource == null) {
			return null;
		}
		return this.defaultDataSource.getDataSource();
	}
	
	public final String getDefaultDsName() {
		if (this.defaultDsName == null) {
			return "";
		}
		return this.defaultDsName;
	}
	
	/**
	 * 启动有效的数据源
	 * @return boolean
	 */
	public final boolean start() {
		// Starts nothing; returns false until the first addDataSource succeeds.
		if (this.defaultDataSource != null) {
			return true;
		}
		return false;
	}

	/**
	 * 停止所有数据源对象
	 * 
	 * @return true or false
	 */
	public final boolean stop() {
		if (this.dataSources.isEmpty()) {
			return true;
		}
		// Each source is stopped but stays registered, and the default is kept; an exception from
		// one stop() ends the loop early.
		for (Iterator iter = this.dataSources.values().iterator(); iter.hasNext();) {
			((IDataSource) iter.next()).stop();
		}
		return true;
	}
	
	public static boolean isVerForKJ() {
		if (cn.obbelix.qdk.action.ActionServlet.isVerForKJ()) {
			return true;
		}
		return false;
	}
			
}
