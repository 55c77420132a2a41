/*
 * Drives real requests through sessions at each security level against the agent started once for
 * the class. Each test opens a session, builds a PDU with TestAgent.pdu and checks the operation,
 * error fields and varbinds of the reply. The last test points at an address with no agent to see
 * a timeout.
 */
package com.syrerio.snmp;

import static com.syrerio.snmp.SnmpV3Session.*;
import static com.syrerio.snmp.TestAgent.*;
import static org.junit.Assert.*;

import com.syrerio.snmp.data.OID;
import com.syrerio.snmp.data.OctetString;
import org.junit.BeforeClass;
import org.junit.Test;

/** Sessions at each security level against the test agent. */
public class SnmpV3SessionTest {

    @BeforeClass
    public static void agent() throws Exception {
        TestAgent.start();
    }

    /**
     * The varbind list holds plain Objects, so each element is cast back to VarBind.
     */
    private static VarBind vb(SnmpV3PDU p, int i) {
        return (VarBind) p.varBindList.elementAt(i);
    }

    @Test
    public void noAuthGetAnswersEachObject() throws Exception {
        SnmpV3Session s = open(NOAUTH_NOPRIV_MSGSECURITYMODEL, "noAuthUser", null, 0, 0);
        // One GET with three OIDs must come back as one response holding a varbind for each, in
        // request order.
        SnmpV3PDU r = s.send(pdu(s, 0, SYS_DESCR, SYS + ".2.0", SYS + ".3.0"));
        assertEquals(2, r.operation);
        assertEquals(3, r.get_vb_count());
        assertTrue(r.toString(), r.toString().contains("operation=RESPONSE"));
        assertTrue(vb(r, 0).value.toString().contains("Linux"));
        // The second object's value decodes to an OID, which compares equal by its
        // sub-identifiers.
        assertEquals(new OID("1.3.6.1.4.1.8072.3.2.10"), vb(r, 1).value);
        assertEquals(SnmpV3PDU.SNMP_SYNTAX_TIMETICKS, vb(r, 2).syntax);
    }

    @Test
    public void getNextAndGetBulkReturnTheFollowingObjects() throws Exception {
        SnmpV3Session s = open(NOAUTH_NOPRIV_MSGSECURITYMODEL, "noAuthUser", null, 0, 0);
        // GETNEXT (operation 1) on the first object returns the object after it.
        assertEquals(new OID(SYS + ".2.0"), s.send(pdu(s, 1, SYS_DESCR)).firstVarBind().oid);
        SnmpV3PDU bulk = pdu(s, 4, SYS);
        // GETBULK (operation 4) from the group's prefix with three repetitions yields the group's
        // first three objects.
        bulk.maxRepetitions = 3;
        SnmpV3PDU r = s.send(bulk);
        assertEquals(3, r.get_vb_count());
        for (int i = 0; i < 3; i++)
            assertEquals(new OID(SYS + "." + (i + 1) + ".0"), vb(r, i).oid);
    }

    @Test
    public void authNoPrivGetAndSet() throws Exception {
        SnmpV3Session s = open(AUTH_NOPRIV_MSGSECURITYMODEL, "md5User", "maplesyrup", 1, 0);
        SnmpV3PDU r = s.send(pdu(s, 0, SYS_DESCR));
        assertEquals(2, r.operation);
        assertEquals(0, r.errorStatus);
        s = open(AUTH_NOPRIV_MSGSECURITYMODEL, "shaUser", "maplesyrup", 2, 0);
        SnmpV3PDU set = pdu(s, 3);
        // The SET (operation 3) is checked by reading the same object back with the same session.
        set.varBindList.addElement(new VarBind(new OID(SYS_NAME), SnmpV3PDU.SNMP_SYNTAX_OCTETS, new OctetString("written".getBytes())));
        assertEquals(0, s.send(set).errorStatus);
        assertEquals("written", s.send(pdu(s, 0, SYS_NAME)).firstVarBind().value.toString());
        set = pdu(s, 3);
        set.varBindList.addElement(new VarBind(new OID(SYS_DESCR), SnmpV3PDU.SNMP_SYNTAX_OCTETS, new OctetString("no".getBytes())));
        r = s.send(set);
        // Writing an object the agent will not write gives error status 17, and errorIndex 1 names
        // the first varbind.
        assertEquals(17, r.errorStatus);
        assertEquals(1, r.errorIndex);
    }

    @Test
    public void authPrivGetWithMD5AndSHA() throws Exception {
        String[] users = {"initial", "shaDesUser"};
        // The loop variable is both the auth protocol (1 MD5, 2 SHA) and, less one, the index of
        // the matching user.
        for (int auth = 1; auth <= 2; auth++) {
            SnmpV3Session s = open(AUTH_PRIV_MSGSECURITYMODEL, users[auth - 1], "maplesyrup", auth, 1);
            SnmpV3PDU r = s.send(pdu(s, 0, SYS_DESCR));
            assertEquals(2, r.operation);
            assertTrue(r.firstVarBind().value.toString().contains("Linux"));
        }
    }

    @Test
    public void noAgentTimesOut() throws Exception {
        SnmpV3Session s = SnmpV3Session.open("127.0.0.2", 3, 200, 1, DEFAULT_MAXMSGSIZE, NOAUTH_NOPRIV_MSGSECURITYMODEL, null, null, "noAuthUser", null, 0, 0);
        SnmpV3PDU r = s.send(pdu(s, 0, SYS_DESCR));
        assertEquals(100, r.errorStatus);
        assertTrue(r.toString().endsWith("TIMEOUT"));
    }
}
