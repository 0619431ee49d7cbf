/*
 * Passes a fixed title, rebuilt at class load by xorDecode, to ClassNameRenderer's constructor.
 */
package com.elrorio.inet.mft.management.client.gui;

public class TitledPanel extends ClassNameRenderer {
    private static final String title = xorDecode(xorChars(""));

    public TitledPanel() {
        super(title);
    }

    /**
     * XORs each character in place with one of five key characters chosen by its index modulo 5,
     * then interns the result.
     */
    private static String xorDecode(char[] chars) {
        char[] chars2 = chars;
        int length = chars2.length;
        for (int i = 0; length > i; i++) {
            char key;
            switch (i % 5) {
                case 0:
                    key = '%';
                    break;
                case 1:
                    key = ']';
                    break;
                case 2:
                    key = 'd';
                    break;
                case 3:
                    key = 'F';
                    break;
                default:
                    key = 'P';
                    break;
            }
            chars2[i] = (char) (chars2[i] ^ key);
        }
        return new String(chars2).intern();
    }

    /**
     * A one-character literal is first XORed with the position-4 key.
     */
    private static char[] xorChars(String in) {
        char[] inChars = in.toCharArray();
        if (inChars.length == 1) {
            inChars[0] = (char) (inChars[0] ^ 'P');
        }
        return inChars;
    }
}
