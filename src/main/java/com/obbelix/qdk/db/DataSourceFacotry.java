/*
 * Builds Druid-backed IDataSource objects from loosely typed property maps, which come in three
 * shapes that are not interchangeable. Raw maps are keyed by strings spelled like DSKey constants.
 * parseOf turns them into maps keyed by the DSKey constants themselves, and toDruidPropMap renames
 * those entries to DataSource_druid.Key entries before a DataSource_druid is built.
 * createDruidDataSourceByMap goes straight from raw strings to Druid keys. createDefaultPropMap
 * supplies pool defaults when an input is null or empty, and is the base for the four-argument
 * factory. Passing a map of the wrong shape matches none of the lookups and yields an empty
 * result.
 */
package com.obbelix.qdk.db;

import java.util.HashMap;
import java.util.Map;

/***
 * 数据源工厂类。
 */
public   final  class DataSourceFacotry {

	/**
	 * 数据库驱动类
	 */
    public static final String DEF_DRIVERCLASSNAME = "com.mysql.jdbc.Driver";

    /**
	 * 最大活动连接数
	 */
    public static final String DEF_MAXPOOLSIZE = "50";

    /**
	 * 最小连接数
	 */
    public static final String DEF_MINPOOLSIZE = "1";

    /**
     * 默认池中维护的初始化数量
     */
    public static final String DEF_INITIALPOOLSIZE = "1";

    /**
	 * SQL查询, 用来验证从连接池取出的连接,不支持异步操作. 例如为'select 1' 或'select1 from dual'.<br/>
	 * 默认为'select 1'
	 */
    public static final String DEF_VALIDATIONQUERY = "select 1";

    /**
     * 当为true的时候，请将validationquery设置为非空字符串; 设置为 false的时候，验证被关闭。<br/>
     * 缺省 值是false。验证，测试从池取出的连接是否已经死掉。
     * </p>
     * 但因为验证连接将占用少量时间， 这有可能导致应用程序在从池中取连接的时候需要等待很长时间; 所以，该属性缺省被设置为false。
     */
    public static final String DEF_TESTONBORROW = "false";

    /**
	 * 验证从连接池归还的连接是否已经死掉，不能和异步操作一起用。缺省值是false。
	 */
    public static final String DEF_TESTONRETURN = "false";

    /**
	 * <p>
	 * 是否对空闲的连接进行测试，对连接的有效性进行验证。
	 * <p>
	 * 底层的测试是由一个后台的Thread完成的。
	 */
    public static final String DEF_TESTWHILEIDLE = "true";

    /**
	 * 在一个使用中的连接，被返回到池之前，允许连接闲置的最大时值，单位是ms。如果小于等于零,
	 * 不会使用这个检测。
	 */
    public static final String DEF_MAXIDLETIME = "300000";

    /**
	 * 每次去检查所有连接的间隔时间,单位是ms。如果小于等于零, 不会启动evictor线程。
	 */
    public static final String DEF_MINIDLETIME = "60000";

    /**
     * 超时等待时间，以毫秒为单位
     */
    public static final String DEF_TIMEOUT = "60000";

    /**
     * 连接初始化SQL 
     */
    public static final String DEF_CONNECTIONINITSQLS = "";

    /**
     * Returns a new DSKey-keyed map holding the ten default pool settings; a fresh map is built on
     * each call, so callers may modify it freely.
     */
    public static Map createDefaultPropMap() {
        // Initial capacity 20 rounds up to a 32-slot table; at load factor 0.5 it holds 16 entries
        // before resizing, more than the ten put here.
        final Map retMap = new HashMap(20, 0.5F);

        // Every value is stored as a String, for example maxPoolSize "50", testOnBorrow "false"
        // and maxIdleTime "300000", so no numeric or boolean objects are present.
        retMap.put(DSKey.driverClassName, DEF_DRIVERCLASSNAME);
        retMap.put(DSKey.maxPoolSize, DEF_MAXPOOLSIZE);
        retMap.put(DSKey.minPoolSize, DEF_MINPOOLSIZE);
        retMap.put(DSKey.initialPoolSize, DEF_INITIALPOOLSIZE);
        retMap.put(DSKey.validationQuery, DEF_VALIDATIONQUERY);
        retMap.put(DSKey.testOnBorrow, DEF_TESTONBORROW);
        retMap.put(DSKey.testOnReturn, DEF_TESTONRETURN);
        retMap.put(DSKey.testWhileIdle, DEF_TESTWHILEIDLE);
        retMap.put(DSKey.maxIdleTime, DEF_MAXIDLETIME);
        // DEF_TIMEOUT and DEF_CONNECTIONINITSQLS are not put here, so the default map has no
        // timeout or connectionInitSqls entry and those settings come only from caller input.
        retMap.put(DSKey.minIdleTime, DEF_MINIDLETIME);
        return retMap;
    }

