/*
 * Round-trips one varbind of every syntax through the BER encoder and the session's own decoder,
 * with no network in between, and checks that the request ID, the varbind count and each syntax
 * and printed value come back unchanged.
 */
package com.syrerio.snmp;

import static com.syrerio.snmp.SnmpV3PDU.*;
import static org.junit.Assert.*;

import com.syrerio.snmp.data.OID;
import com.syrerio.snmp.data.OctetString;
import org.junit.Test;

/** The BER codec. */
public class SnmpAsn1Test {

    @Test
    public void everySyntaxSurvivesARoundTrip() throws Exception {
        TestAgent.start();
        SnmpV3Session s = TestAgent.open(SnmpV3Session.NOAUTH_NOPRIV_MSGSECURITYMODEL, "noAuthUser", null, 0, 0);
        // The values sit at encoding edges: -129 and 128 each need two content bytes, 4294967295
        // and 2147483648 set the top bit of 32 bits, and the OID arcs 2.100 and 300000 need
        // multi-byte sub-identifiers.
        Object[][] values = {{SNMP_SYNTAX_INT, -129L}, {SNMP_SYNTAX_OCTETS, new OctetString("text".getBytes())},
            {SNMP_SYNTAX_NULL, null}, {SNMP_SYNTAX_OID, new OID("2.100.300000")}, {SNMP_SYNTAX_IPADDR, new OctetString("7F000001")},
            {SNMP_SYNTAX_CNTR32, 4294967295L}, {SNMP_SYNTAX_GAUGE32, 128L}, {SNMP_SYNTAX_TIMETICKS, 0L},
            {SNMP_SYNTAX_OPAQUE, new OctetString("00FF")}, {SNMP_SYNTAX_CNTR64, -1L}, {SNMP_SYNTAX_UINT32, 2147483648L},
            {SNMP_SYNTAX_NOSUCHOBJECT, null}, {SNMP_SYNTAX_NOSUCHINSTANCE, null}, {SNMP_SYNTAX_ENDOFMIBVIEW, null}};
        SnmpV3PDU p = TestAgent.pdu(s, 2);
        for (int i = 0; i < values.length; i++)
            p.varBindList.addElement(new VarBind(new OID("1.3.6." + i), (Byte) values[i][0], values[i][1]));
        byte[] m = SnmpAsn1.encodeV3PDU(p, (V3SessionInfo) s.securityInfo);
        SnmpV3PDU back = (SnmpV3PDU) s.decodeMessage(m, m.length);
        assertEquals(p.requestId, back.requestId);
        assertEquals(values.length, back.get_vb_count());
        for (int i = 0; i < values.length; i++) {
            VarBind sent = (VarBind) p.varBindList.elementAt(i), got = (VarBind) back.varBindList.elementAt(i);
            assertEquals(sent.syntax, got.syntax);
            // VarBind has no equals, so values are compared by their printed form, where null
            // values print as NULL or the exception name chosen by the syntax.
            assertEquals(sent.toString(), got.toString());
        }
    }
}
