package com.syrerio.snmp;

/**
 * Thrown when a session's UDP socket cannot be opened.
 */
public class SnmpSocketException extends Exception {

    /** An exception with the given message. */
    public SnmpSocketException(String message) {
        // The message carries the cause's text, not the cause itself.
        super(message);
    }
}
