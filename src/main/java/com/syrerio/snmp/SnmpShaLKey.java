package com.syrerio.snmp;

/**
 * A key localized with SHA-1.
 */
public class SnmpShaLKey extends SnmpLKey {

    /** The localized key of a password. */
    public SnmpShaLKey(String password, byte[] engineID) throws Exception {
        // SHA-1 gives a 20-byte key; privacy uses its first 16.
        super("SHA-1", password, engineID);
    }

    /** The localized key of a master key. */
    public SnmpShaLKey(byte[] masterKey, byte[] engineID) throws Exception {
        super("SHA-1", masterKey, engineID);
    }
}
