/*
 * Builds ArgumentCommand events from console text, and supplies the name, description and event
 * class used to list and match the command. All three strings sit in NAMES, which is filled once
 * at class load by running each literal through prepare and then decode. The event class is found
 * by name through loadClass only on the first getCommandClass call, then kept in a static field
 * that every instance shares.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.HandlerEvent;

public final class ArgCommandFactory implements CommandFactory {
    static Class handlerClass;
    /**
     * Index 1 is the command name, index 0 the description, and index 2 the class name that
     * getCommandClass passes to loadClass.
     */
    private static final String[] NAMES = {decode(prepare("")),
            decode(prepare("")),
            decode(prepare(""))};


    public String getCommandName() {
        return NAMES[1];
    }

    public String getDescription() {
        return NAMES[0];
    }


    /**
     * The first call loads the class and stores it in handlerClass; later calls return the stored
     * value without a new lookup.
     */
    public Class getCommandClass() {
        return handlerClass == null ? (handlerClass = loadClass(NAMES[2])) : handlerClass;
    }

    /**
     * The event is cast to ArgumentCommand, so passing any other event type throws
     * ClassCastException.
     */
    public String getArgument(HandlerEvent command) {
        return ((ArgumentCommand) command).getArgument();
    }

    public HandlerEvent createCommand(SessionContext sessionContext, String text) {
        return new ArgumentCommand(sessionContext, text);
    }

    /**
     * ClassNotFoundException is wrapped in an unchecked NoClassDefFoundError with the original as
     * its cause, so callers need no checked handler.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        // A one-character input gets an extra XOR with 0x6d before decode runs; 0x6d is the same
        // value decode uses at positions where index mod 5 is 4.
        if (chars.length == 1) {
            chars[0] ^= 0x6d;
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decode(char[] chars) {
        // The key repeats every five characters: index 7 gives 7 % 5 = 2, so that character is
        // XORed with 117. The array is changed in place before the String is built.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 72;
                    break;
                case 1:
                    key = 47;
                    break;
                case 2:
                    key = 117;
                    break;
                case 3:
                    key = 121;
                    break;
                default:
                    key = 109;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
