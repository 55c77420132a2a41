package com.syrerio.snmp;

import java.security.MessageDigest;

/**
 * A key localized to one engine (RFC 3414 A.2): a password is turned into a master key by
 * hashing a megabyte of its repetitions, and a master key is localized by hashing it with the
 * engine ID.
 */
public class SnmpLKey extends SnmpKey {

    private byte[] engineID;

    /** Localizes the key of a password to the engine with the given digest algorithm. */
    protected SnmpLKey(String algorithm, String password, byte[] engineID) throws Exception {
        MessageDigest md = MessageDigest.getInstance(algorithm);
        byte[] pw = password.getBytes(), block = new byte[64];
        // Exactly 1048576 bytes of the password repeated, fed in 64-byte blocks; an empty password
        // divides by zero here.
        for (int count = 0; count < 1048576; count += 64) {
            for (int i = 0; i < 64; i++)
                block[i] = pw[(count + i) % pw.length];
            md.update(block);
        }
        localize(md, md.digest(), engineID);
    }

    /** Localizes a master key to the engine with the given digest algorithm. */
    protected SnmpLKey(String algorithm, byte[] masterKey, byte[] engineID) throws Exception {
        localize(MessageDigest.getInstance(algorithm), masterKey, engineID);
    }

    private void localize(MessageDigest md, byte[] masterKey, byte[] engineID) {
        this.engineID = engineID;
        // Hashes master key, engine ID, master key in that order; digest(masterKey) adds the last
        // one.
        md.update(masterKey);
        md.update(engineID);
        value = md.digest(masterKey);
    }

    /** Returns the engine ID the key is localized to. */
    public byte[] getEngineID() {
        return engineID;
    }
}
