/*
 * Event carrying a text that dispatches itself to an EventVisitor and prints as a decoded prefix
 * followed by the text.
 */
package com.elrorio;

public class StatusEvent2 extends KeyEvent2 {

    private String text;
    /**
     * Decoded once at class load by the XOR helpers below.
     */
    private static final String prefix = xorDecode(toXorChars(""));

    public StatusEvent2(Object source, String text) {
        super(source);
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void dispatch(EventVisitor visitor) {
        // A null visitor is ignored.
        if (visitor != null) {
            visitor.visit(this);
        }
    }

    public String toString() {
        return prefix + this.text;
    }

    private static char[] toXorChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= 82;
        }
        return c;
    }

    private static String xorDecode(char[] n) {
        for (int l = n.length, i = 0; i < l; i++) {
            // Index i is XORed with key char i mod 5.
            n[i] = (char) (n[i] ^ "YYG\u001aR".charAt(i % 5));
        }
        return new String(n).intern();
    }

}
