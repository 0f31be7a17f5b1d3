/*
 * Checks QDKFilter and its configuration through the started application: headers set by the
 * filter chain, the registered data source, URL pattern matching, and ShareConfig values with
 * their defaults. Tests that read application state call TestApp.url first and discard its result,
 * so they depend on what that call sets up.
 */
package com.obbelix.qdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Test;

import com.obbelix.qdk.db.DataSourceHelper;

import qdktest.TestApp;

public class QDKFilterTest {

	@Test
	public void startedApplicationRunsItsFiltersWithTheConfiguration() throws Exception {
		HttpURLConnection con = TestApp.open("/");
		// Reading the code sends the request so the headers below are available.
		con.getResponseCode();
		// RequestFilter (app.filterList, pattern /*) issues the session cookie
		String cookie = con.getHeaderField("Set-Cookie");
		assertTrue(cookie, cookie.startsWith("_SESSIONID_COOKIE_NAME="));
		assertEquals("no-cache", con.getHeaderField("Cache-Control"));
		// CacheControlFilter's own header from web.xml
		assertEquals("nosniff", con.getHeaderField("X-Content-Type-Options"));

		// filter.requestFilter.cachecontrol from qdkConfig.properties reaches RequestFilter
		con = TestApp.open("/style.css");
		con.getResponseCode();
		// A static file gets a real Expires value, not "0".
		assertFalse("0".equals(con.getHeaderField("Expires")));

		// authFilter (pattern /auth/*) forwards a request that is not signed on; /do is not its pattern
		assertTrue(TestApp.body(TestApp.open("/auth/do?action=x")).contains("Please sign on first."));
		// /do lies outside authFilter's pattern, so the sign-on page does not appear there.
		assertFalse(TestApp.body(TestApp.open("/do?action=x")).contains("Please sign on first."));
	}

	@Test
	public void registeredDataSourceConnectsToMariaDB() throws Exception {
		TestApp.url("/");
		// The name "qdk" is the one app.dsList holds, checked below.
		Connection con = DataSourceHelper.me().getConnection("qdk");
		try {
			ResultSet rs = con.createStatement().executeQuery("select version()");
			assertTrue(rs.next());
			assertTrue(rs.getString(1), rs.getString(1).contains("MariaDB"));
		} finally {
			// Closed in finally so the connection is released even when an assertion fails.
			con.close();
		}
	}

	@Test
	public void urlPatternForms() {
		// A bare instance with no init is enough, since the matcher needs no configuration.
		QDKFilter f = new QDKFilter();
		assertTrue(f.isRequestoUrlPatternMatch("/do", "/do"));
		assertTrue(f.isRequestoUrlPatternMatch("/*", "/any/thing"));
		assertTrue(f.isRequestoUrlPatternMatch("/foo/bar/*", "/foo/bar/baz"));
		assertTrue(f.isRequestoUrlPatternMatch("/foo/bar/*", "/foo/bar"));
		assertFalse(f.isRequestoUrlPatternMatch("/foo/bar/*", "/foo/barx"));
		// "*.ext" needs the exact extension at the end: ".fooo" fails, and "/root/action" has no
		// dot at all.
		assertTrue(f.isRequestoUrlPatternMatch("*.foo", "/bar/baz.foo"));
		assertFalse(f.isRequestoUrlPatternMatch("*.foo", "/bar/baz.fooo"));
		assertFalse(f.isRequestoUrlPatternMatch("*.action", "/root/action"));
		// A pattern without a wildcard needs the whole path, not a prefix; an empty pattern
		// matches nothing.
		assertFalse(f.isRequestoUrlPatternMatch("/do", "/doService"));
		assertFalse(f.isRequestoUrlPatternMatch("", "/do"));
	}

	@Test
	public void shareConfigGroupsAndDefaults() throws Exception {
		TestApp.url("/");
		ShareConfig config = ShareConfig.getShareConfig();
		// a file value, a dotted group, and the app defaults that the file does not set
		assertEquals("qdk", config.get("app.dsList"));
		// getGroup strips the group prefix, so "url" reads filter.requestFilter.url.
		assertEquals("/*", config.getGroup("filter.requestFilter").getString("url"));
		assertEquals("false", config.get("app.isDebug"));
		// getInt turns the app default into a number.
		assertEquals(45, config.getGroup("app").getInt("sessionTimeout"));
		assertNull(config.get("app.noSuchKey"));
		// An unknown group gives an empty group, not null.
		assertTrue(config.getGroup("no.such.group").isEmpty());
	}
}
