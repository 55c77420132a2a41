package com.syrerio.snmp;

/**
 * An SNMPv2 PDU: adds the GETBULK fields, which are sent in place of the error status and
 * index.
 */
public class SnmpV2PDU extends SnmpPDU {

    /** GETBULK: the number of varbinds fetched only once. */
    public int nonRepeaters;

    /** GETBULK: how many successors are fetched for each remaining varbind. */
    public int maxRepetitions;

    /** An empty PDU with a fresh request ID. */
    protected SnmpV2PDU() {
        super();
    }

    /** Copies the given PDU. */
    protected SnmpV2PDU(SnmpV2PDU p) {
        super(p);
        // Set after super, which copies the common fields and the varbind list.
        nonRepeaters = p.nonRepeaters;
        maxRepetitions = p.maxRepetitions;
    }
}
