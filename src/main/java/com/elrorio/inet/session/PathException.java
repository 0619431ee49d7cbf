/*
 * Carries a path together with a message formed as strings[1], then the path, then strings[0].
 * Both pieces are made once at class load, each by toXorChars followed by xorDecode.
 */
package com.elrorio.inet.session;

/**
 * The <code>PathException</code> exception is thrown due to errors in a path. 
 */
public class PathException 
    extends TransferException 
{

    /**
     * Holds the argument as passed, so a null path stays null here while the message shows the
     * text null, since StringBuffer.append writes null that way.
     */
    private String path;

    /**
     * Constructs the exception with a path.
     *
     * @param p The path.
     */
    public PathException(String p) 
    {
        super(new StringBuffer().append(strings[1]).append(p).append(strings[0]).toString());
        path = p;
    }

    /**
     * Retrieves the path associated with this exception.
     *
     * @return The path.
     */
    public String getPath()
    {
        return path;
    }
    
    private static char[] toXorChars(String str) 
    {
        final char[] chars = str.toCharArray();
        if(chars.length == 1) {
            // One-character inputs get XOR 125 first, and longer ones pass through unchanged.
            chars[0] ^= 125;
        }
        return chars;
    }

    private static String xorDecode(char[] values) 
    {
        final char[] xorValues = values;
        int i = 0, length = xorValues.length;
        for (final int xorLength = length; i < xorLength; ++i) {
            int xorIndex = 0;
            // Keys repeat with period five: index 9 gives 9 % 5 = 4, which selects the default key
            // 125.
            switch (i % 5) {
                case 0:
                    xorIndex = 32;
                    break;
                case 1:
                    xorIndex = 122;
                    break;
                case 2:
                    xorIndex = 75;
                    break;
                case 3:
                    xorIndex = 63;
                    break;
                default:
                    xorIndex = 125;
                    break;
            }
            xorValues[i] = (char)(xorValues[i] ^ xorIndex);
        }
        return new String(xorValues).intern();
    }
    
    private final static String strings[];
    static {
        final char xorChars1[] = toXorChars("");
        final String result1 = xorDecode(xorChars1);
        final char xorChars2[] = toXorChars("");
        final String result2 = xorDecode(xorChars2);
        // Order matters: result1 becomes strings[0], used after the path, and result2 becomes
        // strings[1], used before it.
        strings = new String[] { result1, result2 };
    }
}
