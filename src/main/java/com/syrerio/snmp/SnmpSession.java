package com.syrerio.snmp;

/**
 * A session with one agent: sends PDUs over UDP and waits for the matching answers.
 */
public abstract class SnmpSession {

    /** The agent's host name. */
    protected String hostname;

    /** Community strings; empty for v3. */
    protected String community, setCommunity;

    /** The SNMP version of the session. */
    protected int version;

    /** How long to wait for an answer, in ms. */
    protected int timeout;

    /** How many times a request is sent again when no answer comes. */
    protected int retries;

    /** The UDP socket to the agent. */
    protected SnmpSocket socket;

    /** The security state of the session; a V3SessionInfo for v3. */
    protected Object securityInfo;

    /** Whether the agent accepts a message again, as it does without authentication. */
    protected boolean canReplayMessages;

    /** Copies the settings of another session; both share its socket and security state. */
    protected SnmpSession(SnmpSession s) {
        this(s.hostname, s.community, s.setCommunity, s.version, s.timeout, s.retries, s.socket);
        // The same object, so a clock update seen by one session is seen by the other.
        securityInfo = s.securityInfo;
        canReplayMessages = s.canReplayMessages;
    }

    /** A session over the given socket. */
    protected SnmpSession(String hostname, String community, String setCommunity, int version,
                          int timeout, int retries, SnmpSocket socket) {
        this.hostname = hostname;
        this.community = community;
        this.setCommunity = setCommunity;
        this.version = version;
        this.timeout = timeout;
        this.retries = retries;
        this.socket = socket;
    }

    /** A host name is valid when it is neither null nor empty. */
    public static boolean validateInfo(String hostname) {
        return hostname != null && hostname.length() > 0;
    }

    /**
     * Decodes a received datagram; returns null for one that is not a valid answer.
     */
    public abstract SnmpPDU decodeMessage(byte[] buf, int len);

    /**
     * Sends the PDU, waits timeout ms for the answer whose correlator matches, and sends
     * again up to retries times. Returns the answer, the request with errorStatus 100 when
     * none came, or null when the message could not be built or sent.
     */
    public SnmpPDU send(SnmpPDU pdu) {
        // Large enough for any UDP payload.
        byte[] in = new byte[65535];
        try {
            // Encoded once, so every retry sends the same bytes, with the same msgID, salt and
            // MAC.
            byte[] msg = SnmpAsn1.encodeV3PDU((SnmpV3PDU) pdu, (V3SessionInfo) securityInfo);
            // retries+1 sends in all, e.g. retries 2 gives 3.
            for (int i = 0; i <= retries; i++) {
                socket.send(msg);
                // Each send gets its own full timeout.
                long end = System.currentTimeMillis() + timeout;
                // The wait shrinks as stray datagrams come in, and is at least 1 ms since a
                // timeout of 0 would wait forever.
                for (int len; (len = socket.receive(in, (int) Math.max(1, end - System.currentTimeMillis()))) >= 0; ) {
                    SnmpPDU answer = decodeMessage(in, len);
                    // Datagrams that fail to decode or answer another request are dropped and the
                    // wait goes on.
                    if (answer != null && answer.getCorrelatorValue() == pdu.getCorrelatorValue())
                        return answer;
                }
            }
        } catch (Exception e) {
            System.out.println("SnmpSession: message not sent: " + e.getMessage());
            return null;
        }
        // The caller's own PDU is marked and returned.
        pdu.errorStatus = 100;
        return pdu;
    }
}
