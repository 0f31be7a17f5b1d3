/*
 * Tests the action engine end to end. Each test writes action-file text through Actions, runs it
 * for a mock request against the MariaDB data source "qdk", and checks the response text, request
 * attributes, forward target or table contents. The @Before method rebuilds h5_items with three
 * rows (1 apple 5, 2 pear 3, 3 plum 8), and every expected count and value below starts from that
 * state. db() reads the table back without going through the engine.
 */
package cn.obbelix.qdk.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;

import javax.servlet.http.Cookie;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import cn.obbelix.qdk.action.result.ActionServletResultDTO;
import cn.obbelix.qdk.action.result.ForwardDTO;
import cn.obbelix.qdk.util.ApplicationUtil;
import com.obbelix.qdk.db.DataSourceHelper;
import qdktest.Actions;

/** One test for each job of the action engine, on action files run against MariaDB. */
public class ActionEngineTest {

	/** Runs statements on the data source "qdk"; a SELECT gives its first column of the first row. */
	static String db(String... sqls) throws Exception {
		qdktest.TestApp.url("/");
		Connection c = DataSourceHelper.me().getConnection("qdk");
		try {
			String last = null;
			for (String s : sqls) {
				// execute returns true only for a statement with a result set, which is then run
				// again with executeQuery to read its first row. Only SELECTs change the returned
				// value, the last one wins, and an empty result gives null.
				if (c.createStatement().execute(s)) {
					ResultSet rs = c.createStatement().executeQuery(s);
					last = rs.next() ? rs.getString(1) : null;
				}
			}
			return last;
		} finally {
			// Closing in finally gives the connection back even when a statement throws.
			c.close();
		}
	}

	static ActionServletResultDTO run(MockHttpServletRequest req, String text) throws Exception {
		// Every run uses the file name h5_engine, so a test can keep one mock request across
		// several runs.
		return Actions.run(req, "h5_engine", text);
	}

	static String out(ActionServletResultDTO r) {
		return r.getDirectResponseText().toString();
	}

	@Before
	public void table() throws Exception {
		// Rebuilding before each test undoes the inserts, updates and deletes of the tests before
		// it.
		db("DROP TABLE IF EXISTS h5_items", "CREATE TABLE h5_items (id INT PRIMARY KEY, name VARCHAR(40), qty INT)",
				"INSERT INTO h5_items VALUES (1,'apple',5),(2,'pear',3),(3,'plum',8)");
	}

	@Test
	public void readsCommentsCommonUnitHeadersSettingsRowsAndSeries() throws Exception {
		// A BOM, leading blanks and both comment styles are skipped. The TEMP.C line before the
		// first header forms the common unit, and "[ load ]" is stored as "[load]".
		File f = Actions.write("h5_read", "\uFEFF  // comment\n-- comment\nTEMP.C==common\n"
				+ "[ load ] = loopsql\nDataSource=qdk\nIDPARAMETER=id\nDBTYPE=mysql\n"
				+ "<qdk>{SQL2005}TEMP.A=@SELECT 1\nTEMP.B=$SELECT 2\nTEMP.S=x{-->?,-->1-->3}y\n[END]\n");
		ActionSeriesDTO s = ReadActionFile.readFile(f.getAbsolutePath(), "other", false);
		// Three units: the common unit, [load] and [END].
		assertEquals(3, s.getActionCount());
		assertEquals("TEMP.C", s.getAction("[ACTION_FILE_COMMON_UNIT]").getRowsList().getRow(0).getVar());
		ActionUnitDTO u = s.getAction("[load]");
		assertEquals("LOOPSQL", u.getActionType());
		assertEquals("id", u.getIdParameter());
		assertEquals("qdk", u.getDb_DataSourceName_actionUnit_define());
		// DBTYPE=mysql gives the unit 4, while the "{SQL2005}" prefix gives its row 2, so a row's
		// type is kept apart from its unit's.
		assertEquals(4, u.getDbType());
		assertEquals(3, u.getRowsList().size());
		ActionUnitRowObjectDTO a = u.getRowsList().getRow(0);
		assertEquals('@', a.getVarType());
		assertEquals("SELECT 1", a.getValueString());
		assertEquals(2, a.getDbType());
		assertEquals('$', u.getRowsList().getRow(1).getVarType());
		// The series {-->?,-->1-->3} expands to 1 through 3, each followed by a comma, giving "x"
		// + "1,2,3," + "y".
		assertEquals("x1,2,3,y", u.getRowsList().getRow(2).getValueString());
		assertTrue(s.getAction("[END]").isEndActionNode());
		// a unit without its own DataSource gets the one given to the reader
		assertEquals("other", s.getAction("[ACTION_FILE_COMMON_UNIT]").getDb_DataSourceName_actionUnit_define());
	}

