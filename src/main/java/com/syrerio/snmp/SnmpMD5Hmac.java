/*
 * Gives the shared HMAC code, which keeps 12 bytes, the JDK algorithm HmacMD5.
 */
package com.syrerio.snmp;

/**
 * HMAC-MD5-96 (RFC 3414 6).
 */
class SnmpMD5Hmac extends SnmpHmac {

    SnmpMD5Hmac() {
        super("HmacMD5");
    }
}