    /***
     * 把给定参数的Map转换为新的Map，过滤部分key，为新key作准备。
     * 
     * @param propsMap
     *        参数列表Map
     * @return 以DSKey为key的新Map；参数为空时返回默认参数Map
     */
    public static Map parseOf(final Map propsMap) {
        // Null or empty input yields the full default map rather than an empty one.
        if (propsMap == null || propsMap.isEmpty())
            return createDefaultPropMap();

        // Non-empty input gets no defaults merged in: {"url": u} produces only {DSKey.url: u},
        // with pool sizes and tests left absent.
        final Map retMap = new HashMap(propsMap.size(), 1);

        // Each lookup uses the constant's name() string, so a key is kept only if it matches a
        // DSKey constant exactly, case included. Any other key, such as "URL" or "maxActive", is
        // dropped.
        if (propsMap.containsKey(DSKey.aliasName.name())) {
            retMap.put(DSKey.aliasName, propsMap.get(DSKey.aliasName.name()));
        }

        if (propsMap.containsKey(DSKey.url.name())) {
            retMap.put(DSKey.url, propsMap.get(DSKey.url.name()));
        }
        if (propsMap.containsKey(DSKey.username.name())) {
            retMap.put(DSKey.username, propsMap.get(DSKey.username.name()));
        }
        if (propsMap.containsKey(DSKey.password.name())) {
            retMap.put(DSKey.password, propsMap.get(DSKey.password.name()));
        }
        if (propsMap.containsKey(DSKey.driverClassName.name())) {
            retMap.put(DSKey.driverClassName,
                    propsMap.get(DSKey.driverClassName.name()));
        }

        if (propsMap.containsKey(DSKey.maxPoolSize.name())) {
            retMap.put(DSKey.maxPoolSize,
                    propsMap.get(DSKey.maxPoolSize.name()));
        }
        if (propsMap.containsKey(DSKey.minPoolSize.name())) {
            retMap.put(DSKey.minPoolSize,
                    propsMap.get(DSKey.minPoolSize.name()));
        }
        if (propsMap.containsKey(DSKey.initialPoolSize.name())) {
            retMap.put(DSKey.initialPoolSize,
                    propsMap.get(DSKey.initialPoolSize.name()));
        }

        if (propsMap.containsKey(DSKey.validationQuery.name())) {
            retMap.put(DSKey.validationQuery,
                    propsMap.get(DSKey.validationQuery.name()));
        }
        if (propsMap.containsKey(DSKey.testOnBorrow.name())) {
            retMap.put(DSKey.testOnBorrow,
                    propsMap.get(DSKey.testOnBorrow.name()));
        }
        if (propsMap.containsKey(DSKey.testOnReturn.name())) {
            retMap.put(DSKey.testOnReturn,
                    propsMap.get(DSKey.testOnReturn.name()));
        }
        
        if (propsMap.containsKey(DSKey.testWhileIdle.name())) {
            retMap.put(DSKey.testWhileIdle,
                    propsMap.get(DSKey.testWhileIdle.name()));
        }
        if (propsMap.containsKey(DSKey.maxIdleTime.name())) {
            retMap.put(DSKey.maxIdleTime,
                    propsMap.get(DSKey.maxIdleTime.name()));
        }
        if (propsMap.containsKey(DSKey.minIdleTime.name())) {
            retMap.put(DSKey.minIdleTime,
                    propsMap.get(DSKey.minIdleTime.name()));
        }
        // Unlike createDefaultPropMap, this copies timeout and connectionInitSqls when the caller
        // supplies them.
        if (propsMap.containsKey(DSKey.timeout.name())) {
            retMap.put(DSKey.timeout,
                    propsMap.get(DSKey.timeout.name()));
        }
        if (propsMap.containsKey(DSKey.connectionInitSqls.name())) {
            retMap.put(DSKey.connectionInitSqls,
                    propsMap.get(DSKey.connectionInitSqls.name()));
        }

        return retMap;
    }
    
