package com.syrerio.snmp;

import com.syrerio.snmp.data.OID;
import com.syrerio.snmp.data.OctetString;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.Arrays;

/**
 * The BER codec of SNMPv3 messages (RFC 3412 header, RFC 3414 USM security parameters and the
 * scoped PDU). An instance reads one buffer from a position.
 */
class SnmpAsn1 {

    /**
     * The buffer being read and the read position; every read moves p past what it consumed.
     */
    private byte[] b;
    private int p;

    private SnmpAsn1(byte[] buf) {
        b = buf;
    }

    /**
     * Encodes the PDU as a whole message with the session's user, engine ID, timers, context
     * and flags; encrypts the scoped PDU when the privacy bit is set and signs the message when
     * the authentication bit is set.
     */
    static byte[] encodeV3PDU(SnmpV3PDU pdu, V3SessionInfo sip) throws Exception {
        SnmpV3SecParams sp = sip.securityData;
        boolean auth = (sip.msgFlags & SnmpV3Session.AUTH_BIT) != 0;
        ByteArrayOutputStream vbs = new ByteArrayOutputStream();
        for (int i = 0; i < pdu.varBindList.size(); i++) {
            VarBind vb = (VarBind) pdu.varBindList.elementAt(i);
            // Each varbind is a SEQUENCE of the OID and its value under the varbind's own syntax
            // tag.
            vbs.write(tlv(0x30, cat(tlv(SnmpV3PDU.SNMP_SYNTAX_OID, oid(vb.oid)), tlv(vb.syntax, value(vb)))));
        }
        // GETBULK (operation 4) sends nonRepeaters and maxRepetitions where other PDUs send error
        // status and index.
        boolean bulk = pdu.operation == 4;
        // The PDU tag skips 0xA4: GET 0 is 0xA0 and SET 3 is 0xA3, but GETBULK 4 is 0xA5 and
        // REPORT 7 is 0xA8.
        byte[] scoped = tlv(0x30, cat(tlv(4, sip.engineID.value), tlv(4, sip.contextName.value),
            tlv(0xA0 + pdu.operation + (pdu.operation >= 4 ? 1 : 0), cat(integer(pdu.requestId),
                integer(bulk ? pdu.nonRepeaters : pdu.errorStatus), integer(bulk ? pdu.maxRepetitions : pdu.errorIndex),
                tlv(0x30, vbs.toByteArray())))));
        SnmpV3Timers t = sp.getMessageTimers();
        byte[] salt = new byte[0];
        if ((sip.msgFlags & SnmpV3Session.PRIV_BIT) != 0) {
            // The salt takes the same boots that the security parameters carry.
            salt = SnmpV3Priv.newSalt(t.getEngineBoots());
            // The ciphertext is sent as an OCTET STRING in place of the scoped PDU SEQUENCE.
            scoped = tlv(4, sip.privEngine.encrypt(sp, scoped, salt));
        }
        // Without privacy this is an empty OCTET STRING, the two bytes 04 00.
        byte[] privParams = tlv(4, salt);
        byte[] secParams = tlv(0x30, cat(tlv(4, sp.getMessageEngineId()), integer(t.getEngineBoots()),
            integer(t.getEngineTime()), tlv(4, sp.getMessageUser().getUserName()),
            tlv(4, new byte[auth ? SnmpV3SecParams.MAC_LENGTH : 0]), privParams));
        byte[] header = tlv(0x30, cat(integer(pdu.msgID), integer(pdu.msgMaxSize),
            tlv(4, new byte[] {(byte) (sip.msgFlags | SnmpV3Session.REPORTABLE_BIT)}), integer(sip.msgSecurityModel)));
        // Version 3, then the header, the security parameters wrapped in an OCTET STRING, then the
        // scoped PDU.
        byte[] msg = tlv(0x30, cat(integer(3), header, tlv(4, secParams), scoped));
        if (auth) {
            // the MAC field comes right before the privacy parameters, which end the security parameters
            sp.setMACField(msg, msg.length - scoped.length - privParams.length - SnmpV3SecParams.MAC_LENGTH);
            // The MAC is computed only after its offset is recorded, over the finished message.
            sip.authEngine.generateMAC(sp, new SnmpMsgBuffer(msg));
        }
        return msg;
    }

