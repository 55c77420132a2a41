package com.syrerio.snmp.data;

import java.io.Serializable;

/**
 * An SNMP OCTET STRING: a plain array of bytes.
 */
public class OctetString implements Serializable {

    /** The bytes of the string. */
    public byte[] value;

    /**
     * Builds the string from hex digits, two a byte ("0A1B" is 0x0A 0x1B).
     */
    public OctetString(String hex) {
        // An odd digit count drops the last digit: "ABC" gives the single byte 0xAB, and "" gives
        // no bytes.
        value = new byte[hex.length() / 2];
        for (int i = 0; i < value.length; i++)
            value[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
    }

    /** Wraps the given bytes. */
    public OctetString(byte[] bytes) {
        value = bytes;
    }

    /** Copies the bytes of another string. */
    public OctetString(OctetString s) {
        value = s.value.clone();
    }

    /**
     * Printable ASCII is shown as text, anything else as hex.
     */
    public String toString() {
        for (int i = 0; i < value.length; i++)
            if ((value[i] < 0x20 || value[i] > 0x7E) && value[i] != '\n' && value[i] != '\r' && value[i] != '\t')
                return Hex.toString(value);
        return new String(value);
    }
}
