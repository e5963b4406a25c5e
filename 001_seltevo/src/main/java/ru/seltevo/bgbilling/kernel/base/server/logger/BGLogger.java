package ru.seltevo.bgbilling.kernel.base.server.logger;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes errors to the JDK's logger. Subclasses log under their own class name.
 */
public class BGLogger {

    private static final Logger LOGGER = Logger.getLogger(BGLogger.class.getName());

    /**
     * Logs an error with its stack trace.
     */
    public static void error(String message, Throwable throwable) {
        LOGGER.log(Level.SEVERE, message, throwable);
    }

    /**
     * Logs an error with its stack trace under this object's class name.
     */
    public void logError(Throwable throwable) {
        Logger.getLogger(getClass().getName()).log(Level.SEVERE, throwable.getMessage(), throwable);
    }
}
