/*
 * Implements the ICache contract by forwarding each call to one MemcachedWrapper built in the
 * constructor, so every method shares that single wrapper. The loader-backed get reads first,
 * calls the loader only on a miss, and writes back only a non-null result before returning it.
 * stop shuts the wrapper down.
 */
package com.obbelix.qdk.cache.memcached;

import com.obbelix.qdk.cache.ICache;
import com.obbelix.qdk.cache.ICache.IDataLoader;

public class CacheHelperMemcached implements ICache {

    private final MemcachedWrapper wrapper;

    public CacheHelperMemcached(String server) {
        this(server, null,null);
    }

    public CacheHelperMemcached(String server, String user,String pass) {
        wrapper = new MemcachedWrapper(server,user,pass);
    }

    @Override
    public boolean set(String key, Object value) {
        // DEF_EXPIRE is inherited from ICache, so both set overloads share one write path and
        // differ only in expiry.
        return wrapper.setWithExpiry(key, value,DEF_EXPIRE);
    }

    @Override
    public boolean set(String key, Object value, int expire) {
        return wrapper.setWithExpiry(key, value,expire);
    }

    @Override
    public Object get(String key) {
        Object value = wrapper.getValue(key);
        if (value == null) {
            return null;
        }
        return value;
    }

    @Override
    public Object getAndTouch(String key, int expire) {
        // The read and the expiry refresh happen in a single wrapper call.
        Object value = wrapper.getAndTouch(key,expire);
        if (value == null) {
            return null;
        }
        return value;
    }

    @Override
    public Object get(String key, IDataLoader cl) {
        return get(key, cl, DEF_EXPIRE);
    }

    @Override
    public Object get(String key, IDataLoader cl, int expire) {
        Object value = wrapper.getValue(key);
        if (value == null) {
            // A loader that returns null writes nothing back, so it runs again on every later call
            // for this key.
            value = cl.load();
            if (value != null) {
                wrapper.setWithExpiry(key, value, expire);
            }
        }

        if (value == null) {
            return null;
        }
        return value;
    }

    @Override
    public boolean delete(String key) {
        return wrapper.deleteKey(key);
    }

    @Override
    public void stop() {
        wrapper.shutdown();
    }
}
