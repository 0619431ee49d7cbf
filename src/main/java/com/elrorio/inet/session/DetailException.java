package com.elrorio.inet.session;

/**
 * The <code>DetailException</code> exception is thrown when there is a detail related
 * issue encountered. 
 */
public class DetailException 
    extends TransferException 
{

    private String detail;

    /** 
     * Constructs the exception with a detail.
     *
     * @param d The detail cause of the exception.
     */
    public DetailException(String d) 
    {
        super(new StringBuffer().append(string).append(d).toString());
        detail = d;
    }

    /**
     * Retrieves the detail of the exception.
     *
     * @return The exception detail.
     */
    public String getDetail()
    {
        return detail;
    }
    
    private static char[] toXorChars(String str) 
    {
        final char[] chars = str.toCharArray();
        if(chars.length == 1) {
            chars[0] ^= 101;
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
                    xorIndex = 24;
                    break;
                case 1:
                    xorIndex = 40;
                    break;
                case 2:
                    xorIndex = 38;
                    break;
                case 3:
                    xorIndex = 21;
                    break;
                default:
                    xorIndex = 101;
                    break;
            }
            xorValues[i] = (char)(xorValues[i] ^ xorIndex);
        }
        return new String(xorValues).intern();
    }
    
    private final static String string;
    static {
        final char xorChars1[] = toXorChars("");
        final String result1 = xorDecode(xorChars1);
        string = result1;
    }
}