    /*** 转换为Druid属性系列*/
    private static Map toDruidPropMap(final Map propsMap){
        final Map retMap = new HashMap(20,0.5F);
        
        Map orgMap = propsMap;
        // With null or empty input the defaults are used, so for example
        // createDruidDataSource(null) gets the pool settings but no url, username or password.
        if(orgMap == null || orgMap.isEmpty())
            orgMap = createDefaultPropMap();
        
        // containsKey compares against the enum constant itself, so the input must be DSKey-keyed,
        // as produced by createDefaultPropMap or parseOf. A map keyed by the string "url" matches
        // nothing here.
        if (orgMap.containsKey(DSKey.aliasName)) {
        	retMap.put(DataSource_druid.Key.name,
            		orgMap.get(DSKey.aliasName));
        }
        
        if (orgMap.containsKey(DSKey.url)) {
        	retMap.put(DataSource_druid.Key.url,
            		orgMap.get(DSKey.url));
        }
        if (orgMap.containsKey(DSKey.username)) {
        	retMap.put(DataSource_druid.Key.username,
            		orgMap.get(DSKey.username));
        }
        if (orgMap.containsKey(DSKey.password)) {
        	retMap.put(DataSource_druid.Key.password,
            		orgMap.get(DSKey.password));
        }
        if (orgMap.containsKey(DSKey.driverClassName)) {
        	retMap.put(DataSource_druid.Key.driverClassName,
            		orgMap.get(DSKey.driverClassName));
        }

        // Pool sizes are renamed for Druid: maxPoolSize becomes maxActive, minPoolSize becomes
        // minIdle and initialPoolSize becomes initialSize.
        if (orgMap.containsKey(DSKey.maxPoolSize)) {
        	retMap.put(DataSource_druid.Key.maxActive,
            		orgMap.get(DSKey.maxPoolSize));
        }
        if (orgMap.containsKey(DSKey.minPoolSize)) {
        	retMap.put(DataSource_druid.Key.minIdle,
            		orgMap.get(DSKey.minPoolSize));
        }
        if (orgMap.containsKey(DSKey.initialPoolSize)) {
        	retMap.put(DataSource_druid.Key.initialSize,
            		orgMap.get(DSKey.initialPoolSize));
        }
        
        if (orgMap.containsKey(DSKey.validationQuery)) {
        	retMap.put(DataSource_druid.Key.validationQuery,
            		orgMap.get(DSKey.validationQuery));
        }
        if (orgMap.containsKey(DSKey.testOnBorrow)) {
        	retMap.put(DataSource_druid.Key.testOnBorrow,
            		orgMap.get(DSKey.testOnBorrow));
        }
        if (orgMap.containsKey(DSKey.testOnReturn)) {
        	retMap.put(DataSource_druid.Key.testOnReturn,
            		orgMap.get(DSKey.testOnReturn));
        }
        if (orgMap.containsKey(DSKey.testWhileIdle)) {
        	retMap.put(DataSource_druid.Key.testWhileIdle,
            		orgMap.get(DSKey.testWhileIdle));
        }
        // The time settings cross names: maxIdleTime feeds minEvictableIdleTimeMillis and
        // minIdleTime feeds timeBetweenEvictionRunsMillis. With the defaults these are "300000"
        // and "60000".
        if (orgMap.containsKey(DSKey.maxIdleTime)) {
        	retMap.put(DataSource_druid.Key.minEvictableIdleTimeMillis,
            		orgMap.get(DSKey.maxIdleTime));
        }
        if (orgMap.containsKey(DSKey.minIdleTime)) {
        	retMap.put(DataSource_druid.Key.timeBetweenEvictionRunsMillis,
            		orgMap.get(DSKey.minIdleTime));
        }
        // timeout becomes Druid's maxWait. It is set only when a caller supplied it, because the
        // default map has no timeout entry.
        if (orgMap.containsKey(DSKey.timeout)) {
        	retMap.put(DataSource_druid.Key.maxWait,
            		orgMap.get(DSKey.timeout));
        }
        if (orgMap.containsKey(DSKey.connectionInitSqls)) {
        	retMap.put(DataSource_druid.Key.connectionInitSqls,
            		orgMap.get(DSKey.connectionInitSqls));
        }
        return retMap;
    }

