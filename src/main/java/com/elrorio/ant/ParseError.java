/*
 * Builds the text of parser errors and carries a numeric error code with it. formatMessage puts
 * together a position, the offending character and the input text from fragments in the strings
 * table, and passes both the character and the text through escape so they print as escape
 * sequences. The seven-argument constructor formats the message and then passes it to the
 * two-argument one, which stores the code.
 */
package com.elrorio.ant;

public class ParseError extends Error {

    static final int TYPE_NONE = 0;
    static final int TYPE_CHAR = 1;
    static final int TYPE_INDEX = 2;
    static final int TYPE_LINE = 3;

    /**
     * Package-private and set only through the two-argument constructor, which the seven-argument
     * one delegates to, so the no-argument constructor leaves it 0.
     */
    int errorCode;
	/**
	 * Message fragments are read by fixed index in escape and formatMessage, so reordering these
	 * entries changes which text each case emits.
	 */
	private static final String[] strings = {decodeString(toXorChars("")), decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")), decodeString(toXorChars("")),
			decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
			decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
			decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars(""))};

    /**
     * Named escapes append a fixed fragment and use continue to skip the range check below, while
     * NUL appends nothing.
     */
    protected static final String escape(String i) {
        StringBuffer res = new StringBuffer();
        for (int ci = 0; ci < i.length(); ci++) {
            char c;
            switch ((c = i.charAt(ci))) {
                case 0:
                    // NUL characters are dropped
                    continue;
                case '\b':
					res.append(strings[15]);
                    continue;
                case '\f':
					res.append(strings[8]);
                    continue;
                case '\n':
					res.append(strings[14]);
                    continue;
                case '\r':
					res.append(strings[16]);
                    continue;
                case '\t':
					res.append(strings[7]);
                    continue;
                case '\"':
					res.append(strings[13]);
                    continue;
                case '\'':
					res.append(strings[12]);
                    continue;
                case '\\':
					res.append(strings[11]);
                    continue;
                default:
                    break;
            }
            if (c < 32 || c > 126) {
				// The last four characters of the prefix plus the hex digits are kept, so
				// strings[9] must be long enough for ts to reach four characters or substring
				// throws; for c = 127, toString gives "7f".
				String ts = strings[9] + Integer.toString(c, 16);
				res.append(strings[10] + ts.substring(ts.length() - 4, ts.length()));
            } else {
                res.append(c);
            }
        }
        return res.toString();
    }

    /**
     * eol is not read; oops swaps the escaped character and its numeric code for strings[1], so
     * for ch = '\n' the non-oops branch emits strings[14] and then 10.
     */
    protected static String formatMessage(boolean oops, int eol, int line, int column,
                                          String text, char ch) {
        return strings[3] + line + strings[6] + column + strings[2] +
				(oops ? strings[1] : ("" + "" + escape(String.valueOf(ch)) + "" + strings[4] + ((int)ch) + strings[5])) + strings[0] + escape(text) + "";
    }

    public String getMessage() {
        return super.getMessage();
    }

    public ParseError() {
    }

    public ParseError(String s, int errorCode) {
        super(s);
        this.errorCode = errorCode;
    }

    public ParseError(boolean oops, int eol, int line, int column, String text, char ch, int errorCode) {
        this(formatMessage(oops, eol, line, column, text, ch), errorCode);
    }

	// string decoding helpers
	private static final char[] toXorChars(String s) { char[] c = s.toCharArray(); if(c.length == 1) { c[0] ^= 112; } return c; }
	/**
	 * Each character is XORed with a key that cycles through five values by index mod 5, and the
	 * result is interned.
	 */
	private static final String decodeString(char[] s) { for(int i=0;i<s.length;++i) { int k = i % 5; s[i] = (char) (s[i] ^ (k == 0?68:(k==1?50:(k==2?102:(k==3?106:112))))); } return new String(s).intern(); }
}
