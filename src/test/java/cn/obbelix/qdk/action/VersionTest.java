/*
 * Exercises the edition, application-registration and check-code rules of Version and SystemUtil,
 * reaching Version's private static methods and fields by reflection. save copies the edition and
 * the registered application list before each test, and restore writes them back afterwards. Both
 * live in static state shared by the whole running application, and every test changes them. call
 * looks a method up with one String parameter per argument, so it fits only methods whose
 * parameters are all String.
 */
package cn.obbelix.qdk.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import cn.obbelix.qdk.util.SystemUtil;
import qdktest.TestApp;

/**
 * Behind the licence check. setVersionFromSerial and registerApplication are private and reached
 * by the code only after a dongle unit is found (verifyDog), or through checkSpecialApps /
 * checkFileDog, which would pass the check; so they are called by reflection here.
 */
public class VersionTest {
	private String savedType;
	private List<Object> savedApps;

	/**
	 * Typing every parameter as String lets a null argument still select the method; invoke gets a
	 * null target because the methods are static.
	 */
	static Object call(String name, Object... args) throws Exception {
		Class<?>[] types = new Class<?>[args.length];
		java.util.Arrays.fill(types, String.class);
		Method m = Version.class.getDeclaredMethod(name, types);
		m.setAccessible(true);
		return m.invoke(null, args);
	}

	static Field field(String name) throws Exception {
		Field f = Version.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	@SuppressWarnings("unchecked")
	@Before
	public void save() throws Exception {
		TestApp.url("/");
		savedType = Version.VersionType();
		// A copy is taken because restore clears the live list before refilling it.
		savedApps = new ArrayList<Object>((List<Object>) field("registeredApplications").get(null));
	}

	@SuppressWarnings("unchecked")
	@After
	public void restore() throws Exception {
		field("versionType").set(null, savedType);
		// The list is refilled in place rather than replaced, so anything holding the same list
		// object sees the restored contents.
		List<Object> apps = (List<Object>) field("registeredApplications").get(null);
		apps.clear();
		apps.addAll(savedApps);
	}

	@Test
	public void getVersionText() throws Exception {
		// ActionServlet's init: ProductMode unset -> run, DBMODE=MYSQL -> 4
		assertTrue(Version.describeVersion(), Version.describeVersion().contains(" version 3.93(2013-11-29 RunMode:run DbType:4);"));
		// Setting a network serial changes the edition word in the description.
		call("setVersionFromSerial", "F100");
		assertTrue(Version.describeVersion(), Version.describeVersion().contains(" network version 3.93("));
	}

	@Test
	public void editionsFromSerialPrefixes() throws Exception {
		// serial, edition, uses the cache
		Object[][] rules = { { "0000", "enterprise", true }, { "0999", "trial", false }, { "1234", "stand-alone", true },
				{ " E001 ", "standard", false }, { "F100", "network", true }, { "D050", "trialm", true },
				{ "e001", "enterprise", true } };
		for (Object[] r : rules) {
			String serial = (String) r[0];
			// Clearing the edition first shows that each serial, not the previous row, set the
			// edition.
			field("versionType").set(null, "");
			assertEquals(serial, Boolean.TRUE, call("setVersionFromSerial", serial));
			assertEquals(serial, r[1], Version.VersionType());
			assertEquals(serial, r[2], Version.needCachForAccelerate());
		}
		// The last row left the enterprise edition, which is not a trial.
		assertFalse(Version.isTrialEdition());
		call("setVersionFromSerial", "0999");
		assertTrue(Version.isTrialEdition());
		// the stand-alone edition's free period ended 2015-12-31
		call("setVersionFromSerial", "1234");
		assertFalse(Version.isStandAloneBeforeCutoff());
		// no serial: refused, edition unchanged
		for (String s : new String[] { null, "", "   " }) {
			assertEquals(Boolean.FALSE, call("setVersionFromSerial", s));
			assertEquals("stand-alone", Version.VersionType());
		}
	}

	@Test
	public void hasApplicationByRegisteredNames() throws Exception {
		call("setVersionFromSerial", "F100");
		// Registration needs a freshly made long check code.
		assertEquals(Boolean.TRUE, call("registerApplication", SystemUtil.RandomCheckCode_long(), "AppOne"));
		// Names match without regard to case and by substring, so "pon" finds "AppOne"; null and
		// blank never match.
		assertTrue(Version.hasApplication("appone"));
		assertTrue(Version.hasApplication("APPONE"));
		assertTrue(Version.hasApplication("pon"));
		assertFalse(Version.hasApplication("two"));
		assertFalse(Version.hasApplication(null));
		assertFalse(Version.hasApplication("  "));
		// a forged check code registers nothing
		assertEquals(Boolean.FALSE, call("registerApplication", "0123456789abcdef0123456789abcdef", "two"));
		assertFalse(Version.hasApplication("two"));
		// stand-alone past its cutoff has only what is registered; standard has every application
		call("setVersionFromSerial", "1234");
		assertFalse(Version.hasApplication("two"));
		call("setVersionFromSerial", "E001");
		assertTrue(Version.hasApplication("two"));
	}

	@Test
	public void checkCodes() throws Exception {
		// Two generated codes differ, and each passes the check.
		String a = SystemUtil.RandomCheckCode_long(), b = SystemUtil.RandomCheckCode_long();
		assertFalse(a.equals(b));
		assertTrue(SystemUtil.isCheckCode_long(a));
		assertTrue(SystemUtil.isCheckCode_long(b));
		char last = a.charAt(a.length() - 1);
		// Changing the last character, joining halves of two valid codes, or adding a character
		// all make a code fail.
		assertFalse(SystemUtil.isCheckCode_long(a.substring(0, a.length() - 1) + (last == '0' ? '1' : '0')));
		assertFalse(SystemUtil.isCheckCode_long(b.substring(0, 16) + a.substring(16)));
		assertFalse(SystemUtil.isCheckCode_long(a + "0"));
		assertFalse(SystemUtil.isCheckCode_long(null));

		// the short code a form shows (SYSTEM.RANDOMCHECKCODE), as a user types it back
		String code = SystemUtil.getVar("SYSTEM.RANDOMCHECKCODE");
		// The surrounding spaces are trimmed and the lower-cased code passes, while the code
		// exactly as read back, an all-zero code, an extra character and null all fail.
		assertTrue(SystemUtil.isCheckCode(" " + code.toLowerCase() + " "));
		assertFalse(SystemUtil.isCheckCode(code));
		assertFalse(SystemUtil.isCheckCode("000000"));
		assertFalse(SystemUtil.isCheckCode(code + "A"));
		assertFalse(SystemUtil.isCheckCode(null));
	}
}