    /**
     * Expects a DSKey-keyed map, or null/empty for defaults. A raw string-keyed configuration
     * should go through parseOf first, or use createDruidDataSourceByMap instead.
     */
    public static IDataSource createDruidDataSource(Map propsMap){
    	final DataSource_druid ds = new DataSource_druid(toDruidPropMap(propsMap));
    	return ds;
    }
    /**
     * Accepts a raw string-keyed map and applies the same key matching as parseOf and the same
     * renaming as toDruidPropMap in one pass. Null or empty input returns null instead of a
     * default data source, and non-empty input gets no defaults merged in.
     */
    public static  IDataSource createDruidDataSourceByMap(Map propsMap){
    	IDataSource result = null;
    	if(propsMap != null && !propsMap.isEmpty()){
    		 final Map retMap = new HashMap(propsMap.size(),0.5F);
    		 // As in parseOf, keys are matched by DSKey name() strings, so unrecognised raw keys
    		 // are silently ignored.
    		 if (propsMap.containsKey(DSKey.aliasName.name())) {
    		        retMap.put(DataSource_druid.Key.name, propsMap.get(DSKey.aliasName.name()));
    		    }
    		    if (propsMap.containsKey(DSKey.url.name())) {
    		        retMap.put(DataSource_druid.Key.url, propsMap.get(DSKey.url.name()));
    		    }
    		    if (propsMap.containsKey(DSKey.username.name())) {
    		        retMap.put(DataSource_druid.Key.username, propsMap.get(DSKey.username.name()));
    		    }
    		    if (propsMap.containsKey(DSKey.password.name())) {
    		        retMap.put(DataSource_druid.Key.password, propsMap.get(DSKey.password.name()));
    		    }
    		    if (propsMap.containsKey(DSKey.driverClassName.name())) {
    		        retMap.put(DataSource_druid.Key.driverClassName,
    		                propsMap.get(DSKey.driverClassName.name()));
    		    }

    		    if (propsMap.containsKey(DSKey.maxPoolSize.name())) {
    		        retMap.put(DataSource_druid.Key.maxActive,propsMap.get(DSKey.maxPoolSize.name()));
    		    }
    		    if (propsMap.containsKey(DSKey.minPoolSize.name())) {
    		        retMap.put(DataSource_druid.Key.minIdle, propsMap.get(DSKey.minPoolSize.name()));
    		    }
    		    if (propsMap.containsKey(DSKey.initialPoolSize.name())) {
    		        retMap.put(DataSource_druid.Key.initialSize,
    		                propsMap.get(DSKey.initialPoolSize.name()));
    		    }

    		    if (propsMap.containsKey(DSKey.validationQuery.name())) {
    		        retMap.put(DataSource_druid.Key.validationQuery,
    		                propsMap.get(DSKey.validationQuery.name()));
    		    }
    		    if (propsMap.containsKey(DSKey.testOnBorrow.name())) {
    		        retMap.put(DataSource_druid.Key.testOnBorrow,
    		                propsMap.get(DSKey.testOnBorrow.name()));
    		    }
    		    if (propsMap.containsKey(DSKey.testOnReturn.name())) {
    		        retMap.put(DataSource_druid.Key.testOnReturn,
    		                propsMap.get(DSKey.testOnReturn.name()));
    		    }
    		    
    		    if (propsMap.containsKey(DSKey.testWhileIdle.name())) {
    		        retMap.put(DataSource_druid.Key.testWhileIdle,
    		                propsMap.get(DSKey.testWhileIdle.name()));
    		    }
    		    if (propsMap.containsKey(DSKey.maxIdleTime.name())) {
    		        retMap.put(DataSource_druid.Key.minEvictableIdleTimeMillis,
    		                propsMap.get(DSKey.maxIdleTime.name()));
    		    }
    		    if (propsMap.containsKey(DSKey.minIdleTime.name())) {
    		        retMap.put(DataSource_druid.Key.timeBetweenEvictionRunsMillis,
    		                propsMap.get(DSKey.minIdleTime.name()));
    		    }
    		    if (propsMap.containsKey(DSKey.timeout.name())) {
    		        retMap.put(DataSource_druid.Key.maxWait,
    		                propsMap.get(DSKey.timeout.name()));
    		    }
    		    if (propsMap.containsKey(DSKey.connectionInitSqls.name())) {
    		        retMap.put(DataSource_druid.Key.connectionInitSqls,
    		                propsMap.get(DSKey.connectionInitSqls.name()));
    		    }
    		    // The DataSource_druid is built only in this branch; if the input map is non-empty
    		    // but has no recognised key, it is built from an empty map.
    		    result = new DataSource_druid(retMap);
    	}
    	return result;
    }
    /**
     * Starts from the default pool settings and overlays the url, username and password exactly as
     * given, then converts the result with toDruidPropMap.
     */
    public static IDataSource createDruidDataSource(final String aliasName,
                                                           final String url,
                                                           final String username,
                                                           final String password) {
    	// createDefaultPropMap returns a new map on each call, so the puts below change no state
    	// shared with other callers.
    	final Map propsMap = createDefaultPropMap();

        propsMap.put(DSKey.url, url);
        propsMap.put(DSKey.username, username);
        propsMap.put(DSKey.password, password);
        final DataSource_druid ds = new DataSource_druid(toDruidPropMap(propsMap));
        return ds;
    }

