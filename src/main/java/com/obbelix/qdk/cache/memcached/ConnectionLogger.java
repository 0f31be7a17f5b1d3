/*
 * Logs memcached connection losses and re-established connections, with the reconnect count,
 * through MemcachedWrapper's shared logger. createClient registers an instance as an observer on
 * the client it builds.
 */
package com.obbelix.qdk.cache.memcached;

import java.net.SocketAddress;

import net.spy.memcached.ConnectionObserver;

final class ConnectionLogger implements ConnectionObserver {
    ConnectionLogger(MemcachedWrapper memcachedWrapper) {
    }

    @Override
    public final void connectionLost(final SocketAddress sa) {
        MemcachedWrapper.logger.info("lost... SocketAddress:"+sa.toString());
    }

    @Override
    public final void connectionEstablished(final SocketAddress sa, final int reconnects) {
        MemcachedWrapper.logger.info("Established... SocketAddress:"+sa.toString()+", reconnectCount:"+reconnects);
    }
}
