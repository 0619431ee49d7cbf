/*
 * Base for modules that live inside an EventContext. The constructor requires a context and keeps
 * it. It also keeps the context as a Domain when it is one, and gets a Logger named from the
 * static string table. Subclasses call bindEvents to register the module with its context for one
 * handler class loaded by name, and destroy calls unbindEvents to undo that registration. When a
 * ComponentCollectionEvent reaches the module, the module adds itself, which lets
 * Domain.getComponents gather the modules bound to that event.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.Assert;
import com.elrorio.util.Destroyable;
import com.elrorio.util.event.EventContext;

import java.util.logging.Logger;

public abstract class AbstractAuthenticationModule implements Destroyable, ServiceEventHandler {
    protected final EventContext context;
    protected final Domain domain;
    protected final Logger logger;
    /**
     * Class bound and unbound by every instance, loaded lazily from strings[0] on first use and
     * then cached in this static field.
     */
    static Class boundClass;
    public static int instanceCount;
    private static final String[] strings = {decode(toXorChars("")), decode(toXorChars(""))};

    protected AbstractAuthenticationModule(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        // Null when the context is not a Domain, so subclasses must check domain before using it.
        domain = context instanceof Domain ? (Domain) context : null;
        logger = Logger.getLogger(strings[1]);
    }

    public EventContext getContext() {
        return context;
    }

    public void onServiceEvent(ComponentCollectionEvent event) {
        event.addComponent(this);
    }

    public void destroy() {
        unbindEvents();
    }

    protected synchronized void bindEvents() {
        // If two instances race on the first load, each calls Class.forName for the same name and
        // gets the same Class, so the cache still ends up with one value.
        context.bind(boundClass == null ? (boundClass = loadClass(strings[0])) : boundClass, this);
    }

    protected synchronized void unbindEvents() {
        context.unbind(boundClass == null ? (boundClass = loadClass(strings[0])) : boundClass, this);
    }

    /**
     * Wraps a ClassNotFoundException in a NoClassDefFoundError that carries it as the cause, so
     * callers handle no checked exception.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
        }
    }

    /**
     * A one-character input is first XORed with the value decode uses at positions of index 4
     * modulo 5; empty or longer input passes through unchanged.
     */
    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 36);
        }

        return chars;
    }

    // Decodes an entry of the XOR-obfuscated string table
    private static String decode(char[] s) {
        // Works in place on the passed array, XORing each character with one of five keys chosen
        // by index modulo 5, so position 5 reuses the key of position 0; the result is interned.
        char[] chars = s;
        int length = s.length;

        for(int index = 0; length > index; ++index) {
            char current = chars[index];
            byte key;
            switch(index % 5) {
                case 0:
                    key = 83;
                    break;
                case 1:
                    key = 5;
                    break;
                case 2:
                    key = 3;
                    break;
                case 3:
                    key = 16;
                    break;
                default:
                    key = 36;
            }

            chars[index] = (char)(current ^ key);
        }

        return (new String(chars)).intern();
    }
}
