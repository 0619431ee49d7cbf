package com.elrorio.inet.session;

/**
 * The <code>PositionedException</code> class implements an exception which associates 
 * a specific line and column with the exception.
 */
public class PositionedException 
    extends TransferException 
{

    private final int line;
    private final int column;

    /**
     * Creates a new exception with a specified line and column.
     *
     * @param line The line number.
     * @param column The column number. 
     */
    public PositionedException(int line, int column) 
    {
        super(
            new StringBuffer().append(
                strings[1]
            ).append(line).append(
                strings[0]
            ).append(column).toString()
        );
        this.line = line;
        this.column = column;
    }
    
    /**
     * Construct the exception with the specified text, line, and column.
     *
     * @param msg The Error message.
     * @param line The Line number.
     * @param column The column number.
     */
    public PositionedException(String msg, int line, int column)
    {
        super(msg);
        this.line = line;
        this.column = column;
    }

    /** 
     * Retrieves the associated line number. 
     *
     * @return The line number.
     */
    public int getLine()
    {
        return line;
    }
    
    /**
     * Retrieves the associated column number.
     *
     * @return The column number.
     */
    public int getColumn()
    {
        return column;
    }
    
    private static char[] toXorChars(String str) 
    {
        final char[] chars = str.toCharArray();
        if(chars.length == 1) {
            chars[0] ^= 65;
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
                    xorIndex = 107;
                    break;
                case 1:
                    xorIndex = 20;
                    break;
                case 2:
                    xorIndex = 10;
                    break;
                case 3:
                    xorIndex = 1;
                    break;
                default:
                    xorIndex = 65;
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
