/*
 * Makes log4j-backed loggers and reads or changes the log4j root logger's level through the
 * wrapper's Level enum. The constructor looks once through the root logger's appenders for a file
 * path. getFile returns that path, and setFile leaves it unchanged.
 */
package com.obbelix.qdk.logger.log4j;

import com.obbelix.qdk.logger.ILogger;
import com.obbelix.qdk.logger.ILoggerAdapter;
import com.obbelix.qdk.logger.Level;

import java.io.File;
import java.util.Enumeration;

import org.apache.log4j.Appender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class Log4jLoggerAdapter implements ILoggerAdapter {

    /**
     * Stays null unless the constructor found a FileAppender on the root logger.
     */
    private File logFile;

    public Log4jLoggerAdapter() {
        try {
            // A null root logger or a null appender list ends the search and leaves logFile null.
            Logger logger = LogManager.getRootLogger();
            if (logger == null) {
                return;
            }
            Enumeration<Appender> appenderEnumeration = logger.getAllAppenders();
            if (appenderEnumeration == null) {
                return;
            }
            while (appenderEnumeration.hasMoreElements()) {
                Appender appender = appenderEnumeration.nextElement();
                if (appender instanceof FileAppender) {
                    FileAppender fileAppender = (FileAppender) appender;
                    // Only the first FileAppender is used; if its path is null, the File
                    // constructor throws, the catch absorbs it, and logFile stays null.
                    String logFilePath = fileAppender.getFile();
                    logFile = new File(logFilePath);
                    break;
                }
            }
        } catch (Throwable e) {

        }
    }

    @Override
    public ILogger getLogger(Class clazz) {
        // Each call builds a new wrapper around the log4j logger for that class.
        return new Log4jLogger(LogManager.getLogger(clazz));
    }

    @Override
    public ILogger getLogger(String name) {
        return new Log4jLogger(LogManager.getLogger(name));
    }

    @Override
    public void setLevel(Level level) {
        // Setting the root level changes every logger that has no level of its own, because log4j
        // loggers inherit from the root.
        Logger logger = LogManager.getRootLogger();
        org.apache.log4j.Level log4jLevel;
        switch (level) {
            case ALL:
                log4jLevel = org.apache.log4j.Level.ALL;
                break;
            case DEBUG:
                log4jLevel = org.apache.log4j.Level.DEBUG;
                break;
            case INFO:
                log4jLevel = org.apache.log4j.Level.INFO;
                break;
            case WARN:
                log4jLevel = org.apache.log4j.Level.WARN;
                break;
            case ERROR:
                log4jLevel = org.apache.log4j.Level.ERROR;
                break;
            default:
                log4jLevel = org.apache.log4j.Level.OFF;
        }
        logger.setLevel(log4jLevel);
    }

    @Override
    public Level getLevel() {
        Logger logger = LogManager.getRootLogger();

        // Only five log4j levels map by identity; any other value returns OFF, so a root level of
        // TRACE reads back as OFF.
        org.apache.log4j.Level level = logger.getLevel();

        if (level == org.apache.log4j.Level.ALL) {
            return Level.ALL;
        }

        if (level == org.apache.log4j.Level.DEBUG) {
            return Level.DEBUG;
        }

        if (level == org.apache.log4j.Level.INFO) {
            return Level.INFO;
        }

        if (level == org.apache.log4j.Level.WARN) {
            return Level.WARN;
        }

        if (level == org.apache.log4j.Level.ERROR) {
            return Level.ERROR;
        }
        return Level.OFF;

    }

    @Override
    public void setFile(File file) {
    }

    @Override
    public File getFile() {
        // Returns the file found when the adapter was built, or null.
        return logFile;
    }
}
