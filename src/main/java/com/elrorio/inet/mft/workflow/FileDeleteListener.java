/*
 * Relays FileDeleteEvent notifications from a Domain into AbstractTrigger.fireEvent. The
 * constructor binds this listener to the event class named by eventName, handle forwards each
 * event unchanged, and destroy removes the binding.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.FileDeleteEvent;

public class FileDeleteListener extends AbstractTrigger
implements FileDeleteEvent.Handler {

    /**
     * Cached on first use so the constructor and destroy bind and unbind the same class.
     */
    static Class fileDeleteEventClass;
    private static final String eventName = decodeString(xorKeyChars(""));

    public FileDeleteListener(Domain domain) {
        super(domain);
        // Relies on the domain field that super(domain) sets.
        this.domain.bind(fileDeleteEventClass == null ? (fileDeleteEventClass = FileDeleteListener.loadClass(eventName)) :
                    fileDeleteEventClass, this);
    }

    public void destroy() {
        // Removes only this instance's binding.
        domain.unbind(fileDeleteEventClass == null ? (fileDeleteEventClass = FileDeleteListener.loadClass(eventName)) :
                      fileDeleteEventClass, this);
    }

    public void handle(FileDeleteEvent event) {
        // No filtering: every delivered event is fired.
        fireEvent(event);
    }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError with the cause attached.
     */
    static Class loadClass(String class_name) {
        try {
            return Class.forName(class_name);
        }
        catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * XOR in place with masks 91, 51, 71, 114 and 60 by index modulo 5; for example, index 3 uses
     * 114.
     */
    private static String decodeString(char[] chars) {
        int length;
        int mask;
        for (int i = 0; i < (length = chars.length); ++i) {
            switch (i % 5) {
                case 0: {
                    mask = 91;
                    break;
                }
                case 1: {
                    mask = 51;
                    break;
                }
                case 2: {
                    mask = 71;
                    break;
                }
                case 3: {
                    mask = 114;
                    break;
                }
                default: {
                    mask = 60;
                }
            }
            chars[i] = (char)(chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * A one-char input is XORed with 0x3C first.
     */
    private static char[] xorKeyChars(String keyString) {
        char[] chars = keyString.toCharArray();
        if (chars.length == 1) {
            int n = 0;
            chars[n] = (char)(chars[n] ^ 0x3C);
        }
        return chars;
    }

}
