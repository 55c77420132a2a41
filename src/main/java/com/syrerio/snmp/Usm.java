package com.syrerio.snmp;

import java.util.Arrays;
import java.util.Vector;

/**
 * The user-based security model: the table of users that all sessions share, and the
 * authentication and privacy engines.
 */
public class Usm {

    /**
     * One table for the whole JVM; names are not checked for duplicates, and fetchUser returns the
     * first match.
     */
    private static Vector users = new Vector();

    /** Returns the user with this name, or null. */
    public static synchronized User fetchUser(byte[] userName) {
        for (int i = 0; i < users.size(); i++)
            if (Arrays.equals(((User) users.elementAt(i)).getUserName(), userName))
                return (User) users.elementAt(i);
        return null;
    }

    /** Adds a user to the table. */
    public static synchronized void addUser(User user) {
        users.addElement(user);
    }

    /** Returns the authentication engine for protocol 1 (MD5) or 2 (SHA). */
    static SnmpV3Auth createAuthEngine(int authProtocol) throws Exception {
        // A new engine on every call.
        return new SnmpV3Auth(authProtocol);
    }

    /** Returns the privacy engine: CBC-DES. */
    static SnmpV3Priv createPrivEngine(int privProtocol) {
        // CBC-DES whatever protocol number is passed.
        return new SnmpV3Priv();
    }
}
