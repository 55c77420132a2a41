package com.syrerio.snmp;

import com.syrerio.snmp.data.Hex;
import java.io.Serializable;
import java.util.Hashtable;

/**
 * A USM user: its name, its protocols, and its keys localized to each engine.
 */
public class User implements Serializable {

    private byte[] userName;
    private int authProtocol, privProtocol;
    /**
     * Keyed by the engine ID in hex, so equal IDs in different arrays find the same key.
     */
    private Hashtable authKeys = new Hashtable(), privKeys = new Hashtable();

    /** A user with the given protocols: 0 none, 1 MD5 or DES, 2 SHA. */
    public User(byte[] userName, int authProtocol, int privProtocol) {
        // The name array is kept as given, and fetchUser compares its content.
        this.userName = userName;
        this.authProtocol = authProtocol;
        this.privProtocol = privProtocol;
    }

    public byte[] getUserName() {
        return userName;
    }

    public int getAuthProtocol() {
        return authProtocol;
    }

    public int getPrivProtocol() {
        return privProtocol;
    }

    /** Registers an authentication key for its engine, replacing an earlier one; null is ignored. */
    public void addAuthLKey(SnmpLKey key) {
        if (key != null)
            authKeys.put(Hex.toString(key.getEngineID()), key);
    }

    /** Registers a privacy key for its engine, replacing an earlier one; null is ignored. */
    public void addPrivLKey(SnmpLKey key) {
        if (key != null)
            privKeys.put(Hex.toString(key.getEngineID()), key);
    }

    /** Returns the authentication key localized to the engine, or null. */
    public SnmpKey fetchAuthLKey(byte[] engineID) {
        return (SnmpKey) authKeys.get(Hex.toString(engineID));
    }

    /** Returns the privacy key localized to the engine, or null. */
    public SnmpKey fetchPrivLKey(byte[] engineID) {
        return (SnmpKey) privKeys.get(Hex.toString(engineID));
    }
}
