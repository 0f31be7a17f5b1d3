package com.obbelix.qdk.cache;

import com.obbelix.qdk.cache.ICache.IDataLoader;

/**
 * Static facade over one process-wide ICache; every call below delegates to whatever
 * implementation init last installed.
 */
public final class CacheHelper {
    /**
     * 缓存接口具体实现
     */
    private static volatile ICache cacheImpl;

    /**
     * 初始化
     * 
     * @param providerInstance
     */
    public static void init(ICache providerInstance) {
        // A null provider is refused up front, so callers fail here rather than with a
        // NullPointerException on first use.
        if (providerInstance == null) {
            throw new RuntimeException("请正确设置使用的缓存实现!");
        }
        // The field is volatile so a provider set by one thread is seen by others; calling init
        // again replaces the provider without stopping the old one.
        cacheImpl = providerInstance;
    }
    
    public static ICache getCacheImpl(){
        return cacheImpl;
    }

    /**
     * 写入缓存
     * 
     * @param key
     *            键(限制224个字符)
     * @param value
     *            值
     * @return
     */
    public static boolean set(String key, Object value) {
        // Until init has run, cacheImpl is null and every delegating method throws
        // NullPointerException.
        return cacheImpl.set(key, value);
    }

    /**
     * 写入缓存
     * 
     * @param key
     *            键(限制224个字符)
     * @param value
     *            值
     * @return
     */
    public static boolean set(String key, Object value, int expire) {
        return cacheImpl.set(key, value, expire);
    }

    /**
     * 读取缓存
     * 
     * @param key
     *            键
     * @return
     */
    public static Object get(String key) {
        return cacheImpl.get(key);
    }

    /**
     * 读取缓存
     * 
     * @param key
     *            键
     * @param expire
     *            过期时间，单位：秒
     * @return
     */
    public static Object getAndTouch(String key, int expire) {
        return cacheImpl.getAndTouch(key, expire);
    }

    /**
     * 封装读取操作:如果根据key没有读到，执行loader的load方法，并把load的结果set存储到cache中
     * 
     * @param key
     * @param loader
     * @return
     */
    public static Object get(String key, final IDataLoader loader) {
        // Miss handling, the loader call and the expiry used belong to the installed
        // implementation, not to this facade.
        return cacheImpl.get(key, loader);
    }

    /**
     * 封装读取操作:如果根据key没有读到，执行loader的load方法，并把load的结果set存储到cache中
     * 
     * @param key
     * @param loader
     * @param expire
     *            过期时间，单位：秒
     * @return
     */
    public static Object get(String key, final IDataLoader loader, int expire) {
        return cacheImpl.get(key, loader, expire);
    }

    /**
     * 删除缓存
     * 
     * @param key
     *            键
     */
    public static boolean delete(String key) {
        return cacheImpl.delete(key);
    }
}
