/*
 * Routes TopLink session logging into java.util.logging through one shared JEUS logger. TopLink's
 * integer log levels serve as indexes into a table of Java levels, so conversion to a Java level
 * is an array lookup and conversion back is a search by Level.intValue. Each message is prefixed
 * with "[TOPLINK] " and may carry session and connection text before the formatted entry.
 */
package jeus.toplink.platform.server;

import java.io.StringWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import jeus.util.logging.JeusLogger;

import oracle.toplink.essentials.logging.AbstractSessionLog;
import oracle.toplink.essentials.logging.SessionLogEntry;

public class JeusSessionLog extends AbstractSessionLog {
    public final static String DEFAULT_TOPLINK_NAMESPACE = "jeus.persistence.provider";

    /**
     * The position in this array is the TopLink level number, running from 0 (ALL) to 8 (OFF), and
     * both conversions depend on this order.
     */
    private final static Level[] levels = new Level[]{Level.ALL, Level.FINEST, Level.FINER, Level.FINE, Level.CONFIG,
            Level.INFO, Level.WARNING, Level.SEVERE, Level.OFF};

    /**
     * The logger is static, so every instance shares it and its level, and the cast requires the
     * registered logger to be a JeusLogger.
     */
    private static JeusLogger defaultTopLinkLogger = (JeusLogger) JeusLogger
            .getLogger(DEFAULT_TOPLINK_NAMESPACE);

    /**
     * Return the level of this log.
     */
    public int getLevel(String category) {
        Logger logger = getLogger();
        // When no level is set on this logger, the walk moves up the parents to find the inherited
        // one.
        while (logger != null && logger.getLevel() == null) {
            logger = logger.getParent();
        }
        if (logger == null) {
            return OFF;
        }
        int logLevel = logger.getLevel().intValue();

        // For example, an effective level of Level.FINE matches index 3 and returns 3, while a
        // custom level whose value is not in the table falls through to OFF.
        for (int i = 0; i < levels.length; i++) {
            if (logLevel == levels[i].intValue()) {
                return i;
            }
        }
        return OFF;
    }

    /**
     * Set the level of this log.
     */
    public void setLevel(int level, String category) {
        // The category is ignored, so changing the level affects every category and every
        // instance.
        getLogger().setLevel(getJavaLevel(level));
    }

    /**
     * Return the java.util.logging.Logger specified by this log.
     */
    protected Logger getLogger() {
        return defaultTopLinkLogger;
    }

    /**
     * Return the java level for the specified level.
     */
    private Level getJavaLevel(int level) {
        // A level outside 0 to 8 causes ArrayIndexOutOfBoundsException.
        return levels[level];
    }

    /**
     * PUBLIC:
     * Return if this log level is enabled.
     * This can be used to avoid expensive logging.
     */
    public boolean shouldLog(int level, String category) {
        return getLogger().isLoggable(getJavaLevel(level));
    }

    /**
     * INTERNAL:
     * Log the message to the appropriate destination.
     */
    public void log(SessionLogEntry entry) {
        // Filtering here keeps the message from being built for entries the logger would drop.
        if (!shouldLog(entry.getLevel())) {
            return;
        }
        Logger logger = getLogger();
        Level javaLevel = getJavaLevel(entry.getLevel());

        StringWriter writer = new StringWriter();
        writer.write("[TOPLINK] ");
        // With session printing on, the text has the form "[TOPLINK] <session>--<message>", and a
        // connection part goes in the same way before the message.
        if (shouldPrintSession() && (entry.getSession() != null)) {
            writer.write(getSessionString(entry.getSession()));
            writer.write("--");
        }
        if (shouldPrintConnection() && (entry.getConnection() != null)) {
            writer.write(getConnectionString(entry.getConnection()));
            writer.write("--");
        }
        writer.write(formatMessage(entry));

        String message = writer.toString();

        // Passing the exception to the logger lets handlers print its stack trace.
        if (entry.hasException()) {
            logger.log(javaLevel, message, entry.getException());
        } else {
            logger.log(javaLevel, message);
        }
    }

    public void throwing(Throwable throwable) {
        getLogger().throwing(null, null, throwable);
    }

    @Override
    public Object clone() {
        return super.clone();
    }
}
