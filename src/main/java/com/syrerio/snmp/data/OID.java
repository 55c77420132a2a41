package com.syrerio.snmp.data;

import java.io.Serializable;
import java.util.Arrays;

/**
 * An OBJECT IDENTIFIER, kept as its sub-identifiers.
 */
public class OID implements Serializable {

    /** The sub-identifiers, each an unsigned 32-bit number. */
    public long[] value;

    /**
     * Parses dotted notation such as "1.3.6.1.2.1.1.1.0".
     */
    public OID(String dotted) {
        // An empty string yields one empty part, and parseLong throws on it.
        String[] parts = dotted.split("\\.");
        value = new long[parts.length];
        for (int i = 0; i < parts.length; i++)
            value[i] = Long.parseLong(parts[i]);
    }

    /** Wraps the given sub-identifiers. */
    public OID(long[] subIds) {
        // The array is kept, not copied, so later writes to it change this OID.
        value = subIds;
    }

    /** Two OIDs are equal when their sub-identifiers are. */
    public boolean equals(Object o) {
        return o instanceof OID && Arrays.equals(value, ((OID) o).value);
    }

    /**
     * Agrees with equals, so OIDs can serve as hash keys.
     */
    public int hashCode() {
        return Arrays.hashCode(value);
    }

    /** Returns the dotted notation. */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < value.length; i++)
            sb.append(i == 0 ? "" : ".").append(value[i]);
        return sb.toString();
    }
}
