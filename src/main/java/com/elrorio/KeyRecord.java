/*
 * Stores an owner string, an email string and a long key id, all set once in the constructor and
 * never changed afterwards, since there are no setters. Both strings pass through
 * ListUtils.normalize. toString interleaves the three values with three fixed labels that are
 * built at class load through toXorChars and xorDecode.
 */
package com.elrorio;

public class KeyRecord
{
    // Fields
    private String owner;
    private String email;
    private long keyId;


    // Static
    private static final String[] strings = new String[] {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
    };


    // Constructors
    public KeyRecord(String owner, String email, long keyId)
    {
        this.owner = ListUtils.normalize(owner);
        this.email = ListUtils.normalize(email);
        this.keyId = keyId;
    }


    // Properties
    public String getOwner()
    {
        return owner;
    }

    public String getEmail()
    {
        return email;
    }

    public long getKeyId()
    {
        return keyId;
    }


    // Public
    public String toString()
    {
        // Output order is label 0, owner, label 1, email, label 2, then the key id in decimal via
        // StringBuffer.append(long).
        return new StringBuffer().append(strings[0]).append(owner).append(strings[1]).append(email).append(strings[2]).append(keyId).toString();
    }


    // Private
    private static char[] toXorChars(String name)
    {
        char[] values = name.toCharArray();
        // Only a single-character input is flipped, with 70 here; empty or longer input reaches
        // xorDecode unchanged.
        if (values.length == 1)
            values[0] ^= 70;
        return values;
    }

    private static String xorDecode(char[] values)
    {
        int idx = 0;
        for (int len = values.length; idx < len; idx++)
        {
            int mask;
            // Masks cycle 101, 44, 50, 106, 70 by index modulo 5, so index 5 wraps back to 101 and
            // index 9 takes 70.
            switch (idx % 5)
            {
                case 0:
                    mask = 101;
                    break;
                case 1:
                    mask = 44;
                    break;
                case 2:
                    mask = 50;
                    break;
                case 3:
                    mask = 106;
                    break;
                default:
                    mask = 70;
                    break;
            }
            values[idx] = (char) (values[idx] ^ mask);
        }
        // intern() makes equal decoded labels share one pooled instance.
        return new String(values).intern();
    }
}
