package com.obbelix.qdk.logger.slf4j;

import com.obbelix.qdk.logger.ILogger;
import com.obbelix.qdk.logger.ILoggerAdapter;
import com.obbelix.qdk.logger.Level;

import java.io.File;

import org.slf4j.ILoggerFactory;
import org.slf4j.Logger;
import org.slf4j.helpers.NOPLoggerFactory;

/**
 * Adapter for slf4j. slf4j has no API to change levels or files, so setLevel and setFile do
 * nothing and getLevel is read from what the root logger has enabled.
 */
public class Slf4jLoggerAdapter implements ILoggerAdapter {

    /**
     * Throws (NoClassDefFoundError) when slf4j is not on the classpath, and IllegalStateException
     * when it has no binding (its NOP fallback would drop every message), so LoggerFactory falls
     * back to log4j.
     */
    public Slf4jLoggerAdapter() {
        ILoggerFactory factory = org.slf4j.LoggerFactory.getILoggerFactory();
        if (factory instanceof NOPLoggerFactory) {
            throw new IllegalStateException("slf4j has no logging binding");
        }
    }

    @Override
    public ILogger getLogger(Class clazz) {
        return new Slf4jLogger(org.slf4j.LoggerFactory.getLogger(clazz));
    }

    @Override
    public ILogger getLogger(String name) {
        return new Slf4jLogger(org.slf4j.LoggerFactory.getLogger(name));
    }

    /**
     * Does nothing: slf4j leaves levels to the binding's configuration.
     */
    @Override
    public void setLevel(Level level) {
    }

    /**
     * The lowest level the root logger has enabled; TRACE counts as ALL.
     */
    @Override
    public Level getLevel() {
        Logger logger = org.slf4j.LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME);
        if (logger.isTraceEnabled()) {
            return Level.ALL;
        }
        if (logger.isDebugEnabled()) {
            return Level.DEBUG;
        }
        if (logger.isInfoEnabled()) {
            return Level.INFO;
        }
        if (logger.isWarnEnabled()) {
            return Level.WARN;
        }
        if (logger.isErrorEnabled()) {
            return Level.ERROR;
        }
        return Level.OFF;
    }

    /**
     * Does nothing: the file comes from the binding's configuration.
     */
    @Override
    public void setFile(File file) {
    }

    /**
     * Always null: slf4j does not expose the binding's files.
     */
    @Override
    public File getFile() {
        return null;
    }
}
