/*
 * Checks the user-based security model piece by piece: key localization against fixed vectors, the
 * MAC check on an encoded message, and the rules of the time window. Only the MAC test needs the
 * agent, because signing first needs the engine ID learned at open.
 */
package com.syrerio.snmp;

import static com.syrerio.snmp.TestAgent.*;
import static org.junit.Assert.*;

import com.syrerio.snmp.data.Hex;
import com.syrerio.snmp.data.OctetString;
import org.junit.Test;

/** The rules of the user-based security model: keys, MACs and the time window. */
public class UsmTest {

    private static final byte[] ENGINE = new OctetString("000000000000000000000002").value;

    @Test
    public void keysMatchRfc3414A3Vectors() throws Exception {
        String md5 = "526F5EED9FCCE26F8964C2930787D82B", sha = "6695FEBC9288E36282235FC7151F128497B38F3F";
        // Each algorithm must localize to the same key from the password as from its master key,
        // for the fixed engine ID.
        assertEquals(md5, Hex.toString(new SnmpMD5LKey("maplesyrup", ENGINE).getValue()));
        assertEquals(md5, Hex.toString(new SnmpMD5LKey(new OctetString("9FAF3283884E92834EBC9847D8EDD963").value, ENGINE).getValue()));
        assertEquals(sha, Hex.toString(new SnmpShaLKey("maplesyrup", ENGINE).getValue()));
        assertEquals(sha, Hex.toString(new SnmpShaLKey(new OctetString("9FB5CC0381497B3793528939FF788D5D79145211").value, ENGINE).getValue()));
    }

    @Test
    public void macRefusesAChangedByte() throws Exception {
        TestAgent.start();
        SnmpV3Session s = open(SnmpV3Session.AUTH_NOPRIV_MSGSECURITYMODEL, "md5User", "maplesyrup", 1, 0);
        V3SessionInfo sip = (V3SessionInfo) s.securityInfo;
        byte[] m = SnmpAsn1.encodeV3PDU(pdu(s, 0, SYS_DESCR), sip);
        assertTrue(sip.authEngine.isMacOK(sip.securityData, new SnmpMsgBuffer(m)));
        // Flipping the lowest bit of the last byte must make the MAC check fail.
        m[m.length - 1] ^= 1;
        assertFalse(sip.authEngine.isMacOK(sip.securityData, new SnmpMsgBuffer(m)));
    }

    @Test
    public void timeWindowOfANonAuthoritativeReceiver() {
        SnmpV3Timers local = new SnmpV3Timers(5, 1000);
        // With local time (boots 5, time 1000), the asserts accept 850 but not 849, so the window
        // reaches 150 below local time; lower boots are refused, higher boots accepted unless
        // local boots is at MAX_BOOTS.
        assertTrue(new SnmpV3Timers(5, 850).isInWindow(local));
        assertFalse(new SnmpV3Timers(5, 849).isInWindow(local));
        assertFalse(new SnmpV3Timers(4, 2000).isInWindow(local));
        assertTrue(new SnmpV3Timers(6, 0).isInWindow(local));
        assertFalse(new SnmpV3Timers(6, 0).isInWindow(new SnmpV3Timers(SnmpV3Timers.MAX_BOOTS, 0)));
        assertTrue(local.isInWindow());
        assertFalse(new SnmpV3Timers(SnmpV3Timers.MAX_BOOTS, 0).isInWindow());
    }
}
