/*
 * Runs one short action text per family of commands under the name "h8_cmd" and asserts on temp
 * row sets, table contents, forwards, response text and session or request state. rows rebuilds
 * H8_ROWS before each test, and CommandRulesTest reuses rows and col. Tests that change shared
 * state (the app config group, the ACTIONENCRYPT variable, the bad-word file, the CommandsTest
 * logger) restore it in finally blocks, so later tests see the shipped setup.
 */
package cn.obbelix.qdk.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.servlet.http.HttpSessionEvent;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import cn.obbelix.qdk.action.execute.CommonAction;
import cn.obbelix.qdk.action.result.ActionServletResultDTO;
import cn.obbelix.qdk.db.RowSetDTO;
import cn.obbelix.qdk.file.TxtFileUtil;
import cn.obbelix.qdk.session.Listener;
import cn.obbelix.qdk.session.OnLineUserManager;
import cn.obbelix.qdk.util.ApplicationUtil;
import com.obbelix.qdk.ShareConfig;
import com.obbelix.qdk.util.PathUtil;
import qdktest.Actions;

/** One test for each family of action commands, run past the licence check on data the test makes. */
public class CommandsTest {

	static ActionServletResultDTO run(MockHttpServletRequest req, String text) throws Exception {
		return Actions.run(req, "h8_cmd", text);
	}

	static String out(ActionServletResultDTO r) {
		return r.getDirectResponseText().toString();
	}

	/** The given column of every row, joined by ",". */
	static String col(ActionServletResultDTO r, String var, String col) {
		RowSetDTO rs = (RowSetDTO) r.getTempResultListDTO().getVar(var);
		StringBuilder sb = new StringBuilder();
		// Rows count from 1. A null cell is appended as "null", which the qty check in
		// rowSetCommands relies on.
		for (int i = 1; i <= rs.getCachedRowCount(); i++) {
			sb.append(i > 1 ? "," : "").append(rs.col(i, col));
		}
		return sb.toString();
	}

	/**
	 * Dropping the table first makes this usable as setup both here and in CommandRulesTest.
	 */
	@Before
	public void rows() throws Exception {
		// the table name is upper case: the SQL that INSERTFROMDTO and its kin write upper-cases it
		ActionEngineTest.db("DROP TABLE IF EXISTS H8_ROWS", "CREATE TABLE H8_ROWS (id INT PRIMARY KEY, name VARCHAR(20), qty INT)",
				"INSERT INTO H8_ROWS VALUES (1,'b',5),(2,'a',3),(3,'b',8),(4,'c',1)");
	}

	@Test
	public void rowSetCommands() throws Exception {
		String all = "=@SELECT id,name FROM H8_ROWS ORDER BY id\n";
		ActionServletResultDTO r = run(Actions.request("h8_cmd"), "[1]=QUERY\n"
				+ "TEMP.B=@SELECT id,name,qty FROM H8_ROWS WHERE id>2\n"
				+ "TEMP.S" + all + "ROWSETDTO_SORT=TEMP.S,NAME\n"
				+ "TEMP.D" + all + "ROWSETDTO_SORT_DESC=TEMP.D,NAME,ID\n"
				+ "TEMP.P=@SELECT id,name FROM H8_ROWS WHERE id<4 ORDER BY id\nROWSETDTO_PLUS=TEMP.P,TEMP.B,ID\n"
				+ "TEMP.U=@SELECT id,name,qty FROM H8_ROWS WHERE id<3 ORDER BY id\nROWSETDTO_UNION=TEMP.U,TEMP.B,ID\n"
				+ "TEMP.I" + all + "ROWSETDTO_INTERSECT=TEMP.I,TEMP.B,ID\n"
				+ "TEMP.M" + all + "ROWSETDTO_MINUS=TEMP.M,TEMP.B,ID\nROWSETDTO_SETCOL=TEMP.M,NAME,z\n"
				+ "TEMP.R" + all + "ROWSETDTO_RANDOM=TEMP.R,2\nROWSETDTO_SETIDCOL=TEMP.R,ID\nNEXTACTION=END\n");
		assertTrue(r.getErrorMessage().toString(), r.isExecuteNormal());
		assertEquals("2,1,3,4", col(r, "S", "id")); // equal keys keep their order
		// The sort is NAME descending, then ID descending: c4, b3, b1, a2.
		assertEquals("4,3,1,2", col(r, "D", "id"));
		assertEquals("1,2,3", col(r, "P", "id"));
		assertEquals("b,a,b", col(r, "P", "name"));
		// Of P's ids only 3 is in B, so only that row gets B's qty, 8. Rows 1 and 2 find no match
		// and have no qty.
		assertEquals("null,null,8", col(r, "P", "qty"));
		// U holds ids 1 and 2, and B adds 3 and 4, each with its own qty.
		assertEquals("1,2,3,4", col(r, "U", "id"));
		assertEquals("5,3,8,1", col(r, "U", "qty"));
		// B holds ids 3 and 4, so INTERSECT keeps those and MINUS keeps 1 and 2.
		assertEquals("3,4", col(r, "I", "id"));
		assertEquals("1,2", col(r, "M", "id"));
		assertEquals("z,z", col(r, "M", "name"));
		// RANDOM keeps two rows. SETIDCOL then fills ID with values checked only as longer than
		// five characters and distinct.
		String[] ids = col(r, "R", "id").split(",");
		assertEquals(2, ids.length);
		assertTrue(ids[0], ids[0].length() > 5 && !ids[0].equals(ids[1]));
		assertEquals(2, col(r, "R", "name").split(",").length);
	}

