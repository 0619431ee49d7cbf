/*
 * A session event that carries no parameters. accept passes it to
 * ArgCommandEventHandler.handleNoArgCommand. Its name is built once when the class loads, from
 * decode applied to the result of toKey.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.HandlerEvent;
import com.elrorio.inet.SessionContext;
import com.elrorio.util.event.EventHandler;

public final class NoArgCommand extends HandlerEvent {
    private static final String name;

    public NoArgCommand(SessionContext context) {
        super(context);
    }

    public String getName() {
        return name;
    }

    public String getParametersString() {
        // There are no arguments, so the parameters text is always empty.
        return "";
    }

    /**
     * Any handler that is not an ArgCommandEventHandler makes this cast throw ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((ArgCommandEventHandler) handler).handleNoArgCommand(this);
    }

    static {
        name = decode(toKey(""));
    }
    
    private static char[] toKey(String key) {
        char[] result = key.toCharArray();
        if (result.length == 1) {
            // Only a one-character input is XORed with 80.
            result[0] ^= 80;
        }
        return result;
    }
    
    private static String decode(final char[] key) {
        int size;
        for (int length = (size = key.length) > 0 ? 0 : 0; length < size; ++length) {
            final char[] array = key;
            final int n = length;
            // Each character is XORed by index mod 5. For example, index 3 uses '/'.
            array[n] ^= ((length % 5 != 0) ? ((length % 5 != 1) ? ((length % 5 == 2) ? 'O' : ((length % 5 == 3) ? '/' : 'P')) : ')') : '\u0014');
        }
        return new String(key).intern();
    }
}
