/*
 * Adapts java.util.logging to the ILoggerAdapter interface. The constructor loads
 * logging.properties from the context class loader, then looks for a FileHandler on the
 * "DefaultLogger" logger and rebuilds the path of its first log file, which getFile returns.
 * Loggers are looked up by name and wrapped in JdkLogger. setLevel and getLevel translate between
 * the Level enum and JDK levels, working on "DefaultLogger" and the root logger.
 */
package com.obbelix.qdk.logger.jdk;

import com.obbelix.qdk.logger.ILogger;
import com.obbelix.qdk.logger.ILoggerAdapter;
import com.obbelix.qdk.logger.Level;

import java.io.File;
import java.io.InputStream;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.LogManager;
import java.util.logging.Logger;

public class JdkLoggerAdapter implements ILoggerAdapter {

    /**
     * Stays null unless the constructor finds a FileHandler; setFile leaves it unchanged.
     */
    private File logFile;

    public JdkLoggerAdapter() {
        try {
            // readConfiguration replaces the LogManager settings, so it must run before the
            // handlers are inspected below. On either failure path only a message goes to stderr
            // and the JDK defaults stay in force.
            InputStream inputStream = Thread.currentThread().getContextClassLoader()
                    .getResourceAsStream("logging.properties");
            if (inputStream != null) {
                LogManager.getLogManager().readConfiguration(inputStream);
            } else {
                System.err.println("<JdkLoggerAdapter> 在类路径下找不到指定名称的配置文件：logging.properties");
            }
        } catch (Throwable e) {
            System.err.println("<JdkLoggerAdapter> 在类路径下找不到指定名称的配置文件：logging.properties");
        }
        try {
            Logger logger = Logger.getLogger("DefaultLogger");
            // Only handlers attached directly to "DefaultLogger" are seen, not those inherited
            // from the root. With several FileHandlers the last one wins, though they all give the
            // same path because the pattern property is shared.
            for (Handler handler : logger.getHandlers()) {
                if (handler instanceof FileHandler) {
                    // FileHandler keeps its files private, so the first file's name is rebuilt from the
                    // configured pattern (FileHandler's own default when none is set).
                    String pattern = LogManager.getLogManager().getProperty("java.util.logging.FileHandler.pattern");
                    if (pattern == null) pattern = "%h/java%u.log";
                    // Example: pattern "%h/java%u.log" with user.home "/home/a" gives
                    // "/home/a/java0.log". %g and %u are taken as 0, the first file FileHandler
                    // tries.
                    logFile = new File(pattern.replace("%h", System.getProperty("user.home")).replace("%t", System.getProperty("java.io.tmpdir"))
                            .replace("%g", "0").replace("%u", "0").replace("%%", "%"));
                }
            }
        } catch (Throwable e) {
            // do nothing
        }

    }

    @Override
    public ILogger getLogger(Class clazz) {
        // A null class falls back to "DefaultLogger"; otherwise the class's fully qualified name
        // selects the logger, which is created if absent.
        return new JdkLogger(Logger.getLogger(clazz == null ? "DefaultLogger" : clazz.getName()));
    }

    @Override
    public ILogger getLogger(String name) {
        // Unlike the Class overload, there is no fallback for a null name.
        return new JdkLogger(Logger.getLogger(name));
    }

    @Override
    public void setLevel(Level level) {
        // "DefaultLogger" and the root logger are changed: loggers from getLogger(Class) are not
        // children of "DefaultLogger", and inherit the root's level.
        Logger logger = Logger.getLogger("DefaultLogger");
        java.util.logging.Level jdkLevel;
        // DEBUG maps to FINE, and any other constant, including OFF, takes the default branch. A
        // null level throws NullPointerException at the switch.
        switch (level) {
            case ALL:
                jdkLevel = java.util.logging.Level.ALL;
                break;
            case DEBUG:
                jdkLevel = java.util.logging.Level.FINE;
                break;
            case INFO:
                jdkLevel = java.util.logging.Level.INFO;
                break;
            case WARN:
                jdkLevel = java.util.logging.Level.WARNING;
                break;
            case ERROR:
                jdkLevel = java.util.logging.Level.SEVERE;
                break;
            default:
                jdkLevel = java.util.logging.Level.OFF;
        }
        logger.setLevel(jdkLevel);
        Logger.getLogger("").setLevel(jdkLevel);
    }

    @Override
    public Level getLevel() {
        Logger logger = Logger.getLogger("DefaultLogger");
        // getLevel returns null when the level is inherited, so the nearest ancestor's level is used.
        java.util.logging.Level level = logger.getLevel();
        for (Logger parent = logger.getParent(); level == null && parent != null; parent = parent.getParent()) {
            level = parent.getLevel();
        }
        // Identity comparison works because the JDK levels are shared constants. Levels without a
        // mapping, such as FINER or CONFIG, and a null level all fall through to OFF.
        if (level == java.util.logging.Level.ALL) {
            return Level.ALL;
        }

        if (level == java.util.logging.Level.FINE) {
            return Level.DEBUG;
        }

        if (level == java.util.logging.Level.INFO) {
            return Level.INFO;
        }

        if (level == java.util.logging.Level.WARNING) {
            return Level.WARN;
        }

        if (level == java.util.logging.Level.SEVERE) {
            return Level.ERROR;
        }
        return Level.OFF;
    }

    @Override
    public void setFile(File file) {
    }

    @Override
    public File getFile() {
        // Null when no FileHandler was found at construction.
        return logFile;
    }
}
