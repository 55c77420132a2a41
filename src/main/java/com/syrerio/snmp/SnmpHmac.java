package com.syrerio.snmp;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * An HMAC truncated to 96 bits, as USM sends it.
 */
class SnmpHmac {

    private String algorithm;

    /** An HMAC with the given JDK algorithm name. */
    protected SnmpHmac(String algorithm) {
        this.algorithm = algorithm;
    }

    /** Returns the first 12 bytes of the HMAC of the data, or null when it cannot be computed. */
    byte[] hmac(byte[] key, byte[] data) {
        try {
            Mac mac = Mac.getInstance(algorithm);
            mac.init(new SecretKeySpec(key, algorithm));
            // Cut to MAC_LENGTH, 12 of the 16 bytes of MD5 or the 20 of SHA-1.
            return java.util.Arrays.copyOf(mac.doFinal(data), SnmpV3SecParams.MAC_LENGTH);
        } catch (Exception e) {
            // Null covers an unknown algorithm or a key the Mac refuses.
            return null;
        }
    }
}