    /**
     * Decodes a received message. An authenticated one is checked against the session's user
     * keys and its notion of the agent's clock, which it then brings forward; an encrypted one
     * is decrypted. Returns null for a message that is refused or cannot be decoded.
     */
    static SnmpV3PDU decodeV3PDU(byte[] tbuf, int tlen, SnmpSession session) {
        V3SessionInfo sip = (V3SessionInfo) session.securityInfo;
        try {
            // A copy of exactly tlen bytes, so the receive buffer can be reused and the MAC covers
            // only this datagram.
            SnmpMsgBuffer msg = new SnmpMsgBuffer(Arrays.copyOf(tbuf, tlen));
            SnmpAsn1 in = new SnmpAsn1(msg.buf);
            SnmpV3PDU pdu = new SnmpV3PDU();
            in.header(0x30);
            // The version and, further on, the security model are read and dropped.
            in.readInt();
            in.header(0x30);
            pdu.msgID = (int) in.readInt();
            pdu.msgMaxSize = (int) in.readInt();
            // Only the first byte of the flags is used.
            byte flags = in.read()[0];
            in.readInt();
            // The OCTET STRING's header is read so parsing goes on inside the SEQUENCE it holds.
            in.header(4);
            in.header(0x30);
            byte[] engineID = in.read();
            SnmpV3Timers timers = new SnmpV3Timers((int) in.readInt(), (int) in.readInt());
            byte[] name = in.read();
            User user = Usm.fetchUser(name);
            // An unknown user name still gets parameters, with a user of no protocols, so decoding
            // goes on.
            SnmpV3SecParams sp = new SnmpV3SecParams(user != null ? user : new User(name, 0, 0), engineID, timers);
            // The MAC field's position in msg.buf is recorded and then skipped.
            int macLength = in.header(4);
            sp.setMACField(msg.buf, in.p);
            in.p += macLength;
            // The salt must be read here, before the scoped PDU that follows it.
            byte[] salt = in.read();
            pdu.msgSecurityParameters = sp;
            // The local clock moves only after the MAC checks out, and only forward: higher boots,
            // or equal boots with a later time.
            if ((flags & SnmpV3Session.AUTH_BIT) != 0) {
                if (!sip.authEngine.isAuthentic(sp, msg, sip.localTimers))
                    return null;
                SnmpV3Timers local = sip.localTimers;
                if (timers.boots > local.boots || (timers.boots == local.boots && timers.time > local.time))
                    sip.localTimers = timers;
            }
            if ((flags & SnmpV3Session.PRIV_BIT) != 0)
                in = new SnmpAsn1(sip.privEngine.decrypt(sp, in.read(), salt));
            in.header(0x30);
            // The context engine ID is kept; the context name is read and dropped.
            pdu.contextEngineID = new OctetString(in.read());
            in.read();
            // The tag is read without a check since it varies; 0xA5 and above map back one lower,
            // the inverse of the encoding.
            int tag = in.b[in.p++] & 0xFF;
            in.length();
            pdu.operation = tag - 0xA0 - (tag > 0xA4 ? 1 : 0);
            pdu.requestId = (int) in.readInt();
            // Read as error status and index for every PDU type.
            pdu.errorStatus = (int) in.readInt();
            pdu.errorIndex = (int) in.readInt();
            // end is the first byte after the varbind list, fixed before the loop reads on.
            for (int end = in.header(0x30) + in.p; in.p < end; ) {
                in.header(0x30);
                OID oid = oid(in.read());
                // The syntax tag is peeked at before read() consumes it.
                byte syntax = in.b[in.p];
                pdu.varBindList.addElement(new VarBind(oid, syntax, value(syntax, in.read())));
            }
            return pdu;
        } catch (Exception e) {
            // Any malformed input, such as a wrong tag, an empty INTEGER or a read past the end,
            // makes the message refused.
            return null;
        }
    }

    /** Reads a tag, which must be the given one, and a length; returns the length. */
    private int header(int tag) throws Exception {
        if ((b[p++] & 0xFF) != tag)
            throw new Exception("SnmpAsn1: unexpected tag");
        return length();
    }

    private int length() {
        // Short form below 0x80; otherwise the low 7 bits count the length bytes, e.g. 82 01 2C
        // gives 300.
        int n = b[p++] & 0xFF, len = 0;
        if (n < 0x80)
            return n;
        for (int i = 0; i < (n & 0x7F); i++)
            len = (len << 8) | (b[p++] & 0xFF);
        return len;
    }

    /** Reads an element of any tag and returns its content. */
    private byte[] read() {
        // The tag is skipped without a check.
        p++;
        int n = length();
        p += n;
        return Arrays.copyOfRange(b, p - n, p);
    }

    private long readInt() {
        // Two's complement, so content FF reads as -1.
        return new BigInteger(read()).longValue();
    }

