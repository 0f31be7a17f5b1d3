package com.obbelix.qdk.db;

import java.sql.Connection;

/**
 * 数据源接口
 * 
 */
public interface IDataSource {
	
	/**
	 * 获取数据源对象
	 * @return javax.sql.DataSource
	 */
	public javax.sql.DataSource getDataSource();

	/**
	 * 获取数据库连接
	 * @return Connection
	 */
	public Connection getConn();
	
	/**
	 * 启动
	 * @return boolean
	 */
	public boolean start();

	/**
	 * 停止
	 * @return boolean
	 */
	public boolean stop();

}