	@Test
	public void writesRowSetsToTheDatabase() throws Exception {
		// A holds ids 11 and 12, copies of rows 1 and 2 with qty 5 and 3.
		ActionServletResultDTO r = run(Actions.request("h8_cmd"), "[1]=QUERY\n"
				+ "TEMP.A=@SELECT id+10 AS id,name,qty FROM H8_ROWS WHERE id<3\nINSERTFROMDTO=H8_ROWS,TEMP.A\n"
				+ "ROWSETDTO_SETCOL=TEMP.A,NAME,it's\nUPDATEFROMDTO=H8_ROWS,TEMP.A,ID\n"
				+ "TEMP.D=@SELECT id,name FROM H8_ROWS WHERE id IN (1,3)\nDELETEFROMDTO=H8_ROWS,TEMP.D,ID\nNEXTACTION=END\n");
		assertTrue(r.getErrorMessage().toString(), r.isExecuteNormal());
		// Ids 1 and 3 were deleted, and 11 and 12 were inserted.
		assertEquals("2,4,11,12", ActionEngineTest.db("SELECT group_concat(id ORDER BY id) FROM H8_ROWS"));
		// The apostrophe in it's reaches both rows intact through the update.
		assertEquals("it's,it's", ActionEngineTest.db("SELECT group_concat(name ORDER BY id) FROM H8_ROWS WHERE id>10"));
		assertEquals("5", ActionEngineTest.db("SELECT qty FROM H8_ROWS WHERE id=11"));
	}

	@Test
	public void computesConditions() throws Exception {
		String units = "[2]=QUERY\nHTML=two\nNEXTACTION=END\n[3]=QUERY\nHTML=three\nNEXTACTION=END\n";
		MockHttpServletRequest req = Actions.request("h8_cmd");
		req.setParameter("n", "8");
		// With n=8, 8/2+1 is 5, which meets >=5, and 1<2 holds, so THEN runs.
		assertEquals("two", out(run(req, "[1]=QUERY\nNEXTACTIONIF=IF ([:n]/2+1>=5 AND 1<2) THEN=[2] ELSE=[3]\n" + units)));
		// (8-1)*2 is 14 and 3<>3 is false, so ELSE runs.
		assertEquals("three", out(run(req, "[1]=QUERY\nNEXTACTIONIF=IF (([:n]-1)*2<10 OR 3<>3) THEN=[2] ELSE=[3]\n" + units)));
		// without ELSE a false condition goes on with the next row
		assertEquals("on", out(run(req, "[1]=QUERY\nNEXTACTIONIF=IF ([:n]==7) THEN=[2]\nHTML=on\nNEXTACTION=END\n" + units)));
		// 8!=8 is false, so ELSE's path becomes the forward.
		ActionServletResultDTO r = run(req, "[1]=QUERY\nFORWARDIF=IF ([:n]!=8) THEN=/a.jsp ELSE=/b.jsp\n");
		assertEquals("/b.jsp", r.getForwardDTO().getPath());
		r = run(req, "[1]=QUERY\nREDIRECTIF=IF ([:n]*[:n]==64) THEN=/c.jsp\n");
		assertEquals("/c.jsp", r.getForwardDTO().getPath());
		// 8*8 is 64, and the REDIRECTIF forward is marked as a redirect.
		assertTrue(r.getForwardDTO().isReDirect());
	}

