package com.elrorio.inet.mime;

import com.elrorio.util.ByteBuffer;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

/**
 * <code>HeaderParameter</code> represents the parameter(s) that
 * may follow a particular <code>ParameterizedHeader</code>.
 *
 * @see ParameterizedHeader
 * @see MimeEntity
 */
public class HeaderParameter
        implements HeaderConstants, Serializable {
    private static final char[] delimiters = new char[]{};

    private static final String[] INFO_CLASSNAME =
            {xorDecode(toXorChars("")),
                    xorDecode(toXorChars("")),
                    xorDecode(toXorChars("")),
                    xorDecode(toXorChars("")),
                    xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

    //A HeaderParameter's name
    protected String name;
    //A HeaderParameter's value
    protected String value;

    /**
     * Constructs an empty <code>HeaderParameter</code> with an empty
     * name and value.
     */
    public HeaderParameter() {
        name = "";
        value = "";
    }

    /**
     * Constructs a <code>HeaderParameter</code> from the given textual
     * data.
     *
     * @param line The String containing the parameter name-value fields
     * @exception com.elrorio.inet.mime.HeaderException
     */
    public HeaderParameter(String line)
            throws HeaderException {
        this(); // set defaults
        parseBytes(line.getBytes());
    }

    /**
     * Constructs a <code>HeaderParameter</code> from the given byte array.
     *
     * @param b The byte array containing parameterized header data.
     * @exception com.elrorio.inet.mime.HeaderException
     */
    public HeaderParameter(byte[] b)
            throws HeaderException {
        this(); // set defaults
        parseBytes(b);
    }

    /**
     * Constructs a <code>HeaderParameter</code> with the given
     * constituents.
     *
     * @param name The name of this parameter.
     * @param value The value of the parameter.
     * @exception com.elrorio.inet.mime.HeaderException
     */
    public HeaderParameter(String name, String value)
            throws HeaderException {
        this(name, value, INFO_CLASSNAME[4]);
    }

    /**
     * Constructs a <code>HeaderParameter</code> with the given
     * constituents using the given charset encoding.
     *
     * @param name The name of this parameter.
     * @param value The value of the parameter.
     * @param charset Specifies the character set to be used for
     * string encoding before final encoding to bytes.
     * @exception com.elrorio.inet.mime.HeaderException
     */
    public HeaderParameter(String name, String value, String charset)
            throws HeaderException {
        this.name = name;
        this.value = value;

        // Encode any non-invariant strings before setting values
        try {
            this.value = encodeValue(value, charset);
            //Quote the value if it contains separators and isn't quoted.
            if (!value.startsWith("") &&
                    needsQuoting()) {
                this.value = "" + this.value + "";
            }
        }
        catch (UnsupportedEncodingException use) {
            throw new HeaderException(
                    INFO_CLASSNAME[3] + charset);
        }
    }

    /**
     * Performs charset encoding on non-invariant headers
     */
    private String encodeValue(String value, String charset)
            throws UnsupportedEncodingException {
        return EncodedWords.encodeFolded(value, charset, 0);
    }

    /**
     * Byte parses the given array for processing by setting values upon
     * success.
     */
    protected void parseBytes(byte b[])
            throws HeaderException {
        ByteBuffer buf = new ByteBuffer(b);
        parseBuffer(buf);
    }

    /**
     * ByteBuffer parses the given ByteBuffer for processing by setting values
     * upon success.
     */
    protected void parseBuffer(ByteBuffer buf)
            throws HeaderException {
        try {
            String temp = buf.toString(INFO_CLASSNAME[2]).trim();
            int equals = temp.indexOf(EQUALS);
            String name2;
            String value2 = null;
            if (equals == -1) {
                name2 = temp;
            } else {
                name2 = temp.substring(0, equals);
                value2 = temp.substring(equals + 1);
            }
            name = name2;
            value = value2;
            if (name != null) {
                name = name.trim();
            }
            if (value != null) {
                value = value.trim();
            }
        }
        catch (UnsupportedEncodingException use) {
            throw new
                    HeaderException(
                    INFO_CLASSNAME[1], use);
        }
        catch (StringIndexOutOfBoundsException e) {
            throw new
                    HeaderException(
                    INFO_CLASSNAME[0] +
                            buf.toString(), e);
        }
    }

    /**
     * Returns this parameter's name.
     *
     * @return String This parameter's name
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the name of this parameter.
     */
    public void setName(String n) {
        name = n;
    }

    /**
     * Returns the quote-stripped parameter value.  If the value was not
     * quoted, this method simply returns what would be returned from
     * <code>getValue()</code>.
     *
     * @see HeaderParameter#getValue()
     */
    public String getQuotedValue()
            throws HeaderException {
        return MimeEntity.removeChar(getValue(), '"');
    }

    /**
     * Returns the parameter value.
     *
     * @return String This parameter's value
     */
    public String getValue()
            throws HeaderException {
        // Decode any encoded strings
        if (value.indexOf(INFO_CLASSNAME[5]) != -1) {
            try {
                return EncodedWords.decodeWord(value);
            }
            catch (UnsupportedEncodingException uee) {
                throw new HeaderException(uee.getMessage(), uee);
            }
        } else {
            return value;  // Leave unencoded fields alone
        }
    }

    /**
     * Sets the value of this parameter
     */
    public void setValue(String v) {
        value = v;
    }

    /**
     * Returns a String representation of this parameter,
     * or just its name when it has no value.
     */
    public String toString() {
        if (value != null) {
            return name + "" + value;
        } else {
            return name;
        }
    }

    /**
     * Returns <code>true</code> if the current value of this parameter
     * contains any of the <code>delimiters</code>.
     */
    private boolean needsQuoting() {
        int iRn = MimeEntity.counter;
        boolean result = false;
        char[] testpart =
                value.toCharArray();
        int i = 0;
        while (i < testpart.length) {
            char nextc = testpart[i];
            int j = 0;
            while (j <
                    delimiters.length) {
                if (nextc ==
                        delimiters[j]) {
                    result = true;
                    if (iRn == 0) {
                        break;
                    }
                }
                j++;
                if (iRn != 0) {
                    break;
                }
            }
            i++;
            if (iRn != 0) {
                return result;
            }
        }
        return result;
    }


    /**
     * Returns an equivalent char array of
     * chars, XOR'd by 0x71 if the given String
     * contains fewer than 2 chars.
     */
    private static char[] toXorChars(String str) {
        char[] xorChars = str.toCharArray();
        if (xorChars.length == 1) {
            xorChars[0] ^= 0x71;
        }
        return xorChars;
    }

    /**
     * Returns a String representation of the
     * given char array with each char XOR'd
     * with a different byte.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            char oldChar = chars[i];
            int deC = 0;
            switch (i % 5) {
                case 0:
                    deC = 0x70;
                    break;
                case 1:
                    deC = 0x3F;
                    break;
                case 2:
                    deC = 0x15;
                    break;
                case 3:
                    deC = 0x19;
                    break;
                default:
                    deC = 0x71;
                    break;
            }
            chars[i] = (char) (oldChar ^ deC);
        }
        return new String(chars).intern();
    }
}
