package com.obbelix.qdk.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import cn.obbelix.qdk.util.RequestUtil;

import com.obbelix.qdk.ShareConfig;
import com.obbelix.qdk.cache.ehcache.CacheHelperEhcache;
import com.obbelix.qdk.cache.memcached.CacheHelperMemcached;
import com.obbelix.qdk.util.ConfigUtil;
import com.obbelix.qdk.util.ObjectId;

import qdktest.Actions;

/**
 * SESSION. and APPLICATION. values of action files (past the licence check) in the cache that
 * QDKFilter chose: Ehcache by default, memcached (started by scripts/services.sh) as QDKFilter
 * builds it for app.cache.impl=memcache.
 */
public class CacheBackendsTest {
	private static final String HOSTS = "127.0.0.1:11211";

	private static MockHttpServletRequest session(String sid, String action) throws Exception {
		MockHttpServletRequest req = Actions.request(action);
		RequestUtil.addVar(req, "_ck_user_sessionId", sid);
		return req;
	}

	private static String run(String sid, String name, String text, String... params) throws Exception {
		MockHttpServletRequest req = session(sid, name);
		for (int i = 0; i < params.length; i += 2) {
			req.setParameter(params[i], params[i + 1]);
		}
		return Actions.run(req, name, text).getDirectResponseText().toString().trim();
	}

	/** One session sets SESSION.H9V and APPLICATION.H9A; the next request of that session and another session read them. */
	private static void sessionAndApplicationValues(String value) throws Exception {
		String a = new ObjectId().toSimple();
		String b = new ObjectId().toSimple();
		run(a, "h9set", "[1]=QUERY\nSESSION.H9V==[:v]\nAPPLICATION.H9A==[:v]\n", "v", value);
		String read = "[1]=QUERY\nHTML=<[:SESSION.H9V]|[:APPLICATION.H9A]>\n";
		assertEquals("<" + value + "|" + value + ">", run(a, "h9get", read));
		assertEquals("<|" + value + ">", run(b, "h9get", read));
		// the entry is in the installed cache, under the application key and the session id
		assertEquals(value, CacheHelper.get(ConfigUtil.getAK() + "_" + a + "_H9V"));
	}

	@Test
	public void sessionValuesInEhcacheByDefault() throws Exception {
		Actions.request("h9");
		assertEquals("ehcache", ShareConfig.getShareConfig().get("app.cache.impl"));
		assertTrue(CacheHelper.getCacheImpl() instanceof CacheHelperEhcache);
		sessionAndApplicationValues("e-" + System.nanoTime());
	}

	@Test
	public void sessionValuesInMemcached() throws Exception {
		Actions.request("h9");
		ICache before = CacheHelper.getCacheImpl();
		ICache memcached = new CacheHelperMemcached(HOSTS, null, null);
		CacheHelper.init(memcached);
		try {
			String value = "m-" + System.nanoTime();
			sessionAndApplicationValues(value);
			// not in the Ehcache that was installed before
			assertFalse(value.equals(before.get(ConfigUtil.getAK() + "_H9A")));
			// another client of the same server sees the value
			CacheHelperMemcached other = new CacheHelperMemcached(HOSTS);
			assertEquals(value, other.get(ConfigUtil.getAK() + "_H9A"));
			other.stop();
		} finally {
			CacheHelper.init(before);
			memcached.stop();
		}
	}

	/**
	 * As SessionUtil uses them: a value set with an expiry lives on while it is read (getAndTouch
	 * with the same expiry), an unread one expires; delete removes. Both back ends at once.
	 */
	@Test
	public void expiryRefreshedByReads() throws Exception {
		Actions.request("h9");
		ICache[] caches = { CacheHelper.getCacheImpl(), new CacheHelperMemcached(HOSTS, null, null) };
		try {
			String k = "h9_" + new ObjectId().toSimple();
			for (ICache c : caches) {
				assertTrue(c.set(k + "r", "v", 3));
				assertTrue(c.set(k + "u", "v", 3));
				assertTrue(c.set(k + "d", "v"));
				assertTrue(c.delete(k + "d"));
				assertNull(c.get(k + "d"));
			}
			for (int i = 0; i < 5; i++) {
				Thread.sleep(1000);
				for (ICache c : caches) {
					assertEquals(c.toString(), "v", c.getAndTouch(k + "r", 3));
				}
			}
			for (ICache c : caches) {
				assertNull(c.toString(), c.get(k + "u"));
			}
		} finally {
			caches[1].stop();
		}
	}
}
