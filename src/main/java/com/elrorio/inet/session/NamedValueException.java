package com.elrorio.inet.session;

/**
 * The <code>NamedValueException</code> exception is thrown when there is an error with
 * a named value. 
 */
public class NamedValueException 
    extends TransferException 
{

    private String key;
    private String value;

    /**
     * Constructs the exception with a key and a value.
     *
     * @param key The name of the exception.
     * @param val The value of the exception.
     */
    public NamedValueException(String key, String val) 
    {
        super(
            new StringBuffer()
                .append(strings[1])
                .append(key)
                .append(strings[0])
                .append(val)
                .toString()
            );
        this.key = key;
        value = val;
    }
    
    /**
     * Retrieves the key associated with this exception.
     *
     * @return The name of the exception.
     */
    public String getKey()
    {
        return key;
    }
    
    /**
     * Retrieves that value associated with this exception.
     *
     * @return The exception value.
     */
    public String getValue()
    {
        return value;
    }
    
    private static char[] toXorChars(String str) 
    {
        final char[] chars = str.toCharArray();
        if(chars.length == 1) {
            chars[0] ^= 80;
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
                    xorIndex = 126;
                    break;
                case 1:
                    xorIndex = 57;
                    break;
                case 2:
                    xorIndex = 119;
                    break;
                case 3:
                    xorIndex = 7;
                    break;
                default:
                    xorIndex = 80;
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
        strings = new String[] { result1, result2 };
    }
}
