/*
 * An event on one file that also carries a timeout, which must be zero or more. accept casts each
 * handler to ConnectHandler and calls its handle method, so every handler reached through it must
 * implement that interface.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * {@link ConnectHandler} class will receive this event.
 */
public class ConnectEvent extends FileEvent {
    private final long timeout;

    public ConnectEvent(EventContext context, Account account, VirtualFile file, long timeout, boolean active) {
        super(context, account, file, active);
        // A negative timeout is rejected here, while zero passes because the check is
        // greater-or-equal against 0L. fieldName is the label given to the assertion, and it is
        // already initialized when any constructor runs because static fields are set at class
        // init.
        Assert.greaterOrEqual(timeout, 0L, fieldName);
        this.timeout = timeout;
    }

    public long getTimeout() {
        return timeout;
    }

    protected void accept(EventHandler handler) {
        ((ConnectHandler) handler).handle(this);
    }

    /**
     * Computed once at class initialization from the two helpers below.
     */
    private static final String fieldName = unmask(toMaskedChars(""));

    /**
     * Returns the chars unchanged unless the string has exactly one char, which is then XORed.
     */
    private static char[] toMaskedChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x64);
        }
        return chars;
    }

    // Decodes an obfuscated string literal.
    private static String unmask(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The index modulo 5 picks the key for each char; the XOR is done in place and the
            // result is interned, so equal results share one String instance.
            switch (i % 5) {
                case 0:
                    key = 126;
                    break;
                case 1:
                    key = 72;
                    break;
                case 2:
                    key = 6;
                    break;
                case 3:
                    key = 116;
                    break;
                default:
                    key = 100;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
