package com.syrerio.snmp;

/**
 * A whole encoded message, as the MAC is computed over it.
 */
class SnmpMsgBuffer {

    /** The message bytes. */
    byte[] buf;

    /** Wraps the given message. */
    SnmpMsgBuffer(byte[] buf) {
        // The array is kept, not copied, so it is the same one setMACField records.
        this.buf = buf;
    }
}
