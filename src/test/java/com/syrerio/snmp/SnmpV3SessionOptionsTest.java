/*
 * Covers session options against the shared agent: sessions opened from keys rather than
 * passwords, keys held back, report PDUs, the context name, tracing output and serialization of a
 * response. It also covers the ways open refuses its input. A private open passes keys and the
 * delay flag, while TestAgent.open covers the password-only form. Tests that print are run through
 * printed, which captures standard output for the length of one call.
 */
package com.syrerio.snmp;

import static com.syrerio.snmp.SnmpV3Session.*;
import static com.syrerio.snmp.TestAgent.*;
import static org.junit.Assert.*;

import com.syrerio.snmp.data.OctetString;
import java.io.*;
import java.util.concurrent.Callable;
import org.junit.BeforeClass;
import org.junit.Test;

/** Sessions opened with keys, reports, context names, tracing, and the error paths of open and send. */
public class SnmpV3SessionOptionsTest {

    /**
     * UsmTest shows that these keys localize to the same keys as the password maplesyrup, so
     * sessions opened with them should reach the agent's password-based users.
     */
    private static final OctetString MD5_KEY = new OctetString("9FAF3283884E92834EBC9847D8EDD963"),
        SHA_KEY = new OctetString("9FB5CC0381497B3793528939FF788D5D79145211");

    @BeforeClass
    public static void agent() throws Exception {
        TestAgent.start();
    }

    /**
     * Fixes host, version and the other transport arguments so that each test only varies the
     * security ones.
     */
    private static SnmpV3Session open(int level, String user, String password, OctetString authKey,
                                      OctetString privKey, boolean delayKeys, int auth, int priv) throws Exception {
        return SnmpV3Session.open(HOST, 3, 300, 1, DEFAULT_MAXMSGSIZE, level, null, null, user, password, authKey, privKey, delayKeys, auth, priv);
    }

    @Test
    public void masterKeysOpenAuthenticatedSessions() throws Exception {
        SnmpV3Session[] sessions = {open(AUTH_NOPRIV_MSGSECURITYMODEL, "md5User", null, MD5_KEY, null, false, 1, 0),
            open(AUTH_NOPRIV_MSGSECURITYMODEL, "shaUser", null, SHA_KEY, null, false, 2, 0),
            open(AUTH_PRIV_MSGSECURITYMODEL, "initial", null, MD5_KEY, MD5_KEY, false, 1, 1),
            open(AUTH_PRIV_MSGSECURITYMODEL, "shaDesUser", null, SHA_KEY, SHA_KEY, false, 2, 1)};
        // Every key-based session, MD5 or SHA, with or without DES, must get a response (operation
        // 2) to a plain GET.
        for (SnmpV3Session s : sessions)
            assertEquals(2, s.send(pdu(s, 0, SYS_DESCR)).operation);
        try {
            // A privacy session given an auth key but no privacy key must be refused at open, with
            // exactly this message.
            open(AUTH_PRIV_MSGSECURITYMODEL, "initial", null, MD5_KEY, null, false, 1, 1);
            fail();
        } catch (Exception e) {
            assertEquals("SnmpV3Session:AuthNoPriv security requires a password or key", e.getMessage());
        }
    }

    @Test
    public void delayedKeysSendNothingAndSayWhy() throws Exception {
        // With keys delayed and no password, the session has nothing to sign with; the array lets
        // the lambda hand back the result of send.
        SnmpV3Session s = open(AUTH_NOPRIV_MSGSECURITYMODEL, "delayUser", null, MD5_KEY, null, true, 1, 0);
        SnmpV3PDU[] r = {pdu(s, 0, SYS_DESCR)};
        // Send reports the missing key on standard output and returns null instead of throwing.
        assertTrue(printed(() -> r[0] = s.send(r[0])).contains("No key for the engine"));
        assertNull(r[0]);
    }

    @Test
    public void reportsComeBackAsPDUs() throws Exception {
        SnmpV3Session s = TestAgent.open(AUTH_NOPRIV_MSGSECURITYMODEL, "md5User", "wrongpassword", 1, 0);
        // A wrong password makes the agent answer with a report, which send returns as a PDU whose
        // first varbind is the wrongDigests counter.
        assertEquals(SnmpV3PDU.wrongDigests, s.send(pdu(s, 0, SYS_DESCR)).firstVarBind().oid);
        s = TestAgent.open(NOAUTH_NOPRIV_MSGSECURITYMODEL, "unknownUser", null, 0, 0);
        SnmpV3PDU r = s.send(pdu(s, 0, SYS_DESCR));
        // An unknown user also yields a report (operation 7), here naming the unknownUserNames
        // counter.
        assertEquals(7, r.operation);
        assertEquals(SnmpV3PDU.unknownUserNames, r.firstVarBind().oid);
    }