    /**
     * The constant names double as the accepted raw keys in parseOf and
     * createDruidDataSourceByMap, so renaming a constant changes which configuration keys are
     * recognised. Declaration order has no effect here.
     */
    public enum DSKey {

        /**
         * 数据源名称，同时还能做为说明用
         */
        aliasName,
        /**
         * 数据库连接
         */
        url,
        /**
         * 数据库用户名
         */
        username,
        /**
         * 数据库密码
         */
        password,
        /**
         * 数据库驱动类
         */
        driverClassName,
        /**
         * 最大连接池大小
         */
        maxPoolSize,
        /**
         * 最小连接池大小
         */
        minPoolSize,
        /**
         * 默认池中维护的初始化数量
         */
        initialPoolSize,

        /**
         * <p>
         * SQL查询, 用来验证从连接池取出的连接,在将连接返回给调用者之前. 如果指定, 则查询必须是一个SQL SELECT并且
         * 必须返回至少一行记录
         * <p>
         * <p>
         * 默认为'select 1'
         */
        validationQuery,
        /**
         * 在从连接池获取连接时,是否检查连接有效性.
         */
        testOnBorrow,
        /**
         * 在归还给连接池的时候，是否验证连接
         */
        testOnReturn,
        /**
         * <p>
         * 是否对空闲的连接进行测试，对连接的有效性进行验证缺省值是true
         * <p>
         * 底层的测试是由一个后台的Thread完成的。
         */
        testWhileIdle,
        /**
         * 在一个使用中的连接，被返回到池之前，允许连接闲置的最大时值(逐出最小空闲时间)，单位是ms。如果小于等于零,
         * 不会使用这个检测。
         */
        maxIdleTime,

        /**
         * 每次去检查所有连接的间隔时间,缺省是60000（毫秒）。如果小于等于零, 不会启动evictor线程。
         */
        minIdleTime,
        /**
         * 超时等待时间，以毫秒为单位
         */
        timeout,
        /**
         * 连接初始化SQL 
         */
        connectionInitSqls
    }

}
