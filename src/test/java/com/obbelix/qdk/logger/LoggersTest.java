/*
 * Checks how LoggerFactory picks an adapter, either from the nin.common.logger property or,
 * without it, from which logging libraries are reachable. `chosen` reloads the factory in an
 * isolated class loader so that its static initialiser runs again with exactly the jars given. It
 * also checks that the log4j and slf4j adapters fill {} placeholders and report the calling class,
 * and that levels set through one adapter show through the others and through java.util.logging.
 */
package com.obbelix.qdk.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.LogManager;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

import com.obbelix.qdk.logger.jdk.JdkLoggerAdapter;
import com.obbelix.qdk.logger.log4j.Log4jLoggerAdapter;
import com.obbelix.qdk.logger.slf4j.Slf4jLoggerAdapter;

public class LoggersTest {

	/**
	 * The jar or class folder the class was loaded from, used to build class paths with or without
	 * each library.
	 */
	private static URL where(Class<?> c) {
		return c.getProtectionDomain().getCodeSource().getLocation();
	}

	private static final URL CLASSES = where(LoggerFactory.class);
	private static final URL SLF4J = where(org.slf4j.LoggerFactory.class);
	private static final URL BINDING = where(org.slf4j.impl.StaticLoggerBinder.class);
	private static final URL LOG4J = where(org.apache.log4j.Logger.class);

	/** Runs LoggerFactory's static initialiser afresh with the property and the jars given; answers the logger's class. */
	private static String chosen(String property, URL... jars) throws Exception {
		if (property == null) System.clearProperty("nin.common.logger");
		else System.setProperty("nin.common.logger", property);
		// A null parent leaves only bootstrap classes and the listed jars visible, so
		// LoggerFactory is loaded afresh, and a library left out cannot be found.
		try (URLClassLoader loader = new URLClassLoader(jars, null)) {
			// initialize=true forces the static initialiser, which reads the property set above.
			Class<?> factory = Class.forName(LoggerFactory.class.getName(), true, loader);
			Object logger = factory.getMethod("getLogger", String.class).invoke(null, "h11");
			// The simple name is compared because the isolated loader's classes differ from this
			// test's own.
			return logger.getClass().getSimpleName();
		} finally {
			System.clearProperty("nin.common.logger");
		}
	}

	@Test
	public void propertyPicksEachAdapter() throws Exception {
		assertEquals("Slf4jLogger", chosen("slf4j", CLASSES, SLF4J, BINDING, LOG4J));
		assertEquals("Log4jLogger", chosen("log4j", CLASSES, SLF4J, BINDING, LOG4J));
		assertEquals("JdkLogger", chosen("jdklog", CLASSES, SLF4J, BINDING, LOG4J));
	}

	@Test
	public void withoutThePropertySlf4jIsPreferredThenLog4jThenJdk() throws Exception {
		assertEquals("Slf4jLogger", chosen(null, CLASSES, SLF4J, BINDING, LOG4J));
		// An unrecognised value falls back to the same order as no property at all.
		assertEquals("Slf4jLogger", chosen("logback", CLASSES, SLF4J, BINDING, LOG4J));
		assertEquals("Log4jLogger", chosen(null, CLASSES, LOG4J));
		// slf4j without a binding would drop every message
		assertEquals("Log4jLogger", chosen(null, CLASSES, SLF4J, LOG4J));
		assertEquals("JdkLogger", chosen(null, CLASSES));
	}

	static class Events extends AppenderSkeleton {
		final List<LoggingEvent> events = new ArrayList<LoggingEvent>();
		/**
		 * Location is taken while append runs, while the logging call's stack is still live.
		 */
		protected void append(LoggingEvent e) { e.getLocationInformation(); events.add(e); }
		public void close() { }
		public boolean requiresLayout() { return false; }
	}

	@Test
	public void log4jAndSlf4jAdaptersWriteFormattedMessagesAtTheCaller() {
		Events out = new Events();
		LogManager.getLogger("h11.log").addAppender(out);
		// With the arguments "b" and null, the output is "a b c {}": the null leaves its
		// placeholder unfilled.
		new Log4jLoggerAdapter().getLogger("h11.log").warn("a {} c {}", "b", null);
		// "$" and the backslash after the placeholder come out literally, giving "d$\".
		new Slf4jLoggerAdapter().getLogger("h11.log").error(new IllegalStateException("x"), "{}$\\", "d");
		LogManager.getLogger("h11.log").removeAppender(out);

		assertEquals(2, out.events.size());
		assertEquals("a b c {}", out.events.get(0).getRenderedMessage());
		assertEquals("d$\\", out.events.get(1).getRenderedMessage());
		assertEquals("x", out.events.get(1).getThrowableInformation().getThrowable().getMessage());
		for (LoggingEvent e : out.events) {
			// the wrapper is skipped when log4j finds the caller
			assertEquals(LoggersTest.class.getName(), e.getLocationInformation().getClassName());
		}
	}

	@Test
	public void levelsMapBetweenTheAdapters() {
		Log4jLoggerAdapter log4j = new Log4jLoggerAdapter();
		Slf4jLoggerAdapter slf4j = new Slf4jLoggerAdapter();
		// The log4j adapter's level shows on the root logger, which is restored afterwards so
		// other tests keep theirs.
		org.apache.log4j.Level before = LogManager.getRootLogger().getLevel();
		try {
			log4j.setLevel(Level.WARN);
			assertEquals(Level.WARN, log4j.getLevel());
			assertEquals(Level.WARN, slf4j.getLevel());
			assertFalse(slf4j.getLogger(LoggersTest.class).isInfoEnabled());
		} finally {
			LogManager.getRootLogger().setLevel(before);
		}
		assertNull(slf4j.getFile());

		JdkLoggerAdapter jdk = new JdkLoggerAdapter();
		java.util.logging.Logger dflt = java.util.logging.Logger.getLogger("DefaultLogger");
		// The root JDK level is saved and restored at the end, because setLevel on the adapter
		// changes it too.
		java.util.logging.Level rootBefore = java.util.logging.Logger.getLogger("").getLevel();
		jdk.setLevel(Level.DEBUG);
		// DEBUG maps to FINE on the JDK side.
		assertEquals(java.util.logging.Level.FINE, dflt.getLevel());
		assertEquals(Level.DEBUG, jdk.getLevel());
		// a logger got for a class follows the level too
		assertTrue(jdk.getLogger(LoggersTest.class).isDebugEnabled());
		final List<java.util.logging.LogRecord> records = new ArrayList<java.util.logging.LogRecord>();
		java.util.logging.Handler handler = new java.util.logging.Handler() {
			public void publish(java.util.logging.LogRecord r) { records.add(r); }
			public void flush() { }
			public void close() { }
		};
		dflt.addHandler(handler);
		// Recorded at FINE as "n=5". The warn after the level goes to ERROR is dropped, so exactly
		// one record is expected.
		jdk.getLogger("DefaultLogger").debug("n={}", 5);
		jdk.setLevel(Level.ERROR);
		jdk.getLogger("DefaultLogger").warn("dropped");
		dflt.removeHandler(handler);
		// A null level makes DefaultLogger inherit from the root again.
		dflt.setLevel(null);
		java.util.logging.Logger.getLogger("").setLevel(rootBefore);
		assertEquals(1, records.size());
		assertEquals("n=5", records.get(0).getMessage());
		assertEquals(java.util.logging.Level.FINE, records.get(0).getLevel());
	}
}
