/*
 * Builds a Druid connection pool from a configuration map keyed by Key constants and exposes it
 * through IDataSource. The constructor copies the given settings under their string names, fills
 * defaults for pool size, validation and eviction, and hands the result to DruidDataSourceFactory.
 * getConn borrows connections from that pool and stop closes it; start does nothing.
 */
package com.obbelix.qdk.db;

import com.alibaba.druid.pool.DruidDataSource;
import com.alibaba.druid.pool.DruidDataSourceFactory;
import com.obbelix.qdk.logger.ILogger;
import com.obbelix.qdk.logger.LoggerFactory;
import com.obbelix.qdk.util.StringUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

final class DataSource_druid implements IDataSource {

	private static final ILogger log = LoggerFactory
			.getLogger(DataSource_druid.class);

	/** 数据源对象 */
	private final javax.sql.DataSource dataSource;

	/** 数据源基本属性 */
	private final Map properties;

	/**
	 * 默认构建
	 * 
	 * @param props
	 *            - 数据源基本属性
	 */
	DataSource_druid(final Map props) {
		// Input is read with Key constants and written under their names, so the value at Key.url
		// lands under "url".
		Map prop = new HashMap(20, 0.5F);
		// For null or empty props, an empty map goes to the factory.
		if (props != null && !props.isEmpty()) {
			if (props.containsKey(Key.name)) {
				prop.put(Key.name.name(), props.get(Key.name));
			}
			// Copied even when absent, which stores null values.
			prop.put(Key.url.name(), props.get(Key.url));
			prop.put(Key.username.name(), props.get(Key.username));
			prop.put(Key.password.name(), props.get(Key.password));

			// 增加配置项

			String driverClassName = (String) props.get(Key.driverClassName);
			if (StringUtil.isBlank(driverClassName)) {
				driverClassName = "com.mysql.jdbc.Driver";
			}

			String maxActive = (String) props.get(Key.maxActive);
			if (StringUtil.isBlank(maxActive)) {
				// Defaults: at most 50 active connections, a minimum of 1 idle connection and 1
				// created at start.
				maxActive = "50";
			}

			String minIdle = (String) props.get(Key.minIdle);
			if (StringUtil.isBlank(minIdle)) {
				minIdle = "1";
			}

			String initialSize = (String) props.get(Key.initialSize);
			if (StringUtil.isBlank(initialSize)) {
				initialSize = "1";
			}

			String validationQuery = (String) props.get(Key.validationQuery);
			if (StringUtil.isBlank(validationQuery)) {
				validationQuery = "select 1";
			}

			// Only the exact string "true" enables it; null, "TRUE" or Boolean.TRUE all yield
			// "false".
			String testOnBorrow = "true".equals(props.get(Key.testOnBorrow)) ? "true"
					: "false";

			String testOnReturn = "true".equals(props.get(Key.testOnReturn)) ? "true"
					: "false";

			// Inverse default: enabled unless the value is exactly "false".
			String testWhileIdle = "false".equals(props.get(Key.testWhileIdle)) ? "false"
					: "true";

			String minEvictableIdleTimeMillis = (String) props
					.get(Key.minEvictableIdleTimeMillis);
			if (StringUtil.isBlank(minEvictableIdleTimeMillis)) {
				// 300000 ms, so a connection must sit idle at least 5 minutes before it can be
				// evicted.
				minEvictableIdleTimeMillis = "300000";
			}

			String timeBetweenEvictionRunsMillis = (String) props
					.get(Key.timeBetweenEvictionRunsMillis);
			if (StringUtil.isBlank(timeBetweenEvictionRunsMillis)) {
				// 60000 ms, so the eviction check runs once a minute.
				timeBetweenEvictionRunsMillis = "60000";
			}

			prop.put(Key.driverClassName.name(), driverClassName);

			prop.put(Key.maxActive.name(), maxActive);

			prop.put(Key.minIdle.name(), minIdle);

			prop.put(Key.initialSize.name(), initialSize);

			prop.put(Key.validationQuery.name(), validationQuery);

			prop.put(Key.testOnBorrow.name(), testOnBorrow);

			prop.put(Key.testOnReturn.name(), testOnReturn);

			prop.put(Key.testWhileIdle.name(), testWhileIdle);

			prop.put(Key.minEvictableIdleTimeMillis.name(),
					minEvictableIdleTimeMillis);

			prop.put(Key.timeBetweenEvictionRunsMillis.name(),
					timeBetweenEvictionRunsMillis);

			String connectionInitSqls = (String) props
					.get(Key.connectionInitSqls);
			// Left out when blank so the pool's own default applies.
			if (StringUtil.isNotBlank(connectionInitSqls)) {
				prop.put(Key.connectionInitSqls.name(), connectionInitSqls);
			}

			String maxWait = (String) props.get(Key.maxWait);
			// A lock mode is set only together with an explicit maxWait.
			if (StringUtil.isNotBlank(maxWait)) {
				prop.put(Key.maxWait.name(), maxWait);
				prop.put("useUnfairLock", "true");
			}

			// 设置名称
			String name = (String) props.get(Key.name);
			if (StringUtil.isNotBlank(name)) {
				prop.put(Key.name.name(), name);
			}
			
			// 启用slf4j日志过滤器
			prop.put("filters", "slf4j");

			this.properties = prop;
		} else {
			this.properties = prop;
		}

		// Failure is logged and rethrown unchecked, so a constructed object always holds a pool.
		try {
			this.dataSource = DruidDataSourceFactory
					.createDataSource(this.properties);
		} catch (final Exception e) {
			log.error(e.getMessage());
			throw new RuntimeException(e);
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.obbelix.qdk.db.IDataSource#getDataSource()
	 */
	public final javax.sql.DataSource getDataSource() {
		return this.dataSource;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.obbelix.qdk.db.IDataSource#getConn()
	 */
	public final Connection getConn() {
		try {
			// Each call borrows a pooled connection; the caller must close it to return it to the
			// pool. A SQLException is rethrown as RuntimeException with the same message.
			return this.dataSource.getConnection();
		} catch (SQLException e) {
			log.error(e.getMessage());
			throw new RuntimeException(e.getMessage());
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.obbelix.qdk.db.IDataSource#start()
	 */
	public final boolean start() {
		// The pool already exists from the constructor, so there is nothing to start.
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.obbelix.qdk.db.IDataSource#stop()
	 */
	public final boolean stop() {
		// Only a Druid pool is closed; true is returned either way.
		if (this.dataSource != null
				&& this.dataSource instanceof DruidDataSource) {
			((DruidDataSource) this.dataSource).close();
		}
		return true;
	}

	/**
	 * Constant names double as the Druid property names written into the pool configuration.
	 */
	public enum Key {
		name, url, username, password, driverClassName, maxActive, minIdle, initialSize, validationQuery, testOnBorrow, testOnReturn, testWhileIdle, minEvictableIdleTimeMillis, timeBetweenEvictionRunsMillis, maxWait, connectionInitSqls, filters
	}
}
