/*
 * A command with no parameters whose name is a fixed string built at class load; accept hands it
 * to a ListCommandEventHandler. loadClass resolves a class by name for lazy class fields such as
 * classRef.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.event.EventHandler;

public final class ListCommand extends Command {

    /**
     * Package-visible cache for a resolved class; nothing in this class assigns it.
     */
    static Class classRef;
    private static final String name = fromXorChars(toXorChars(""));


    public ListCommand(SessionContext connection) {
        super(connection);
    }

    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            // The ClassNotFoundException is kept as the cause, so the unchecked error still shows
            // which lookup failed.
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(e);
        }
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input is altered before fromXorChars.
        if (chars.length == 1)
            chars[0] ^= 58;
        return chars;
    }

    private static String fromXorChars(char[] chars) {
        int j = chars.length;
        for (int i = 0; (j = j) > i; i++) {
            char c = chars[i];
            chars[i] = (char) (c ^ (
                    i % 5 == 0 ? 81 :
                            i % 5 == 1 ? 60 :
                                    i % 5 == 2 ? 86 :
                                            i % 5 == 3 ? 17 : 58));
        }

        return (new String(chars)).intern();
    }

    public String getName() {
        return name;
    }

    public String getParametersString() {
        // Empty because the command carries no arguments.
        return "";
    }

    protected void accept(EventHandler handler) {
        ((ListCommandEventHandler) handler).onListCommand(this);
    }
}
