/*
 * A command that carries one argument checked by Assert.isValidString. getName and
 * getParametersString read a two-entry table, with the parameters being strings[1] followed by the
 * argument, and accept routes the command to a StringCommand2EventHandler. prefix and label are
 * public strings built the same way in the static block.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class StringCommand2 extends Command {

    public static final String prefix;
    public static final String label;
    static Class classRef;
    private static final String[] strings;
    private final String argument;


    public StringCommand2(SessionContext connection, String argument) {
        super(connection);
        // The check runs before the assignment, so an instance never holds an argument the check
        // rejects.
        Assert.isValidString(argument);
        this.argument = argument;
    }

    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            // Keeps the ClassNotFoundException as the cause of the unchecked error.
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(e);
        }
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 47;
        return chars;
    }

    private static String fromXorChars(char[] chars) {
        int j = chars.length;
        for (int i = 0; (j = j) > i; i++) {
            char c = chars[i];
            chars[i] = (char) (c ^ (
                    i % 5 == 0 ? 52 :
                            i % 5 == 1 ? 90 :
                                    i % 5 == 2 ? 58 :
                                            i % 5 == 3 ? 68 : 47));
        }

        return (new String(chars)).intern();
    }

    public String getArgument() {
        return argument;
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        // A new StringBuffer is built on each call; nothing is cached.
        return (new StringBuffer()).append(strings[1]).append(argument).toString();
    }

    protected void accept(EventHandler handler) {
        ((StringCommand2EventHandler) handler).onStringCommand2(this);
    }

    static {
        // This static block sits at the end of the class but still runs during class
        // initialization, before any instance exists, so getName never sees an unset table.
        String[] temp = new String[2];
        prefix = fromXorChars(toXorChars(""));
        label = fromXorChars(toXorChars(""));
        temp[0] = fromXorChars(toXorChars(""));
        temp[1] = fromXorChars(toXorChars(""));
        strings = temp;
    }
}