	@Test
	public void encryptsAndSignsUnitOutput() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(1024);
		KeyPair keys = g.generateKeyPair();
		Map<String, Object> app = ShareConfig.getShareConfig().getGroup("app");
		// The private key goes into the shared app group as Base64 of its encoded form. It is
		// removed in finally so later tests run without it.
		app.put("rsaPrivateKey", Base64.getEncoder().encodeToString(keys.getPrivate().getEncoded()));
		// In UTF-8 the text is 6+1+150 = 157 bytes.
		String text = "密文 " + new String(new char[150]).replace('\0', 'x');
		try {
			ActionServletResultDTO r = run(Actions.request("h8_cmd"), "[1]=QUERY\nENCRYPT=TRUE\nHTML=" + text + "\nNEXTACTION=END\n");
			assertTrue(r.isEncrypt());
			assertFalse(r.isSignature());
			// PKCS#1 padding fits at most 117 bytes into each 128-byte block of a 1024-bit key, so
			// 157 bytes take two blocks.
			byte[] sealed = Base64.getDecoder().decode(r.getDirectResponseTextEncrypt());
			assertEquals(256, sealed.length); // two blocks of a 1024-bit key
			Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			// The output was sealed with the private key, so the public key opens it.
			c.init(Cipher.DECRYPT_MODE, keys.getPublic());
			assertEquals(text, decryptAll(c, sealed));

			r = run(Actions.request("h8_cmd"), "[1]=QUERY\nSIGNATURE=TRUE\nHTML=" + text + "\nNEXTACTION=END\n");
			assertTrue(r.isSignature());
			Signature v = Signature.getInstance("SHA256withRSA");
			v.initVerify(keys.getPublic());
			v.update(text.getBytes(StandardCharsets.UTF_8));
			// The signature covers the UTF-8 bytes of the unit's text.
			assertTrue(v.verify(Base64.getDecoder().decode(r.getDirectResponseTextSignature())));
			// verify resets the Signature, so this update starts afresh on the changed text, which
			// must not verify.
			v.update((text + ".").getBytes(StandardCharsets.UTF_8));
			assertFalse(v.verify(Base64.getDecoder().decode(r.getDirectResponseTextSignature())));
		} finally {
			app.remove("rsaPrivateKey");
		}
	}

	/**
	 * Opens each 128-byte block on its own and joins the plain bytes before decoding them as
	 * UTF-8. sealed.length is expected to be a multiple of 128.
	 */
	static String decryptAll(Cipher c, byte[] sealed) throws Exception {
		java.io.ByteArrayOutputStream o = new java.io.ByteArrayOutputStream();
		for (int i = 0; i < sealed.length; i += 128) {
			o.write(c.doFinal(sealed, i, 128));
		}
		return new String(o.toByteArray(), StandardCharsets.UTF_8);
	}

	@Test
	public void readsEncryptedActionFiles() throws Exception {
		File plain = Actions.write("h8_plain", "// 说明\n[1]=QUERY\nTEMP.A=SELECT name FROM H8_ROWS WHERE id=2\n"
				+ "-- note\nHTML=名字[:TEMP.A]\nNEXTACTION=END\n");
		File sealed = new File(plain.getParentFile(), "h8_sealed.action");
		TxtFileUtil.encryptAndRemoveComments(plain.getPath(), sealed.getPath(), true);
		String stored = new String(Files.readAllBytes(sealed.toPath()), StandardCharsets.UTF_8);
		assertFalse(stored, stored.contains("SELECT") || stored.contains("说明") || stored.contains("note"));
		assertTrue(stored, stored.contains("名字"));

		// with ACTIONENCRYPT=1 the engine reads the files it goes on to as encrypted ones
		MockHttpServletRequest req = Actions.request("h8_cmd");
		// ACTIONENCRYPT is an application variable, so it is set back to "0" in finally.
		ApplicationUtil.addVar(null, "ACTIONENCRYPT", "1");
		try {
			// The sealed unit's TEMP.A reads the name of id 2, which is a.
			assertEquals("名字a", out(run(req, "[1]=QUERY\nNEXTACTION=h8_sealed[1]\n")));
		} finally {
			ApplicationUtil.addVar(null, "ACTIONENCRYPT", "0");
		}
		// Read with false as the last argument, the sealed file yields no [1] unit.
		assertFalse(ReadActionFile.readFile(sealed.getPath(), "qdk", false).hasAction("[1]"));
	}

	@Test
	public void checksCodesRulesWordsAndLogs() throws Exception {
		MockHttpServletRequest req = Actions.request("h8_cmd");
		String code = out(run(req, "[1]=QUERY\nHTML=[:SYSTEM.RANDOMCHECKCODE]\nNEXTACTION=END\n"));
		req.setParameter("code", code);
		req.setParameter("age", "30");
		// The code made on this same request is sent back. skipNull lets the absent price pass the
		// number rule, and age 30 is an integer.
		ActionServletResultDTO r = run(req, "[1]=QUERY\nHTMLCHECKCODE=[:code]\n"
				+ "VALIDATE_OPTION={\"skipNull\":\"1\"}\n"
				+ "VALIDATE=[{\"name\":\"age\",\"type\":\"int\"},{\"name\":\"price\",\"type\":\"number\"}]\n"
				+ "HTML=[:REQUEST.VALIDATE_FLAG]\nNEXTACTION=END\n");
		assertEquals("true", out(r));
		assertTrue(((Map<?, ?>) req.getAttribute("VALIDATE_ERRORS")).isEmpty());

		File words = new File(PathUtil.getPathByRelpath("badWord.txt"));
		byte[] shipped = Files.readAllBytes(words.toPath());
		// The shipped word list holds only the two section headers, in GBK.
		assertTrue(new String(shipped, Charset.forName("GBK")).matches("(?s)\\s*\\[违禁词\\]\\s*\\[敏感词\\]\\s*"));
		try {
			Files.write(words.toPath(), "[违禁词]\n赌博\n[敏感词]\n彩票\n".getBytes("GBK"));
			// The test list gets a modified time two seconds ahead and the restore gets four, so
			// the two writes never share a time.
			words.setLastModified(System.currentTimeMillis() + 2000);
			req.setParameter("t", "买彩票不如彩票店，不赌博");
			// 彩票 occurs twice and counts as a warning, and 赌博 once as an error, which gives code
			// 412. The plain text finds nothing and gets code 200.
			assertEquals("{\"code\":412,\"msg\":\"false\",\"data\":{\"warn\":[{\"彩票\":2}],\"error\":[{\"赌博\":1}]}}|"
					+ "{\"code\":200,\"msg\":\"ok\",\"data\":[]}",
					out(run(req, "[1]=QUERY\nTEMP.W=CHECKBADWORD|[:t]\nTEMP.V=CHECKBADWORD|plain\nHTML=[:TEMP.W]|[:TEMP.V]\nNEXTACTION=END\n")));
		} finally {
			Files.write(words.toPath(), shipped);
			words.setLastModified(System.currentTimeMillis() + 4000);
		}

		final List<String> logged = new ArrayList<String>();
		Logger logger = Logger.getLogger(CommonAction.class);
		// Records the level and rendered message of each event the CommandsTest logger passes on.
		AppenderSkeleton appender = new AppenderSkeleton() {
			protected void append(LoggingEvent e) {
				logged.add(e.getLevel() + ":" + e.getRenderedMessage());
			}
			public void close() {
			}
			public boolean requiresLayout() {
				return false;
			}
		};
		Level level = logger.getLevel();
		// DEBUG is set so the debug line is not filtered out. The old level and the appender are
		// restored in finally.
		logger.setLevel(Level.DEBUG);
		logger.addAppender(appender);
		try {
			run(req, "[1]=QUERY\nLOG.DEBUG=d [:age]\nLOG.INFO=i\nLOG.WARN=w\nLOG.ERROR=e\nNEXTACTION=END\n");
		} finally {
			logger.removeAppender(appender);
			logger.setLevel(level);
		}
		// [:age] was filled from the request as 30, and the four lines keep their order.
		assertEquals("[DEBUG:d 30, INFO:i, WARN:w, ERROR:e]", logged.toString());
	}

	@Test
	public void runsActionClassesAndTheDynamicClass() throws Exception {
		MockHttpServletRequest req = Actions.request("h8_cmd");
		String cls = "ACTIONCLASS=cn.obbelix.qdk.action.ActionClassExample\nHTML=[:REQUEST.OK]\nNEXTACTION=END\n";
		ActionServletResultDTO r = run(req, "[1]=QUERY\nREQUEST.OK==1\n" + cls);
		assertEquals("okok", out(r));
		r = run(req, "[1]=QUERY\n" + cls);
		// Without REQUEST.OK the run ends abnormally and writes no text.
		assertFalse(r.isExecuteNormal());
		assertEquals("", out(r));
		assertEquals("[aaaaaaaaaaaaaaaaaaaaaaaa]", r.getErrorMessage().toString());
		r = run(req, "[1]=QUERY\nACTIONCLASS=h8.NoSuchClass\nHTML=x\n");
		assertEquals("[程序错误，没有找到 java类 :h8.NoSuchClass]", r.getErrorMessage().toString());

		// ActionServlet's DynamicActionClassName: loaded by name, run before the file; its result stops
		// the file and names where to forward
		DynamicClassFor_do dyn = (DynamicClassFor_do) Class.forName("cn.obbelix.qdk.action.DynamicClassFor_do_Example").newInstance();
		req.setParameter("ok", "1");
		// With ok=1 the file goes on. With ok=0 it stops, and the result asks for a forward to a
		// path starting with '/'.
		assertFalse(dyn.execute(req).isStopActionFileExecute());
		req.setParameter("ok", "0");
		DynamicClassFor_do_ResultDTO d = dyn.execute(req);
		assertTrue(d.isStopActionFileExecute());
		assertTrue(d.isForwardURL());
		assertTrue(d.getForwardURL_or_javascript_str().startsWith("/"));
	}

	@Test
	public void tracksOnlineUsers() throws Exception {
		MockHttpServletRequest a = Actions.request("h8_cmd");
		a.setRemoteAddr("10.0.0.1");
		// LISTENER_ATTRIBUTE names the session attributes kept for the user. The id is stored
		// upper-cased as U8, and CHECKONLINE writes 1 into TEMP.RESULT.
		ActionServletResultDTO r = run(a, "[1]=QUERY\nSESSION.LOGIN==bob\nSESSION.UNAME==Bob B\n"
				+ "LISTENER_ATTRIBUTE=LOGIN,UNAME\nLISTENER_ID=u8\nLISTENER_ID_CHECKONLINE=u8\nHTML=[:TEMP.RESULT]\nNEXTACTION=END\n");
		assertEquals("1", out(r));
		assertEquals("U8", a.getSession().getAttribute("00000000"));
		assertEquals("bob", OnLineUserManager.getOnLineUserDTO_ByUserID("U8").loginID);
		assertEquals("Bob B", OnLineUserManager.getOnLineUserDTO_ByUserID("U8").userName);

		String check = "[1]=QUERY\nLISTENER_ID_CHECK2IPLOGIN=U8\nHTML=[:TEMP.RESULT]\nLISTENER_ID_CHECKONLINE=U8\nHTML=[:TEMP.RESULT]\nNEXTACTION=END\n";
		MockHttpServletRequest b = Actions.request("h8_cmd");
		b.setRemoteAddr("10.0.0.2");
		// From another address both checks give 1. From the user's own address the two-address
		// check gives 0.
		assertEquals("11", out(run(b, check)));
		assertEquals("01", out(run(a, check)));

		// the container ends the session: the listener registered in web.xml takes the user off the list
		new Listener().sessionDestroyed(new HttpSessionEvent(a.getSession()));
		assertEquals("00", out(run(b, check)));

		run(a, "[1]=QUERY\nLISTENER_ID=u8\nNEXTACTION=END\n");
		assertNotNull(OnLineUserManager.getOnLineUserDTO_ByUserID("U8"));
		// An empty LISTENER_ID_REMOVE takes the user of this request's session off the list and
		// clears the session attribute.
		run(a, "[1]=QUERY\nLISTENER_ID_REMOVE=\nNEXTACTION=END\n");
		assertNull(OnLineUserManager.getOnLineUserDTO_ByUserID("U8"));
		assertNull(a.getSession().getAttribute("00000000"));
	}

	@Test
	public void readsTextsOfTheRequestLocale() throws Exception {
		String file = "[1]=QUERY\nTEMP.M=R.GET:validate.length, pwd,6,12\nHTML=[:TEMP.M]|[:R.Validate.Int]|[:R.h8.none]\nNEXTACTION=END\n";
		MockHttpServletRequest req = Actions.request("h8_cmd");
		req.addPreferredLocale(java.util.Locale.CHINA);
		// The arguments after the key fill the message's placeholders. A text read without them
		// keeps {0}, and a key with no text comes back upper-cased.
		assertEquals("pwd的长度必须在6到12之间|{0}必须是整数|H8.NONE", out(run(req, file)));
		// app.languageResource=zh_CN,en_US: a mock request's own locale "en" reads en_US
		assertEquals("The length of pwd must be between 6 and 12|{0} must be an integer|H8.NONE", out(run(Actions.request("h8_cmd"), file)));
	}
}
