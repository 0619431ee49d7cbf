/*
 * Registers itself with an EventContext as the handler for an event class named by NAME, then
 * creates a ConsoleHandler on that same context for each ApplicationInitEvent. The class is found
 * by name through loadClass on the first construction and kept in a static field reused by later
 * instances. NAME is built once at class load by prepare and decode.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.util.Assert;
import com.elrorio.util.application.ApplicationInitEvent;
import com.elrorio.util.application.ApplicationInitEvent$Handler;
import com.elrorio.util.event.EventContext;

public class ConsoleInitHandler implements ApplicationInitEvent$Handler {
    private final EventContext eventContext;
    static Class handlerClass;
    private static final String NAME = decode(prepare(""));
    
    public ConsoleInitHandler(EventContext eventContext) {
        // The context is checked with Assert.notNull before it is stored and used for binding.
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        // Binding happens inside the constructor, so the handler is registered as soon as it is
        // created.
        eventContext.bind(handlerClass == null ? (handlerClass = loadClass(NAME)) : handlerClass, this);
    }
   
    public void handle(ApplicationInitEvent event) {
        // Each init event creates a new ConsoleHandler on the stored context; the new object is
        // not kept here.
        new ConsoleHandler(eventContext);
    }

    /**
     * ClassNotFoundException is wrapped in an unchecked NoClassDefFoundError with its cause, so it
     * can be called from a constructor without a throws clause.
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
        // A one-character input gets an extra XOR with 0x7d, the value decode also uses when index
        // mod 5 is 4.
        if (chars.length == 1) {
            chars[0] ^= 0x7d;
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decode(char[] chars) {
        // The key is chosen by index mod 5: index 3 is XORed with 96. The array is changed in
        // place and the result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 45;
                    break;
                case 1:
                    key = 121;
                    break;
                case 2:
                    key = 106;
                    break;
                case 3:
                    key = 96;
                    break;
                default:
                    key = 125;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
