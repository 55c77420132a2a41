package com.syrerio.snmp;

/**
 * Settings shared by all sessions: tracing and the printing of security parameters.
 */
public class SnmpV1API {

    /** When true, toString of a v3 PDU includes its security parameters. */
    public static boolean exposeSecurityInfo = false;

    /** When true, sessions print trace lines as they work. */
    public static boolean tracing = false;

    /** Tells whether tracing is switched on. */
    public static boolean isTracing() {
        return tracing;
    }

    /** Prints one trace line. */
    public static void trace(String line) {
        // Prints whether or not tracing is on; the flag is not checked here.
        System.out.println(line);
    }
}
