package com.syrerio.snmp;

import com.syrerio.snmp.data.OID;
import java.io.Serializable;

/**
 * A variable binding: an OID and a value with its syntax, one of the SNMP_SYNTAX_* constants
 * of SnmpV3PDU. Integer syntaxes hold a Long, OCTET STRING, IpAddress and Opaque an OctetString,
 * OBJECT IDENTIFIER an OID; NULL and the exception syntaxes hold null.
 */
public class VarBind implements Serializable {

    /**
     * Indexed by the low two bits of an exception syntax, so this order must follow the codes of
     * those syntaxes.
     */
    private static final String[] exceptionNames = {"noSuchObject", "noSuchInstance", "endOfMibView"};

    /** The name of the variable. */
    public OID oid;

    /** The syntax of the value. */
    public byte syntax;

    /** The value, or null. */
    public Object value;

    /** A varbind for a request: the OID with a NULL value. */
    public VarBind(OID oid) {
        this(oid, SnmpV3PDU.SNMP_SYNTAX_NULL, null);
    }

    /** A varbind with the given syntax and value. */
    public VarBind(OID oid, byte syntax, Object value) {
        this.oid = oid;
        this.syntax = syntax;
        this.value = value;
    }

    /** Shows the OID and the value. */
    public String toString() {
        if (value == null)
            return oid + " = " + (syntax == SnmpV3PDU.SNMP_SYNTAX_NULL ? "NULL" : exceptionNames[syntax & 3]);
        return oid + " = " + value;
    }
}