	@Test
	public void queryBindsColumnsRowSetsCountsAndPages() throws Exception {
		MockHttpServletRequest req = Actions.request("h5_engine");
		req.setParameter("id", "2");
		// With id=2 the two targets take pear's name and qty 3, "$" gives all rows as JSON, and
		// TEMP.J_count and TEMP.RESULT both hold the count 3. "@{2,2}" asks for page 2 of size 2,
		// which holds only the third row, plum.
		ActionServletResultDTO r = run(req, "[1]=QUERY\n"
				+ "TEMP.N,REQUEST.Q=SELECT name,qty FROM h5_items WHERE id=[:id]\n"
				+ "TEMP.J=$SELECT id FROM h5_items ORDER BY id\n"
				+ "REQUEST.ALL=@SELECT name FROM h5_items ORDER BY id\n"
				+ "HTML=[:TEMP.N]/[:REQUEST.Q]/[:TEMP.J]/[:TEMP.J_count]/[:TEMP.RESULT]\n"
				+ "{MYSQL}REQUEST.P=@{2,2}SELECT name FROM h5_items ORDER BY id\n"
				+ "DTO2JSON=REQUEST.P\nNEXTACTION=END\n");
		assertTrue(r.getErrorMessage().toString(), r.isExecuteNormal());
		// HTML and DTO2JSON output are joined with nothing between them.
		assertEquals("pear/3/[{\"id\":\"1\"},{\"id\":\"2\"},{\"id\":\"3\"}]/3/3[{\"name\":\"plum\"}]", out(r));
		// "@" leaves a RowSetDTO in the request under the name without its REQUEST. prefix.
		assertEquals(3, ((cn.obbelix.qdk.db.RowSetDTO) req.getAttribute("ALL")).getCachedRowCount());
	}

	@Test
	public void sqlGivesAffectedRowsIfSuccessAndResult() throws Exception {
		MockHttpServletRequest req = Actions.request("h5_engine");
		req.setParameter("nm", "o'neil");
		ActionServletResultDTO r = run(req, "[1]=SQL\n"
				+ "TEMP.I=INSERT INTO h5_items VALUES (4,'[:nm]',1)\n"
				+ "TEMP.U=UPDATE h5_items SET qty=qty+1 WHERE id<3\n"
				+ "HTML=[:TEMP.I],[:TEMP.U],[:TEMP.IFSUCCESS],[:TEMP.RESULT];\n"
				+ "TEMP.D=DELETE FROM h5_items WHERE id=3\nHTML=[:TEMP.D],[:TEMP.RESULT]\nNEXTACTION=END\n");
		// The INSERT adds 1 row and the UPDATE of ids 1 and 2 touches 2, so IFSUCCESS is 1 and
		// RESULT holds the latest count, 2. After the DELETE of one row both the count and RESULT
		// read 1.
		assertEquals("1,2,1,2;1,1", out(r));
		// The quote in o'neil reaches the table intact, so [:nm] is escaped inside SQL text.
		assertEquals("o'neil", db("SELECT name FROM h5_items WHERE id=4"));
		// apple's qty 5 plus 1.
		assertEquals("6", db("SELECT qty FROM h5_items WHERE id=1"));
		assertNull(db("SELECT name FROM h5_items WHERE id=3"));
	}

	@Test
	public void loopSqlRunsOncePerConfirmedValue() throws Exception {
		MockHttpServletRequest req = Actions.request("h5_engine");
		req.setParameter("k", new String[] { "1", "2", "3" });
		req.setParameter("q", new String[] { "10", "20", "30" });
		req.setParameter("CHECK_CONFIRM", new String[] { "1", "3" });
		// CHECK_CONFIRM lists 1 and 3, so only two of the three k/q pairs run.
		ActionServletResultDTO r = run(req, "[1]=LOOPSQL\nIDPARAMETER=k\n"
				+ "TEMP.C=UPDATE h5_items SET qty=[@q] WHERE id=[@k]\n"
				+ "HTML=[:TEMP.C]/[:TEMP.LOOPSQL_SUCCESS]/[:TEMP.LOOPSQL_SUCCESSROWCOUNT]/[:TEMP.REALLOOP]\nNEXTACTION=END\n");
		// Two rows updated, two successes, two loops; id 1 gets 10, id 3 gets 30 and id 2 keeps
		// its 3.
		assertEquals("2/2/2/2", out(r));
		assertEquals("10", db("SELECT qty FROM h5_items WHERE id=1"));
		assertEquals("3", db("SELECT qty FROM h5_items WHERE id=2"));
		assertEquals("30", db("SELECT qty FROM h5_items WHERE id=3"));
	}

