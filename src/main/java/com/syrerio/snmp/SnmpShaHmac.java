/*
 * Gives the shared HMAC code, which keeps 12 bytes, the JDK algorithm HmacSHA1.
 */
package com.syrerio.snmp;

/**
 * HMAC-SHA-96 (RFC 3414 7).
 */
class SnmpShaHmac extends SnmpHmac {

    SnmpShaHmac() {
        super("HmacSHA1");
    }
}
