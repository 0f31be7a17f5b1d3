package qdktest;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;

import cn.obbelix.qdk.action.ActionSeriesDTO;
import cn.obbelix.qdk.action.DoActionSeries;
import cn.obbelix.qdk.action.ReadActionFile;
import cn.obbelix.qdk.action.result.ActionServletResultDTO;
import cn.obbelix.qdk.util.ApplicationUtil;

/**
 * Runs action files past the licence check, as ActionServlet does once its check has passed:
 * ReadActionFile.readFile, then DoActionSeries.beginToDo, in the started application (its cache,
 * data sources and application variables).
 */
public final class Actions {
	/** The web root of the mock requests; action files live in its WEB-INF/action. */
	public static final File WEBROOT;
	static {
		try {
			WEBROOT = Files.createTempDirectory("qdkweb").toFile();
			new File(WEBROOT, "WEB-INF/action").mkdirs();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private Actions() {
	}

	/** A request for action=name.start on the test web root, in the started application. */
	public static MockHttpServletRequest request(String action) throws Exception {
		TestApp.url("/");
		ApplicationUtil.addVar(null, "ACTIONENCRYPT", "0");
		ApplicationUtil.addVar(null, "DBMODE", "D");
		MockHttpServletRequest req = new MockHttpServletRequest(new MockServletContext("file:" + WEBROOT.getAbsolutePath()));
		req.setRequestURI("/do");
		req.setParameter("action", action);
		return req;
	}

	/** Writes WEB-INF/action/name.action. */
	public static File write(String name, String text) throws Exception {
		File f = new File(WEBROOT, "WEB-INF/action/" + name + ".action");
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	/** Writes the file, reads it and runs it for the request, whose action names the file. */
	public static ActionServletResultDTO run(MockHttpServletRequest req, String name, String text) throws Exception {
		File f = write(name, text);
		ActionSeriesDTO series = ReadActionFile.readFile(f.getAbsolutePath(), "qdk", false);
		ActionServletResultDTO result = new ActionServletResultDTO();
		DoActionSeries.beginToDo(req, new MockHttpServletResponse(), series, result, "1");
		return result;
	}
}
