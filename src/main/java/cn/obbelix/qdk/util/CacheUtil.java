package cn.obbelix.qdk.util;

import cn.obbelix.qdk.db.RowSetDTO;

import com.obbelix.qdk.cache.CacheHelper;

import javax.servlet.http.HttpServletRequest;

public class CacheUtil {

    public CacheUtil() {
    }

    /**
     * 最多多少个对象
     */
    public static final int MAXELEMENTS = 10000;

    /**
     * 超过最多对象数量后，是否自动写入磁盘
     */
    public static final boolean OVERFLOWTODISK = false;

    /**
     * 是否永久保持
     */
    public static final boolean ETERNAL = false;

    /**
     * 空闲5分钟自动从内存中移出
     */
    public static final long TIMETOIDLESECONDS = 300;

    /**
     * 自从进入内存10分钟自动从内存中移出
     */
    public static final long TIMETOLIVESECONDS = 600;

    /**
     * 根据缓存池名称和关键字获得缓存对象
     * @param request HttpServletRequest
     * @param cacheName String
     * @param key String
     * @return Object
     */
    public static Object getVar(HttpServletRequest request, String cacheName, String key) {
        // Only key reaches CacheHelper. Entries with the same key overwrite each other whatever
        // cacheName is given.
        return CacheHelper.get(key);

    }

    /**
     * 根据关键字获得缓存对象
     * @param request HttpServletRequest
     * @param key String
     * @return Object
     */
    public static Object getVar(HttpServletRequest request, String key) {
        return CacheUtil.getVar(request, "OBBELIX_DEFAULT_CACHE", key);
    }


    /**
     * 根据关键字获得缓存对象并强制转化为RowSetDTO对象
     * @param request HttpServletRequest
     * @param key String
     * @return RowSetDTO
     */
    public static RowSetDTO getDTO(HttpServletRequest request, String key) {
        // A cached object that is not a RowSetDTO throws ClassCastException. A missing key returns
        // null.
        return (RowSetDTO) CacheUtil.getVar(request, key);
    }

    /**
     * 向缓存池添加一个缓存对象
     * @param request HttpServletRequest
     * @param cacheName String
     * @param key String
     * @param varValue Object
     */
    public static void addVar(HttpServletRequest request, String cacheName, Object key, Object varValue) {
        // Passing a null value removes the key instead of storing null. A null key throws
        // NullPointerException at toString.
        if (varValue == null) {//删除特定缓存
            CacheHelper.delete(key.toString());
            return;
        }
        CacheHelper.set(key.toString(), varValue);
    }

    /**
     * 向缓存池添加一个缓存对象
     * @param request HttpServletRequest
     * @param key String
     * @param varValue Object
     */
    public static void addVar(HttpServletRequest request, Object key, Object varValue) {
        CacheUtil.addVar(request, "OBBELIX_DEFAULT_CACHE", key, varValue);
    }


    /**
     * 清除一个缓存池的所有缓存
     * @param request HttpServletRequest
     * @param cacheName String
     */
    public static void clearCached(HttpServletRequest request, String cacheName) {
        // Clearing is done by stopping the whole cache implementation, not just the named pool.
        shutdownCached(request, cacheName);
    }

    /**
     * 清除所有缓存池
     * @param request HttpServletRequest
     */
    public static void clearCached(HttpServletRequest request) {
        CacheUtil.shutdownCached(request,"DEFAULT_CACHE_MANAGER");

    }

    /**
     * 停止缓存实现
     * @param request HttpServletRequest
     * @param cacheName String
     */
    public static void shutdownCached(HttpServletRequest request, String cacheName) {
        // cacheName does not limit the effect: every caller of this method stops the single
        // CacheHelper implementation.
        CacheHelper.getCacheImpl().stop();

    }

    /**
     * 清除所有缓存池子和缓存池
     * @param request HttpServletRequest
     */
    public static void shutdownCached(HttpServletRequest request) {
      CacheUtil.shutdownCached(request,"DEFAULT_CACHE_MANAGER");
    }


}
