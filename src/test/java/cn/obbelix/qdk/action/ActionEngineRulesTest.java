/*
 * JUnit tests for the action engine's rules and failure paths, reusing ActionEngineTest's helpers.
 * db runs SQL on the data source qdk, run executes action text as the file h5_engine, and out
 * reads the direct response text. Before each test the h5_items table is rebuilt with rows 1
 * apple, 2 pear and 3 plum, so expected names and counts can be fixed. Each test runs action text
 * through ReadActionFile or DoActionSeries and checks the output, the error messages and the temp
 * variables.
 */
package cn.obbelix.qdk.action;

import static cn.obbelix.qdk.action.ActionEngineTest.db;
import static cn.obbelix.qdk.action.ActionEngineTest.out;
import static cn.obbelix.qdk.action.ActionEngineTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import cn.obbelix.qdk.action.result.ActionServletResultDTO;
import qdktest.Actions;

/** The rules and error paths under the engine's jobs, grouped. */
public class ActionEngineRulesTest {

	@Before
	public void table() throws Exception {
		new ActionEngineTest().table();
	}

	@Test
	public void readingRules() throws Exception {
		ActionSeriesDTO s = ReadActionFile.readFile(Actions.write("h5_empty", "").getAbsolutePath(), "qdk", false);
		assertEquals(0, s.getActionCount());

		s = ReadActionFile.readFile(Actions.write("h5_rules", "[a]\nTEMP.P=x{-->?-->08-->10}\nTEMP.Q={-->[?]-->8-->10}\n"
				+ "[b]=SQL\nDataSource=ds2\n[c]=SQL\n<ds3>TEMP.R=DELETE FROM t\nTEMP.S=DELETE FROM t\n").getAbsolutePath(), "qdk", false);
		assertEquals("QUERY", s.getAction("[a]").getActionType());
		// Row 0 expands 08 to 10 and keeps the two-digit width; row 1 puts each number from 8 to
		// 10 into the [?] template.
		assertEquals("x080910", s.getAction("[a]").getRowsList().getRow(0).getValueString());
		assertEquals("[8][9][10]", s.getAction("[a]").getRowsList().getRow(1).getValueString());
		assertEquals("qdk", s.getAction("[a]").getDb_DataSourceName_actionUnit_define());
		// a DataSource setting holds for the units after it; a row's <name> holds for that row
		assertEquals("ds2", s.getAction("[c]").getDb_DataSourceName_actionUnit_define());
		assertEquals("ds3", s.getAction("[c]").getRowsList().getRow(0).getRow_DataSourceDefineStr());
		assertEquals("ds2", s.getAction("[c]").getRowsList().getRow(1).getRow_DataSourceDefineStr());

		// the common unit runs first for any start, and the series can be run again from another one
		s = ReadActionFile.readFile(Actions.write("h5_common", "TEMP.C==c\nHTML=[:TEMP.C]\n"
				+ "[1]=QUERY\nHTML=1\nNEXTACTION=END\n[2]=QUERY\nHTML=2\nNEXTACTION=END\n").getAbsolutePath(), "qdk", false);
		// The same series object runs with starts 1, 2 and 1 again, so a run leaves the series
		// reusable; each output is c followed by the start unit's text.
		for (String start : new String[] { "1", "2", "1" }) {
			MockHttpServletRequest req = Actions.request("h5_common");
			req.setParameter("START", start);
			ActionServletResultDTO r = new ActionServletResultDTO();
			DoActionSeries.beginToDo(req, new MockHttpServletResponse(), s, r, "1");
			assertEquals("c" + start, out(r));
		}
	}

	@Test
	public void queryRules() throws Exception {
		MockHttpServletRequest req = Actions.request("h5_engine");
		// a bound row takes the first row; no row empties the variables and gives RESULT 0
		ActionServletResultDTO r = run(req, "[1]=QUERY\nTEMP.N=SELECT name FROM h5_items ORDER BY id\nHTML=[:TEMP.N],[:TEMP.RESULT];\n"
				+ "TEMP.N=SELECT name FROM h5_items WHERE id=0\nTEMP.J=$SELECT id FROM h5_items WHERE id=0\n"
				+ "HTML=[:TEMP.N],[:TEMP.J],[:TEMP.J_count],[:TEMP.RESULT];\n"
				+ "REQUEST.P=@{1}SELECT id FROM h5_items\nHTML=[:TEMP.RESULT]\nNEXTACTION=END\n");
		// Trace: the first SELECT binds apple with RESULT 1. The no-row SELECT empties TEMP.N,
		// gives the $ row set [] with count 0, and gives RESULT 0. The @{1} query reports RESULT
		// 3.
		assertEquals("apple,1;,[],0,0;3", out(r));

		r = run(req, "[1]=QUERY\nTEMP.N=SELECT nosuch FROM h5_items\nNEXTACTION=END\n");
		assertFalse(r.isExecuteNormal());
		assertTrue(r.getErrorMessage().toString(), r.getErrorMessage().get(0).toString().startsWith("数据库执行错误:"));
		// A failed query leaves IFSUCCESS at 0.
		assertEquals("0", r.getTempResultListDTO().getVar("IFSUCCESS"));

		r = run(req, "[1]=QUERY\nDataSource=h5_nosuch\nTEMP.N=SELECT 1\nNEXTACTION=END\n");
		assertEquals("[运行错误: 无法连接到数据库(h5_nosuch)]", r.getErrorMessage().toString());

		r = run(req, "[1]=QUERY\nHTML=a\nNEXTACTION=[9]\n");
		assertFalse(r.isExecuteNormal());
		// Output already written stays, and the error for the undefined unit is appended as a JSON
		// body with code 404.
		assertEquals("a{\"code\":404,\"data\":\"程序错误：Action文件中 [9] 没有定义\"}", out(r));
	}

