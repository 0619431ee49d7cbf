/*
 * Builds a binary request whose two byte-array parameters are always followed by the shared
 * constant encodedDefault as the third value passed to BinaryParamCommand. create takes raw bytes
 * and an id from lookupIdOf. createFromText encodes two strings in charset and uses lookupAltIdOf
 * instead.
 */
package com.elrorio.inet;

import com.elrorio.util.StringTools;

/**
 * Request with two byte-array parameters and a constant trailing value.
 */
public final class EncodedPairCommand extends BinaryParamCommand
{
    private static final String charset = decodeString(decodeChars(""));
    public static final String encodingName =
            decodeString(decodeChars(""));
    /**
     * Computed once at class load from encodingName and charset. Static fields initialize in
     * textual order, so both of those must stay declared above this line.
     */
    public static final byte encodedDefault[] =
            StringTools.encode(encodingName, charset);

    public static EncodedPairCommand create(SessionContext sessioncontext,
                                            byte[] data1, byte[] data2)
    {
        return new EncodedPairCommand(sessioncontext, lookupIdOf(sessioncontext),
                data1, data2);
    }

    public static EncodedPairCommand createFromText(SessionContext sessioncontext,
                                                    String s, String s1)
    {
        return new EncodedPairCommand(sessioncontext, lookupAltIdOf(sessioncontext),
                StringTools.encode(s, charset),
                StringTools.encode(s1, charset));
    }

    public EncodedPairCommand(SessionContext sessioncontext, long l, byte[] data1,
                              byte[] data2)
    {
        super(sessioncontext, l, data1, data2, encodedDefault);
    }

    /**
     * Only a one-character input is flipped here. The same array then goes to decodeString, which
     * changes it in place.
     */
    private static char[] decodeChars(String s)
    {
        char[] ac = s.toCharArray();
        if (ac.length == 1)
        {
            ac[0] = (char) (ac[0] ^ '\021');
        }
        return ac;
    }

    /**
     * Each character is XORed with a key chosen by its index modulo 5, so the keys repeat every
     * five characters. Interning makes equal results share one String instance.
     */
    private static String decodeString(char[] ac)
    {
        char[] ac1 = ac;
        int i = ac1.length;
        for (int j = 0; j < i; j++)
        {
            ac1[j] = (char) (ac1[j] ^ switch (j % 5) {
            case 0 -> 102;
            case 1 -> 114;
            case 3 -> 113;
            case 2 -> 34;
            default -> 17;
            });
        }

        return new String(ac1).intern();
    }
}
