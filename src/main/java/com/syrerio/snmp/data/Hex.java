package com.syrerio.snmp.data;

/**
 * Hexadecimal printing of byte arrays, used for engine IDs and keys.
 */
public class Hex {

    /**
     * Returns the bytes as upper-case hex digits, two a byte.
     */
    public static String toString(byte[] b) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < b.length; i++)
            sb.append(String.format("%02X", b[i] & 0xFF));
        return sb.toString();
    }
}