    private static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < parts.length; i++)
            out.write(parts[i], 0, parts[i].length);
        return out.toByteArray();
    }

    /** Returns tag, definite length and content. */
    private static byte[] tlv(int tag, byte[] c) {
        int n = c.length;
        // Covers lengths up to 65535, e.g. 200 gives 81 C8 and 300 gives 82 01 2C.
        byte[] len = n < 0x80 ? new byte[] {(byte) n}
            : n < 0x100 ? new byte[] {(byte) 0x81, (byte) n} : new byte[] {(byte) 0x82, (byte) (n >> 8), (byte) n};
        return cat(new byte[] {(byte) tag}, len, c);
    }

    private static byte[] integer(long v) {
        // toByteArray gives the shortest two's complement, so 128 encodes as 02 02 00 80.
        return tlv(2, BigInteger.valueOf(v).toByteArray());
    }

    /** The content of an OID: the first two sub-identifiers joined, then base 128. */
    private static byte[] oid(OID o) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 1; i < o.value.length; i++) {
            long x = i == 1 ? o.value[0] * 40 + o.value[1] : o.value[i];
            // Every 7-bit group above the lowest gets the high bit, zero groups in the middle
            // included, e.g. 300 gives 82 2C.
            for (int s = 63; s > 0; s -= 7)
                if ((x >> s) != 0)
                    out.write((int) ((x >> s) & 0x7F) | 0x80);
            out.write((int) (x & 0x7F));
        }
        return out.toByteArray();
    }

    private static OID oid(byte[] c) {
        // At most one sub-identifier per content byte, plus one for the split first value.
        long[] v = new long[c.length + 1];
        int n = 0;
        long x = 0;
        for (int i = 0; i < c.length; i++) {
            x = (x << 7) | (c[i] & 0x7F);
            if ((c[i] & 0x80) == 0) {
                if (n == 0) {
                    // The first value splits as x/40 and the rest, capped at 2, so 88 gives 2.8
                    // and 120 gives 2.40.
                    v[n++] = Math.min(x / 40, 2);
                    v[n++] = x - v[0] * 40;
                } else
                    v[n++] = x;
                x = 0;
            }
        }
        return new OID(Arrays.copyOf(v, n));
    }

    /** The content of a varbind's value for its syntax. */
    private static byte[] value(VarBind vb) {
        switch (vb.syntax) {
        case SnmpV3PDU.SNMP_SYNTAX_INT:
            return BigInteger.valueOf(((Number) vb.value).longValue()).toByteArray();
        case SnmpV3PDU.SNMP_SYNTAX_CNTR32: case SnmpV3PDU.SNMP_SYNTAX_GAUGE32: case SnmpV3PDU.SNMP_SYNTAX_TIMETICKS:
        case SnmpV3PDU.SNMP_SYNTAX_CNTR64: case SnmpV3PDU.SNMP_SYNTAX_UINT32:
            // Taken as unsigned, so a top bit set gains a leading 00, e.g. 0x80000000 encodes as
            // 00 80 00 00 00.
            return new BigInteger(Long.toUnsignedString(((Number) vb.value).longValue())).toByteArray();
        case SnmpV3PDU.SNMP_SYNTAX_OID:
            return oid((OID) vb.value);
        case SnmpV3PDU.SNMP_SYNTAX_NULL: case SnmpV3PDU.SNMP_SYNTAX_NOSUCHOBJECT:
        case SnmpV3PDU.SNMP_SYNTAX_NOSUCHINSTANCE: case SnmpV3PDU.SNMP_SYNTAX_ENDOFMIBVIEW:
            return new byte[0];
        default:
            // Any other syntax must hold an OctetString value, else the cast throws.
            return ((OctetString) vb.value).value;
        }
    }

    /** The value of a varbind from its syntax and content. */
    private static Object value(byte syntax, byte[] c) {
        switch (syntax) {
        case SnmpV3PDU.SNMP_SYNTAX_INT:
            return Long.valueOf(new BigInteger(c).longValue());
        case SnmpV3PDU.SNMP_SYNTAX_CNTR32: case SnmpV3PDU.SNMP_SYNTAX_GAUGE32: case SnmpV3PDU.SNMP_SYNTAX_TIMETICKS:
        case SnmpV3PDU.SNMP_SYNTAX_CNTR64: case SnmpV3PDU.SNMP_SYNTAX_UINT32:
            // The sign bit is ignored here, so content 80 reads as 128.
            return Long.valueOf(new BigInteger(1, c).longValue());
        case SnmpV3PDU.SNMP_SYNTAX_OID:
            return oid(c);
        case SnmpV3PDU.SNMP_SYNTAX_NULL: case SnmpV3PDU.SNMP_SYNTAX_NOSUCHOBJECT:
        case SnmpV3PDU.SNMP_SYNTAX_NOSUCHINSTANCE: case SnmpV3PDU.SNMP_SYNTAX_ENDOFMIBVIEW:
            // These syntaxes carry no value.
            return null;
        default:
            return new OctetString(c);
        }
    }
}
