/*
 * Implements ICache on a local Ehcache CacheManager, keeping every entry in one cache named
 * "defaultSpace". Reads, writes and deletes each fetch that cache through getOrCreateCache, which
 * builds it from the manager's default settings on first use. The loader variants of get read
 * first, and on a miss they call the loader and store its result through set.
 */
package com.obbelix.qdk.cache.ehcache;

import com.obbelix.qdk.cache.ICache;
import com.obbelix.qdk.cache.ICache.IDataLoader;
import com.obbelix.qdk.logger.ILogger;
import com.obbelix.qdk.logger.LoggerFactory;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;

/**
 * 缓存接口Ehcache实现方法
 * 
 *
 */
public class CacheHelperEhcache implements ICache {

    private static final ILogger logger = LoggerFactory
            .getLogger(CacheHelperEhcache.class);

    private final CacheManager cacheManager;

    public CacheHelperEhcache() {
        // CacheManager.create() hands back Ehcache's shared singleton manager instead of building
        // a new one.
        this.cacheManager = CacheManager.create();
    }

    private Cache getOrCreateCache(String cacheName) {
        Cache cache = cacheManager.getCache(cacheName);
        if (cache == null) {
            // The check is repeated under the manager's lock so that only one thread adds a
            // missing cache. The second getCache inside the lock picks up a cache that another
            // thread added in the meantime.
            synchronized (cacheManager) {
                cache = cacheManager.getCache(cacheName);
                if (cache == null) {
                    logger.warn("Could not find cache config ["+cacheName+"], using default.");
                    cacheManager.addCacheIfAbsent(cacheName);
                    cache = cacheManager.getCache(cacheName);
                    logger.debug("Cache [" + cacheName + "] started.");
                }
            }
        }
        return cache;
    }

    @Override
    public boolean set(String key, Object value) {
        String cacheName = "defaultSpace";
        Element active = new Element(key, value);
        // Idle time and live time both take DEF_EXPIRE, which ICache defines as 0.
        active.setTimeToIdle(DEF_EXPIRE);
        active.setTimeToLive(DEF_EXPIRE);
        getOrCreateCache(cacheName).put(active);
        return true;
    }

    @Override
    public boolean set(String key, Object value, int expire) {
        String cacheName = "defaultSpace";
        Element active = new Element(key, value);
        // Only time-to-idle takes expire here. The entry lapses after expire seconds without being
        // read, and its time-to-live stays as the cache configures it.
        active.setTimeToIdle(expire);
        getOrCreateCache(cacheName).put(active);
        return true;
    }

    @Override
    public Object get(String key) {
        String cacheName = "defaultSpace";
        Element value = getOrCreateCache(cacheName).get(key);
        if (value == null) {
            return null;
        }
        return value.getObjectValue();
    }

    @Override
    public Object getAndTouch(String key, int expire) {
        return get(key);
    }

    @Override
    public Object get(String key, IDataLoader cl) {
        return get(key, cl, DEF_EXPIRE);
    }

    @Override
    public Object get(String key, IDataLoader cl, int expire) {
        // A stored null reads back as null, so a loader that returns null runs again on every
        // call.
        Object obj = get(key);
        if (obj == null) {
            obj = cl.load();
            set(key, obj, expire);
        }
        return obj;
    }

    @Override
    public boolean delete(String key) {
        String cacheName = "defaultSpace";
        return getOrCreateCache(cacheName).remove(key);
    }

    @Override
    public void stop() {
        cacheManager.clearAll();
        cacheManager.shutdown();
    }

}
