/*
 * Carries a script parse error in one of two forms. The first is a plain message. The second is
 * the token at which parsing stopped together with the token sequences that would have been
 * accepted, from which getMessage builds a report. That report lists the input tokens starting at
 * token.next, gives their line and column, and adds one line per expected sequence using the
 * supplied images. Fixed wording comes from the static strings table, which is filled at class
 * initialization before any instance exists, so the instance field lineSeparator can read it.
 */
package com.elrorio.ant;

public class ScriptException extends Exception {

    /**
     * True only after the three-argument constructor; it chooses between the detailed report and
     * the plain superclass message.
     */
    protected boolean hasDetail = false;

    public Token token;

    public int[][] tokenKinds;

    public String[] tokenImages;

    /**
     * Read from the system property named by strings[0], falling back to "\n" when that property
     * is unset.
     */
    protected String lineSeparator = System.getProperty(strings[0], "\n");

    public ScriptException(Token currentTokenVal, int[][] expectedTokenSequencesVal, String[] tokenImageVal) {
        super("");
        hasDetail = true;
        token = currentTokenVal;
        tokenKinds = expectedTokenSequencesVal;
        tokenImages = tokenImageVal;
    }

    public ScriptException() {
        hasDetail = false;
    }

    public ScriptException(String message) {
        super(message);
        hasDetail = false;
    }

    public String getMessage() {
        boolean e = Node.flowFlag;
        // Without token data only the plain message exists; it is null for the no-argument
        // constructor.
        if (!hasDetail) {
            return super.getMessage();
        }

        String expected = "";
        // maxSize ends as the length of the longest expected sequence, which bounds how many
        // actual tokens are shown; for the sequences {13} and {16, 46} it is 2.
        int maxSize = 0;
        for (int i = 0; i < tokenKinds.length; i++) {
            if (maxSize < tokenKinds[i].length) {
                maxSize = tokenKinds[i].length;
            }
            for (int j = 0; j < tokenKinds[i].length; j++) {
                expected = new StringBuffer().append(expected).append(tokenImages[tokenKinds[i][j]]).append(" ").toString();
                // Each loop in this method stops after its first pass when Node.flowFlag is true.
                if (e) break;
            }
            // A sequence whose last kind is not 0 (EOF) gets strings[11] appended after its
            // images.
            if (tokenKinds[i][tokenKinds[i].length - 1] != 0) {
                expected = new StringBuffer().append(expected).append(strings[11]).toString();
            }
            expected = new StringBuffer().append(expected).append(lineSeparator).append(strings[13]).toString();
            if (e) break;
        }

        String retval = strings[15];
        Token tok = token.next;
        // Walks forward from token.next and escapes each image; an EOF token appends
        // tokenImages[0] and, while the flag is false, ends the walk.
        for (int i = 0; i < maxSize; i++) {
            if (i != 0) retval = new StringBuffer().append(retval).append(" ").toString();
            if (tok.kind == 0) {
                retval = new StringBuffer().append(retval).append(tokenImages[0]).toString();
                if (!e) break;
            }
            retval = new StringBuffer().append(retval).append(escape(tok.image)).toString();
            tok = tok.next;
            if (e) break;
        }
        // The position comes from token.next, the token after the stored one, and not from token
        // itself.
        retval = new StringBuffer().append(retval).append(strings[17]).append(token.next.beginLine).append(strings[14]).append(token.next.beginColumn).toString();
        retval = new StringBuffer().append(retval).append("").append(lineSeparator).toString();
        if (tokenKinds.length == 1) {
            retval = new StringBuffer().append(retval).append(strings[16]).append(lineSeparator).append(strings[13]).toString();
            if (e) retval = new StringBuffer().append(retval).append(strings[12]).append(lineSeparator).append(strings[13]).toString();
        } else {
            retval = new StringBuffer().append(retval).append(strings[12]).append(lineSeparator).append(strings[13]).toString();
        }
        retval = new StringBuffer().append(retval).append(expected).toString();
        return retval;
    }

    // Escapes control, quote and non-printable characters for display.
    protected String escape(String s) {
        boolean e = Node.flowFlag;
        StringBuffer retval = new StringBuffer();
        char ch;

        // While the flag is false, each listed character appends one replacement from strings and
        // stops there; NUL appends nothing, so it is dropped from the output.
        for (int i = 0; i < s.length(); i++) {
            switch (s.charAt(i)) {
                case '\000':
                    if (!e) break;
                case '\b':
                    retval.append(strings[9]);
                    if (!e) break;
                case '\t':
                    retval.append(strings[6]);
                    if (!e) break;
                case '\n':
                    retval.append(strings[7]);
                    if (!e) break;
                case '\f':
                    retval.append(strings[10]);
                    if (!e) break;
                case '\r':
                    retval.append(strings[2]);
                    if (!e) break;
                case '\"':
                    retval.append(strings[3]);
                    if (!e) break;
                case '\'':
                    retval.append(strings[8]);
                    if (!e) break;
                case '\\':
                    retval.append(strings[5]);
                    if (!e) break;
                default:
                    // Other characters below 0x20 or above 0x7e become strings[1] plus the last
                    // four characters of strings[4] followed by the char's lowercase hex digits,
                    // such as "e9" for 0xE9; printable ASCII is kept as it is.
                    if ((ch = s.charAt(i)) < 0x20 || ch > 0x7e) {
                        String s2 = strings[4] + Integer.toString(ch, 16);
                        retval.append(strings[1] + s2.substring(s2.length() - 4, s2.length()));
                        if (!e) break;
                        retval.append(ch);
                    } else {
                        retval.append(ch);
                    }
            }
            if (e) break;
        }
        return retval.toString();
    }

    // Decodes the encoded string constants.
    private static char[] xorChars(String s) {
        char[] bytes = s.toCharArray();
        // Only a one-character string changes here, through XOR with 0x39; decode then XORs
        // position 0 with 57, which equals 0x39, so such a string comes back unchanged.
        if (bytes.length == 1) bytes[0] ^= 0x39;

        return bytes;
    }

    /**
     * XORs each char with a key chosen by its position modulo 5 (57, 117, 86, 120, 57) and interns
     * the result, so equal constants share one String instance.
     */
    private static String decode(char[] bytes) {
        for (int i = 0; i < bytes.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 57;
                    break;
                case 1:
                    key = 117;
                    break;
                case 2:
                    key = 86;
                    break;
                case 3:
                    key = 120;
                    break;
                default:
                    key = 57;
                    break;
            }
            bytes[i] = (char) (bytes[i] ^ key);
        }
        return new String(bytes).intern();
    }

    private static final String[] strings = {decode(xorChars("")), decode(xorChars("")),
            decode(xorChars("")), decode(xorChars("")), decode(xorChars("")), decode(xorChars("")),
            decode(xorChars("")), decode(xorChars("")), decode(xorChars("")),
            decode(xorChars("")), decode(xorChars("")), decode(xorChars("")),
            decode(xorChars("")), decode(xorChars("")),
            decode(xorChars("")), decode(xorChars("")),
            decode(xorChars("")), decode(xorChars(""))};
}
