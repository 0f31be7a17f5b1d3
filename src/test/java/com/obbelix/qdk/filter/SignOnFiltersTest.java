package com.obbelix.qdk.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import javax.servlet.http.Cookie;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import cn.obbelix.qdk.action.DoActionSeries;
import cn.obbelix.qdk.action.ReadActionFile;
import cn.obbelix.qdk.action.result.ActionServletResultDTO;
import cn.obbelix.qdk.util.RequestUtil;
import cn.obbelix.qdk.util.SessionUtil;

import com.obbelix.qdk.ShareConfig;
import com.obbelix.qdk.util.ObjectId;

import qdktest.Actions;
import qdktest.TestApp;

/**
 * AuthFilter (/auth/*), LoginFilter (/member/*), CourseFilter (/course/*) and RequestFilter's
 * headers, through real requests to the started application. A request a filter lets through
 * reaches ActionServlet, which answers with its licence message; AuthFilter's refusal is the
 * auth_fail page.
 */
public class SignOnFiltersTest {
	private static final String SID = "_SESSIONID_COOKIE_NAME";
	private static final String SSO = "SSO_COOKIE";

	private static HttpURLConnection get(String path, String cookies, String... headers) throws Exception {
		HttpURLConnection con = TestApp.open(path);
		if (cookies != null) {
			con.setRequestProperty("Cookie", cookies);
		}
		for (int i = 0; i < headers.length; i += 2) {
			con.setRequestProperty(headers[i], headers[i + 1]);
		}
		return con;
	}

	/** The request got past the filters to ActionServlet (its licence message page). */
	private static boolean passed(HttpURLConnection con) throws Exception {
		int code = con.getResponseCode();
		String body = TestApp.body(con);
		if (body.contains("Please sign on first.")) {
			return false;
		}
		assertEquals(body, 200, code);
		assertTrue(body, body.contains("系统提示信息"));
		return true;
	}

	private static String location(HttpURLConnection con) throws Exception {
		assertEquals(302, con.getResponseCode());
		return con.getHeaderField("Location");
	}

	/** Runs an action file past the licence check for the given session; returns the response with its cookies. */
	private static MockHttpServletResponse act(MockHttpServletRequest req, String name, String text) throws Exception {
		File f = Actions.write(name, text);
		MockHttpServletResponse res = new MockHttpServletResponse();
		DoActionSeries.beginToDo(req, res, ReadActionFile.readFile(f.getAbsolutePath(), "qdk", false), new ActionServletResultDTO(), "1");
		return res;
	}

	private static MockHttpServletRequest session(String sid) throws Exception {
		MockHttpServletRequest req = Actions.request("h9");
		RequestUtil.addVar(req, "_ck_user_sessionId", sid);
		return req;
	}

	@Test
	public void authFilterSignOnCookieFromMarkLogin() throws Exception {
		// not signed on: forwarded to auth_fail; no action, or an ignored action (with its starts), passes
		assertFalse(passed(get("/auth/do?action=h9", null)));
		assertTrue(passed(get("/auth/do", null)));
		assertTrue(passed(get("/auth/do?action=pub", null)));
		assertTrue(passed(get("/auth/do?action=signon.action&start=2", null)));
		assertFalse(passed(get("/auth/do?action=signon&start=3", null)));
		AuthFilter filter = new AuthFilter();
		assertFalse(filter.actionIsIgnore("rep", "1", filter.parseIgnoreActions("rep:11,21")));

		// MARKLOGIN sets the DES-encrypted cookie, bound to the session, client agent and client id
		String sid = new ObjectId().toSimple();
		MockHttpServletRequest req = session(sid);
		req.setCookies(new Cookie(SID, sid));
		req.addHeader("ck_ClientAgent", "h9-agent");
		req.addHeader("ck_ClientId", "h9-device");
		MockHttpServletResponse res = act(req, "h9login", "[1]=QUERY\nTEMP.L=MARKLOGIN|{\"ck_LoginId\":\"u9\",\"ck_LoginName\":\"Ann\"}\n");
		Cookie sso = res.getCookie(SSO);
		assertNotNull(sso);
		assertTrue(sso.isHttpOnly());
		String cookies = SID + "=" + sid + "; " + SSO + "=" + sso.getValue();
		assertTrue(passed(get("/auth/do?action=h9", cookies, "ck_ClientAgent", "h9-agent", "ck_ClientId", "h9-device")));
		assertFalse(passed(get("/auth/do?action=h9", cookies, "ck_ClientAgent", "other", "ck_ClientId", "h9-device")));
		assertFalse(passed(get("/auth/do?action=h9", cookies, "ck_ClientAgent", "h9-agent")));
		// a deployment's own app.ssoKey: a cookie sealed with the shipped key no longer signs on
		java.lang.reflect.Method put = ShareConfig.class.getDeclaredMethod("putValue", String.class, String.class);
		put.setAccessible(true);
		put.invoke(ShareConfig.getShareConfig(), "app.ssoKey", "h9-own-key");
		try {
			assertFalse(passed(get("/auth/do?action=h9", cookies, "ck_ClientAgent", "h9-agent", "ck_ClientId", "h9-device")));
			String own = SID + "=" + sid + "; " + SSO + "=" + act(req, "h9login", "[1]=QUERY\nTEMP.L=MARKLOGIN|{\"ck_LoginId\":\"u9\"}\n").getCookie(SSO).getValue();
			assertTrue(passed(get("/auth/do?action=h9", own, "ck_ClientAgent", "h9-agent", "ck_ClientId", "h9-device")));
		} finally {
			put.invoke(ShareConfig.getShareConfig(), "app.ssoKey", "changeit");
		}
		assertFalse(passed(get("/auth/do?action=h9", SID + "=" + new ObjectId().toSimple() + "; " + SSO + "=" + sso.getValue(),
				"ck_ClientAgent", "h9-agent", "ck_ClientId", "h9-device")));
		assertFalse(passed(get("/auth/do?action=h9", SID + "=" + sid + "; " + SSO + "=0" + sso.getValue(),
				"ck_ClientAgent", "h9-agent", "ck_ClientId", "h9-device")));

		// MARKLOGOUT clears both cookies
		res = act(req, "h9logout", "[1]=QUERY\nTEMP.L=MARKLOGOUT\n");
		assertEquals(0, res.getCookie(SSO).getMaxAge());
		assertEquals(0, res.getCookie(SID).getMaxAge());
	}

