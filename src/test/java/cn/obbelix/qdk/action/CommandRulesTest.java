/*
 * Tests the rules the action commands rest on: key matching in the ROWSETDTO_* set operations,
 * precedence in numeric and boolean expressions, the errors NEXTACTIONIF and FORWARDIF report,
 * failing VALIDATE rules, and rejected check codes. Each test starts from the H8_ROWS table that
 * CommandsTest.rows() builds. Going by the assertions, ids 1 to 4 there have names b, a, b, c and
 * qty 5, 3, 8, 1.
 */
package cn.obbelix.qdk.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import cn.obbelix.qdk.action.result.ActionServletResultDTO;
import cn.obbelix.qdk.util.compute.BooleanExpression;
import cn.obbelix.qdk.util.compute.NumericExpression;
import qdktest.Actions;

/** The rules the action commands rest on: equal keys in row sets, precedence, failed rules and check codes. */
public class CommandRulesTest {

	static ActionServletResultDTO run(MockHttpServletRequest req, String text) throws Exception {
		return Actions.run(req, "h8_rules", text);
	}

	@Before
	public void rows() throws Exception {
		// Reuses CommandsTest's table setup, so both classes work on the same rows.
		new CommandsTest().rows();
	}

	@Test
	public void rowSetsWithEqualKeys() throws Exception {
		String all = "=@SELECT id,name,qty FROM H8_ROWS ORDER BY id\n";
		ActionServletResultDTO r = run(Actions.request("h8_rules"), "[1]=QUERY\nTEMP.ALL" + all
				+ "TEMP.D" + all + "ROWSETDTO_SORT_DESC=TEMP.D,QTY\n"
				// plus: every row of the first takes the first row of the second with its key; _QUICK
				// looks on after the row last taken
				+ "TEMP.P=@SELECT id,name FROM H8_ROWS ORDER BY id\nTEMP.PQ=@SELECT id,name FROM H8_ROWS ORDER BY id\n"
				+ "TEMP.Q=@SELECT name,qty FROM H8_ROWS ORDER BY id\n"
				+ "ROWSETDTO_PLUS=TEMP.P,TEMP.Q,NAME\nROWSETDTO_PLUS_QUICK=TEMP.PQ,TEMP.Q,NAME\n"
				// union adds a row of the second only when no row has its key yet, its own earlier rows included
				+ "TEMP.U=@SELECT id,name,qty FROM H8_ROWS WHERE id=2\nROWSETDTO_UNION=TEMP.U,TEMP.ALL,NAME\n"
				+ "TEMP.M" + all + "TEMP.B=@SELECT name FROM H8_ROWS WHERE id=1\nROWSETDTO_MINUS=TEMP.M,TEMP.B,NAME\n"
				+ "TEMP.I" + all + "ROWSETDTO_INTERSECT=TEMP.I,TEMP.B,NAME\n"
				// without key columns whole rows are compared; a row matched twice is kept once
				+ "TEMP.X=@SELECT name FROM H8_ROWS WHERE id<3 ORDER BY id\nTEMP.Y=@SELECT name FROM H8_ROWS ORDER BY id\n"
				+ "ROWSETDTO_INTERSECT=TEMP.X,TEMP.Y\n"
				+ "TEMP.N=@SELECT name FROM H8_ROWS ORDER BY id\nTEMP.O=@SELECT name FROM H8_ROWS WHERE id=3\n"
				+ "ROWSETDTO_MINUS=TEMP.N,TEMP.O\nTEMP.V=@SELECT name FROM H8_ROWS WHERE id=2\nROWSETDTO_UNION=TEMP.V,TEMP.Y\n"
				+ "NEXTACTION=END\n");
		assertTrue(r.getErrorMessage().toString(), r.isExecuteNormal());
		// Sorting compares qty as text, descending: "8", "5", "3", "1" belong to ids 3, 1, 2, 4.
		assertEquals("3,1,2,4", CommandsTest.col(r, "D", "id")); // text order: "8" > "5" > "3" > "1"
		// Row 3 (name b) takes the first Q row named b, which is row 1 with qty 5. _QUICK searches
		// on after the row last taken, so row 3 finds its own qty 8.
		assertEquals("5,3,5,1", CommandsTest.col(r, "P", "qty"));
		assertEquals("5,3,8,1", CommandsTest.col(r, "PQ", "qty"));
		// Starting from id 2 (a), id 1 (b) is added, ids 2 and 3 are skipped because a and b are
		// already present, and id 4 (c) is added.
		assertEquals("2,1,4", CommandsTest.col(r, "U", "id"));
		// Minus by name drops both rows named b, and intersect keeps exactly those.
		assertEquals("2,4", CommandsTest.col(r, "M", "id"));
		assertEquals("1,3", CommandsTest.col(r, "I", "id"));
		// X's b and a both occur in Y; b matches two rows of Y but is kept once.
		assertEquals("b,a", CommandsTest.col(r, "X", "name"));
		assertEquals("a,c", CommandsTest.col(r, "N", "name"));
		// Starting from a, Y adds b and c; Y's second b is dropped.
		assertEquals("a,b,c", CommandsTest.col(r, "V", "name"));
	}

