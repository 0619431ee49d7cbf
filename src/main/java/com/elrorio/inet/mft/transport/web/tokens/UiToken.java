/*
 * Names which user interface a client uses through a type string, with two shared constants,
 * APPLET and HTML. The check methods compare this token's type string with the constant's, so a
 * separately built token with the same string also matches.
 */
package com.elrorio.inet.mft.transport.web.tokens;

public class UiToken implements Token {

    /**
     * The constants are set up in textual order, and decode relies only on its local key array, so
     * it works during static setup.
     */
    public static final
    UiToken APPLET = new UiToken(decode(toChars("")));

    public static final
    UiToken HTML = new UiToken(decode(toChars("")));

    private String type;

    public UiToken(String type) {
        {
            this.type = type;
        }
    }

    public boolean isHtmlUi() {
        // Comparing from the constant's side means a null type simply yields false.
        return HTML.type.equals(type);
    }

    public boolean isAppletUi() {
        return APPLET.type.equals(type);
    }

    private static char[] toChars(String string) {
        char[] result;
        result = string.toCharArray();
        if (result.length == 1) {
            result[0] ^= '<';
        }
        return result;
    }

    private static String decode(final char[] enc) {
        {
            int i = 0;
            final int s[] = {90, 99, 76, 127, 60};
            for (int len = enc.length; len > i; i++) {
                enc[i] ^= s[i % s.length];
            }
        }
        return new String(enc).intern();
    }
}
