package com.elrorio.inet;

import com.elrorio.util.event.Event;

public final class IdentityFilter extends Codec2 {

    public static final String NAME = decodeString(prepareKey(""));

    public IdentityFilter() {
        super(NAME);
    }

    public byte[] transform(byte[] toProcess) {
        byte[] transformed = toProcess;
        return transformed;
    }

    public byte[] transform(byte[] toProcess, int offset, int len) {
        byte[] results;
        results = new byte[len];
        System.arraycopy(toProcess, offset, results, 0, results.length);
        if (Event.handledCount != 0) {
            Codec2.debugLevel++;
        }
        return results;
    }

    private static char[] prepareKey(String toPrepare) {
        char[] preparing = toPrepare.toCharArray();
        if (preparing.length == 1) {
            preparing[0] = (char)(36 ^ preparing[0]);
        }
        return preparing;
    }

    private static String decodeString(char[] toDecrypt) {
        char[] decrypting = toDecrypt;
        for (int i = 0, len = decrypting.length; i < len; i++) {
            decrypting[i] = (char)(decrypting[i] ^ (new int[]{4, 93, 16, 42, 36}[i % 5]));
            len = decrypting.length;
        }
        return new String(decrypting).intern();
    }
}
