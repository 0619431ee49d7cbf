/*
 * Stores two strings, both normalized through ListUtils.normalize and never changed after
 * construction. toString joins them with two fixed labels that are built once at class load
 * through toXorChars and xorDecode.
 */
package com.elrorio;

public class UserIdentity
{
    // Fields
    private String primary;
    private String secondary;


    // Static
    private static final String[] strings = new String[] {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
    };


    // Constructors
    public UserIdentity(String primary, String secondary)
    {
        this.primary = ListUtils.normalize(primary);
        this.secondary = ListUtils.normalize(secondary);
    }


    // Properties
    public String getPrimary()
    {
        return primary;
    }

    public String getSecondary()
    {
        return secondary;
    }


    // Public
    public String toString()
    {
        // Output order is label 0, primary, label 1, then secondary.
        return new StringBuffer().append(strings[0]).append(primary).append(strings[1]).append(secondary).toString();
    }


    // Private
    private static char[] toXorChars(String name)
    {
        char[] chars = name.toCharArray();
        // Only a single-character input is flipped, with 124 here; empty or longer input passes
        // through unchanged.
        if (chars.length == 1)
            chars[0] ^= 124;
        return chars;
    }

    private static String xorDecode(char[] values)
    {
        int idx = 0;
        for (int len = values.length; idx < len; idx++)
        {
            int mask;
            // Masks cycle 105, 64, 31, 53, 124 by index modulo 5; index 8 gives 8 % 5 = 3 and so
            // mask 53.
            switch (idx % 5)
            {
                case 0:
                    mask = 105;
                    break;
                case 1:
                    mask = 64;
                    break;
                case 2:
                    mask = 31;
                    break;
                case 3:
                    mask = 53;
                    break;
                default:
                    mask = 124;
                    break;
            }
            values[idx] = (char) (values[idx] ^ mask);
        }
        // intern() makes equal decoded labels share one pooled instance.
        return new String(values).intern();
    }
}