	@Test
	public void authFilterSignOnAgesWithSessionTimeout() throws Exception {
		// app.sessionTimeout=45: a sign-on older than that is renewed, one older than twice that ends
		String sid = new ObjectId().toSimple();
		for (int minutes : new int[] { 60, 100 }) {
			String sso = AuthFilter.generateLoginStr("u9", "Ann", "", "", "127.0.0.1", "h9-agent", "h9-device",
					System.currentTimeMillis() - minutes * 60000L, sid);
			HttpURLConnection con = get("/auth/do?action=h9", SID + "=" + sid + "; " + SSO + "=" + sso,
					"ck_ClientAgent", "h9-agent", "ck_ClientId", "h9-device");
			assertEquals(minutes == 60, passed(con));
			String set = String.valueOf(con.getHeaderFields().get("Set-Cookie"));
			// renewed with a new cookie, or cleared
			assertTrue(set, set.matches(".*" + SSO + "=" + (minutes == 60 ? "[0-9a-f]+" : "") + ";.*"));
			assertFalse(set, set.contains(sso));
		}
	}

	@Test
	public void loginFilterNeedsUserIdAndLoginFlag() throws Exception {
		String loc = location(get("/member/do?action=h9&x=1", null));
		assertTrue(loc, loc.contains("/do?action=cislogin&nexturl=" + TestApp.url("/member/do?")));
		assertTrue(loc, loc.contains("action=h9&"));
		// ignored actions: cislogin (all starts) and pub.*
		assertTrue(passed(get("/member/do?action=cislogin", null)));
		assertTrue(passed(get("/member/do?action=pub&start=7", null)));

		String sid = new ObjectId().toSimple();
		act(session(sid), "h9user", "[1]=QUERY\nSESSION.CIS_USERID==u9\n");
		location(get("/member/do?action=h9", SID + "=" + sid));
		act(session(sid), "h9flag", "[1]=QUERY\nSESSION.CIS_LOGIN==1\n");
		assertTrue(passed(get("/member/do?action=h9", SID + "=" + sid)));
		// another session is not signed on
		location(get("/member/do?action=h9", SID + "=" + new ObjectId().toSimple()));
	}

	@Test
	public void courseFilterRoleOrCourseList() throws Exception {
		String loc = location(get("/course/do?action=h9&courseid=c1", SID + "=" + new ObjectId().toSimple()));
		assertTrue(loc, loc.endsWith("/do?action=buycourse&courseid=c1"));
		assertTrue(passed(get("/course/do?action=h9", SID + "=" + new ObjectId().toSimple())));
		assertTrue(passed(get("/course/do?action=pub&courseid=c1", SID + "=" + new ObjectId().toSimple())));

		// a course in the user's list passes, another does not
		String sid = new ObjectId().toSimple();
		SessionUtil.addVar(session(sid), "USER_COURSELIST", new ArrayList<String>(Arrays.asList("c1", "c2")));
		assertTrue(passed(get("/course/do?action=h9&courseid=c2", SID + "=" + sid)));
		sid = new ObjectId().toSimple();
		SessionUtil.addVar(session(sid), "USER_COURSELIST", new ArrayList<String>(Arrays.asList("c1")));
		location(get("/course/do?action=h9&courseid=c3", SID + "=" + sid));

		// a role that may read all
		sid = new ObjectId().toSimple();
		act(session(sid), "h9role", "[1]=QUERY\nSESSION.ROLEID==admin\n");
		assertTrue(passed(get("/course/do?action=h9&courseid=c3", SID + "=" + sid)));
	}

	@Test
	public void requestFilterEncodingAndCacheHeaders() throws Exception {
		// a member-only image: LoginFilter redirects, RequestFilter's headers stay (with a session
		// cookie: Jetty expires responses that set a cookie)
		HttpURLConnection con = get("/member/h9.png?action=h9", SID + "=h9");
		location(con);
		assertEquals("max-age=86400", con.getHeaderField("Cache-Control"));
		assertTrue(con.getHeaderField("Expires"), con.getHeaderField("Expires").matches("\\w{3} \\w{3} .* 20\\d\\d"));
		con = get("/member/do?action=h9", null);
		location(con);
		assertEquals("No-cache", con.getHeaderField("Pragma"));
		assertEquals("no-cache", con.getHeaderField("Cache-Control"));

		// a form body without a charset is read as filter.requestFilter.encoding (UTF-8); one with
		// its own charset keeps it
		for (String charset : new String[] { "", "; charset=ISO-8859-1" }) {
			con = get("/member/do", null);
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded" + charset);
			OutputStream out = con.getOutputStream();
			out.write("action=h9&name=%E4%B8%AD".getBytes(StandardCharsets.US_ASCII));
			out.close();
			String loc = location(con);
			assertTrue(loc, loc.contains(charset.isEmpty() ? "name=%E4%B8%AD&" : "name=%C3%A4%C2%B8%C2%AD&"));
		}
	}
}
