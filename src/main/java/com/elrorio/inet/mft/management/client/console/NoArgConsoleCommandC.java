/*
 * Event with no argument, passed to a ConsoleMessageListener when visited. Its name is a constant
 * built once at class load by prepare and decode, and its parameter string is always empty. It
 * holds no state beyond what HandlerEvent keeps for the session.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.HandlerEvent;
import com.elrorio.util.event.EventHandler;

public final class NoArgConsoleCommandC extends HandlerEvent {
    private static final String NAME = decode(prepare(""));

    public NoArgConsoleCommandC(SessionContext sessionContext) {
        super(sessionContext);
    }

    public String getName() {
        return NAME;
    }

    public String getParametersString() {
        return "";
    }

    /**
     * The handler must be a ConsoleMessageListener, or the cast throws ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((ConsoleMessageListener) handler).handle(this);
    }

    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        // A one-character input gets an extra XOR with 0x1d, the value decode also uses when index
        // mod 5 is 4.
        if (chars.length == 1) {
            chars[0] ^= 0x1d;
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decode(char[] chars) {
        // The key is chosen by index mod 5: index 8 gives 8 % 5 = 3, so that character is XORed
        // with 13. The array is changed in place and the result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 86;
                    break;
                case 1:
                    key = 31;
                    break;
                case 2:
                    key = 90;
                    break;
                case 3:
                    key = 13;
                    break;
                default:
                    key = 29;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
