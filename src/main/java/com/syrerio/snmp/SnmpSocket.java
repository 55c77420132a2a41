package com.syrerio.snmp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * The UDP socket of a session, sending to the agent's port 161.
 */
public class SnmpSocket {

    private InetAddress address;
    private DatagramSocket socket;

    /**
     * Resolves the host and opens a socket on a free local port.
     */
    public static SnmpSocket getSocket(String hostname) throws SnmpUnknownHostException, SnmpSocketException {
        SnmpSocket s = new SnmpSocket();
        try {
            // Resolved once; every send goes to this address.
            s.address = InetAddress.getByName(hostname);
        } catch (UnknownHostException e) {
            throw new SnmpUnknownHostException("SnmpSocket: unknown host " + hostname);
        }
        try {
            // The no-argument constructor binds any free local port.
            s.socket = new DatagramSocket();
        } catch (IOException e) {
            throw new SnmpSocketException("SnmpSocket: " + e.getMessage());
        }
        return s;
    }

    /** Sends one message to the agent. */
    void send(byte[] msg) throws IOException {
        // The agent's port is always 161.
        socket.send(new DatagramPacket(msg, msg.length, address, 161));
    }

    /**
     * Waits up to timeout ms for a datagram; returns its length, or -1 when none came.
     */
    int receive(byte[] buf, int timeout) throws IOException {
        DatagramPacket p = new DatagramPacket(buf, buf.length);
        // Set on every call, since the session passes a wait that shrinks; 0 would mean no limit.
        socket.setSoTimeout(timeout);
        try {
            socket.receive(p);
        } catch (SocketTimeoutException e) {
            return -1;
        }
        // Bytes of buf past this length are left from earlier datagrams.
        return p.getLength();
    }
}