    /**
     * fail throws an AssertionError, which is not an Exception, so a call that succeeds fails the
     * test instead of being caught; matching on toString also catches the exception's class name.
     */
    private static void assertRefused(String message, Callable<?> open) {
        try {
            open.call();
            fail(message);
        } catch (Exception e) {
            assertTrue(e.toString(), e.toString().contains(message));
        }
    }

    @Test
    public void openRefusesWhatItCannotUse() throws Exception {
        // A null or empty host makes open return null rather than throw.
        assertNull(SnmpV3Session.open(null, 3, 300, 0, DEFAULT_MAXMSGSIZE, 1, null, null, "noAuthUser", null, 0, 0));
        assertNull(SnmpV3Session.open("", 3, 300, 0, DEFAULT_MAXMSGSIZE, 1, null, null, "noAuthUser", null, 0, 0));
        // Names under .invalid never resolve, so the lookup fails.
        assertRefused("SnmpUnknownHostException", () -> SnmpV3Session.open("no.such.host.invalid", 3, 300, 0, DEFAULT_MAXMSGSIZE, 1, null, null, "noAuthUser", null, 0, 0));
        assertRefused("userName required", () -> TestAgent.open(NOAUTH_NOPRIV_MSGSECURITYMODEL, null, null, 0, 0));
        assertRefused("Unknown Hmac passed!", () -> TestAgent.open(AUTH_NOPRIV_MSGSECURITYMODEL, "protocol3User", "maplesyrup", 3, 0));
        // Opens md5User with protocol 1 so that the next open, the same user with protocol 2,
        // conflicts with a definition already made.
        TestAgent.open(AUTH_NOPRIV_MSGSECURITYMODEL, "md5User", "maplesyrup", 1, 0);
        assertRefused("user definitions do not match", () -> TestAgent.open(AUTH_NOPRIV_MSGSECURITYMODEL, "md5User", "maplesyrup", 2, 0));
        SnmpV3Session[] s = new SnmpV3Session[1];
        // An illegal security level is only printed; open still returns a session.
        assertTrue(printed(() -> s[0] = TestAgent.open(9, "level9User", null, 0, 0)).contains("SnmpV3Session:constructor:msgSecurityModel is illegal:9"));
        assertNotNull(s[0]);
    }

    @Test
    public void contextNameIsSentWithTheRequests() throws Exception {
        SnmpV3Session s = TestAgent.open(NOAUTH_NOPRIV_MSGSECURITYMODEL, "noAuthUser", null, 0, 0);
        s.setContextName(new OctetString("unknown".getBytes()));
        // The agent does not answer an unknown context, so the request ends with error status 100,
        // as a timeout does.
        assertEquals(100, s.send(pdu(s, 0, SYS_DESCR)).errorStatus);
        // Restoring the empty context makes the same session get answers again.
        s.setContextName(new OctetString(""));
        assertEquals(2, s.send(pdu(s, 0, SYS_DESCR)).operation);
    }

    @Test
    public void tracingAndSecurityInfoArePrinted() throws Exception {
        // Both flags are static and shared by every session, so the finally block clears them to
        // keep other tests quiet.
        SnmpV1API.tracing = true;
        SnmpV1API.exposeSecurityInfo = true;
        try {
            SnmpV3Session[] s = new SnmpV3Session[1];
            String trace = printed(() -> s[0] = TestAgent.open(AUTH_NOPRIV_MSGSECURITYMODEL, "shaUser", "maplesyrup", 2, 0));
            assertTrue(trace, trace.contains("contextEngineID learned is:80") && trace.contains("timer values are:"));
            assertTrue(s[0].send(pdu(s[0], 0, SYS_DESCR)).toString().contains("SecParams: engineID=80"));
        } finally {
            SnmpV1API.tracing = false;
            SnmpV1API.exposeSecurityInfo = false;
        }
    }

    @Test
    public void aResponseSurvivesSerialization() throws Exception {
        SnmpV3Session s = TestAgent.open(AUTH_NOPRIV_MSGSECURITYMODEL, "shaUser", "maplesyrup", 2, 0);
        SnmpV3PDU r = s.send(pdu(s, 0, SYS_DESCR));
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Java serialization writes the response and reads it back, and both must print alike.
        new ObjectOutputStream(buf).writeObject(r);
        assertEquals(r.toString(), new ObjectInputStream(new ByteArrayInputStream(buf.toByteArray())).readObject().toString());
    }
}