	@Test
	public void preparedModeBindsRequestValues() throws Exception {
		MockHttpServletRequest req = Actions.request("h5_engine");
		req.setParameter("id", "1");
		req.setParameter("nm", "x' OR '1'='1");
		req.setParameter("k", new String[] { "2", "3" });
		String file = "[1]=QUERY\nTEMP.N=SELECT count(*) FROM h5_items WHERE name='[:nm]'\nHTML=[:TEMP.N];\nNEXTACTION=[2]\n"
				+ "[2]=SQL\nTEMP.C=UPDATE h5_items SET name='[:nm]' WHERE id=[:id]\nNEXTACTION=[3]\n"
				+ "[3]=LOOPSQL\nTEMP.L=UPDATE h5_items SET name=[@k] WHERE id=[@k]\nHTML=[:TEMP.C],[:TEMP.L]\nNEXTACTION=END\n";
		// DBMODE=P puts QUERY, SQL and LOOPSQL on bound parameters. The finally puts D back, so a
		// failure here cannot leave later tests in prepared mode.
		ApplicationUtil.addVar(null, "DBMODE", "P");
		ActionServletResultDTO r;
		try {
			r = run(req, file);
		} finally {
			ApplicationUtil.addVar(null, "DBMODE", "D");
		}
		// The injection text matches no name (0); the UPDATE changes row 1 and the loop changes
		// rows 2 and 3. The whole string lands in the column as plain data.
		assertEquals("0;1,2", out(r));
		assertEquals("x' OR '1'='1", db("SELECT name FROM h5_items WHERE id=1"));
		// name=[@k] with k=3 stores "3".
		assertEquals("3", db("SELECT name FROM h5_items WHERE id=3"));
		// the P types take the prepared way in any DBMODE
		req.setParameter("nm", "pl'um");
		// With DBMODE back at D, the P-prefixed unit types must still bind, and pl'um stored
		// intact shows they do.
		r = run(req, file.replace("=QUERY", "=PQUERY").replace("=SQL", "=PSQL").replace("=LOOPSQL", "=PLOOPSQL"));
		assertEquals("0;1,2", out(r));
		assertEquals("pl'um", db("SELECT name FROM h5_items WHERE id=1"));
	}

	@Test
	public void variablesFromEveryScope() throws Exception {
		MockHttpServletRequest req = Actions.request("h5_engine");
		req.setParameter("p", "it's");
		req.setParameter("n", "7");
		req.setAttribute("R1", "attr");
		req.setCookies(new Cookie("CK", "cookie"));
		MockHttpServletResponse resp = new MockHttpServletResponse();
		// Read and run directly instead of through run(), so the test holds the response and can
		// read the cookie that COOKIE.OUT sets.
		ActionSeriesDTO s = ReadActionFile.readFile(Actions.write("h5_vars", "[1]=QUERY\nTEMP.T==t\nCOOKIE.OUT==v[:n]\n"
				+ "TEMP.M=R.GET:validate.required,qty\n"
				+ "HTML=[:p]|[:TEMP.T]|[:REQUEST.R1]|[:COOKIE.CK]|[:#n]|[:#p]|[:R.validate.int]|[:TEMP.M]|\n"
				+ "HTML=[:SYSTEM.UUID]|[:SYSTEM.SEQUENCE_ID]\nNEXTACTION=END\n").getAbsolutePath(), "qdk", false);
		ActionServletResultDTO r = new ActionServletResultDTO();
		DoActionSeries.beginToDo(req, resp, s, r, "1");
		String[] v = out(r).split("\\|");
		// A parameter written into text has its single quote doubled.
		assertEquals("it''s", v[0]);
		assertEquals("t", v[1]);
		assertEquals("attr", v[2]);
		assertEquals("cookie", v[3]);
		// "#" reads a parameter as a number: 7 passes, while p's text comes out as "null".
		assertEquals("7", v[4]);
		assertEquals("null", v[5]);
		// R.validate.int keeps its {0} placeholder, and R.GET with the argument qty fills it in.
		assertTrue(v[6], v[6].contains("{0}"));
		assertTrue(v[7], v[7].startsWith("qty") && !v[7].contains("{0}"));
		// SYSTEM.UUID gives the dashed 36-character form; SEQUENCE_ID gives at least ten digits.
		assertTrue(v[8], v[8].matches("[0-9a-f]{8}-[0-9a-f-]{27}"));
		assertTrue(v[9], v[9].matches("\\d{10,}"));
		// [:n] is replaced inside a cookie value as well, giving v7.
		assertEquals("v7", resp.getCookie("OUT").getValue());

		// REQUEST.EXITSBLOB: BLOB names a file in the application's temp folder, never one outside it
		new File(Actions.WEBROOT, "temp").mkdirs();
		java.nio.file.Files.write(new File(Actions.WEBROOT, "temp/h5.bin").toPath(), new byte[] { 1 });
		req.setParameter("BLOB", "h5.bin");
		// h5.bin exists in <webroot>/temp, so the result is 1.
		assertEquals("1", out(run(req, "[1]=QUERY\nHTML=[:REQUEST.EXITSBLOB]\nNEXTACTION=END\n")));
		req.setParameter("BLOB", new File("pom.xml").getAbsolutePath());
		// An absolute path outside that folder gives 0, even though pom.xml exists.
		assertEquals("0", out(run(req, "[1]=QUERY\nHTML=[:REQUEST.EXITSBLOB]\nNEXTACTION=END\n")));
	}

