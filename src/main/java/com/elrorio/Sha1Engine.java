/*
 * Contract for a SHA-1 compression engine, together with the constants it uses: a 64-byte block,
 * sixteen input words expanded to eighty, the initial chaining values and four round constants.
 * Callers pass a schedule array of SCHEDULE_WORDS entries and read the state through the five
 * getters.
 */
package com.elrorio;

public interface Sha1Engine
{
    public static final int BLOCK_BYTES = 64;                   // 512 bits
    public static final int BLOCK_WORDS = 16;
    public static final int SCHEDULE_WORDS = 80;
    public static final int PAD_WORDS = 8;

    public static final int INIT_H0 = 0x67452301;
    public static final int INIT_H1 = 0xefcdab89;
    public static final int INIT_H2 = 0x98badcfe;
    public static final int INIT_H3 = 0x10325476;
    public static final int INIT_H4 = 0xc3d2e1f0;

    public static final int ROUND_K0 = 0x5a827999;
    public static final int ROUND_K1 = 0x6ed9eba1;
    public static final int ROUND_K2 = 0x8f1bbcdc;
    public static final int ROUND_K3 = 0xca62c1d6;


    void reset();
    void processBlock(int[] schedule);

    int getH0();
    int getH1();
    int getH2();
    int getH3();
    int getH4();
}
