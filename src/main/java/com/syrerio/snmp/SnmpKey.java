package com.syrerio.snmp;

import java.io.Serializable;

/**
 * A secret key of a user.
 */
public class SnmpKey implements Serializable {

    /** The key bytes. */
    protected byte[] value;

    /** Returns the key bytes. */
    public byte[] getValue() {
        // The stored array itself, so changing it changes the key.
        return value;
    }
}
