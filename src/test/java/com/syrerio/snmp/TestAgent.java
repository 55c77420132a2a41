package com.syrerio.snmp;

import com.syrerio.snmp.data.OID;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

/**
 * Starts the test agent, Debian's snmpd with src/test/resources/snmpd.conf on 127.0.0.1:161,
 * once for the test run, and stops it when the run ends; opens sessions and builds PDUs.
 */
class TestAgent {

    static final String HOST = "127.0.0.1";
    static final String SYS = "1.3.6.1.2.1.1", SYS_DESCR = SYS + ".1.0", SYS_NAME = SYS + ".5.0";
    private static Process snmpd;

    /**
     * The null check under synchronized makes all test classes share one agent per JVM.
     */
    static synchronized void start() throws Exception {
        if (snmpd != null)
            return;
        // A fresh persistent directory keeps state from earlier runs out of this agent.
        File dir = Files.createTempDirectory(Paths.get("target"), "snmpd").toFile();
        // -f keeps snmpd in the foreground so the Process tracks it; -C skips the default config
        // files.
        ProcessBuilder pb = new ProcessBuilder("/usr/sbin/snmpd", "-f", "-C", "-c", "src/test/resources/snmpd.conf", "udp:" + HOST + ":161");
        pb.environment().put("SNMP_PERSISTENT_DIR", dir.getAbsolutePath());
        snmpd = pb.redirectErrorStream(true).redirectOutput(new File(dir, "snmpd.log")).start();
        // The hook stops the agent when the JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(snmpd::destroy));
        // Discovery fills engineID only once the agent answers; empty means try again, up to 50
        // opens.
        for (int i = 0; i < 50; i++)
            if (((V3SessionInfo) open(1, "noAuthUser", null, 0, 0).securityInfo).engineID.value.length > 0)
                return;
        throw new Exception("snmpd did not answer");
    }

    static SnmpV3Session open(int level, String user, String password, int auth, int priv) throws Exception {
        return SnmpV3Session.open(HOST, 3, 300, 1, SnmpV3Session.DEFAULT_MAXMSGSIZE, level, null, null, user, password, auth, priv);
    }

    /** A PDU of the operation with NULL varbinds for the OIDs. */
    static SnmpV3PDU pdu(SnmpV3Session s, int operation, String... oids) {
        SnmpV3PDU p = (SnmpV3PDU) s.makePDU();
        p.operation = operation;
        for (String oid : oids)
            p.varBindList.addElement(new VarBind(new OID(oid)));
        return p;
    }

    /** Runs the call and returns what it printed. */
    static String printed(Callable<?> call) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            call.call();
        } finally {
            System.setOut(out);
        }
        return buf.toString();
    }
}
