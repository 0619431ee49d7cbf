/*
 * Event with no argument, passed to a ConsoleEventListener when visited. Its name is a constant
 * built once at class load by prepare and decode, and its parameter string is always empty. It
 * holds no state beyond what HandlerEvent keeps for the session.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.HandlerEvent;
import com.elrorio.util.event.EventHandler;

public final class NoArgConsoleCommandB extends HandlerEvent {
    private static final String NAME = decode(prepare(""));

    public NoArgConsoleCommandB(SessionContext sessionContext) {
        super(sessionContext);
    }

    public String getName() {
        return NAME;
    }

    public String getParametersString() {
        return "";
    }

    /**
     * The handler must be a ConsoleEventListener, or the cast throws ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((ConsoleEventListener) handler).handle(this);
    }

    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        // A one-character input gets an extra XOR with 0x2d, the value decode also uses when index
        // mod 5 is 4.
        if (chars.length == 1) {
            chars[0] ^= 0x2d;
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decode(char[] chars) {
        // The key is chosen by index mod 5: index 6 wraps to 1 and is XORed with 89. The array is
        // changed in place and the result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 12;
                    break;
                case 1:
                    key = 89;
                    break;
                case 2:
                    key = 104;
                    break;
                case 3:
                    key = 31;
                    break;
                default:
                    key = 45;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
