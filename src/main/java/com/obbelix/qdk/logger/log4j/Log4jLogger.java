/*
 * Wraps a log4j Logger behind the ILogger interface, where each wrapper level has a log4j level of
 * the same name. Each logging method checks its level first, then formats the message, passes it
 * to LogUtil.report4Nqs, and writes it through log4j's log call that takes a caller class name.
 * Passing this class's name there keeps log4j's location data pointing at the code that called the
 * wrapper.
 */
package com.obbelix.qdk.logger.log4j;

import com.obbelix.qdk.logger.ILogger;
import com.obbelix.qdk.logger.Level;
import com.obbelix.qdk.logger.LogUtil;

import org.apache.log4j.Logger;

public class Log4jLogger implements ILogger {

    private final Logger logger;

    /**
     * Given to each logger.log call so that log4j skips this wrapper's frames when it looks for
     * the caller's class, method and line.
     */
    private static final String fqcn = Log4jLogger.class.getName();

    public Log4jLogger(Logger logger) {
        // The logger is not checked here, so a null logger fails on the first level check.
        this.logger = logger;
    }

    @Override
    public void debug(String msg, Object... args) {
        // Debug is gated by this class's isDebugEnabled; the other levels ask log4j directly,
        // which gives the same result as their isXxxEnabled methods.
        if (isDebugEnabled()) {
            String messageResult = LogUtil.formatMsg(msg, args);
            // report4Nqs gets the text before log4j does, and only when the level is enabled.
            LogUtil.report4Nqs(null, null, Level.DEBUG.toString(), messageResult);
            // Passing a null throwable writes a record with no stack trace.
            logger.log(fqcn, org.apache.log4j.Level.DEBUG, messageResult, null);
        }
    }

    @Override
    public void debug(Throwable e) {
        if (isDebugEnabled()) {
            // A null throwable gives a null message, and log4j receives both nulls unchanged.
            String message = e == null ? null : e.getMessage();
            LogUtil.report4Nqs(null, null, Level.DEBUG.toString(), message);
            logger.log(fqcn, org.apache.log4j.Level.DEBUG, message, e);
        }
    }

    @Override
    public void debug(Throwable e, String msg, Object... args) {
        if (isDebugEnabled()) {
            String messageResult = LogUtil.formatMsg(msg, args);
            LogUtil.report4Nqs(null, null, Level.DEBUG.toString(), messageResult);
            logger.log(fqcn, org.apache.log4j.Level.DEBUG, messageResult, e);
        }
    }

    @Override
    public void info(String msg, Object... args) {
        if (logger.isInfoEnabled()) {
            String messageResult = LogUtil.formatMsg(msg, args);
            LogUtil.report4Nqs(null, null, Level.INFO.toString(), messageResult);
            logger.log(fqcn, org.apache.log4j.Level.INFO, messageResult, null);
        }
    }

    @Override
    public void info(Throwable e) {
        if (logger.isInfoEnabled()) {
            String message = e == null ? null : e.getMessage();
            LogUtil.report4Nqs(null, null, Level.INFO.toString(), message);
            logger.log(fqcn, org.apache.log4j.Level.INFO, message, e);
        }
    }

    @Override
    public void info(Throwable e, String msg, Object... args) {
        if (logger.isInfoEnabled()) {
            String messageResult = LogUtil.formatMsg(msg, args);
            LogUtil.report4Nqs(null, null, Level.INFO.toString(), messageResult);
            logger.log(fqcn, org.apache.log4j.Level.INFO, messageResult, e);
        }
    }

    @Override
    public void warn(String msg, Object... args) {
        // WARN and ERROR use isEnabledFor with the log4j level, which matches isWarnEnabled and
        // isErrorEnabled below.
        if (logger.isEnabledFor(org.apache.log4j.Level.WARN)) {
            String messageResult = LogUtil.formatMsg(msg, args);
            LogUtil.report4Nqs(null, null, Level.WARN.toString(), messageResult);
            logger.log(fqcn, org.apache.log4j.Level.WARN, messageResult, null);
        }
    }

    @Override
    public void warn(Throwable e) {
        if (logger.isEnabledFor(org.apache.log4j.Level.WARN)) {
            String message = e == null ? null : e.getMessage();
            LogUtil.report4Nqs(null, null, Level.WARN.toString(), message);
            logger.log(fqcn, org.apache.log4j.Level.WARN, message, e);
        }
    }

    @Override
    public void warn(Throwable e, String msg, Object... args) {
        if (logger.isEnabledFor(org.apache.log4j.Level.WARN)) {
            String messageResult = LogUtil.formatMsg(msg, args);
            LogUtil.report4Nqs(null, null, Level.WARN.toString(), messageResult);
            logger.log(fqcn, org.apache.log4j.Level.WARN, messageResult, e);
        }
    }

    @Override
    public void error(String msg, Object... args) {
        // ERROR records pass when the logger's effective level is ERROR or any lower level, such
        // as WARN or DEBUG.
        if (logger.isEnabledFor(org.apache.log4j.Level.ERROR)) {
            String messageResult = LogUtil.formatMsg(msg, args);
            LogUtil.report4Nqs(null, null, Level.ERROR.toString(), messageResult);
            logger.log(fqcn, org.apache.log4j.Level.ERROR, messageResult, null);
        }
    }

    @Override
    public void error(Throwable e) {
        if (logger.isEnabledFor(org.apache.log4j.Level.ERROR)) {
            String message = e == null ? null : e.getMessage();
            LogUtil.report4Nqs(null, null, Level.ERROR.toString(), message);
            logger.log(fqcn, org.apache.log4j.Level.ERROR, message, e);
        }
    }

    @Override
    public void error(Throwable e, String msg, Object... args) {
        if (logger.isEnabledFor(org.apache.log4j.Level.ERROR)) {
            String messageResult = LogUtil.formatMsg(msg, args);
            LogUtil.report4Nqs(null, null, Level.ERROR.toString(), messageResult);
            logger.log(fqcn, org.apache.log4j.Level.ERROR, messageResult, e);
        }
    }

    @Override
    public boolean isDebugEnabled() {
        // Answers from the logger's effective level, so it also follows a level inherited from the
        // root logger, which is the level that Log4jLoggerAdapter.setLevel changes.
        return logger.isDebugEnabled();
    }

    @Override
    public boolean isInfoEnabled() {
        return logger.isInfoEnabled();
    }

    @Override
    public boolean isWarnEnabled() {
        return logger.isEnabledFor(org.apache.log4j.Level.WARN);
    }

    @Override
    public boolean isErrorEnabled() {
        return logger.isEnabledFor(org.apache.log4j.Level.ERROR);
    }
}
