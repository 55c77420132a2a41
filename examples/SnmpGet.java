import com.syrerio.snmp.*;
import com.syrerio.snmp.data.OID;

/**
 * Sends a GET of the OIDs and prints the response.
 * java -cp target/classes examples/SnmpGet.java HOST LEVEL USER PASSWORD AUTHPROTO PRIVPROTO OID...
 * LEVEL is 1 noAuthNoPriv, 2 authNoPriv, 3 authPriv; AUTHPROTO 1 MD5, 2 SHA; PRIVPROTO 1 DES.
 */
public class SnmpGet {
    public static void main(String[] args) throws Exception {
        // Arguments 1 to 5 are the level, user name, password, auth protocol and privacy protocol,
        // in that order.
        SnmpV3Session session = SnmpV3Session.open(args[0], 3, 1000, 2, SnmpV3Session.DEFAULT_MAXMSGSIZE,
            Integer.parseInt(args[1]), null, null, args[2], args[3], Integer.parseInt(args[4]), Integer.parseInt(args[5]));
        SnmpV3PDU pdu = (SnmpV3PDU) session.makePDU();
        // Every argument from the seventh on is one OID, added as a varbind of the request.
        for (int i = 6; i < args.length; i++)
            pdu.varBindList.addElement(new VarBind(new OID(args[i])));
        // Prints the answer, or the request with errorStatus 100 when none came, or null when
        // sending failed.
        System.out.println(session.send(pdu));
    }
}