	@Test
	public void flowBetweenUnitsAndFiles() throws Exception {
		// A second action file whose leading line forms a common unit setting TEMP.O; its [1]
		// jumps back into h5_engine at [6].
		Actions.write("h5_other", "TEMP.O==o\n[1]=QUERY\nHTML=other[:TEMP.O];\nNEXTACTION=h5_engine[6]\n");
		MockHttpServletRequest req = Actions.request("h5_engine");
		// START=2 begins the run at [2] instead of the first unit.
		req.setParameter("START", "2");
		// Path: [2], where id 99 has no row, takes NOROWNEXT to [3]; [3] finds rows and takes
		// LEASTONEROWNEXT to [4]; case 3 leads to [5]; success leads to h5_other[1], which writes
		// "othero;" and returns to [6]. plum's qty 8 fails ?>=9 but passes ?>=8, leading to [7];
		// 8>10 is false, so ELSE leads to [8], which writes "end" and stops at [END]. Each "wrong"
		// line follows a jump that must be taken.
		ActionServletResultDTO r = run(req, "[1]=QUERY\nHTML=wrong\nNEXTACTION=END\n"
				+ "[2]=QUERY\nTEMP.X=SELECT qty FROM h5_items WHERE id=99\nNOROWNEXT=[3]\nHTML=wrong\nNEXTACTION=END\n"
				+ "[3]=QUERY\nREQUEST.L=@SELECT id FROM h5_items\nLEASTONEROWNEXT=[4]\nHTML=wrong\nNEXTACTION=END\n"
				+ "[4]=QUERY\nREQUEST.L=@SELECT id FROM h5_items\nNEXTACTIONCASE=2 THEN=[1]\nNEXTACTIONCASE=3 THEN=[5]\nNEXTACTION=END\n"
				+ "[5]=SQL\nTEMP.C=UPDATE h5_items SET qty=qty WHERE id=1\nIFSUCCESS=h5_other[1]\nNEXTACTION=END\n"
				+ "[6]=QUERY\nTEMP.Q=SELECT qty FROM h5_items WHERE id=3\nTEMP.Q=?>=9 NEXT=[1]\nTEMP.Q=?>=8 NEXT=[7]\nNEXTACTION=END\n"
				+ "[7]=QUERY\nNEXTACTIONIF=IF ([:TEMP.Q]>10) THEN=[1] ELSE=[8]\n"
				+ "[8]=QUERY\nHTML=end\nNEXTACTION=[END]\nHTML=wrong\n[END]\n");
		assertTrue(r.getErrorMessage().toString(), r.isExecuteNormal());
		assertEquals("othero;end", out(r));

		// FORWARDURL gives a plain forward; REDIRECTURL gives a redirect and keeps a query string
		// or a full URL as written.
		ForwardDTO f = run(req, "[2]=QUERY\nFORWARDURL=/a.jsp\nHTML=wrong\n").getForwardDTO();
		assertEquals("/a.jsp", f.getPath());
		assertFalse(f.isReDirect());
		f = run(req, "[2]=QUERY\nREDIRECTURL=/b.jsp?x=1\n").getForwardDTO();
		assertEquals("/b.jsp?x=1", f.getPath());
		assertTrue(f.isReDirect());
		assertEquals("https://h5.example/p", run(req, "[2]=QUERY\nREDIRECTURL=https://h5.example/p\n").getForwardDTO().getPath());
		// JAVASCRIPT text comes back as the forward's script string.
		assertEquals("alert(1)", run(req, "[2]=QUERY\nJAVASCRIPT=alert(1)\n").getForwardDTO().getJavaScriptStr());

		// a common unit that ends the run still drops the row that sends it on, so a file kept for
		// the next request (the action-file cache) goes to the start that request asks for
		ActionSeriesDTO s = ReadActionFile.readFile(Actions.write("h5_common", "TEMP.X=SELECT qty FROM h5_items WHERE id=[:id]\n"
				+ "NOROWNEXT=END\n[1]=QUERY\nHTML=one\nNEXTACTION=END\n[2]=QUERY\nHTML=two\nNEXTACTION=END\n").getAbsolutePath(), "qdk", false);
		// The series s is parsed once and reused, as the action-file cache would reuse it. With id
		// 99 the common unit ends the first run, and the second run, with id 1 and START=2, must
		// still reach [2].
		for (String id : new String[] { "99", "1" }) {
			req = Actions.request("h5_common");
			req.setParameter("id", id);
			req.setParameter("START", id.equals("1") ? "2" : "1");
			r = new ActionServletResultDTO();
			DoActionSeries.beginToDo(req, new MockHttpServletResponse(), s, r, "1");
		}
		// r holds the second run's result.
		assertEquals("two", out(r));
	}

