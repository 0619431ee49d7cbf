package com.elrorio;

import static org.junit.Assert.*;

import java.security.MessageDigest;
import java.util.Random;

import org.junit.Test;

/** The MD5 and SHA-1 digests behind the server's password hashes and stream checks. */
public class DigestTest {

    // lengths on each side of the padding's block boundaries
    private static final int[] LENGTHS = {0, 1, 55, 56, 63, 64, 65, 119, 120, 1000};

    private static void assertDigests(String algorithm, Digest digest) throws Exception {
        Random random = new Random(7);
        for (int length : LENGTHS) {
            byte[] data = new byte[length];
            random.nextBytes(data);
            byte[] expected = MessageDigest.getInstance(algorithm).digest(data);
            int half = length / 3;
            digest.update(data, 0, half);
            digest.update(data, half, length - half);
            assertArrayEquals(algorithm + " of " + length + " bytes", expected, digest.finish());
        }
    }

    @Test
    public void blockDigestIsMd5() throws Exception {
        assertDigests("MD5", new BlockDigest());
        assertArrayEquals(MessageDigest.getInstance("MD5").digest("abc".getBytes("US-ASCII")),
                new BlockDigest().digest("abc".getBytes("US-ASCII")));
    }

    @Test
    public void sha1Digest2IsSha1() throws Exception {
        assertDigests("SHA-1", new Sha1Digest2());
        Sha1Digest2 digest = new Sha1Digest2();
        for (byte b : "abc".getBytes("US-ASCII")) {
            digest.update(b);
        }
        assertArrayEquals(MessageDigest.getInstance("SHA-1").digest("abc".getBytes("US-ASCII")),
                digest.finish());
    }
}
