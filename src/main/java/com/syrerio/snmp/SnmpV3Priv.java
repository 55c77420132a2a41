package com.syrerio.snmp;

import java.nio.ByteBuffer;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * CBC-DES privacy (RFC 3414 8.1.1): the first 8 bytes of the user's localized privacy key are
 * the DES key, the next 8 the pre-IV, XORed with the salt sent as msgPrivacyParameters.
 */
class SnmpV3Priv {

    /**
     * Starts at random so runs with the same boots rarely reuse a salt; shared by all sessions.
     */
    private static int saltCounter = new java.util.Random().nextInt();

    /** Returns a new salt: the engine boots and a local counter. */
    static synchronized byte[] newSalt(int engineBoots) {
        // 8 bytes: boots big-endian, then the counter, which wraps after 2^32 salts.
        return ByteBuffer.allocate(8).putInt(engineBoots).putInt(saltCounter++).array();
    }

    /** Encrypts the scoped PDU, padded to a multiple of 8 bytes. */
    byte[] encrypt(SnmpV3SecParams sp, byte[] data, byte[] salt) throws Exception {
        // Zero-padded up to the next multiple of 8, e.g. 21 bytes to 24, since NoPadding needs
        // whole blocks.
        return des(Cipher.ENCRYPT_MODE, sp, Arrays.copyOf(data, (data.length + 7) / 8 * 8), salt);
    }

    /** Decrypts an encrypted scoped PDU; the padding stays at the end. */
    byte[] decrypt(SnmpV3SecParams sp, byte[] data, byte[] salt) throws Exception {
        // Ciphertext whose length is not a multiple of 8 makes doFinal throw.
        return des(Cipher.DECRYPT_MODE, sp, data, salt);
    }

    private byte[] des(int mode, SnmpV3SecParams sp, byte[] data, byte[] salt) throws Exception {
        SnmpKey key = sp.getMessageUser().fetchPrivLKey(sp.getMessageEngineId());
        if (key == null)
            throw new Exception("No privacy key for the engine");
        // Needs a key of at least 16 bytes and a salt of at least 8.
        byte[] k = key.getValue(), iv = new byte[8];
        for (int i = 0; i < 8; i++)
            iv[i] = (byte) (k[8 + i] ^ salt[i]);
        Cipher c = Cipher.getInstance("DES/CBC/NoPadding");
        c.init(mode, new SecretKeySpec(k, 0, 8, "DES"), new IvParameterSpec(iv));
        return c.doFinal(data);
    }
}