	@Test
	public void outputsTextJsonXmlAndRowSets() throws Exception {
		MockHttpServletRequest req = Actions.request("h5_engine");
		ActionServletResultDTO r = run(req, "[1]=QUERY\nREQUEST.L=@SELECT id,name FROM h5_items WHERE id<3 ORDER BY id\n"
				+ "HTML=<b>\nJSON={\"a\":1}\nDTO2JSON=REQUEST.L,v\nDTOCOL2JSON=REQUEST.L,,2\nNEXTACTION=END\n");
		assertEquals("<b>{\"a\":1}var v = [{\"id\":\"1\",\"name\":\"apple\"},{\"id\":\"2\",\"name\":\"pear\"}]"
				+ "{\"id\":[\"2\"],\"name\":[\"pear\"]}", out(r));
		// A JSON line marks the whole response as JSON.
		assertTrue(r.isDirectResponseJSON());
		r = run(req, "[1]=QUERY\nREQUEST.L=@SELECT id,name FROM h5_items WHERE id<3 ORDER BY id\n"
				+ "XML=<list>\nXML_1ROWDTO=REQUEST.L,one\nXML_NROWDTO=REQUEST.L,row\nXML=</list>\nNEXTACTION=END\n");
		assertTrue(r.isDirectResponseXML());
		// XML lines make the response XML with a prolog. XML_1ROWDTO writes the first row under
		// <one>, and XML_NROWDTO writes every row under <row>.
		assertTrue(out(r), out(r).matches("<\\?xml [^>]*\\?>\\s*<list><one><id>1</id><name>apple</name></one>"
				+ "<row><id>1</id><name>apple</name></row><row><id>2</id><name>pear</name></row></list>"));
		r = run(req, "[1]=QUERY\nREQUEST.M=@SELECT 'a<b&c' AS n\nXML_1ROWDTO=REQUEST.M,one\nNEXTACTION=END\n");
		// Column text is escaped in XML output.
		assertTrue(out(r), out(r).endsWith("<one><n>a&lt;b&amp;c</n></one>"));
		r = run(req, "[1]=QUERY\nHTML=x\n");
		assertFalse(r.isExecuteNormal());
		// A unit that ends without any NEXTACTION fails with this message.
		assertEquals("[没有定义 NextAction! ]", r.getErrorMessage().toString());
	}

	@Test
	public void mistakesGiveTheCodesOwnMessages() throws Exception {
		// A missing action file reads as null instead of throwing.
		assertNull(ReadActionFile.readFile(new File(Actions.WEBROOT, "WEB-INF/action/h5_none.action").getPath(), "qdk", false));
		MockHttpServletRequest req = Actions.request("h5_engine");
		ActionServletResultDTO r = run(req, "[1]=QUERY\nTEMP.X=DELETE FROM h5_items\nNEXTACTION=END\n");
		assertFalse(r.isExecuteNormal());
		// QUERY refuses a DELETE before running it; the count still being 3 shows no row was
		// removed.
		assertEquals("[actionUnit:[1] TEMP.X=DELETE FROM h5_items 为非查询类SQL语句]", r.getErrorMessage().toString());
		assertEquals("3", db("SELECT count(*) FROM h5_items"));
	}
}
