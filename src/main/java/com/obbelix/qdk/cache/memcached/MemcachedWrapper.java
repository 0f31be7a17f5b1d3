/*
 * Owns one spymemcached client, created in the constructor over the binary protocol, with SASL
 * PLAIN login when both username and password are given. Writes and deletes return futures, and
 * awaitResult blocks on each for at most five seconds, so any failure or timeout comes out as
 * false. Reads use the client's blocking get and getAndTouch. shutdown releases the client.
 */
package com.obbelix.qdk.cache.memcached;

import com.obbelix.qdk.logger.ILogger;
import com.obbelix.qdk.logger.LoggerFactory;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import net.spy.memcached.AddrUtil;
import net.spy.memcached.CASValue;
import net.spy.memcached.ConnectionFactoryBuilder;
import net.spy.memcached.ConnectionFactoryBuilder.Protocol;
import net.spy.memcached.MemcachedClient;
import net.spy.memcached.auth.AuthDescriptor;
import net.spy.memcached.auth.PlainCallbackHandler;
import net.spy.memcached.internal.OperationFuture;

class MemcachedWrapper {
    static final ILogger logger = LoggerFactory.getLogger(MemcachedWrapper.class);

    private final String host;
    private final String username;
    private final String password;
    private MemcachedClient client;

    /**
     * 构造函数
     *
     * @param host string
     * @param username String
     * @param password String
     */
    MemcachedWrapper(String host, String username, String password) {
        this.host = host;
        this.username = username;
        this.password = password;
        // If building the client throws IOException, createClient logs the message and returns
        // null, which leaves client null; shutdown checks for that case.
        this.client = createClient();
    }

    private MemcachedClient createClient() {
        MemcachedClient memcached = null;
        try {
            ConnectionFactoryBuilder builder = new ConnectionFactoryBuilder();
            builder.setProtocol(Protocol.BINARY);
            if(username != null && password != null) {
                AuthDescriptor ad = new AuthDescriptor(new String[]{"PLAIN"},
                        new PlainCallbackHandler(username, password));
                builder.setAuthDescriptor(ad);
            }
            // AddrUtil.getAddresses parses the host string as a list of host:port entries
            // separated by whitespace or commas, so one string can name several servers.
            memcached = new MemcachedClient(builder.build(), AddrUtil.getAddresses(host));
            memcached.addObserver(new ConnectionLogger(this));
        } catch (IOException e) {
            logger.error(e.getMessage());
        }
        return memcached;
    }

    /**
     * @param key     String
     * @param value   Object
     * @param expire  int in seconds
     * @return 成功 true 失败 false
     */
    public final boolean setWithExpiry(final String key, final Object value,int expire) {
        // Memcached reads expire as seconds, and 0 means the entry does not expire. Values above
        // 30 days (2592000, the same as EXPIRE_MONTH) are taken as an absolute Unix time instead.
        final OperationFuture<Boolean> op = client.set(key, expire, value);
        return Boolean.TRUE.equals(awaitResult(op));
    }

    /**
     * @param key    string
     * @return 成功 true 失败 false
     */
    public final boolean deleteKey(final String key) {
        OperationFuture<Boolean> op = client.delete(key);
        return Boolean.TRUE.equals(awaitResult(op));
    }

    /**
     * @param key 缓存key
     * @return Object value
     */
    public final Object getValue(final String key) {
        return client.get(key);
    }
    
    /**
     * @param key 缓存key
     * @return Object value
     */
    public final Object getAndTouch(final String key, final int expire) {
        // Returns the value and at the same time resets its expiry to expire seconds. A missing
        // key gives a null CASValue, which is passed on as null.
        CASValue value = client.getAndTouch(key,expire);
        if(value == null){
            return null;
        }
        return value.getValue();
    }
    

    /**
     * Waits up to 5 seconds for the result. On interruption, failure or timeout it cancels the
     * future, logs the message and returns null, which Boolean.TRUE.equals then turns into false
     * for the callers.
     */
    private static Object awaitResult(final Future future) {
        Object result = null;
        try {
            result = future.get(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            future.cancel(false);
            logger.error(e.getMessage());
        } catch (ExecutionException e) {
            future.cancel(false);
            logger.error(e.getMessage());
        } catch (TimeoutException e) {
            future.cancel(false);
            logger.error(e.getMessage());
        }
        return result;
    }

    public final void shutdown() {
        if(client!=null){
           client.shutdown(); 
        }
    }
}
