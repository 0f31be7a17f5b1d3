/*
 * Drives the upload, Excel upload, QR code, download and page-forward servlets over real HTTP and
 * checks the bytes and files they leave behind. post builds a multipart body by hand and sends it,
 * and bytes reads a whole response body. remove clears the folders that uploads create under
 * src/main/webapp, so each test leaves the web root as it found it. Tests that write there first
 * call TestApp.url("/") before any request. The download test instead calls CommonDownloadFile
 * with mock request objects.
 */
package cn.obbelix.qdk.action;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import cn.obbelix.qdk.action.execute.CommonDownloadFile;
import qdktest.Actions;
import qdktest.TestApp;

/** The file servlets of web.xml, through real requests to the started application. */
public class FileServletsTest {
	/**
	 * A relative path, resolved against the working directory, so the tests must run from the
	 * project root for uploads and temp files to be found.
	 */
	private static final File WEBAPP = new File("src/main/webapp");

	/** Posts a multipart body: text fields, then one file part. */
	private static HttpURLConnection post(String path, String fileName, byte[] data, String... fields) throws Exception {
		// The boundary marks each part's edges and only works while no field value or file content
		// contains it.
		String b = "h7boundary";
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// fields holds name and value pairs; an odd count throws ArrayIndexOutOfBoundsException at
		// fields[i + 1].
		for (int i = 0; i < fields.length; i += 2) {
			body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n" + fields[i + 1] + "\r\n").getBytes(StandardCharsets.UTF_8));
		}
		// The file part always comes last and is always named file1, after every text field.
		body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"file1\"; filename=\"" + fileName
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		body.write(data);
		// The leading CRLF ends the file data, and the trailing "--" closes the whole multipart
		// body.
		body.write(("\r\n--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
		HttpURLConnection con = TestApp.open(path);
		con.setDoOutput(true);
		con.setRequestMethod("POST");
		con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
		// Writing the body sends the request; the caller reads the response code or body
		// afterwards.
		try (OutputStream out = con.getOutputStream()) {
			out.write(body.toByteArray());
		}
		return con;
	}

	/**
	 * HttpURLConnection.getInputStream throws IOException for error statuses, so this only suits
	 * successful responses.
	 */
	private static byte[] bytes(HttpURLConnection con) throws IOException {
		try (InputStream in = con.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			// With a non-empty buffer, read returns 0 only at end of stream, so stopping at 0 ends
			// the loop at EOF.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		}
	}

	/** Removes a file or tree the test made. */
	private static void remove(File f) {
		// listFiles returns null for a plain file or a missing path, which ends the recursion
		// there. Failed deletes are ignored.
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				remove(c);
			}
		}
		f.delete();
	}

	@Test
	public void uploadLandsUnderDataAndOversizeIsRefused() throws Exception {
		TestApp.url("/");
		File dir = new File(WEBAPP, "data/h7up");
		byte[] data = "h7 upload content".getBytes(StandardCharsets.UTF_8);
		try {
			HttpURLConnection con = post("/doUploadDataFile?ajaxRequest=1", "orig.txt", data, "fm_subDir", "h7up", "fm_fileID", "saved.doc");
			assertEquals(200, con.getResponseCode());
			String json = TestApp.body(con);
			// fm_fileID keeps its name and takes the uploaded file's extension
			assertTrue(json, json.contains("\"FM_FILESAVEURL\":\"data/h7up/saved.txt\""));
			assertTrue(json, json.contains("\"FM_ORIGINEFILENAME\":\"orig.txt\""));
			assertTrue(json, json.contains("\"result\":\"1\""));
			// The stored bytes equal the posted bytes, so the file content passes through without
			// charset conversion.
			assertArrayEquals(data, Files.readAllBytes(new File(dir, "saved.txt").toPath()));

			// without fm_fileID a sequence id names it; the HTML answer is the auto-submitting form to "do"
			con = post("/doUploadDataFile", "b.txt", data, "fm_subDir", "h7up");
			// Without ajaxRequest the answer is HTML instead of JSON.
			String html = TestApp.body(con);
			assertTrue(html, html.contains("action=\"do\"") && html.contains(".submit()"));
			assertTrue(html, html.matches("(?s).*name=\"FM_FILESAVEURL\" value=\"data/h7up/\\d+\\.txt\".*"));
			// Two files now exist: saved.txt and the one named by the sequence id.
			assertEquals(2, dir.list().length);

			// fm_maxSize is in KB: a 2 KB body over a 1 KB limit is refused and nothing is written
			con = post("/doUploadDataFile?ajaxRequest=1&fm_maxSize=1", "big.txt", new byte[2048], "fm_subDir", "h7up", "fm_fileID", "big");
			json = TestApp.body(con);
			assertTrue(json, json.contains("\"result\":\"0\""));
			assertTrue(json, json.contains("ErrorMsg"));
			assertFalse(new File(dir, "big.txt").exists());
			// fm_maxSize may lower the 10 MB limit, never raise it
			con = post("/doUploadDataFile?ajaxRequest=1&fm_maxSize=20480", "big.txt", new byte[10485761], "fm_subDir", "h7up", "fm_fileID", "big");
			assertTrue(TestApp.body(con).contains("\"result\":\"0\""));
			assertFalse(new File(dir, "big.txt").exists());

			// a sub folder leading out of data/ is refused
			con = post("/doUploadDataFile?ajaxRequest=1", "x.txt", data, "fm_subDir", "../h7out", "fm_fileID", "x");
			json = TestApp.body(con);
			assertTrue(json, json.contains("\"result\":\"0\""));
			assertFalse(new File(WEBAPP, "h7out").exists());
		} finally {
			// Remove the upload folder first; deleting data afterwards only succeeds if it is then
			// empty, so other content under data stays.
			remove(dir);
			new File(WEBAPP, "data").delete();
			remove(new File(WEBAPP, "h7out"));
		}
	}

	@Test
	public void excelUploadIsSavedInTempAndRedirectsToDo() throws Exception {
		TestApp.url("/");
		ByteArrayOutputStream xls = new ByteArrayOutputStream();
		// A real one-cell workbook, so the servlet receives valid .xls bytes.
		HSSFWorkbook wb = new HSSFWorkbook();
		wb.createSheet("s").createRow(0).createCell((short) 0).setCellValue("A");
		wb.write(xls);
		File saved = null;
		try {
			HttpURLConnection con = post("/doUploadExcel", "book.xls", xls.toByteArray(), "action", "imp.start");
			assertEquals(302, con.getResponseCode());
			String location = con.getHeaderField("Location");
			assertTrue(location, location.matches(".*/do\\?ExcelFileNameFoDo=\\w+\\.xls&action=imp\\.start"));
			// The saved name sits between the first '=' and the first '&'; for
			// ".../do?ExcelFileNameFoDo=123.xls&action=imp.start" that gives "123.xls".
			String name = location.substring(location.indexOf('=') + 1, location.indexOf('&'));
			saved = new File(WEBAPP, "temp/" + name);
			assertArrayEquals(xls.toByteArray(), Files.readAllBytes(saved.toPath()));

			// anything but .xls/.csv is answered with a page, not a redirect
			con = post("/doUploadExcel", "notes.txt", new byte[] { 1 });
			assertEquals(200, con.getResponseCode());
			assertTrue(TestApp.body(con).contains("EXCEL"));
			// The refused .txt upload must not remain in temp.
			for (String left : new File(WEBAPP, "temp").list()) {
				assertFalse(left, left.endsWith(".txt"));
			}
		} finally {
			// Only the saved workbook and any stray .txt files are deleted; temp itself goes only
			// if nothing else is left in it.
			File temp = new File(WEBAPP, "temp");
			File[] left = temp.listFiles();
			if (left != null) {
				for (File f : left) {
					if (f.equals(saved) || f.getName().endsWith(".txt")) {
						f.delete();
					}
				}
			}
			temp.delete();
		}
	}

	@Test
	public void qrCodeDecodesBackToItsContent() throws Exception {
		String text = "h7 QR text 二维码";
		// The text holds non-ASCII characters, URL-encoded as UTF-8, so the round trip also checks
		// how the servlet decodes the parameter.
		HttpURLConnection con = TestApp.open("/QREncoder?w=200&h=200&c=" + URLEncoder.encode(text, "UTF-8"));
		assertEquals(200, con.getResponseCode());
		assertEquals("image/png", con.getContentType());
		BufferedImage img = ImageIO.read(con.getInputStream());
		assertEquals(200, img.getWidth());
		// getRGB returns packed ARGB ints row by row, the layout RGBLuminanceSource expects.
		int[] rgb = img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(img.getWidth(), img.getHeight(), rgb)));
		// PURE_BARCODE tells the reader the image contains only the code, so it skips searching a
		// larger picture for it.
		Map<DecodeHintType, Object> hints = Collections.singletonMap(DecodeHintType.PURE_BARCODE, (Object) Boolean.TRUE);
		assertEquals(text, new QRCodeReader().decode(bitmap, hints).getText());
	}

	@Test
	public void downloadStreamsTheFileItsForwardNames() throws Exception {
		// ActionServlet forwards a DOWNLOAD= unit to /commondownloadfile with the file in a request
		// attribute; /do is behind the licence check, so the forwarded request is made here.
		File file = File.createTempFile("h7down", ".bin");
		try {
			// 70000 bytes needs several buffer passes; the pattern i * 31, cut to a byte, makes an
			// offset or ordering error change the bytes.
			byte[] data = new byte[70000];
			for (int i = 0; i < data.length; i++) {
				data[i] = (byte) (i * 31);
			}
			try (FileOutputStream out = new FileOutputStream(file)) {
				out.write(data);
			}
			MockHttpServletRequest req = Actions.request("h7down");
			req.setAttribute("COMMONDOWNLOADFILENAME_REQUESTATTRIBTENAME", file.getAbsolutePath());
			MockHttpServletResponse resp = new MockHttpServletResponse();
			new CommonDownloadFile().service(req, resp);
			assertEquals("attachment;filename=" + file.getName(), resp.getHeader("Content-Disposition"));
			assertArrayEquals(data, resp.getContentAsByteArray());

			// a missing file gives the message, not bytes
			req.setAttribute("COMMONDOWNLOADFILENAME_REQUESTATTRIBTENAME", file.getAbsolutePath() + ".none");
			resp = new MockHttpServletResponse();
			new CommonDownloadFile().service(req, resp);
			assertTrue(resp.getContentAsString().contains("没有找到可下载的文件"));
		} finally {
			file.delete();
		}
		// requested straight from the running application, with no file named, it answers nothing
		HttpURLConnection con = TestApp.open("/commondownloadfile");
		assertEquals(200, con.getResponseCode());
		assertEquals("", TestApp.body(con));
	}

	@Test
	public void dojspForwardsToAPageAndRefusesInternalPaths() throws Exception {
		File page = new File(WEBAPP, "h7page.html");
		try {
			Files.write(page.toPath(), "<p>h7 page</p>".getBytes(StandardCharsets.UTF_8));
			assertEquals("<p>h7 page</p>", TestApp.body(TestApp.open("/dojsp?jsp=h7page.html")));
		} finally {
			page.delete();
		}
		// URLEncoder encodes again, so "%2FMETA-INF%2Fx" goes out as "%252FMETA-INF%252Fx" and
		// arrives after one decoding as the literal "%2FMETA-INF%2Fx".
		for (String jsp : new String[] { "/WEB-INF/web.xml", "web-inf/web.xml", "/x/../WEB-INF/web.xml", "%2FMETA-INF%2Fx" }) {
			HttpURLConnection con = TestApp.open("/dojsp?jsp=" + URLEncoder.encode(jsp, "UTF-8"));
			String body = TestApp.body(con);
			assertEquals(200, con.getResponseCode());
			assertTrue(jsp + ": " + body, body.contains("错误"));
			// "web-app" is web.xml's root element, so its absence shows the file's content was not
			// returned.
			assertFalse(jsp, body.contains("web-app"));
		}
		// A request with no jsp parameter at all gets the missing-parameter message.
		String body = TestApp.body(TestApp.open("/dojsp"));
		assertTrue(body, body.contains("没有jsp参数"));
	}
}
