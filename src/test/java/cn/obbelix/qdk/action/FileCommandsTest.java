/*
 * Tests the FILE unit commands, READEXCEL, DOWNLOADEXCEL and SHOWDBIMG. Each test runs small
 * action files through Actions and checks the files, request attributes and responses they leave.
 * Files are written either to a fresh temp folder or to <webroot>/temp, the only folder READEXCEL
 * reads from.
 */
package cn.obbelix.qdk.action;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.obbelix.qdk.db.DataSourceHelper;

import cn.obbelix.qdk.action.execute.CommonDownloadFile;
import cn.obbelix.qdk.action.result.ActionServletResultDTO;
import cn.obbelix.qdk.db.ActionServlet_showDbImg;
import cn.obbelix.qdk.db.RowSetDTO;
import qdktest.Actions;

/** FILE units, READEXCEL, DOWNLOADEXCEL and SHOWDBIMG, past the licence check. */
public class FileCommandsTest {
	/**
	 * Request attribute through which a FILE unit hands a file path to /commondownloadfile.
	 */
	private static final String DL_ATTR = "COMMONDOWNLOADFILENAME_REQUESTATTRIBTENAME";

	/**
	 * A zip with a single entry holding text as UTF-8; the entry name may include a folder.
	 */
	private static void zip(File zip, String entry, String text) throws Exception {
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry(entry));
			out.write(text.getBytes(StandardCharsets.UTF_8));
		}
	}

	private static String tempVar(ActionServletResultDTO r, String name) {
		// Reads a value the run left among its TEMP variables.
		return (String) r.getTempResultListDTO().getVar(name);
	}

	@Test
	public void fileUnitMakesRenamesCopiesUnzipsDeletesAndDownloads() throws Exception {
		File d = Files.createTempDirectory("h7files").toFile();
		String p = d.getAbsolutePath();
		Files.write(new File(d, "f.txt").toPath(), "f".getBytes(StandardCharsets.UTF_8));
		zip(new File(d, "z.zip"), "in/z.txt", "zipped");
		try {
			// Makes a, renames it to b (blanks around "|" are allowed) and copies two files into
			// b. UNZIP unpacks b/z.zip beside itself, so in/z.txt lands in b/in. DELETE removes
			// f.txt.
			ActionServletResultDTO r = Actions.run(Actions.request("h7file"), "h7file", "[1]=FILE\n"
					+ "MKDIR=" + p + "/a\n"
					+ "RENAME=" + p + "/a | " + p + "/b\n"
					+ "COPY=" + p + "/f.txt|" + p + "/b/g.txt\n"
					+ "COPY=" + p + "/z.zip|" + p + "/b/z.zip\n"
					+ "UNZIP=" + p + "/b/z.zip\n"
					+ "DELETE=" + p + "/f.txt\n"
					+ "NEXTACTION=[2]\n"
					// a missing parent is not made; RESULT tells of the failure
					+ "[2]=FILE\nMKDIR=" + p + "/x/y\nNEXTACTION=END\n");
			assertTrue(r.isExecuteNormal());
			assertFalse(new File(d, "a").exists());
			assertEquals("f", new String(Files.readAllBytes(new File(d, "b/g.txt").toPath()), StandardCharsets.UTF_8));
			assertEquals("zipped", new String(Files.readAllBytes(new File(d, "b/in/z.txt").toPath()), StandardCharsets.UTF_8));
			assertFalse(new File(d, "f.txt").exists());
			assertFalse(new File(d, "x").exists());
			// MKDIR of x/y fails because x is absent, so the last unit's RESULT and IFSUCCESS are
			// 0.
			assertEquals("0", tempVar(r, "RESULT"));
			assertEquals("0", tempVar(r, "IFSUCCESS"));

			// RMDIR removes an empty folder only; DOWNLOAD= forwards to the download servlet
			new File(d, "e").mkdir();
			MockHttpServletRequest req = Actions.request("h7file2");
			// RMDIR of the empty e succeeds, so IFSUCCESS leads to [2]. There, RMDIR of the
			// non-empty b fails (RESULT 0) and DOWNLOAD forwards to the download servlet.
			r = Actions.run(req, "h7file2", "[1]=FILE\nRMDIR=" + p + "/e\nIFSUCCESS=[2]\nNEXTACTION=END\n"
					+ "[2]=FILE\nRMDIR=" + p + "/b\nDOWNLOAD=" + p + "\\b\\g.txt\n");
			assertFalse(new File(d, "e").exists());
			assertEquals("0", tempVar(r, "RESULT"));
			assertEquals("/commondownloadfile", r.getForwardDTO().getPath());
			// The backslashes in the DOWNLOAD path come back as slashes.
			assertEquals(p + "/b/g.txt", req.getAttribute(DL_ATTR));
			MockHttpServletResponse resp = new MockHttpServletResponse();
			// Serving the same request streams the file named in DL_ATTR.
			new CommonDownloadFile().service(req, resp);
			assertEquals("f", resp.getContentAsString());
		} finally {
			// DELETEABSOLUTE removes the folder with all its contents, run in finally so a failed
			// check leaves nothing behind; the assertion after it confirms this.
			Actions.run(Actions.request("h7clean"), "h7clean", "[1]=FILE\nDELETEABSOLUTE=" + p + "\nNEXTACTION=END\n");
		}
		assertFalse(d.exists());
	}

	@Test
	public void readExcelLoadsXlsXlsxAndCsvFromTempAndRefusesOtherFolders() throws Exception {
		File temp = new File(Actions.WEBROOT, "temp");
		temp.mkdirs();
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet("people");
		HSSFRow row = sheet.createRow(0);
		// Row 0 is the title row, whose texts become the column names.
		row.createCell((short) 0).setCellValue("NAME");
		row.createCell((short) 1).setCellValue("AGE");
		row = sheet.createRow(1);
		row.createCell((short) 0).setCellValue("ann");
		row.createCell((short) 1).setCellValue(31);
		File xls = new File(temp, "h7book.xls");
		try (FileOutputStream out = new FileOutputStream(xls)) {
			wb.write(out);
		}
		// With an empty value the title row still gives the column names, leaving one data row.
		RowSetDTO rows = readExcel("h7book.xls", "");
		assertEquals(1, rows.getCachedRowCount());
		// col takes a 1-based data row, so row 1 is ann; the cell 31 reads back as "31".
		assertEquals("ann", rows.col(1, "NAME"));
		assertEquals("31", rows.col(1, "AGE"));
		assertEquals(2, rows.getColCount());
		assertFalse("read files are removed", xls.exists());

		// .xlsx: shared strings (one a rich text with a phonetic run) and inline numbers, by the sheet named
		// before "/", whose part its relationship names; an empty cell, an inline string, a row left out
		xlsx(new File(temp, "h7book.xlsx"), "<sst><si><t>NAME</t></si><si><r><t>b</t></r><r><t>ob</t></r><rPh><t>x</t></rPh></si><si><t/></si></sst>",
				"<row r=\"1\"><c r=\"A1\" t=\"s\"><v>0</v></c><c r=\"B1\" t=\"inlineStr\"><is><t>NOTE</t></is></c></row>"
				+ "<row r=\"2\"><c r=\"A2\" t=\"s\"><v>1</v></c><c r=\"B2\" s=\"1\"/></row><row r=\"4\"><c r=\"A4\"><v>7</v></c><c r=\"B4\" t=\"s\"><v>2</v></c></row>");
		// "s2/1" picks sheet s2 by name and says it has a title row. s2 reaches sheet1.xml through
		// rId1, while s1's relationship uses an absolute target.
		rows = readExcel("h7book.xlsx", "s2/1");
		assertEquals(2, rows.getCachedRowCount());
		// Shared string 1 joins its runs b and ob and leaves out the phonetic x.
		assertEquals("bob", rows.col(1, "NAME"));
		// B2 has only a style, so NOTE is empty.
		assertEquals("", rows.col(1, "NOTE"));
		// Row 3 is absent from the sheet, so the row numbered 4 becomes data row 2, and its first
		// column reads 7.
		assertEquals("7", rows.col(2, 1));
		// a workbook of numbers alone has no shared strings part; a column the first row leaves out still counts
		xlsx(new File(temp, "h7nums.xlsx"), null, "<row r=\"1\"><c r=\"A1\"><v>5</v></c></row><row r=\"2\"><c r=\"A2\"><v>6</v></c><c r=\"C2\"><v>8</v></c></row>");
		// "/0" means no title row, so row 1 is data.
		rows = readExcel("h7nums.xlsx", "s2/0");
		// Row 2 has nothing in column B and 8 in column C, even though row 1 only reaches A.
		assertEquals("5,6,,8", rows.col(1, 1) + "," + rows.col(2, 1) + "," + rows.col(2, 2) + "," + rows.col(2, 3));

		// .csv with "/0": no title row, columns named COL0..
		Files.write(new File(temp, "h7.csv").toPath(), "a,b\nc,d\n".getBytes(StandardCharsets.UTF_8));
		// Both lines are data, in columns named COL0 and COL1.
		rows = readExcel("h7.csv", "x/0");
		assertEquals(2, rows.getCachedRowCount());
		assertEquals("d", rows.col(2, "COL1"));

		// a name leading out of <webroot>/temp is not read
		Files.write(new File(Actions.WEBROOT, "h7out.csv").toPath(), "a\n".getBytes(StandardCharsets.UTF_8));
		// A name leading out of <webroot>/temp yields no rows, while the unit still ends normally,
		// as readExcel asserts.
		assertNull(readExcel("../h7out.csv", ""));
		assertTrue(new File(Actions.WEBROOT, "h7out.csv").delete());
	}

	/** An .xlsx whose sheet s2 (sheetId 2) is in the part sheet1.xml, and s1 (sheetId 1) in sheet2.xml. */
	private static void xlsx(File file, String sharedStrings, String rowsOfS2) throws Exception {
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			// A null part is skipped, giving a workbook without shared strings.
			String[][] parts = { { "xl/sharedStrings.xml", sharedStrings },
					{ "xl/workbook.xml", "<workbook><sheets><sheet name=\"s1\" sheetId=\"1\" r:id=\"rId2\"/><sheet name=\"s2\" sheetId=\"2\" r:id=\"rId1\"/></sheets></workbook>" },
					{ "xl/_rels/workbook.xml.rels", "<Relationships><Relationship Id=\"rId1\" Target=\"worksheets/sheet1.xml\"/>"
							+ "<Relationship Id=\"rId2\" Target=\"/xl/worksheets/sheet2.xml\"/></Relationships>" },
					{ "xl/worksheets/sheet1.xml", "<worksheet><sheetData>" + rowsOfS2 + "</sheetData></worksheet>" },
					{ "xl/worksheets/sheet2.xml", "<worksheet><sheetData/></worksheet>" } };
			for (String[] part : parts) {
				if (part[1] != null) {
					out.putNextEntry(new ZipEntry(part[0]));
					out.write(part[1].getBytes(StandardCharsets.UTF_8));
				}
			}
		}
	}

	private static RowSetDTO readExcel(String file, String value) throws Exception {
		MockHttpServletRequest req = Actions.request("h7excel");
		// The file name goes in the parameter ExcelFileNameFoDo, and the rows come back in the
		// attribute EXCEL_DTO.
		req.setParameter("ExcelFileNameFoDo", file);
		ActionServletResultDTO r = Actions.run(req, "h7excel", "[1]=FILE\nREADEXCEL=" + value + "\nNEXTACTION=END\n");
		assertTrue(r.isExecuteNormal());
		return (RowSetDTO) req.getAttribute("EXCEL_DTO");
	}

	@Test
	public void downloadExcelWritesQueriedRowsToAnXls() throws Exception {
		MockHttpServletRequest req = Actions.request("h7dlx");
		ActionServletResultDTO r = Actions.run(req, "h7dlx", "[1]=QUERY\n"
				+ "TEMP.H7ROWS=@select 'ann' as NAME, 31 as AGE union all select '张三', 42\n"
				+ "NEXTACTION=[2]\n[2]=FILE\nDOWNLOADEXCEL=TEMP.H7ROWS\n");
		assertEquals("/commondownloadfile", r.getForwardDTO().getPath());
		File xls = new File((String) req.getAttribute(DL_ATTR));
		try {
			HSSFWorkbook wb;
			try (FileInputStream in = new FileInputStream(xls)) {
				wb = new HSSFWorkbook(in);
			}
			// The sheet takes the variable's name.
			assertEquals("TEMP.H7ROWS", wb.getSheetName(0));
			HSSFSheet sheet = wb.getSheetAt(0);
			String[][] expected = { { "NAME", "AGE" }, { "ann", "31" }, { "张三", "42" } };
			for (int i = 0; i < expected.length; i++) {
				for (int j = 0; j < 2; j++) {
					// Every cell, numbers included, reads back as text; row 0 holds the column
					// names.
					assertEquals(expected[i][j], sheet.getRow(i).getCell((short) j).getRichStringCellValue().getString());
				}
			}
			// The title row plus two data rows make the last index 2.
			assertEquals(2, sheet.getLastRowNum());
		} finally {
			// The written file is removed even if a check fails.
			xls.delete();
		}
	}

	@Test
	public void showDbImgStreamsTheImageColumnOrThePlaceholder() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 3x2 PNG to store and then compare byte for byte.
		ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
		Actions.request("h7img");
		try (Connection con = DataSourceHelper.me().getConnection("qdk")) {
			con.createStatement().execute("DROP TABLE IF EXISTS h7_img");
			con.createStatement().execute("CREATE TABLE h7_img (id INT, img BLOB)");
			PreparedStatement ps = con.prepareStatement("INSERT INTO h7_img VALUES (1, ?)");
			ps.setBytes(1, png.toByteArray());
			ps.execute();
			// id 3 has a NULL image, and id 2 has no row at all.
			con.createStatement().execute("INSERT INTO h7_img VALUES (3, NULL)");
		}
		MockHttpServletRequest req = Actions.request("h7img");
		// imgtype sets the content type of the image sent.
		req.setParameter("imgtype", "image/png");
		MockHttpServletResponse resp = showDbImg(req, 1);
		assertEquals("image/png", resp.getContentType());
		// The stored bytes are streamed unchanged.
		assertArrayEquals(png.toByteArray(), resp.getContentAsByteArray());

		// no row: the 80x110 "no image" JPEG, as image/jpeg when imgtype is not given
		resp = showDbImg(Actions.request("h7img"), 2);
		assertEquals("image/jpeg", resp.getContentType());
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(resp.getContentAsByteArray()));
		assertEquals(80, img.getWidth());
		assertEquals(110, img.getHeight());
		// a NULL image column: the placeholder too
		resp = showDbImg(Actions.request("h7img"), 3);
		assertEquals(110, ImageIO.read(new ByteArrayInputStream(resp.getContentAsByteArray())).getHeight());
	}

	private static MockHttpServletResponse showDbImg(MockHttpServletRequest req, int id) throws Exception {
		ActionServletResultDTO r = Actions.run(req, "h7img", "[1]=QUERY\nSHOWDBIMG=select img from h7_img where id=" + id + "\n");
		// SHOWDBIMG marks the result as image content, which out_photo_service then writes to the
		// response.
		assertTrue(r.isDirectResponseCotentImg());
		MockHttpServletResponse resp = new MockHttpServletResponse();
		ActionServlet_showDbImg.out_photo_service(req, resp, r);
		return resp;
	}
}
