package com.syrerio.snmp;

/**
 * Thrown when a session's host name does not resolve.
 */
public class SnmpUnknownHostException extends Exception {

    /** An exception with the given message. */
    public SnmpUnknownHostException(String message) {
        // The message names the host that did not resolve.
        super(message);
    }
}
