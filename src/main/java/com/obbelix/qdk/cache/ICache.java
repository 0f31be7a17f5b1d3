package com.obbelix.qdk.cache;

/**
 * 对缓存接口的封装
 *
 */
public interface ICache {

    /**
     * Key and data limits are declared here; neither shown implementation checks them.
     */
    public static final int MAX_KEY_SIZE = 224;
    public static final int MAX_DATA_SIZE = 1024;
    /**
     * 0 is passed straight through as the expiry; memcached treats 0 as no expiry, and Ehcache
     * reads a zero time-to-live or time-to-idle as unlimited.
     */
    public static final int DEF_EXPIRE = 0;
    public static final int EXPIRE_DAY = 86400;   // 1天
    public static final int EXPIRE_WEEK = 604800; // 1周
    /**
     * Thirty days in seconds: 30 * 86400 = 2592000.
     */
    public static final int EXPIRE_MONTH = 2592000;// 1月


    /**
     * 从缓存中读取数据
     * @param key 键
     * @return 缓存的值
     */
    public Object get( String key );
    
    /**
     * 读取缓存并修改过期时间
     * 
     * @param key
     *            键
     * @param expire
     *            变动的过期时间，单位：秒
     * @return
     */
    public Object getAndTouch(String key, int expire);

    /**
     * 从缓存中读取数据
     *  @param loader
     *         IDataLoader
     *  @return
     */
    public Object get( String key, final IDataLoader loader);

    /**
     * 从缓存中读取数据
     * @param loader IDataLoader
     *            到数据库加载数据的类
     * @param expire int 过期时间，单位：秒
     * @return Object
     */
    public Object get( String key, final IDataLoader loader, int expire);

    /**
     * 添加键值到缓存中
     * @param key String
     * @param value Object
     * @return boolean 是否添加成功
     */
    public boolean set( String key, Object value);

    /**
     * 添加键值到缓存中
     * @param key String
     * @param value Object
     * @param expire int 过期时间，单位：秒
     * @return boolean 是否添加成功
     */
    public boolean set( String key, Object value, int expire);

 

    /**
     * 从缓存中移去键对应的数据
     * @param key String
     */
    public boolean delete( String key);
    
    /**
     * Releases the underlying client or manager; the cache is not meant to be used after this
     * call.
     */
    public void stop();

    /**
     * IDataLoader
     * 从缓存中获取数据的时候，如果没有找到需要的数据，
     * 如果指定了IDataLoader，那么会通过IDataLoader去其他地方（如数据库）读取数据
     */
    public interface IDataLoader {
        /**
         * May return null; what happens to a null result depends on the implementation.
         */
        public Object load();
    }
}
