/*
 * Builds HTML option lists, encoder JavaScript, paged tables, page navigators and forms from a
 * small h11_city table in the qdk data source. Each result is compared with the expected markup
 * character for character. data recreates the table with five rows, two of which hold <, > or & so
 * escaping shows. It also writes WEB-INF/encoder.ini into a temporary web root, and request passes
 * that root to each test through a MockServletContext. Tests that add rows delete them again,
 * because the five-row count is shared by every test in the class.
 */
package cn.obbelix.qdk.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockServletContext;

import cn.obbelix.qdk.db.DBexecute;
import cn.obbelix.qdk.db.LightRowSetDTO;
import cn.obbelix.qdk.db.RowSetDTO;
import cn.obbelix.qdk.db.SQLexecuteContentDTO;
import cn.obbelix.qdk.db.SimpleQueryExecute;
import cn.obbelix.qdk.html.maker.DynatmicFormPageDTO;
import cn.obbelix.qdk.html.maker.RowSetPageNavigator;
import cn.obbelix.qdk.util.ApplicationUtil;

import com.obbelix.qdk.db.DataSourceHelper;

import qdktest.TestApp;

public class PageHelpersTest {
	private static File webRoot;

	private static void sql(String sql, Object... values) throws Exception {
		// A new connection for each statement, closed in finally; values bind to parameters from
		// index 1.
		Connection con = DataSourceHelper.me().getConnection("qdk");
		try {
			PreparedStatement ps = con.prepareStatement(sql);
			for (int i = 0; i < values.length; i++) ps.setObject(i + 1, values[i]);
			ps.execute();
		} finally {
			con.close();
		}
	}

	@BeforeClass
	public static void data() throws Exception {
		TestApp.url("/");
		// Dropping first lets a table left by an earlier run be replaced.
		sql("DROP TABLE IF EXISTS h11_city");
		sql("CREATE TABLE h11_city (id INT PRIMARY KEY, prov VARCHAR(4), name VARCHAR(40))");
		String[][] rows = { { "N", "Beijing" }, { "N", "Tian<jin>" }, { "S", "Guangzhou" }, { "S", "Shen&zhen" }, { "E", "Shanghai" } };
		for (int i = 0; i < rows.length; i++) sql("INSERT INTO h11_city VALUES (?,?,?)", i + 1, rows[i][0], rows[i][1]);
		webRoot = Files.createTempDirectory("h11web").toFile();
		new File(webRoot, "WEB-INF").mkdirs();
		// The definitions: [:?1] takes the argument passed with the name, and names are given with
		// no @, one @ or two @s.
		Files.write(new File(webRoot, "WEB-INF/encoder.ini").toPath(), ("// the page's lists\n"
				+ "DATASOURCE = qdk\n"
				+ "CITY=select id,name from h11_city order by id\n"
				+ "CITYOF=select id,name from h11_city where prov='[:?1]' order by id\n"
				+ "ENCODERTYPE=ENCODER2\n"
				+ "@AREA=select prov,id,name from h11_city order by id\n"
				+ "@@AREA2=select prov,id,name from h11_city where id<3 order by id\n"
				+ "@BAD=select nope from h11_city\n").getBytes(StandardCharsets.UTF_8));
	}

	/** A page request of the application whose web root holds WEB-INF/encoder.ini. */
	private static MockHttpServletRequest request() {
		// The "file:" prefix makes MockServletContext load resources from the temporary folder on
		// disk.
		return new MockHttpServletRequest(new MockServletContext("file:" + webRoot.getAbsolutePath()));
	}

