/*
 * Type-safe enumeration of three string-valued payload kinds. The constructor is private, so
 * TYPE_1, TYPE_2 and TYPE_3 are the only instances. Equality and hashing use the string value, and
 * fromValue maps a string back to its shared constant.
 */
package com.elrorio.inet;

public final class Payload
{

    private final String value;

    public static final Payload TYPE_1 = new Payload("1");

    public static final Payload TYPE_2 = new Payload("2");

    public static final Payload TYPE_3 = new Payload(xorToString(toXorChars("")));

    private Payload(String value)
    {
        this.value = value;
    }

    public String getValue()
    {
        return value;
    }

    public boolean equals(Object o)
    {
        if (this == o) {
            return true;
        }

        // Comparing exact classes rather than using instanceof keeps equals symmetric.
        if (o != null && getClass().equals(o.getClass())) {
            Payload that = (Payload) o;
            return value.equals(that.value);
        }

        return false;
    }

    public int hashCode()
    {
        return value.hashCode();
    }

    public String toString()
    {
        return value;
    }

    /**
     * Returns the matching constant, for example "2" gives TYPE_2. An unknown value gives null,
     * and so does a null value, because equals on a non-null string returns false for null.
     */
    public static Payload fromValue(String value)
    {
        if (TYPE_1.value.equals(value)) {

            return TYPE_1;

        } else if (TYPE_2.value.equals(value)) {

            return TYPE_2;

        } else if (TYPE_3.value.equals(value)) {

            return TYPE_3;

        }

        return null;
    }

    private static char[] toXorChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {         // one-character strings get an extra xor
            chars[0] ^= 0X34;
        }
        return chars;
    }

    // decodes with a repeating five-value xor key
    private static String xorToString(char[] chars)
    {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= i % 5 == 0 ? 0X33 :
                        i % 5 == 1 ? 0X78 :
                        i % 5 == 2 ? 0X36 :
                        i % 5 == 3 ? 0X74 :
                        0X34;
        }
        return new String(chars).intern();
    }
}
