/*
 * Holds one host string, normalized through ListUtils.normalize on construction, and renders it
 * with a fixed prefix in front. The prefix is built once at class load by passing a literal
 * through toXorChars and then xorDecode. toString appends the stored host to that prefix in a new
 * StringBuffer on each call.
 */
package com.elrorio;

public class HostAddress
{
    // Fields
    private String host;


    // Static
    private static final String prefix = xorDecode(toXorChars(""));


    // Constructors
    public HostAddress(String host)
    {
        this.host = ListUtils.normalize(host);
    }


    // Properties
    public String getHost()
    {
        return host;
    }


    // Public
    public String toString()
    {
        return new StringBuffer().append(prefix).append(host).toString();
    }


    // Private
    private static char[] toXorChars(String name)
    {
        char[] chars = name.toCharArray();
        // Only a one-character input is flipped here, with 13; empty or longer input reaches
        // xorDecode unchanged.
        if (chars.length == 1)
            chars[0] ^= 13;
        return chars;
    }

    private static String xorDecode(char[] values)
    {
        int idx = 0;
        for (int len = values.length; idx < len; idx++)
        {
            int mask;
            // The mask cycles by position modulo 5 through 82, 34, 78, 65 and 13; index 7 gives 7
            // % 5 = 2 and so mask 78.
            switch (idx % 5)
            {
                case 0:
                    mask = 82;
                    break;
                case 1:
                    mask = 34;
                    break;
                case 2:
                    mask = 78;
                    break;
                case 3:
                    mask = 65;
                    break;
                default:
                    mask = 13;
                    break;
            }
            values[idx] = (char) (values[idx] ^ mask);
        }
        // intern() returns the pooled instance, so equal decoded strings share one object.
        return new String(values).intern();
    }
}