	@Test
	public void operatorPrecedence() throws Exception {
		// Results are doubles as text. With * before + and left-to-right order, 1-2*3+4 = 1-6+4 =
		// -1.0 and 10-4-3 = 3.0, not 9.
		String[][] cases = { { "1-2*3+4", "-1.0" }, { "(1+2*3)*4", "28.0" }, { "10-4-3", "3.0" }, { "2-(3-1)", "0.0" },
				{ "12/2/3", "2.0" }, { "2*(3-1)/4-1", "0.0" }, { "-(2+1)*2", "-6.0" }, { "3/-1+1", "-2.0" } };
		for (String[] c : cases) {
			assertEquals(c[0], c[1], NumericExpression.getValue(c[0]).getStrResult());
		}
		// A name that is not a number, or a blank expression, fails instead of giving a value.
		assertFalse(NumericExpression.getValue("2+x").isComputeSuccess());
		assertFalse(NumericExpression.getValue(" ").isComputeSuccess());
		// AND binds before OR
		assertTrue(BooleanExpression.getValue("2>1 OR 1>2 AND 1>2").getBooleanResult());
		assertFalse(BooleanExpression.getValue("1>2 AND 2>1 OR 1>2").getBooleanResult());
		assertTrue(BooleanExpression.getValue("1+1*2==3 AND 6/2*3>=9").getBooleanResult());

		MockHttpServletRequest req = Actions.request("h8_rules");
		String units = "[2]=QUERY\nHTML=two\nNEXTACTION=END\n[3]=QUERY\nHTML=three\nNEXTACTION=END\n";
		assertEquals("two", run(req, "[1]=QUERY\nNEXTACTIONIF=IF (1-2*3+4==-1) THEN=[2] ELSE=[3]\n" + units).getDirectResponseText().toString());
		// An unknown name in the condition stops the run with an error.
		ActionServletResultDTO r = run(req, "[1]=QUERY\nNEXTACTIONIF=IF (a+1>2) THEN=[2] ELSE=[3]\n" + units);
		assertFalse(r.isExecuteNormal());
		assertTrue(r.getErrorMessage().toString(), r.getErrorMessage().toString().startsWith("[NextActionIf计算异常:"));
		// A condition without parentheses gives the same error.
		r = run(req, "[1]=QUERY\nNEXTACTIONIF=IF 1<2 THEN=[2]\n" + units);
		assertTrue(r.getErrorMessage().toString(), r.getErrorMessage().toString().startsWith("[NextActionIf计算异常:"));
		r = run(req, "[1]=QUERY\nFORWARDIF=IF (1 2) THEN=/a.jsp\n" + units);
		// Two values with no comparison operator between them.
		assertTrue(r.getErrorMessage().toString(), r.getErrorMessage().toString().contains("没有比较运算符"));
	}

