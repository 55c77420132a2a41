package com.syrerio.snmp;

import java.io.Serializable;

/**
 * An engine's boots and time. The time moves on with the local clock from the moment it was
 * set, so it stays a notion of the agent's clock.
 */
public class SnmpV3Timers implements Serializable {

    /** The largest value of snmpEngineBoots; an engine there is latched. */
    static final int MAX_BOOTS = 2147483647;

    /** snmpEngineBoots, and snmpEngineTime as it was set. */
    int boots, time;

    /**
     * The local moment the time was set; getEngineTime counts from here.
     */
    private long setAt = System.currentTimeMillis();

    /** Timers with the given boots and time, set now. */
    public SnmpV3Timers(int boots, int time) {
        this.boots = boots;
        this.time = time;
    }

    /** Returns snmpEngineBoots. */
    public int getEngineBoots() {
        return boots;
    }

    /** Returns snmpEngineTime, moved on by the seconds passed since it was set. */
    public int getEngineTime() {
        // Whole seconds only, e.g. time 100 set 2.5 s ago gives 102.
        return time + (int) ((System.currentTimeMillis() - setAt) / 1000);
    }

    /**
     * RFC 3414 3.2 step 7b, the rule that needs no local notion: a message whose boots are
     * latched at their largest value is outside the window.
     */
    public boolean isInWindow() {
        // Only the latch is checked here.
        return boots != MAX_BOOTS;
    }

    /**
     * RFC 3414 3.2 step 7b for a non-authoritative receiver: these message timers are outside
     * the window when the local boots are latched, the message boots are lower, or the boots
     * are equal and the message time is more than 150 s behind the local time.
     */
    public boolean isInWindow(SnmpV3Timers local) {
        // E.g. equal boots and local time 1000: message time 850 is in, 849 is out.
        return local.boots != MAX_BOOTS && boots >= local.boots
            && !(boots == local.boots && time < local.getEngineTime() - 150);
    }

    public String toString() {
        return "boots=" + boots + " time=" + getEngineTime();
    }
}
