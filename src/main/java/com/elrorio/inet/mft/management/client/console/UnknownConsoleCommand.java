/*
 * Event for a console line whose command name had no registered factory; ConsoleCommandReader
 * creates it with the full input line. It keeps that line and reports a fixed name from NAMES[1],
 * plus a parameter string of NAMES[0] followed by the line. On visit it calls handleUnknownCommand
 * on a ConsoleErrorListener.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.HandlerEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class UnknownConsoleCommand extends HandlerEvent {
    private final String text;
    public static int state;
    private static final String[] NAMES = {decode(prepare("")), decode(prepare(""))};

    public UnknownConsoleCommand(SessionContext sessionContext, String text) {
        super(sessionContext);
        // The line is checked with Assert.isValidString before the final field is set.
        Assert.isValidString(text);
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public String getName() {
        return NAMES[1];
    }

    public String getParametersString() {
        // The prefix is joined directly to the raw line, which still includes the unrecognised
        // command name.
        return NAMES[0] + text;
    }

    /**
     * The handler must be a ConsoleErrorListener, or the cast throws ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((ConsoleErrorListener)handler).handleUnknownCommand(this);
    }

    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        // A one-character input gets an extra XOR with 0x34, the value decode also uses when index
        // mod 5 is 4.
        if (chars.length == 1) {
            chars[0] ^= 0x34;
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decode(char[] chars) {
        // The key is chosen by index mod 5: index 7 gives 7 % 5 = 2, so that character is XORed
        // with 116. The array is changed in place and the result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 98;
                    break;
                case 1:
                    key = 15;
                    break;
                case 2:
                    key = 116;
                    break;
                case 3:
                    key = 36;
                    break;
                default:
                    key = 52;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
