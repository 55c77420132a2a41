package com.syrerio.snmp;

import com.syrerio.snmp.data.Hex;
import java.io.Serializable;

/**
 * The USM security parameters of one message: user, authoritative engine ID and timers, and
 * where the MAC stands inside the encoded message.
 */
public class SnmpV3SecParams implements Serializable {

    /** The length of an HMAC-96 MAC. */
    static final int MAC_LENGTH = 12;

    private User user;
    private byte[] engineID;
    private SnmpV3Timers timers;
    private byte[] buf, savedMAC;
    /**
     * buf is null until setMACField is called; buf and macOffset locate the MAC inside the
     * message.
     */
    private int macOffset;

    /** Parameters for the given user, engine ID and timers. */
    SnmpV3SecParams(User user, byte[] engineID, SnmpV3Timers timers) {
        this.user = user;
        this.engineID = engineID;
        this.timers = timers;
    }

    User getMessageUser() {
        return user;
    }

    byte[] getMessageEngineId() {
        return engineID;
    }

    void setMessageEngineId(byte[] engineID) {
        this.engineID = engineID;
    }

    SnmpV3Timers getMessageTimers() {
        return timers;
    }

    void setMessageTimers(SnmpV3Timers timers) {
        this.timers = timers;
    }

    /** Records the message and the offset of its MAC field. */
    void setMACField(byte[] buf, int offset) {
        // The array itself is kept, so later MAC writes change the message.
        this.buf = buf;
        this.macOffset = offset;
    }

    /** Returns the MAC field of the message. */
    byte[] getMessageMAC() {
        // Null before setMACField.
        return buf == null ? null : java.util.Arrays.copyOfRange(buf, macOffset, macOffset + MAC_LENGTH);
    }

    /** Keeps the MAC field and sets it to zeros, as it stood when the MAC was computed. */
    void saveAndZeroMAC() {
        // The saved copy is what restoreMAC writes back.
        savedMAC = getMessageMAC();
        zeroizeMAC();
    }

    /** Puts the kept MAC back. */
    void restoreMAC() {
        // Needs saveAndZeroMAC first, else the null savedMAC makes arraycopy throw.
        insertMAC(savedMAC);
    }

    /** Writes the MAC into the message. */
    void insertMAC(byte[] mac) {
        // Only the first 12 bytes of mac are written.
        System.arraycopy(mac, 0, buf, macOffset, MAC_LENGTH);
    }

    /** Sets the MAC field of the message, if any, to zeros. */
    void zeroizeMAC() {
        if (buf != null)
            java.util.Arrays.fill(buf, macOffset, macOffset + MAC_LENGTH, (byte) 0);
    }

    public String toString() {
        // No keys are printed, only engine ID, timers and user name.
        return " engineID=" + Hex.toString(engineID) + " " + timers + " user=" + new String(user.getUserName());
    }
}
