/*
 * Maps the project's ILogger calls onto one slf4j Logger. Every logging method checks the slf4j
 * level first, so disabled calls are neither formatted nor reported. Enabled calls format the
 * message once, pass it with the level name to LogUtil.report4Nqs, and then hand it to log. The
 * report always comes before the write. The Throwable-only forms use the exception's own message,
 * or null when no exception is given.
 */
package com.obbelix.qdk.logger.slf4j;

import com.obbelix.qdk.logger.ILogger;
import com.obbelix.qdk.logger.Level;
import com.obbelix.qdk.logger.LogUtil;

import org.slf4j.Logger;
import org.slf4j.spi.LocationAwareLogger;

/**
 * Wraps one slf4j Logger; each enabled call is reported through LogUtil.report4Nqs and then
 * logged. The message is formatted here (LogUtil.formatMsg), so slf4j gets it without arguments.
 */
public class Slf4jLogger implements ILogger {

    /**
     * Supplied by the caller and never replaced; every level check and every write goes to it.
     */
    private final Logger logger;

    /**
     * Passed to a LocationAwareLogger so the binding skips this wrapper when finding the caller's
     * location.
     */
    private static final String fqcn = Slf4jLogger.class.getName();

    public Slf4jLogger(Logger logger) {
        this.logger = logger;
    }

    @Override
    public void debug(String msg, Object... args) {
        // Checked before formatting, so disabled debug output costs no formatting and is not
        // reported.
        if (logger.isDebugEnabled()) {
            String messageResult = LogUtil.formatMsg(msg, args);
            LogUtil.report4Nqs(null, null, Level.DEBUG.toString(), messageResult);
            log(LocationAwareLogger.DEBUG_INT, messageResult, null);
        }
    }

    @Override
    public void debug(Throwable e) {
        if (logger.isDebugEnabled()) {
            // With no message of its own, the call uses the exception's message; a null exception
            // gives a null message and is passed on as null.
            String message = e == null ? null : e.getMessage();
            LogUtil.report4Nqs(null, null, Level.DEBUG.toString(), message);
            log(LocationAwareLogger.DEBUG_INT, message, e);
        }
    }

    @Override
    public void debug(Throwable e, String msg, Object... args) {
        if (logger.isDebugEnabled()) {
            // The exception is attached only to the write; the report gets the formatted text
            // alone.
            String messageResult = LogUtil.formatMsg(msg, args);
            LogUtil.report4Nqs(null, null, Level.DEBUG.toString(), messageResult);
            log(LocationAwareLogger.DEBUG_INT, messageResult, e);
        }
    }

    @Override
    public void info(String msg, Object... args) {
        // Same pattern as debug, with INFO as both the reported level name and the slf4j level.
        if (logger.isInfoEnabled()) {
            String messageResult = LogUtil.formatMsg(msg, args);
            LogUtil.report4Nqs(null, null, Level.INFO.toString(), messageResult);
            log(LocationAwareLogger.INFO_INT, messageResult, null);
        }
    }

    @Override
    public void info(Throwable e) {
        if (logger.isInfoEnabled()) {
            String message = e == null ? null : e.getMessage();
            LogUtil.report4Nqs(null, null, Level.INFO.toString(), message);
            log(LocationAwareLogger.INFO_INT, message, e);
        }
    }

    @Override
    public void info(Throwable e, String msg, Object... args) {
        if (logger.isInfoEnabled()) {
            String messageResult = LogUtil.formatMsg(msg, args);
            LogUtil.report4Nqs(null, null, Level.INFO.toString(), messageResult);
            log(LocationAwareLogger.INFO_INT, messageResult, e);
        }
    }

    @Override
    public void warn(String msg, Object... args) {
        // WARN follows the same order: check, format, report, write.
        if (logger.isWarnEnabled()) {
            String messageResult = LogUtil.formatMsg(msg, args);
            LogUtil.report4Nqs(null, null, Level.WARN.toString(), messageResult);
            log(LocationAwareLogger.WARN_INT, messageResult, null);
        }
    }

    @Override
    public void warn(Throwable e) {
        if (logger.isWarnEnabled()) {
            String message = e == null ? null : e.getMessage();
            LogUtil.report4Nqs(null, null, Level.WARN.toString(), message);
            log(LocationAwareLogger.WARN_INT, message, e);
        }
    }

    @Override
    public void warn(Throwable e, String msg, Object... args) {
        if (logger.isWarnEnabled()) {
            String messageResult = LogUtil.formatMsg(msg, args);
            LogUtil.report4Nqs(null, null, Level.WARN.toString(), messageResult);
            log(LocationAwareLogger.WARN_INT, messageResult, e);
        }
    }

    @Override
    public void error(String msg, Object... args) {
        // ERROR follows the same order, so an error level switched off in slf4j is not reported
        // either.
        if (logger.isErrorEnabled()) {
            String messageResult = LogUtil.formatMsg(msg, args);
            LogUtil.report4Nqs(null, null, Level.ERROR.toString(), messageResult);
            log(LocationAwareLogger.ERROR_INT, messageResult, null);
        }
    }

    @Override
    public void error(Throwable e) {
        if (logger.isErrorEnabled()) {
            String message = e == null ? null : e.getMessage();
            LogUtil.report4Nqs(null, null, Level.ERROR.toString(), message);
            log(LocationAwareLogger.ERROR_INT, message, e);
        }
    }

    @Override
    public void error(Throwable e, String msg, Object... args) {
        if (logger.isErrorEnabled()) {
            String messageResult = LogUtil.formatMsg(msg, args);
            LogUtil.report4Nqs(null, null, Level.ERROR.toString(), messageResult);
            log(LocationAwareLogger.ERROR_INT, messageResult, e);
        }
    }

    @Override
    public boolean isDebugEnabled() {
        // The is*Enabled methods read the wrapped logger directly, so they always agree with the
        // checks in the logging methods.
        return logger.isDebugEnabled();
    }

    @Override
    public boolean isInfoEnabled() {
        return logger.isInfoEnabled();
    }

    @Override
    public boolean isWarnEnabled() {
        return logger.isWarnEnabled();
    }

    @Override
    public boolean isErrorEnabled() {
        return logger.isErrorEnabled();
    }

    /**
     * The level check is done by the caller. Loggers that are not location aware get the plain
     * level method.
     */
    private void log(int level, String message, Throwable e) {
        // A location-aware binding gets the level as an int, with no marker and no argument array,
        // so the text is written as given. The binding finds the caller's location by skipping
        // fqcn.
        if (logger instanceof LocationAwareLogger) {
            ((LocationAwareLogger) logger).log(null, fqcn, level, message, null, e);
            return;
        }
        // For other loggers, the int level picks the matching plain method.
        switch (level) {
            case LocationAwareLogger.DEBUG_INT:
                logger.debug(message, e);
                break;
            case LocationAwareLogger.INFO_INT:
                logger.info(message, e);
                break;
            case LocationAwareLogger.WARN_INT:
                logger.warn(message, e);
                break;
            // ERROR_INT and any other value end up at error.
            default:
                logger.error(message, e);
        }
    }
}