	@Test
	public void failingValidationRules() throws Exception {
		MockHttpServletRequest req = Actions.request("h8_rules");
		// Chinese locale, so the messages below are the Chinese ones.
		req.addPreferredLocale(java.util.Locale.CHINA);
		req.setParameter("age", "x1");
		req.setParameter("pwd", "密码");
		ActionServletResultDTO r = run(req, "[1]=QUERY\nVALIDATE={\"name\":\"required\",\"age\":\"int\",\"pwd\":\"length:2,4\"}\n"
				+ "HTML=[:REQUEST.VALIDATE_FLAG]|[:REQUEST.VALIDATE_RESULT]\nNEXTACTION=END\n");
		// name is absent and "x1" is not an integer, which gives two messages joined by ";". The
		// two-character pwd passes length 2 to 4.
		assertEquals("false|name不能为空;age必须是整数", r.getDirectResponseText().toString());
		assertEquals("{name=name不能为空, age=age必须是整数}", req.getAttribute("VALIDATE_ERRORS").toString());

		// options: lengths in bytes, blanks pass all but required, stop at the first error
		req = Actions.request("h8_rules");
		req.addPreferredLocale(java.util.Locale.CHINA);
		req.setParameter("pwd", "密码");
		req.setParameter("qty", "");
		// byteMode counts pwd in bytes, where it exceeds 4, and skipNull lets the empty qty pass
		// number. quickFail stops at pwd's failure, so the required rule on qty never runs and one
		// error remains, carrying the rule's own errormsg.
		r = run(req, "[1]=QUERY\nVALIDATE_OPTION={\"byteMode\":\"1\",\"skipNull\":\"1\",\"quickFail\":\"true\"}\n"
				+ "VALIDATE=[{\"name\":\"qty\",\"type\":\"number\"},{\"name\":\"pwd\",\"type\":\"length:2,4\",\"errormsg\":\"bad pwd\"},"
				+ "{\"name\":\"qty\",\"type\":\"required\"}]\nHTML=[:REQUEST.VALIDATE_RESULT]\nNEXTACTION=END\n");
		assertEquals("bad pwd", r.getDirectResponseText().toString());
		assertEquals(1, ((Map<?, ?>) req.getAttribute("VALIDATE_ERRORS")).size());

		r = run(req, "[1]=QUERY\nVALIDATE=name:required\nHTML=[:REQUEST.VALIDATE_FLAG]|[:REQUEST.VALIDATE_RESULT]\nNEXTACTION=END\n");
		// Text that is not JSON is reported as a format error instead of being checked.
		assertEquals("false|校验规则格式错误", r.getDirectResponseText().toString());
	}

	@Test
	public void wrongCheckCodes() throws Exception {
		MockHttpServletRequest req = Actions.request("h8_rules");
		// Issues a real code through SYSTEM.RANDOMCHECKCODE; it stays known only within this JVM.
		String code = run(req, "[1]=QUERY\nHTML=[:SYSTEM.RANDOMCHECKCODE]\nNEXTACTION=END\n").getDirectResponseText().toString();
		String file = "[1]=QUERY\nHTMLCHECKCODE=[:code]\nHTML=passed\nNEXTACTION=END\n";
		// Empty, too short, too long, and one of the same length. The appended character differs
		// from the first, so the shifted string cannot equal the code even if all six characters
		// are alike.
		for (String wrong : new String[] { "", "ABC", code + "X", code.substring(1) + (code.charAt(0) == '2' ? '3' : '2') }) {
			req.setParameter("code", wrong);
			ActionServletResultDTO r = run(req, file);
			// A wrong code stops the unit before HTML and sends the user back with an alert.
			assertEquals(wrong, "", r.getDirectResponseText().toString());
			assertEquals("alert('校验码输入不正确！');history.back();", r.getForwardDTO().getJavaScriptStr());
		}
		// The wrong tries left the issued code in place, and trimming plus upper-casing let a
		// blank-led lower-case copy pass; passing uses the code up.
		req.setParameter("code", " " + code.toLowerCase());
		assertEquals("passed", run(req, file).getDirectResponseText().toString());
	}
}
