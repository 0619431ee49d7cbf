/*
 * Parses one cookie header into a name, a value and optional domain, path, comment, expiry and
 * secure attributes, which are then read through getters. parseBuffer unfolds the raw text, lets
 * the parameterized-header superclass parse it, then splits the resulting value into tokens. The
 * first token sets the cookie's own name and value, and each later token goes through parseLine to
 * applyAttribute. Expiry text is parsed in a fixed time zone, with a second date pattern tried on
 * failure. Attribute names and patterns come from a static table built at class load by XOR
 * decoding.
 */
package com.elrorio.inet.http;

import com.elrorio.inet.mime.HeaderException;
import com.elrorio.inet.mime.ParameterizedHeader;
import com.elrorio.util.ByteBuffer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * Cookie
 *
 */
public class Cookie extends ParameterizedHeader {

    private String name2;

    private String value2;

    private String domain;

    private boolean secure;

    private String path;

    private Date expires;

    private String comment;

    /**
     * A separate formatter exists for each cookie; the static table is filled at class load, so it
     * is ready even though it is declared later, and applyAttribute may replace this formatter.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat(strings[8]);

    public Cookie() throws HeaderException {
        // Name, value and attributes stay null, and secure stays false, until parseBuffer fills
        // them.
        super("", "", strings[7]);
        setWrapEnabled(false);
    }

    public String getName5() {
        return name2;
    }

    public String getValue2() {
        return value2;
    }

    public String getDomain() {
        return domain;
    }

    public String getComment() {
        return comment;
    }

    public Date getExpires() {
        return expires;
    }

    public String getPath() {
        return path;
    }

    public boolean isSecure() {
        return secure;
    }

    protected void parseBytes(byte[] bytes) throws HeaderException {
        parseBuffer(new ByteBuffer(bytes));
    }

    protected void parseBuffer(ByteBuffer buffer) throws HeaderException {
        super.parseBuffer(new ByteBuffer(unfoldLines(buffer.toString()).getBytes()));
        StringTokenizer tokenizer = new StringTokenizer(getQuotedValue(), "");
        // Only the first token is the cookie's own name and value; every later token is an
        // attribute.
        boolean firstLine = true;
        while (tokenizer.hasMoreTokens()) {
            parseLine(tokenizer.nextToken(), firstLine);
            firstLine = false;
        }
    }

    /**
     * Picks a branch by token count: two pieces are trimmed and used directly, one piece is a bare
     * word, and more pieces keep the first as an untrimmed name and cut the value from the raw
     * line.
     */
    private void parseLine(String line, boolean firstLine) {
        String name;
        String value;
        StringTokenizer tokenizer = new StringTokenizer(line, "");
        if (tokenizer.countTokens() == 2) {
            name = tokenizer.nextToken().trim();
            value = tokenizer.nextToken().trim();
            if (firstLine) {
                setName2(name);
                setValue2(value);
            }
            else {
                applyAttribute(name, value);
            }
            return;
        }
        // On the first token a bare word becomes the name with an empty value; after that only the
        // secure-flag word is recognised, and any other bare attribute is dropped.
        if (tokenizer.countTokens() == 1) {
            name = tokenizer.nextToken().trim();
            if (firstLine) {
                setName2(name);
                setValue2("");
            }
            else if (name.equalsIgnoreCase(strings[6])) {
                setSecure(true);
            }
            return;
        }
        name = tokenizer.nextToken();
        // A bounds failure while cutting the value is swallowed, leaving the earlier fields
        // unchanged.
        try {
            value = line.substring(line.indexOf("") + 1);
            if (firstLine) {
                setName2(name);
                setValue2(value);
            }
            else {
                applyAttribute(name, value);
            }
        }
        catch (IndexOutOfBoundsException ignorable ) {}
    }

    /**
     * Names are matched case-insensitively against table constants, and an unrecognised name is
     * ignored.
     */
    private void applyAttribute(String name, String value) {
        if (name.equalsIgnoreCase(strings[5])) {
            setDomain(value);
        }
        else if (name.equalsIgnoreCase(strings[3])) {
            setPath(value);
        }
        else if (name.equalsIgnoreCase(strings[2])) {
            setComment(value);
        }
        else if (name.equalsIgnoreCase(strings[1])) {
            try {
                dateFormat.setTimeZone(TimeZone.getTimeZone(strings[0]));
                setExpires(dateFormat.parse(value));
            }
            catch (Exception e) {
                try {
                    // The replacement formatter stays on this instance, so a later expiry parse
                    // starts with the second pattern; if both parses fail, the trace is printed
                    // and expires keeps its old value.
                    dateFormat = new SimpleDateFormat(strings[4]);
                    dateFormat.setTimeZone(TimeZone.getTimeZone(strings[0]));
                    setExpires(dateFormat.parse(value));
                }
                catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    private void setSecure(boolean secure) {
        this.secure = secure;
    }

    private void setDomain(String newDomain) {
        domain = newDomain;
    }

    private void setPath(String newPath) {
        path = newPath;
    }

    private void setComment(String newComment) {
        comment = newComment;
    }

    private void setExpires(Date newExpires) {
        expires = newExpires;
    }

    private void setName2(String nm) {
        name2 = nm;
    }

    private void setValue2(String val) {
        value2 = val;
    }

    /**
     * Built once at class load; every entry passes through toXorChars and then xorDecode.
     */
    private static final String[] strings = {
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars(""))
    };

    /**
     * Only a one-character array gets an extra XOR with a fixed character; empty or longer arrays
     * are returned unchanged, and the array is changed in place.
     */
    private static char[] toXorChars(String str) {
        char[] array = str.toCharArray();
        if (array.length == 1) {
            int n = 0;
            array[n] = (char)(array[n] ^ '9');
        }
        return array;
    }

    // XOR each char with a key repeating every five positions
    private static String xorDecode(char[] array) {
        // The key index is i % 5, so position 7 uses the third key, 56; XOR undoes itself, and
        // interning makes equal results share one instance.
        int i = 0;
        for (int n = array.length; i < n; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 1;
                    break;
                case 1:
                    key = 94;
                    break;
                case 2:
                    key = 56;
                    break;
                case 3:
                    key = 100;
                    break;
                default:
                    key = 57;
                    break;
            }
            array[i] = (char)(array[i] ^ key);
        }
        return (new String(array)).intern();
    }
}
