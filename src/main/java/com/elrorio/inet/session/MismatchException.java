package com.elrorio.inet.session;

import com.elrorio.util.Assert;

/**
 * The <code>MismatchException</code> exception is thrown when there was a mismatch 
 * while transferring data. 
 */
public class MismatchException 
    extends TransferException 
{

    private final Packet expected;
    private final Packet actual;

    /**
     * Constructs the exception with a message.
     *
     * @param expectedPacket The expected packet.
     * @param actualPacket The actual packet.
     */
    public MismatchException(Packet expectedPacket, Packet actualPacket) 
    {
        super(string);
        Assert.notNull(expectedPacket);
        Assert.notNull(actualPacket);
        expected = expectedPacket;
        actual = actualPacket;
    }

    /**
     * Constructs the exception with a message.
     *
     * @param msg The error message.
     * @param expectedPacket The expected packet.
     * @param actualPacket The actual packet.
     */
    public MismatchException(String msg, Packet expectedPacket, Packet actualPacket)
    {
        super(msg);
        Assert.notNull(expectedPacket);
        Assert.notNull(actualPacket);
        expected = expectedPacket;
        actual = actualPacket;
    }

    /**
     * Retrieves the expected packet.
     *
     * @return The expected packet.
     */
    public Packet getExpected() 
    {
        return expected;
    }

    /**
     * Retrieves the actual packet.
     *
     * @return The actual packet.
     */
    public Packet getActual()
    {
        return actual;
    }
    
    private static char[] toXorChars(String str) 
    {
        final char[] chars = str.toCharArray();
        if(chars.length == 1) {
            chars[0] ^= 77;
        }
        return chars;
    }

    private static String xorDecode(char[] values) 
    {
        final char[] xorValues = values;
        int i = 0, length = xorValues.length;
        for (final int xorLength = length; i < xorLength; ++i) {
            int xorIndex = 0;
            switch (i % 5) {
                case 0:
                    xorIndex = 61;
                    break;
                case 1:
                    xorIndex = 82;
                    break;
                case 2:
                    xorIndex = 54;
                    break;
                case 3:
                    xorIndex = 110;
                    break;
                default:
                    xorIndex = 77;
                    break;
            }
            xorValues[i] = (char)(xorValues[i] ^ xorIndex);
        }
        return new String(xorValues).intern();
    }
    
    final private static String string;
    static {
        final char xorChars1[] = toXorChars("");
        final String result1 = xorDecode(xorChars1);
        string = result1;
    }
}
