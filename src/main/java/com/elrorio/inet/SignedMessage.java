/*
 * Adds a fourth byte array, the digest, to BinaryParamCommand and keeps it without copying. The
 * create factory looks up the id for the session through lookupIdOf before it constructs the
 * message. getParametersString adds a label and a hex form of the digest to the base class text.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;

/**
 * A command with one more byte array parameter than its base class.
 */
public final class SignedMessage extends BinaryParamCommand {
    private final byte[] digest;
    private final static String digestLabel = decodeString(xorChars(""));

    public static SignedMessage create(SessionContext session, byte[] arg1, byte[] arg2, byte[] arg3, byte[] digest) {
        // The id comes from lookupIdOf on the session, so callers of create never pass one.
        return new SignedMessage(session, lookupIdOf(session), arg1, arg2, arg3, digest);
    }

    public SignedMessage(SessionContext session, long id, byte[] bytes1, byte[] bytes2, byte[] bytes3, byte[] sig) {
        super(session, id, bytes1, bytes2, bytes3);
        // A null digest fails here; the base constructor has already run by this point.
        Assert.notNull(sig);
        this.digest = sig;
    }

    public byte[] getDigest() {
        return digest;
    }

    public String getParametersString() {
        return new StringBuffer().append(super.getParametersString())
                .append(digestLabel)
                .append(new HexFormat().format(digest, 0, clampBatch(digest.length)))
                .toString();
    }
    private static char[] xorChars(String s) {
        char[] arr = s.toCharArray();
        if (arr.length == 1) arr[0] ^= 0x6c;
        return arr;
    }

    private static String decodeString(char[] arr) {
        int[] key = getKey();
        for (int i = 0, n = arr.length; n > i; ++i) {
            arr[i] = (char) (arr[i] ^ key[i % key.length]);
        }
        return new String(arr).intern();
    }

    private static int[] getKey() {
        return new int[]{ 39, 75, 86, 84, 108};
        }
}
