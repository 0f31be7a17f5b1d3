package com.obbelix.extern.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import qdkstub.ServiceStandIn;
import qdktest.Actions;
import qdktest.TestApp;

/** The outside services, reached through the stand-in that qdkConfig.properties points at. */
public class OutsideServicesTest {
	static ServiceStandIn standIn;
	static final File FILES = new File(ServiceStandIn.DEFAULT_FOLDER, "files");
	/**
	 * Used both inside the body built by `multipart` and in the Content-Type headers, so the two
	 * must agree.
	 */
	static final String BOUNDARY = "h10boundary";
	/** Keeps queues and keys apart from another test run on the same stand-in. */
	static final String RUN = "h10" + Long.toString(System.nanoTime(), 36);

	@BeforeClass
	public static void startStandIn() throws Exception {
		try {
			// The qdk-local entry is the AK that the sign and seal tests below pass as checkAK and
			// dataAK.
			standIn = new ServiceStandIn(ServiceStandIn.DEFAULT_PORT, new File(ServiceStandIn.DEFAULT_FOLDER), "qdk-local=qdk-local-secret");
		} catch (BindException e) {
			// already running, started by scripts/services.sh on the same folder
		}
		// the mail, SMS and queue hosts written in the code reach the stand-in as a proxy
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(ServiceStandIn.DEFAULT_PORT));
	}

	@AfterClass
	public static void stopStandIn() {
		// Cleared so that later test classes in the same JVM do not go through the proxy.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		if (standIn != null) {
			standIn.stop();
		}
	}

	/** Runs one QUERY unit and gives its HTML output. */
	static String run(MockHttpServletRequest req, String rows) throws Exception {
		// Each row must end in a newline. For example, run("HTML=x\n") runs
		// "[1]=QUERY\nHTML=x\nNEXTACTION=END\n", and the direct response is trimmed.
		return Actions.run(req, "h10", "[1]=QUERY\n" + rows + "NEXTACTION=END\n").getDirectResponseText().toString().trim();
	}

	static String run(String rows) throws Exception {
		return run(Actions.request("h10"), rows);
	}

	/**
	 * A single part named "file", separated by CRLF and closed by the final "--" boundary line.
	 */
	static byte[] multipart(String fileName, byte[] content) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
			+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		out.write(content);
		out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
		return out.toByteArray();
	}

	static MockHttpServletRequest uploadRequest(String fileName, byte[] content) throws Exception {
		// Shares the servlet context of an ordinary h10 request, so the upload runs in the same
		// application.
		MockHttpServletRequest req = new MockHttpServletRequest(Actions.request("h10").getServletContext(), "POST", "/do");
		req.setContentType("multipart/form-data; boundary=" + BOUNDARY);
		// The action is given as a parameter because the multipart body carries only the file.
		req.setParameter("action", "h10");
		req.setContent(multipart(fileName, content));
		return req;
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		// Copies until read returns no bytes; the stream is closed afterwards, so callers pass
		// streams they are finished with.
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	@Test
	public void sendEmailLeavesTheMessageInTheOutbox() throws Exception {
		String out = run("TEMP.M=SENDEMAIL|{\"to\":\"ann@example.org\",\"title\":\"h10 greeting\",\"content\":\"TXT:hello\"}\n"
			+ "HTML=[:REQUEST.CODE]|[:TEMP.M]\n");
		// split takes a regex, so the pipe is escaped.
		String[] parts = out.split("\\|");
		assertEquals(out, "200", parts[0]);
		String mail = new String(Files.readAllBytes(new File(ServiceStandIn.DEFAULT_FOLDER, "outbox/" + parts[1]).toPath()), StandardCharsets.UTF_8);
		assertTrue(mail, mail.contains("to: ann@example.org\n"));
		assertTrue(mail, mail.contains("subject: h10 greeting\n"));
		assertTrue(mail, mail.contains("hello"));
	}

	@Test
	public void queueMadeMessagePutAndGotBackThenDeleted() throws Exception {
		// The order matters. GETMSG must come before DELMSG, which reuses its OPERATIONID. The
		// second GETMSG finds the queue empty, and GETINFO runs after QUEUEDEL, so REQUEST.CODE at
		// the end carries its 404.
		String out = run("TEMP.C=QUEUECREATE|{\"queueName\":\"" + RUN + "\",\"invisibleTime\":\"60\"}\n"
			+ "TEMP.P=QUEUEPUTMSG|{\"queueName\":\"" + RUN + "\",\"msg\":\"hello queue\"}\n"
			+ "TEMP.G=QUEUEGETMSG|" + RUN + "\n"
			+ "TEMP.D=QUEUEDELMSG|{\"queueName\":\"" + RUN + "\",\"operationId\":\"[:TEMP.G_COMMANDRESULT.DATA.OPERATIONID]\"}\n"
			+ "TEMP.E=QUEUEGETMSG|" + RUN + "\n"
			+ "TEMP.X=QUEUEDEL|" + RUN + "\n"
			+ "TEMP.I=QUEUEGETINFO|" + RUN + "\n"
			+ "HTML=[:TEMP.C_COMMANDRESULT.DATA.INVISIBLETIME]|[:TEMP.G_COMMANDRESULT.DATA.MESSAGEBODY]|[:TEMP.D_COMMANDRESULT.CODE]"
			+ "|[:TEMP.E_COMMANDRESULT.CODE]|[:TEMP.X_COMMANDRESULT.CODE]|[:REQUEST.CODE]\n");
		// the stand-in's "not found" (no message left, no queue after deleting it) reaches the action file as 404
		assertEquals("60|hello queue|200|404|200|404", out);
	}

	@Test
	public void fileUploadedCopiedFoundDownloadedAndDeleted() throws Exception {
		byte[] content = new byte[3000];
		for (int i = 0; i < content.length; i++) {
			content[i] = (byte) (i * 7);
		}
		// The client-style path is reduced to its last segment: keep_dir keeps save_dir and
		// keep_name keeps h10data.bin, giving /RUN/h10data.bin.
		String out = run(uploadRequest("C:\\docs\\h10data.bin", content),
			"TEMP.F=FILEUPLOAD|{\"save_dir\":\"" + RUN + "\",\"keep_dir\":\"1\",\"keep_name\":\"1\"}\n"
			+ "TEMP.C=COPY|{\"from\":\"[:TEMP.F]\",\"to\":\"/" + RUN + "/copy.bin\"}\n"
			+ "TEMP.E=EXISTS|/" + RUN + "/copy.bin\n"
			+ "HTML=[:TEMP.F]|[:TEMP.C_COMMANDRESULT.CODE]|[:TEMP.E]\n");
		assertEquals("/" + RUN + "/h10data.bin|200|true", out);
		// fm_maxSize may lower the 10 MB limit, never raise it
		MockHttpServletRequest big = uploadRequest("big.bin", new byte[10485761]);
		big.setParameter("fm_maxSize", "20971520");
		out = run(big, "TEMP.B=FILEUPLOAD|{\"save_dir\":\"" + RUN + "\"}\nHTML=[:TEMP.B_COMMANDRESULT]\n");
		assertTrue(out, out.contains("\"code\":412"));

		// Downloads the copy outside any action file and compares it byte for byte, showing that
		// COPY carried the whole content.
		assertArrayEquals(content, readAll(NssFileUtil.fileDownload("/" + RUN + "/copy.bin")));

		// After DELETE, EXISTS reads false and FILEGETURL answers 404 for the removed key.
		out = run("TEMP.D=DELETE|/" + RUN + "/copy.bin\nTEMP.E=EXISTS|/" + RUN + "/copy.bin\nTEMP.U=FILEGETURL|/" + RUN + "/copy.bin\n"
			+ "HTML=[:TEMP.D_COMMANDRESULT.CODE]|[:TEMP.E]|[:TEMP.U_COMMANDRESULT.CODE]\n");
		assertEquals("200|false|404", out);
		// Only the copy is gone; the uploaded original remains in the storage folder.
		assertTrue(new File(FILES, RUN + "/h10data.bin").isFile());
		assertFalse(new File(FILES, RUN + "/copy.bin").exists());
	}

	@Test
	public void uploadKeysWithAParentSegmentAreRefused() throws Exception {
		// The save_dir climbs out with ".."; TEMP.F must stay empty (the output starts with "|{")
		// and nothing may land in the outside folder.
		String out = run(uploadRequest("up.bin", new byte[] {1, 2}),
			"TEMP.F=FILEUPLOAD|{\"save_dir\":\"h10/../../outside\",\"keep_dir\":\"1\",\"keep_name\":\"1\"}\n"
			+ "HTML=[:TEMP.F]|[:TEMP.F_COMMANDRESULT]\n");
		assertTrue(out, out.startsWith("|{") && out.contains("\"code\":412"));
		assertFalse(new File(ServiceStandIn.DEFAULT_FOLDER, "outside/up.bin").exists());
	}

	@Test
	public void signCheckSendsTheSignerAndTheSignToTheConfigServer() throws Exception {
		// %s takes the sign to check; the checked value is always {"a":"1"}.
		String check = "TEMP.B=CHECK_SIGN_AKSK|{\"checkAK\":\"qdk-local\",\"checkSign\":\"%s\",\"checkValue\":{\"a\":\"1\"}}\n";
		String out = run("TEMP.S=SIGN_AKSK|{\"a\":\"1\"}\n" + String.format(check, "[:TEMP.S]") + "HTML=[:TEMP.B]\n");
		assertEquals("true", out);
		// the config server recomputes the sign: a forged one, other data or an unknown AK are refused
		assertEquals("false", run(String.format(check, "0123456789abcdef0123456789abcdef") + "HTML=[:TEMP.B]\n"));
		// Signs {"a":"2"} but checks against {"a":"1"}.
		assertEquals("false", run("TEMP.S=SIGN_AKSK|{\"a\":\"2\"}\n" + String.format(check, "[:TEMP.S]") + "HTML=[:TEMP.B]\n"));
		assertEquals("false", run("TEMP.S=SIGN_AKSK|{\"a\":\"1\"}\n" + String.format(check, "[:TEMP.S]").replace("qdk-local", "other") + "HTML=[:TEMP.B]\n"));
	}

	@Test
	public void decodeAkskOpensWhatEncodeAkskSealed() throws Exception {
		// TEMP.X is opened with an unknown AK and gives no USER, so only trailing space follows,
		// which the trim removes.
		String out = run("TEMP.E=ENCODE_AKSK|{\"user\":\"wang\",\"n\":\"5\"}\n"
			+ "TEMP.D=DECODE_AKSK|{\"data\":\"[:TEMP.E]\",\"dataAK\":\"qdk-local\"}\n"
			+ "TEMP.X=DECODE_AKSK|{\"data\":\"[:TEMP.E]\",\"dataAK\":\"other\"}\n"
			+ "HTML=[:TEMP.D.USER]/[:TEMP.D.N] [:TEMP.X.USER]\n");
		assertEquals("wang/5", out);
	}

	@Test
	public void textEditorFilterRedirectsToTheStoredFile() throws Exception {
		byte[] page = "<p>h10 editor page</p>".getBytes(StandardCharsets.UTF_8);
		// Stores the page under the editor directory directly through NssFileUtil, not through an
		// action file.
		assertEquals(200, NssFileUtil.fileupload(new ByteArrayInputStream(page), "editor", RUN + ".html").getCode());

		HttpURLConnection con = TestApp.open("/editor/" + RUN + ".html");
		assertEquals(302, con.getResponseCode());
		String location = con.getHeaderField("Location");
		assertTrue(location, location.startsWith("http://127.0.0.1:" + ServiceStandIn.DEFAULT_PORT + "/"));
		assertArrayEquals(page, readAll(new URL(location).openStream()));
	}

	@Test
	public void doUploadDataFileBakStoresTheUploadInTheFileStorage() throws Exception {
		byte[] content = "h10 uploaded through the servlet".getBytes(StandardCharsets.UTF_8);
		// fm_subDir and fm_fileID decide the stored key data/RUN/up.txt; the local file name
		// local.txt is not used.
		HttpURLConnection con = TestApp.open("/doUploadDataFileBak?ajaxRequest=1&fm_subDir=" + RUN + "&fm_fileID=up.txt");
		con.setDoOutput(true);
		con.setRequestMethod("POST");
		con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		OutputStream out = con.getOutputStream();
		out.write(multipart("local.txt", content));
		out.close();
		String body = TestApp.body(con);
		assertTrue(body, body.contains("\"FM_FILESAVEURL\":\"data/" + RUN + "/up.txt\""));
		assertArrayEquals(content, Files.readAllBytes(new File(FILES, "data/" + RUN + "/up.txt").toPath()));
	}
}
