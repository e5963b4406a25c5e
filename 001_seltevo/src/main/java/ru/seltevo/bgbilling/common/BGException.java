package ru.seltevo.bgbilling.common;

/**
 * The billing's own checked exception.
 */
public class BGException extends Exception {

    /**
     * Creates an exception with no message, e.g. to record the caller's stack in a log.
     */
    public BGException() {
        super();
    }
}