	@Test
	public void optionsListFromTheDatabase() throws Exception {
		MockHttpServletRequest req = request();
		// "cityof" with argument "N" keeps rows 1 and 2 and marks id 2 selected; "Tian<jin>" is
		// escaped.
		assertEquals("<option value=\"1\">Beijing</option><option value=\"2\" selected >Tian&lt;jin&gt;</option>",
				Encoder.optionsHtmlWithArg("N", req, "cityof", "2"));
		LightRowSetDTO light = SimpleQueryExecute.getLightRowSetDTO("qdk", "select id,name from h11_city where id>3 order by id");
		// The LightRowSetDTO form quotes values with single quotes and RowSetDTO with double
		// quotes.
		assertEquals("<option value='4'>Shen&amp;zhen</option><option value='5' selected >Shanghai</option>", HTML.optionsHtml(light, "5"));
		RowSetDTO rs = SimpleQueryExecute.getRowSetDTO("qdk", "select id,name from h11_city where id>3 order by id");
		// Selected value "9" is in no row; with true, an empty prompt option is appended and
		// marked selected.
		assertEquals("<option value=\"4\">Shen&amp;zhen</option><option value=\"5\">Shanghai</option><option value='' selected>请选择</option>",
				HTML.OptionsHtml(rs, "9", true));
	}

	@Test
	public void encoderDefinitionsByAliasTypeAndArgument() throws Exception {
		MockHttpServletRequest req = request();
		// "area" is found as @AREA, an ENCODER2 list filtered by its first column
		assertEquals("<option value=\"3\">Guangzhou</option><option value=\"4\" selected >Shen&amp;zhen</option>",
				Encoder.ENCODER2optionsHtml(req, "area", "S", "4"));
		// A null selection with true adds an empty option and selects it.
		assertEquals("<option value=\"5\">Shanghai</option><option value='' selected></option>", Encoder.optionsHtmlWithArg("E", req, "cityof", null, true));
		assertEquals("var c= new ENCODER();\r\nc.addOneRow2Col('5','Shanghai');", Encoder.makeEncoderObjectJavaScriptWithArg("E", req, "cityof", "c"));
		assertEquals("var a= new ENCODER2();\n\ra.addOneRow3Col('N','1','Beijing');a.addOneRow3Col('N','2','Tian&lt;jin&gt;');",
				Encoder.makeEncoder2ObjectJavaScript(req, "area2", "a"));
		// An unknown name gives an empty string and a zero-row set.
		assertEquals("", Encoder.optionsHtml(req, "nothing", "1"));
		assertEquals(0, Encoder.LightRowSetDTO(req, "nothing").rowCount());
	}

	@Test
	public void cachedEncodersAreCopiedUnlessNamedWithTwoAts() throws Exception {
		MockHttpServletRequest req = request();
		// CACHEUSED "1" turns the encoder cache on; finally sets it back to "0" and removes row 6.
		ApplicationUtil.addVar(null, "CACHEUSED", "1");
		try {
			LightRowSetDTO a1 = Encoder.LightRowSetDTO(req, "area");
			sql("INSERT INTO h11_city VALUES (?,?,?)", 6, "W", "Lhasa");
			LightRowSetDTO a2 = Encoder.LightRowSetDTO(req, "area");
			// Still five rows after row 6 was added, so the second read came from the cache, yet
			// it is a different object.
			assertEquals(5, a2.rowCount());
			assertNotSame(a1, a2);
			// A name defined with two @s returns the same cached object each time.
			assertSame(Encoder.LightRowSetDTO(req, "area2"), Encoder.LightRowSetDTO(req, "area2"));
			// a failing query gives an empty list, as it does without the cache
			assertEquals("", Encoder.optionsHtml(req, "bad", "1"));
		} finally {
			ApplicationUtil.addVar(null, "CACHEUSED", "0");
			sql("DELETE FROM h11_city WHERE id=?", 6);
		}
	}

	private static RowSetDTO page(long no) {
		// Page no of the id-ordered rows, two rows per page.
		SQLexecuteContentDTO q = new SQLexecuteContentDTO("select id,name from h11_city order by id", no, 2L);
		return (RowSetDTO) DBexecute.QuerySQLexecute("qdk", q, 'R').getSuccessReturningObject();
	}

