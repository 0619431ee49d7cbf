package com.elrorio;

/**
 * The MD5 compression function (RFC 1321).
 */
public class DefaultDigestEngine implements DigestEngine {

    private static final int[] SHIFTS = {7, 12, 17, 22, 5, 9, 14, 20, 4, 11, 16, 23, 6, 10, 15, 21};

    private static final int[] CONSTANTS = new int[64];

    static {
        for (int i = 0; i < CONSTANTS.length; i++) {
            CONSTANTS[i] = (int) (long) Math.floor(Math.abs(Math.sin(i + 1)) * 4294967296.0);
        }
    }

    private int a;
    private int b;
    private int c;
    private int d;

    public DefaultDigestEngine() {
        reset();
    }

    public void reset() {
        a = 0x67452301;
        b = 0xefcdab89;
        c = 0x98badcfe;
        d = 0x10325476;
    }

    public void processBlock(int[] block) {
        int wa = a;
        int wb = b;
        int wc = c;
        int wd = d;
        for (int i = 0; i < 64; i++) {
            int f;
            int g;
            switch (i >> 4) {
                case 0:
                    f = (wb & wc) | (~wb & wd);
                    g = i;
                    break;
                case 1:
                    f = (wd & wb) | (~wd & wc);
                    g = (5 * i + 1) & 15;
                    break;
                case 2:
                    f = wb ^ wc ^ wd;
                    g = (3 * i + 5) & 15;
                    break;
                default:
                    f = wc ^ (wb | ~wd);
                    g = (7 * i) & 15;
                    break;
            }
            int next = wb + Integer.rotateLeft(wa + f + CONSTANTS[i] + block[g],
                    SHIFTS[((i >> 4) << 2) | (i & 3)]);
            wa = wd;
            wd = wc;
            wc = wb;
            wb = next;
        }
        a += wa;
        b += wb;
        c += wc;
        d += wd;
    }

    public int getStateA() {
        return a;
    }

    public int getStateB() {
        return b;
    }

    public int getStateC() {
        return c;
    }

    public int getStateD() {
        return d;
    }
}