	@Test
	public void sqlAndLoopSqlErrorPaths() throws Exception {
		MockHttpServletRequest req = Actions.request("h5_engine");
		ActionServletResultDTO r = run(req, "[1]=SQL\nTEMP.C=SELECT 1\nNEXTACTION=END\n");
		// A SQL unit rejects a row that holds a SELECT.
		assertEquals("[actionUnit:[1] TEMP.C=SELECT 1 为查询类SQL语句]", r.getErrorMessage().toString());

		// a failed statement stops the unit: IFSUCCESS 0, the message, nothing after it
		r = run(req, "[1]=SQL\nTEMP.C=INSERT INTO h5_items VALUES (1,'dup',0)\nIFSUCCESS=[2]\nHTML=after\nNEXTACTION=END\n[2]=QUERY\nHTML=two\n");
		assertFalse(r.isExecuteNormal());
		// Nothing is printed: HTML=after is never reached, and IFSUCCESS does not lead to [2]
		// either.
		assertEquals("", out(r));
		assertEquals("0", r.getTempResultListDTO().getVar("TEMP.IFSUCCESS"));
		assertTrue(r.getErrorMessage().toString(), r.getErrorMessage().get(0).toString().startsWith("数据库执行错误"));

		// LOOPSQL goes on past a failed round, counts both, and without IDPARAMETER runs every value
		req.setParameter("k", new String[] { "3", "4", "5" });
		r = run(req, "[1]=LOOPSQL\nTEMP.C=INSERT INTO h5_items VALUES ([@k],'n[@k]',0)\n"
				+ "HTML=[:TEMP.C]/[:TEMP.LOOPSQL_FAILURE]/[:TEMP.RESULT]\nIFSUCCESS=END\nNEXTACTION=END\n");
		// Trace: k=3 fails on the existing id 3 while 4 and 5 insert, so TEMP.C is 2,
		// LOOPSQL_FAILURE is 1 and RESULT is 2.
		assertEquals("2/1/2", out(r));
		assertEquals("n5", db("SELECT name FROM h5_items WHERE id=5"));
		// A second run makes all three values fail as duplicates, so IFSUCCESS=END is not taken
		// and the HTML line prints with IFSUCCESS 0.
		r = run(req, "[1]=LOOPSQL\nTEMP.C=INSERT INTO h5_items VALUES ([@k],'n',0)\nIFSUCCESS=END\nHTML=none [:TEMP.IFSUCCESS]\nNEXTACTION=END\n");
		assertEquals("none 0", out(r));
	}

	@Test
	public void conditionRules() throws Exception {
		MockHttpServletRequest req = Actions.request("h5_engine");
		req.setParameter("n", "10");
		req.setParameter("s", "pear");
		ActionServletResultDTO r = run(req, "[1]=QUERY\n"
				+ "PARAMETER.n=?<9 NEXT=[x]\nPARAMETER.n=?>9 NEXT=[2]\n"
				+ "[2]=QUERY\nPARAMETER.s=?<>pear NEXT=[x]\nPARAMETER.s=?>apple NEXT=[3]\n"
				+ "[3]=QUERY\nTEMP.E=?==  NEXT=[4]\n"
				+ "[4]=QUERY\nNEXTACTIONIF=IF ([:n]<5) THEN=[x]\nREQUEST.L=@SELECT id FROM h5_items\nNEXTACTIONCASE=2 THEN=[x]\n"
				+ "HTML=done\nNEXTACTION=END\n[x]=QUERY\nHTML=wrong\nNEXTACTION=END\n");
		// Each condition must take the branch that avoids [x]. n=10 fails ?<9, which shows numeric
		// comparison, since as text "10" sorts before "9". pear is above apple, and the unset
		// TEMP.E matches the empty ?==. 10<5 is false, and 3 rows do not match CASE 2, so only
		// HTML=done runs.
		assertTrue(r.getErrorMessage().toString(), r.isExecuteNormal());
		assertEquals("done", out(r));
	}
}
