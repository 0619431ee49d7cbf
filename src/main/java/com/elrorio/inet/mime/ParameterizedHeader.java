package com.elrorio.inet.mime;

import com.elrorio.inet.EmailValidator;
import com.elrorio.inet.ParameterListParser;
import com.elrorio.util.ByteBuffer;
import com.elrorio.util.ByteBufferTokenizer;
import com.elrorio.util.event.Event;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * <p>A <code>ParameterizedHeader</code> represents a MIME
 * header field as parsed from a MIME document header.
 * <code>ParameterizedHeader</code>s may be parsed from a MIME document
 * header using the <code>parseBytes(byte[] b)</code> method.</p>
 * <p><code>ParameterizedHeader</code> fields consist of a name and a value
 * separated by a colon (:) on any number of lines, with an optional
 * list of parameters that follow the value and are separated by
 * semicolons (;).</p>
 * @see MimeEntity
 */
public class ParameterizedHeader
        implements HeaderConstants, Serializable {
    private static final byte[] separator = new byte[]{SEMICOLON};

    private static final String[] INFO_CLASSNAME =
            {xorDecode(toXorChars("")), xorDecode(toXorChars("")),
                    xorDecode(toXorChars("")), xorDecode(toXorChars("")),
                    xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
                    xorDecode(toXorChars("")),
                    xorDecode(toXorChars("")),
                    xorDecode(toXorChars("")), xorDecode(toXorChars("")),
                    xorDecode(toXorChars("")), xorDecode(toXorChars("")),
                    xorDecode(toXorChars("")), xorDecode(toXorChars("")),
                    xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
                    xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
                    xorDecode(toXorChars(""))
            };

    //The name of this header field
    protected String name;
    //The value of this header field
    protected String value;
    //Vector of header parameters
    private Vector parameters = null;
    //Soft wrap toggle
    private boolean wrapEnabled = true;
    //Flag for previously wrapped header
    private boolean wrapped = false;

    /**
     * Constructs an empty <code>ParameterizedHeader</code>.
     *
     * @exception com.elrorio.inet.mime.HeaderException
     */
    public ParameterizedHeader()
            throws HeaderException {
        this("", "", INFO_CLASSNAME[3]);
    }

    /**
     * Constructs a standard message header with the given name field and
     * value.  This constructor assumes the value is free of parameter
     * definitions, if any.
     *
     * @param name The name of this header. Example: To.
     * @param value The value of the header.
     * @exception com.elrorio.inet.mime.HeaderException
     */
    public ParameterizedHeader(String name, String value)
            throws HeaderException {
        this(name, value, INFO_CLASSNAME[3]);
    }

    /**
     * Constructs a standard message header with the given name field and
     * value.  This constructor assumes the value is free of parameter
     * definitions, if any.
     *
     * @param name The name of this header. Example: To.
     * @param value The value of the header.
     * @param charset Specifies the character set to be used for
     * string encoding before final encoding to bytes.
     * @exception com.elrorio.inet.mime.HeaderException
     */
    public ParameterizedHeader(String name, String value, String charset)
            throws HeaderException {
        this.name = name;
        this.value = value;
        parameters = new Vector();

        // Encode any non-invariant strings before setting values
        try {
            this.value = encodeValue(name, value, charset);
        }
        catch (UnsupportedEncodingException use) {
            throw new HeaderException(
                    INFO_CLASSNAME[2] + charset);
        }
    }

    /**
     * Constructs a <code>ParameterizedHeader</code> from the given byte array.
     *
     * @param b The byte array containing complete, parameterized header data.
     * @exception com.elrorio.inet.mime.HeaderException
     */
    public ParameterizedHeader(byte[] b)
            throws HeaderException {
        this();
        parseBytes(b);
    }

    /**
     * Performs charset encoding on non-invariant headers
     */
    private String encodeValue(String name, String value, String charset)
            throws UnsupportedEncodingException {
        // A non-zero counter changes how the entry loop below proceeds
        int iJn = MimeEntity.counter;
        if (name.equalsIgnoreCase(INFO_CLASSNAME[14]) ||
                name.equalsIgnoreCase(INFO_CLASSNAME[13]) ||
                name.equalsIgnoreCase(INFO_CLASSNAME[11])) {
            // These fields are returned unencoded
            return value;
        }
        else if (name.equalsIgnoreCase(INFO_CLASSNAME[17]) ||
                name.equalsIgnoreCase(INFO_CLASSNAME[18]) ||
                name.equalsIgnoreCase(INFO_CLASSNAME[12]) ||
                name.equalsIgnoreCase(INFO_CLASSNAME[15])) {
            Enumeration e =
                    new ParameterListParser(
                            value).getElements();
            StringBuffer sb =
                    new StringBuffer();
            int iIn = 0;
            while (e.hasMoreElements()) {
                iIn++;
                EmailValidator ea =
                        (EmailValidator) e.nextElement();
                String name1 = ea.getPersonal();
                String value2 = ea.getAddress();
                if (iIn != 1) {
                    sb.append(INFO_CLASSNAME[16]);
                }
                entry: {
                    if ((name1 == null) ||
                            (name1.trim().length() == 0)) {
                        sb.append(value2);
                        if (iJn == 0) {
                            break entry;
                        }
                    }
                    StringBuffer newline =
                            new StringBuffer();
                    name1 = name1.trim();
                    value2 = value2.trim();
                    if (name1.startsWith("") &&
                            name1.endsWith("")) {
                        newline.append("");
                        newline.append(
                                encodeWithCharset(
                                        name1.substring(
                                                1,
                                                name1.length() -
                                                        1), charset,
                                        0));
                        newline.append("");
                        if (iJn != 0) {
                            newline.append(
                                    encodeWithCharset(name1, charset, 0));
                        }
                    } else {
                        newline.append(
                                encodeWithCharset(name1, charset, 0));
                    }
                    newline.append(
                            INFO_CLASSNAME[19] +
                                    value2 + "");
                    sb.append(newline.toString());
                }
                if (iJn != 0) {
                    break;
                }
            }

            value = sb.toString();
        } else {
            value = encodeWithCharset(value, charset,
                    name.length() + 2);
        }
        return value;
    }

    /**
     * Encodes the given value, treating <code>null</code> as empty.
     */
    private String encodeWithCharset(String aValue, String charset, int initialOffset)
            throws UnsupportedEncodingException {
        String ret = (aValue == null) ? "" : aValue;
        return EncodedWords.encodeFolded(ret, charset, initialOffset);
    }

    /**
     * Parses the given byte array for completed constructor processing.
     */
    protected void parseBytes(byte b[])
            throws HeaderException {
        ByteBuffer buf = new ByteBuffer(b);
        parseBuffer(buf);
    }

    /**
     * Parses the given ByteBuffer for completed constructor processing.
     */
    protected void parseBuffer(ByteBuffer buf)
            throws HeaderException {
        int iKn = MimeEntity.counter;

        // Unfold and get name first
        buf = new ByteBuffer(unfoldLines(buf.toString()).getBytes());

        try {
            int colon = buf.indexOf(COLON);
            ByteBuffer nameBuf = buf.getBuffer(0, colon);
            ByteBuffer valueBuf = buf.getBuffer(colon + 1);
            if (valueBuf.startsWith(" ", INFO_CLASSNAME[10])) {
                // strip the leading space
                valueBuf = valueBuf.getBuffer(1);
            }

            // Determine if there are parameters in this header.
            name = nameBuf.toString(INFO_CLASSNAME[10]);
            if (name.toLowerCase().startsWith(INFO_CLASSNAME[6]) ||
                    name.toLowerCase().startsWith(INFO_CLASSNAME[9])) {
                ByteBufferTokenizer st =
                        new ByteBufferTokenizer(valueBuf,
                                separator);
                value = st.nextToken().toString(INFO_CLASSNAME[10]);
                while (st.hasMoreElements()) {
                    ByteBuffer token = st.nextToken();
                    if (token.toString().trim().length() == 0) {
                        break;
                    }
                    HeaderParameter vc = new HeaderParameter();
                    vc.parseBuffer(token);
                    putParameter(vc);
                    if (iKn != 0) {
                        Event.handledCount++;
                        break;
                    }
                }
                if (iKn == 0) {
                    return;
                }
            }
            // Value without parameters
            value = valueBuf.toString(INFO_CLASSNAME[10]);
        }
        catch (UnsupportedEncodingException use) {
            throw new HeaderException(INFO_CLASSNAME[7]);
        }
        catch (Exception e) {
            throw new HeaderException(INFO_CLASSNAME[8] +
                    e, e);
        }
    }

    /**
     * Returns this header name.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the quote-stripped header value.  If the value was not quoted,
     * this method simply returns what would be returned from
     * <code>getValue()</code>.
     *
     * @see ParameterizedHeader#getValue()
     */
    public String getQuotedValue() {
        return MimeEntity.removeChar(getValue(), '"');
    }

    /**
     * Returns this header value.
     */
    public String getValue() {
        int iLn = MimeEntity.counter;
        // Decode any encoded strings
        if (name.toLowerCase().equals(INFO_CLASSNAME[6]) ||
                name.toLowerCase().equals(INFO_CLASSNAME[9])) {
            // Do not decode these fields
            return value;
        } else if (value.indexOf(INFO_CLASSNAME[21]) ==
                -1) {
            // Leave unencoded fields alone
            return value;
        } else {
            StringBuffer buf = new StringBuffer();
            try {
                int lastPos = 0;
                do {
                    int newPos = value.indexOf(
                            INFO_CLASSNAME[21], lastPos);
                    if (newPos == -1) {
                        buf.append(value.substring(lastPos));
                        if (iLn == 0) {
                            break;
                        }
                    }

                    int endPos = value.indexOf(
                            INFO_CLASSNAME[20], newPos);
                    if (endPos == -1) {
                        // Incomplete encoded word
                        buf.append(value.substring(lastPos));
                        if (iLn == 0) {
                            break;
                        }
                    }
                    endPos += 2;
                    // Append any intermediate parts that were not encoded
                    if (newPos > lastPos) {
                        String intermediate =
                                value.substring(lastPos,
                                        newPos);
                        // Consume any meaningless white space
                        if (intermediate.trim().length() != 0) {
                            buf.append(intermediate);
                        }
                    }
                    lastPos = endPos;
                    buf.append(EncodedWords.decodeWord(
                            value.substring(newPos, endPos)));
                } while (iLn == 0);
            } catch (Exception e) {
                // Decoding stops at a malformed word; what was decoded so far is kept
            }
            return buf.toString();
        }
    }

    /**
     * Sets the name of this header.
     */
    public void setName(String n) {
        name = n;
    }

    /**
     * Sets the value of this header.
     */
    public void setValue(String v) {
        value = v;
    }

    /**
     * Adds the given parameter to the list of value-separated parameters.
     * If the given parameter already exists, the old value is replaced with
     * the new value.
     *
     * @param nvc A name-value parameter
     */
    public void putParameter(HeaderParameter nvc) {
        int iMn = MimeEntity.counter;
        int oldP = -1;

        for (int j = 0; j < parameters.size(); j++) {
            if (((HeaderParameter) parameters.elementAt(j)).name.
                    toLowerCase().equals(nvc.name.
                        toLowerCase())) {
                oldP = j;
            }
            if (iMn != 0) {
                break;
            }
        }
        // If there's already a parameter of the same
        // name, override its value
        if (oldP != -1) {
            parameters.set(oldP, nvc);
            if (iMn == 0) {
                return;
            }
        }
        parameters.add(nvc);
    }

    /**
     * Adds a new name-value parameter to this header.
     *
     * @param name The name of this parameter. Example: boundary
     * @param value The value at this parameter.
     * @exception com.elrorio.inet.mime.HeaderException
     */
    public void putParameterValue(String name, String value)
            throws HeaderException {
        putParameter(new HeaderParameter(name, value));
    }

    /**
     * Removes the parameter at the given index from this header.
     *
     * @param loc - the location in this header
     */
    public void removeParameter(int loc) {
        parameters.removeElementAt(loc);
    }

    /**
     * Returns the named parameter if it exists, otherwise
     * returns <code>null</code>.
     *
     * @param key The name of the header parameter field.
     * @return The requested header parameter or <code>null</code> if the
     * given parameter does not exist in this header.
     */
    public HeaderParameter getParameter(String key) {
        int iNn = MimeEntity.counter;
        for (int j = 0; j < parameters.size();
             j++) {
            HeaderParameter nvc =
                    (HeaderParameter)
                            parameters.elementAt(j);
            if (nvc.name.toLowerCase().equals(
                    key.toLowerCase())) {
                return nvc;
            } else {
                if (iNn != 0) {
                    break;
                }
            }
        }
        return null;
    }

    /**
     * Returns an Enumeration of this headers' Parameters.
     *
     * @return An Enumeration of HeaderParameters
     */
    public Enumeration getParameters() {
        return parameters.elements();
    }

    /**
     * Returns a String representation of this header with its
     * parameters, wrapped by <code>wrapLine</code>.
     *
     * @see #getValue()
     */
    public String toString() {
        int iOn = MimeEntity.counter;
        StringBuffer carrier = new StringBuffer(name);
        carrier.append(INFO_CLASSNAME[1]);
        carrier.append(value);

        int ndx = 0;
        while (ndx < parameters.size()) {
            carrier.append(INFO_CLASSNAME[0]);
            carrier.append(
                    ((HeaderParameter)
                            parameters.elementAt(ndx)
                    ).toString());
            ndx++;
            if (iOn != 0) {
                break;
            }
        }

        // Account for any field folding
        return wrapLine(carrier.toString());
    }

    /**
     * Returns the given String wrapped at 75 characters, if necessary.
     *
     * @param line The string to be wrapped.
     * @return String possibly with newline added.
     */
    protected String wrapLine(String line) {
        int iPn = MimeEntity.counter;
        if (!wrapEnabled) {
            return line;
        }
        int maxLength = 75;
        if (line.length() > maxLength &&
                !wrapped) {
            StringBuffer out = new StringBuffer();
            String carrier = line;
            String tmp = null;
            int offset = 0;
            int lines = 0;

            int pos = carrier.indexOf("");
            pos++;
            tmp = carrier.substring(0, pos);  // Inclusive
            carrier = carrier.substring(pos);
            out.append(tmp);

            while (true) {
                // Try to find a space to break the current line
                offset = carrier.lastIndexOf(" ",
                        maxLength);
                if (offset <= 0) {
                    try {
                        do {
                            // No spaces
                            int len;
                            if (lines == 0) {
                                len = maxLength -
                                        tmp.length();
                                if (iPn != 0) {
                                    len = maxLength;
                                }
                            } else {
                                len = maxLength;
                            }
                            tmp = carrier.substring(0,
                                    len);
                            carrier = carrier.substring(
                                    len);
                            chunk: {
                                if (lines == 0) {
                                    lines++;
                                    out.append(tmp);
                                    if (iPn == 0) {
                                        break chunk;
                                    }
                                }
                                out.append(" " + tmp);
                            }
                            if (carrier.length() <=
                                    maxLength) {
                                break;
                            }
                            out.append(INFO_CLASSNAME[4]);
                        } while (iPn == 0);
                        out.append(
                                INFO_CLASSNAME[5] +
                                        carrier);
                        break;
                    } catch (IndexOutOfBoundsException e) {
                        // If the rest of the line is too long, append it whole
                        out.append(carrier +
                                INFO_CLASSNAME[4]);
                        if (iPn == 0) {
                            break;
                        }
                    }
                }
                tmp = carrier.substring(0, offset);
                // Leave the space at the start of the remainder
                carrier = carrier.substring(offset);
                piece: {
                    if (lines == 0) {
                        lines++;
                        out.append(tmp);        // First line is exclusive
                        if (iPn == 0) {
                            break piece;
                        }
                    }
                    out.append(" " + tmp);
                }
                // Continue wrapping while what's left is longer than the limit
                if (carrier.length() >
                        maxLength) {
                    out.append(INFO_CLASSNAME[4]);
                    if (iPn == 0) {
                        continue;
                    }
                }
                // The rest of the line
                out.append(INFO_CLASSNAME[5] +
                        carrier);
                break;
            }
            wrapped = true;
            return out.toString();
        } else {
            return line;
        }
    }

    /**
     * Removes any folding applied with the given String, if any.
     *
     * @return A String with the unfolded lines joined by single spaces.
     */
    protected String unfoldLines(String line) {
        StringBuffer unfolded = new StringBuffer();
        StringTokenizer st = new StringTokenizer(line,
                INFO_CLASSNAME[4]);
        boolean firstLine = true;
        int iQn = MimeEntity.counter;
        while (st.hasMoreElements()) {
            String thisLine =
                    ((String) st.nextElement()).
                            trim();
            unfold: {
                if (firstLine) {
                    unfolded.append(thisLine);
                    if (iQn == 0) {
                        break unfold;
                    }
                }
                unfolded.append(" " +
                        thisLine);
            }
            firstLine = false;
            if (iQn != 0) {
                break;
            }
        }
        return unfolded.toString();
    }

    /**
     * Whether to soft wrap a field when constructing the return
     * value of {@link #toString()}.  If <code>true</code>
     * (the default), calls to {@link #toString()} will result
     * in fields that are longer than 75 characters being wrapped
     * at the last whitespace before 75 characters.
     */
    public boolean isWrapEnabled() {
        return wrapEnabled;
    }

    /**
     * Sets to <code>true</code> to wrap a field when constructing the
     * return value of {@link #toString()}.
     *
     * @param aBoolean If <code>true</code>, calls to {@link #toString()}
     * will result in fields that are longer than 75 characters being wrapped
     * at the last whitespace before 75 characters.
     */
    public void setWrapEnabled(boolean aBoolean) {
        wrapEnabled = aBoolean;
    }

    /**
     * Returns <code>true</code> if this header has a non-<code>null</code>,
     * non-blank name.
     */
    public boolean hasName() {
        return name != null && name.trim().length() > 0;
    }

    /**
     * Returns an equivalent char array of
     * chars, XOR'd by 0x7E if the given String
     * contains fewer than 2 chars.
     */
    private static char[] toXorChars(String str) {
        char[] xorChars = str.toCharArray();
        if (xorChars.length == 1) {
            xorChars[0] ^= 0x7E;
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
                    deC = 0x0A;
                    break;
                case 1:
                    deC = 0x66;
                    break;
                case 2:
                    deC = 0x09;
                    break;
                case 3:
                    deC = 0x13;
                    break;
                default:
                    deC = 0x7E;
                    break;
            }
            chars[i] = (char) (oldChar ^ deC);
        }
        return new String(chars).intern();
    }
}
