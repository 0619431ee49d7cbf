package com.elrorio.inet.util;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * An MD5 digest of a text (APOP), or its HMAC-MD5 under a key (CRAM-MD5), as lower-case hex.
 */
public class MD5 {

    private final byte[] hash;

    public MD5(String data) {
        try {
            hash = MessageDigest.getInstance("MD5").digest(data.getBytes());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e.toString());
        }
    }

    public MD5(String data, String key) {
        try {
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(new SecretKeySpec(key.getBytes(), "HmacMD5"));
            hash = mac.doFinal(data.getBytes());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e.toString());
        }
    }

    public String getHash() {
        StringBuffer buffer = new StringBuffer(hash.length * 2);
        for (int i = 0; i < hash.length; i++) {
            buffer.append(Character.forDigit((hash[i] >> 4) & 0x0F, 16));
            buffer.append(Character.forDigit(hash[i] & 0x0F, 16));
        }
        return buffer.toString();
    }
}
