package com.syrerio.snmp;

/**
 * A key localized with MD5.
 */
public class SnmpMD5LKey extends SnmpLKey {

    /** The localized key of a password. */
    public SnmpMD5LKey(String password, byte[] engineID) throws Exception {
        // MD5 gives a 16-byte key, enough for the DES key and the pre-IV.
        super("MD5", password, engineID);
    }

    /** The localized key of a master key. */
    public SnmpMD5LKey(byte[] masterKey, byte[] engineID) throws Exception {
        super("MD5", masterKey, engineID);
    }
}
