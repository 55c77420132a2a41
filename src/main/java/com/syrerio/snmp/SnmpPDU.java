package com.syrerio.snmp;

import java.io.Serializable;
import java.util.Vector;

/**
 * The fields that every SNMP PDU carries: the operation, request ID, error fields and the
 * list of variable bindings.
 */
public class SnmpPDU implements Serializable {

    /** Names of the operations, indexed by the operation field: 0 GET to 7 REPORT. */
    public static final String[] operationString = {"GET", "GETNEXT", "RESPONSE", "SET", "GETBULK",
        "INFORM", "TRAP", "REPORT"};

    /** Names of the error status values of RFC 3416, indexed by the errorStatus field. */
    public static final String[] errorStatusString = {"noError", "tooBig", "noSuchName", "badValue",
        "readOnly", "genErr", "noAccess", "wrongType", "wrongLength", "wrongEncoding", "wrongValue",
        "noCreation", "inconsistentValue", "resourceUnavailable", "commitFailed", "undoFailed",
        "authorizationError", "notWritable", "inconsistentName"};

    /**
     * Shared by every PDU in the JVM; starts at 1 and past Integer.MAX_VALUE wraps to negative.
     */
    private static int nextRequestId = 1;

    /** The operation, an index into operationString. */
    public int operation;

    /** The request ID; each new PDU gets a fresh one. */
    public int requestId;

    /** The error status of a response; 100 marks a request that timed out. */
    public int errorStatus;

    /** The 1-based index of the varbind that caused the error, 0 for none. */
    public int errorIndex;

    /** A value that identifies this PDU for its caller. */
    public int correlator;

    /** The variable bindings, a Vector of VarBind. */
    public Vector varBindList;

    /** A GET PDU with no varbinds and a fresh request ID. */
    public SnmpPDU() {
        // The operation stays 0, which is GET.
        requestId = nextRequestId();
        varBindList = new Vector();
    }

    /** Copies the given PDU; the varbind list is a new Vector of the same varbinds. */
    public SnmpPDU(SnmpPDU p) {
        operation = p.operation;
        requestId = p.requestId;
        errorStatus = p.errorStatus;
        errorIndex = p.errorIndex;
        correlator = p.correlator;
        // Shallow: the copy's list can change on its own, but it holds the same VarBind objects.
        varBindList = (Vector) p.varBindList.clone();
    }

    /**
     * Synchronized so PDUs built on different threads never get the same ID before it wraps.
     */
    private static synchronized int nextRequestId() {
        return nextRequestId++;
    }

    /** Returns the number of varbinds. */
    public int get_vb_count() {
        return varBindList.size();
    }

    /** Returns the first varbind, or null when there is none. */
    public VarBind firstVarBind() {
        return varBindList.isEmpty() ? null : (VarBind) varBindList.elementAt(0);
    }

    /** Returns the value that matches a reply to this request: the request ID. */
    public int getCorrelatorValue() {
        // send matches answers by this, so an answer must carry the request's ID.
        return requestId;
    }
}
