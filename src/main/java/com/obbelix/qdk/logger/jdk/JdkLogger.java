/*
 * Wraps a java.util.logging Logger behind the ILogger interface, mapping DEBUG, INFO, WARN and
 * ERROR to the JDK levels FINE, INFO, WARNING and SEVERE. Each logging method first checks its JDK
 * level, so nothing is formatted or reported when that level is off. When the level is on, the
 * message goes to LogUtil.report4Nqs and then to the JDK logger through logp. The isXxxEnabled
 * methods test the same JDK levels as the matching logging methods.
 */
package com.obbelix.qdk.logger.jdk;

import com.obbelix.qdk.logger.ILogger;
import com.obbelix.qdk.logger.LogUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class JdkLogger implements ILogger {

    private final Logger logger;
    /**
     * Read once in the constructor and passed as the source class to every logp call, so records
     * show the logger's name rather than the class that called through this wrapper.
     */
    private final String loggerName;


    /**
     * The logger must be non-null, because its name is read at once; a null argument fails here
     * with NullPointerException, not on the first log call.
     */
    public JdkLogger(Logger logger) {
        this.logger = logger;
        this.loggerName = logger.getName();
    }

    @Override
    public void debug(String msg, Object... args) {
        // Testing FINE first means a disabled debug call costs one level check and never formats
        // msg with args.
        if (this.logger.isLoggable(Level.FINE)) {
            String messageResult = LogUtil.formatMsg(msg, args);
            // The formatted text goes to report4Nqs with this wrapper's own level name, DEBUG
            // rather than FINE, before the JDK record is written.
            LogUtil.report4Nqs(null, null, com.obbelix.qdk.logger.Level.DEBUG.toString(), messageResult);
            // The source method name is element 1 of the current thread's stack trace, and the
            // message is formatted again from msg and args.
            this.logger.logp(Level.FINE, loggerName, Thread.currentThread().getStackTrace()[1].getMethodName(), LogUtil.formatMsg(msg, args));
        }
    }

    @Override
    public void debug(Throwable e) {
        if (this.logger.isLoggable(Level.FINE)) {
            // A null throwable gives a null message, and the null message and null throwable are
            // passed on unchanged to both report4Nqs and logp.
            String message = e == null ? null : e.getMessage();
            LogUtil.report4Nqs(null, null, com.obbelix.qdk.logger.Level.DEBUG.toString(), message);
            this.logger.logp(Level.FINE, loggerName, Thread.currentThread().getStackTrace()[1].getMethodName(), message, e);
        }
    }

    @Override
    public void debug(Throwable e, String msg, Object... args) {
        if (this.logger.isLoggable(Level.FINE)) {
            String messageResult = LogUtil.formatMsg(msg, args);
            LogUtil.report4Nqs(null, null, com.obbelix.qdk.logger.Level.DEBUG.toString(), messageResult);
            this.logger.logp(Level.FINE, loggerName, Thread.currentThread().getStackTrace()[1].getMethodName(), LogUtil.formatMsg(msg, args), e);
        }
    }

    @Override
    public void info(String msg, Object... args) {
        if (this.logger.isLoggable(Level.INFO)) {
            String messageResult = LogUtil.formatMsg(msg, args);
            LogUtil.report4Nqs(null, null, com.obbelix.qdk.logger.Level.INFO.toString(), messageResult);
            this.logger.logp(Level.INFO, loggerName, Thread.currentThread().getStackTrace()[1].getMethodName(), LogUtil.formatMsg(msg, args));
        }
    }

    @Override
    public void info(Throwable e) {
        if (this.logger.isLoggable(Level.INFO)) {
            String message = e == null ? null : e.getMessage();
            LogUtil.report4Nqs(null, null, com.obbelix.qdk.logger.Level.INFO.toString(), message);
            this.logger.logp(Level.INFO, loggerName, Thread.currentThread().getStackTrace()[1].getMethodName(), message, e);
        }
    }

    @Override
    public void info(Throwable e, String msg, Object... args) {
        if (this.logger.isLoggable(Level.INFO)) {
            String messageResult = LogUtil.formatMsg(msg, args);
            LogUtil.report4Nqs(null, null, com.obbelix.qdk.logger.Level.INFO.toString(), messageResult);
            this.logger.logp(Level.INFO, loggerName, Thread.currentThread().getStackTrace()[1].getMethodName(), LogUtil.formatMsg(msg, args), e);
        }
    }

    @Override
    public void warn(String msg, Object... args) {
        // WARN is gated on JDK WARNING, while report4Nqs receives the wrapper's level name WARN.
        if (this.logger.isLoggable(Level.WARNING)) {
            String messageResult = LogUtil.formatMsg(msg, args);
            LogUtil.report4Nqs(null, null, com.obbelix.qdk.logger.Level.WARN.toString(), messageResult);
            this.logger.logp(Level.WARNING, loggerName,  Thread.currentThread().getStackTrace()[1].getMethodName(), LogUtil.formatMsg(msg, args));
        }
    }

    @Override
    public void warn(Throwable e) {
        if (this.logger.isLoggable(Level.WARNING)) {
            String message = e == null ? null : e.getMessage();
            LogUtil.report4Nqs(null, null, com.obbelix.qdk.logger.Level.WARN.toString(), message);
            this.logger.logp(Level.WARNING, loggerName, Thread.currentThread().getStackTrace()[1].getMethodName(), message, e);
        }
    }

    @Override
    public void warn(Throwable e, String msg, Object... args) {
        if (this.logger.isLoggable(Level.WARNING)) {
            String messageResult = LogUtil.formatMsg(msg, args);
            LogUtil.report4Nqs(null, null, com.obbelix.qdk.logger.Level.WARN.toString(), messageResult);
            this.logger.logp(Level.WARNING, loggerName, Thread.currentThread().getStackTrace()[1].getMethodName(), LogUtil.formatMsg(msg, args), e);
        }
    }

    @Override
    public void error(String msg, Object... args) {
        // ERROR maps to SEVERE, the highest standard JDK level, so this gate fails only when the
        // logger's effective level is set above SEVERE, for example OFF.
        if (this.logger.isLoggable(Level.SEVERE)) {
            String messageResult = LogUtil.formatMsg(msg, args);
            LogUtil.report4Nqs(null, null, com.obbelix.qdk.logger.Level.ERROR.toString(), messageResult);
            this.logger.logp(Level.SEVERE, loggerName,  Thread.currentThread().getStackTrace()[1].getMethodName(), LogUtil.formatMsg(msg, args));
        }
    }

    @Override
    public void error(Throwable e) {
        if (this.logger.isLoggable(Level.SEVERE)) {
            String message = e == null ? null : e.getMessage();
            LogUtil.report4Nqs(null, null, com.obbelix.qdk.logger.Level.ERROR.toString(), message);
            this.logger.logp(Level.SEVERE, loggerName, Thread.currentThread().getStackTrace()[1].getMethodName(), message, e);
        }
    }

    @Override
    public void error(Throwable e, String msg, Object... args) {
        if (this.logger.isLoggable(Level.SEVERE)) {
            String messageResult = LogUtil.formatMsg(msg, args);
            LogUtil.report4Nqs(null, null, com.obbelix.qdk.logger.Level.ERROR.toString(), messageResult);
            this.logger.logp(Level.SEVERE, loggerName, Thread.currentThread().getStackTrace()[1].getMethodName(), LogUtil.formatMsg(msg, args), e);
        }
    }

    /**
     * Each isXxxEnabled method tests the same JDK level as its logging methods, so a caller that
     * guards a debug call with isDebugEnabled sees exactly the FINE gate.
     */
    @Override
    public boolean isDebugEnabled() {
        return this.logger.isLoggable(Level.FINE);
    }

    @Override
    public boolean isInfoEnabled() {
        return this.logger.isLoggable(Level.INFO);
    }

    @Override
    public boolean isWarnEnabled() {
        return this.logger.isLoggable(Level.WARNING);
    }

    @Override
    public boolean isErrorEnabled() {
        return this.logger.isLoggable(Level.SEVERE);
    }
}
