/*
 * An event that carries one text argument for a session and hands itself to a listener. Its
 * constructor checks the argument before storing it. accept casts the handler to
 * CommandEventListener and calls handleArgumentCommand. The name and the prefix for the parameters
 * text come from a static two-entry table, built once when the class loads.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.HandlerEvent;
import com.elrorio.inet.SessionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class ArgumentCommand extends HandlerEvent {
    private final String argument;
    private static final String[] names;

    public ArgumentCommand(SessionContext context, String argument) {
        super(context);
        Assert.isValidString(argument);
        this.argument = argument;
    }

    public String getArgument() {
        return argument;
    }

    public String getName() {
        return names[0];
    }

    public String getParametersString() {
        // The parameters text is names[1] with the argument appended right after it, with no
        // separator between them.
        return new StringBuffer().append(names[1]).append(argument).toString();
    }

    /**
     * Any handler that is not a CommandEventListener makes this cast throw ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((CommandEventListener) handler).handleArgumentCommand(this);
    }

    static {
        names = new String[]{decode(toKey("")), decode(toKey(""))};
    }
    
    private static char[] toKey(String key) {
        char[] result = key.toCharArray();
        // Only a one-character input has its character XORed with 88. Longer or empty inputs pass
        // through unchanged.
        if (result.length == 1) {
            result[0] ^= 88;
        }
        return result;
    }
    
    private static String decode(final char[] key) {
        int size;
        for (int length = (size = key.length) > 0 ? 0 : 0; length < size; ++length) {
            final char[] array = key;
            final int n = length;
            // Each character is XORed with one of five constants, chosen by its index mod 5. For
            // example, index 7 gives 7 % 5 = 2, so ':' is used.
            array[n] ^= ((length % 5 != 0) ? ((length % 5 != 1) ? ((length % 5 == 2) ? ':' : ((length % 5 == 3) ? 'K' : 'X')) : '\u0011') : '\u0016');
        }
        return new String(key).intern();
    }
}
