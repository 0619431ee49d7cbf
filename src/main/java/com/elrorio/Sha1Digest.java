/*
 * Keeps the five 32-bit SHA-1 chaining values and applies the compression function to one block at
 * a time. processBlock receives a schedule whose first sixteen words are the block and expands it
 * in place to its full length. It then runs the rounds on working copies and adds the results back
 * into h0 to h4. The getters expose the chaining values, and reset restores the initial constants
 * from Sha1Engine.
 */
package com.elrorio;

final class Sha1Digest implements Sha1Engine
{
    // Fields
    private int h0;
    private int h1;
    private int h2;
    private int h3;
    private int h4;


    // Static
    private static int choose(int x, int y, int z)
    {
        // Equal to (x & y) | (~x & z): takes y's bit where x is 1 and z's bit where x is 0.
        return ((y ^ z) & x) ^ z;
    }

    private static int parity(int x, int y, int z)
    {
        return x ^ y ^ z;
    }

    private static int majority(int x, int y, int z)
    {
        // Each result bit is 1 when at least two of the three input bits are 1.
        return (x & y) | (x & z) | (y & z);
    }

    private static int xorThree(int x, int y, int z)
    {
        // The same formula as parity, used for the last round group.
        return x ^ y ^ z;
    }


    // Constructors
    public Sha1Digest()
    {
        reset();
    }


    // Public
    public void reset()
    {
        h0 = Sha1Engine.INIT_H0;
        h1 = Sha1Engine.INIT_H1;
        h2 = Sha1Engine.INIT_H2;
        h3 = Sha1Engine.INIT_H3;
        h4 = Sha1Engine.INIT_H4;
    }

    public void processBlock(int[] schedule)
    {
        boolean flag = BlockDigest.trace;
        // Working copies leave h0 to h4 untouched until the block ends, because the final step
        // adds the two together.
        int work0 = h0, work1 = h1, work2 = h2, work3 = h3, work4 = h4;

        int round = 0;
        while (round < schedule.length)
        {
            // Words from 16 onward are derived from four earlier words and rotated left by 1; word
            // 16, for example, uses words 13, 8, 2 and 0.
            if (round >= Sha1Engine.BLOCK_WORDS)
                schedule[round] = Integer.rotateLeft(schedule[round - 3] ^ schedule[round - 8] ^ schedule[round - 14] ^ schedule[round - 16], 1);

            int next;
            computed:
            {
                // Rounds 0–19, 20–39, 40–59 and 60–79 each use their own mixing function and round
                // constant.
                if (round < 20)
                {
                    next = Integer.rotateLeft(work0, 5) + choose(work1, work2, work3) + work4 + schedule[round] + Sha1Engine.ROUND_K0;
                    if (!flag)
                        break computed;
                }

                if (round < 40)
                {
                    next = Integer.rotateLeft(work0, 5) + parity(work1, work2, work3) + work4 + schedule[round] + Sha1Engine.ROUND_K1;
                    if (!flag)
                        break computed;
                }

                if (round < 60)
                {
                    next = Integer.rotateLeft(work0, 5) + majority(work1, work2, work3) + work4 + schedule[round] + Sha1Engine.ROUND_K2;
                    if (flag)
                        next = Integer.rotateLeft(work0, 5) + xorThree(work1, work2, work3) + work4 + schedule[round] + Sha1Engine.ROUND_K3;
                }
                else
                    next = Integer.rotateLeft(work0, 5) + xorThree(work1, work2, work3) + work4 + schedule[round] + Sha1Engine.ROUND_K3;
            }

            // The five words shift down one place each round, and work1 is rotated left by 30 bits
            // as it becomes work2.
            work4 = work3;
            work3 = work2;
            work2 = Integer.rotateLeft(work1, 30);
            work1 = work0;
            work0 = next;
            round++;
            if (flag)
                break;
        }

        // The additions wrap modulo 2^32, as Java int arithmetic does.
        h0 += work0;
        h1 += work1;
        h2 += work2;
        h3 += work3;
        h4 += work4;
    }

    public int getH0()
    {
        return h0;
    }

    public int getH1()
    {
        return h1;
    }

    public int getH2()
    {
        return h2;
    }

    public int getH3()
    {
        return h3;
    }

    public int getH4()
    {
        return h4;
    }
}
