/*
 * Builds NoArgCommand events for a console command that takes no argument, and supplies its name,
 * description and event class. NAMES is filled once at class load. Index 1 is the name, 2 the
 * description, 0 the event class name, and 3 the assertion message, which is a different order
 * from NoArgCommandFactory. The class is loaded on the first getCommandClass call and cached in a
 * static field.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.HandlerEvent;
import com.elrorio.util.Assert;

public final class NoArgCommandFactoryB implements CommandFactory {
    static Class handlerClass;
    private static final String[] NAMES = {decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare(""))};


    public String getCommandName() {
        return NAMES[1];
    }

    public String getDescription() {
        return NAMES[2];
    }

    public Class getCommandClass() {
        // The first call loads the class named by NAMES[0]; later calls reuse the cached value.
        return handlerClass == null ? (handlerClass = loadClass(NAMES[0])) : handlerClass;
    }

    public String describeArgument(HandlerEvent command) {
        // The event's runtime class must equal getCommandClass exactly, with NAMES[3] as the
        // message. An empty string follows because there is no argument.
        Assert.areEqual(getCommandClass(), command.getClass(), NAMES[3]);
        return "";
    }

    public HandlerEvent createCommand(SessionContext sessionContext, String text) {
        // The text is ignored; each call returns a new NoArgCommand.
        return new NoArgCommand(sessionContext);
    }

    /**
     * ClassNotFoundException is wrapped in an unchecked NoClassDefFoundError that keeps the cause.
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
        // A one-character input gets an extra XOR with 0x24, the value decode also uses when index
        // mod 5 is 4.
        if (chars.length == 1) {
            chars[0] ^= 0x24;
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decode(char[] chars) {
        // The key is chosen by index mod 5: index 9 gives 9 % 5 = 4, so that character is XORed
        // with 36. The array is changed in place and the result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 32;
                    break;
                case 1:
                    key = 76;
                    break;
                case 2:
                    key = 44;
                    break;
                case 3:
                    key = 113;
                    break;
                default:
                    key = 36;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
