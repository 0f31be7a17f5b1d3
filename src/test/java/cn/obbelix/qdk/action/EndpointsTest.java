/*
 * Opens each servlet and filter endpoint of the running test app twice. With no dongle, every one
 * must answer 200 with the refusal page and no version text, and Version must end with no dongle
 * and no check in progress.
 */
package cn.obbelix.qdk.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;

import org.junit.Test;

import qdktest.TestApp;

public class EndpointsTest {
	static final String REFUSAL = "没有找到正确的加密狗，请将加密狗插入USB口或并口，并重启服务器！";

	@Test
	public void everyEndpointRefusesWithoutDongleAndKeepsServing() throws Exception {
		// servlets /do, /doService (web.xml); filters /doView, /doAction, /doServiceFilter (app.filterList)
		String[] paths = { "/do?action=x", "/doService?action=x", "/doView?action=x", "/doAction?action=x",
				"/doServiceFilter?action=x", "/do?action=getVersion" };
		// The second round shows the endpoints still answer after a refusal.
		for (int round = 0; round < 2; round++) {
			for (String p : paths) {
				HttpURLConnection con = TestApp.open(p);
				assertEquals(p, 200, con.getResponseCode());
				assertTrue(p, con.getContentType().startsWith("text/html"));
				String body = TestApp.body(con);
				assertTrue(p + " " + body, body.contains(REFUSAL));
				// the refusal comes before getVersion: no version text leaks out
				assertFalse(p, body.contains(" version "));
			}
		}
		assertFalse(Version.checkingDog);
		assertFalse(Version.existsDog());
	}
}
