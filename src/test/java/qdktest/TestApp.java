package qdktest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The web application from src/main/webapp, started once per test JVM in embedded Jetty 9.4 as the
 * container does, with the build's classes; and plain HTTP requests to it.
 */
public final class TestApp {
	private static Server server;
	private static int port;

	private TestApp() {
	}

	public static synchronized String url(String path) throws Exception {
		if (server == null) {
			server = new Server(0);
			WebAppContext context = new WebAppContext("src/main/webapp", "/");
			context.setParentLoaderPriority(true);
			server.setHandler(context);
			server.start();
			if (!context.isAvailable()) {
				throw new IllegalStateException("web application failed to start", context.getUnavailableException());
			}
			port = server.getURI().getPort();
		}
		return "http://localhost:" + port + path;
	}

	/** Opens a request without following redirects. */
	public static HttpURLConnection open(String path) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url(path)).openConnection();
		con.setInstanceFollowRedirects(false);
		return con;
	}

	public static String body(HttpURLConnection con) throws Exception {
		InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream();
		if (in == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