	@Test
	public void pagedTableFromTheDatabase() throws Exception {
		HTMLtableFromRowSet table = new HTMLtableFromRowSet(page(2));
		table.setIDcol("id");
		// The spaces around " id " are ignored, so the id column is hidden.
		table.addHiddenColList(" id ");
		table.setColHref("name", "edit.jsp?id=[@@]");
		table.appendHrefCol("删除", "<a href='del.jsp?id=[@@]'>x</a>");
		table.setCheckBoxType("checkbox");
		table.setCheckBoxValueCol("id");
		table.setNavigatorHref("list.jsp?page=[@@]");
		String html = table.html();

		assertTrue(html, html.startsWith("<form method='post'><table ><tr valign='top' ><td  class=''>name</td><td  class=''><INPUT TYPE=\"checkbox\""));
		assertTrue(html, html.contains("<td  class=''>删除</td></tr><tr valign='top' ><td class=''><A HREF=\"edit.jsp?id=3\">Guangzhou</A></td>"
				+ "<td class=''><input type='checkbox' name='SYS_GRID_CHECKBOX' value=\"3\"></td><td  class=''><a href='del.jsp?id=3'>x</a></td></tr>"));
		assertTrue(html, html.contains("<A HREF=\"edit.jsp?id=4\">Shen&amp;zhen</A>"));
		assertFalse(html, html.contains("Beijing") || html.contains("Shanghai"));
		// Five rows at two per page make three pages; on page 2, first and previous link to 1,
		// next and last to 3.
		assertTrue(html, html.contains("<td colspan='3' align='right'><span>共5行/每页2行第2页/共3页<A Href=\"list.jsp?page=1\">[首页]&nbsp;</A> "
				+ "<A Href=\"list.jsp?page=1\">[前一页]&nbsp;</A><A Href=\"list.jsp?page=3\">[后一页]&nbsp;</A><A Href=\"list.jsp?page=3\">[尾页]&nbsp;</A>"));
		assertTrue(html, html.contains("<option value=\"list.jsp?page=2\" selected >第2页</A></option>"));
	}

	@Test
	public void navigatorAtTheLastPageAndWithRequestParameters() throws Exception {
		MockHttpServletRequest req = request();
		req.setParameter("Q", "a b中");
		req.setParameter("page", "3");
		// The request's Q matches the listed "q" regardless of case and is appended URL-encoded as
		// UTF-8 (space as +, 中 as %E4%B8%AD). page is not appended a second time.
		RowSetPageNavigator nav = new RowSetPageNavigator(page(3), "list.jsp?page=[@@]", " bar ", req, "q, page");
		assertEquals("<A Href=\"list.jsp?page=2&q=a+b%E4%B8%AD\">[前一页]&nbsp;</A>[后一页]&nbsp;", nav.getPreviousPageHref() + nav.getNextPageHref());
		// On the last page, next and last are plain text with no link.
		assertEquals("[尾页]&nbsp;", nav.getLastPageHref());
		assertTrue(nav.getPageNumListNavigator().endsWith("<a style='padding:0px 5px;font-weight:bold;' href='javascript:void(0);'>3</a>"));
		assertEquals("第3页/共3页", nav.getPageInfo());
	}

	@Test
	public void formAndCheckboxMarkup() {
		DynatmicFormPageDTO form = new DynatmicFormPageDTO();
		form.setAction("go.do");
		// Field "b" is output as a textarea, so it matches the blob name "B" regardless of case;
		// the JSON keeps "x<y" unescaped.
		form.setBlobFieldName("B");
		form.addParameterAndValuePair("a", "1");
		form.addParameterAndValuePair("b", "x<y");
		assertEquals("<form name='TempForm' action=\"go.do\" method='post' >\r\n<input type=\"hidden\" name=\"a\" value=\"1\" />\r\n"
				+ "<textarea  name='b' >x&lt;y</textarea>\r\n</form>\r\n", form.FormOnlyHTML());
		assertEquals("{\"a\":\"1\",\"b\":\"x<y\"}", form.FormOnlyJson());
		// The apostrophe in the value becomes &#39; in the attribute and \&#39; inside the script.
		assertEquals(" name='f_checkbox'  checked onclick=\"if (this.checked) form1.f.value='a\\&#39;b'; else form1.f.value='0';\"/>"
				+ "<input name=\"f\" type=\"hidden\" value=\"a&#39;b\"", HTML.checkBoxHiddenInput("f", "a'b", "a'b", "0", "form1"));
	}
}
