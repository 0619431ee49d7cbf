/*
 * Command event holding one string value: getName returns a fixed label, getParametersString
 * prefixes the value with another label, and accept routes the event to a TransferEventHandler5.
 * Both labels sit in a static table decoded once at class load, and loadClass turns a missing
 * class into a NoClassDefFoundError.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Named string event.
 */
public final class NamedStringEvent extends Command {

    /** The value. */
    private final String value;
    
    /**
     * Creates a named string event.
     *
     * @param context session context.
     * @param value value.
     */
    public NamedStringEvent(SessionContext context, String value) {
        super(context);
        Assert.notNull(value);
        this.value = value;
    }
    
    /**
     * @return the value.
     */
    public String getValue() {
        return value;
    }
    
    public String getName() {
        return encodedStrings[ 1 ];
    }
    
    public String getParametersString() {
        return encodedStrings[ 0 ] + value;
    }
    
    /**
     * The cast fails with ClassCastException for any handler that is not a TransferEventHandler5.
     */
    protected void accept(EventHandler handler) {
        ((TransferEventHandler5)handler).onEvent(this);
    }
    
    static Class loadClass(String className) {
        try {
            return  Class.forName(className);
        } catch (ClassNotFoundException unexpected) {
            // Keeps the ClassNotFoundException as the cause, so the error still shows which lookup
            // failed.
            throw  (NoClassDefFoundError)new NoClassDefFoundError().initCause(unexpected);
        }
    }
    /**
     * Index 1 is the event name and index 0 the parameter prefix.
     */
    private static final String[] encodedStrings = {decodeString(decodeChars("")), decodeString(decodeChars(""))};
    static Class loadedClass;
    private static java.lang.String decodeString(final char[] enc) {
        final int size = (enc).length;
        final char[] chars = enc;
        for (int i = 0; i < size; i++) {char c = chars[i];
            {
                char[] dest = chars;
                int offset = i;
                char ch = c;
                int key = 0;
                // The key depends only on i % 5, so positions 0, 5, 10 and so on share one key.
                switch (i % 5) {
                    case 0:
                        key = 0x59;
                        break;
                    case 1:
                        key = 0x19;
                        break;
                    case 2:
                        key = 0x01;
                        break;
                    case 3:
                        key = 0x56;
                        break;
                    default:
                        key = 0x10;
                }
                dest[offset] = (char)(ch ^ key);
            }
        }
        return new java.lang.String(chars).intern();
    }
    /**
     * Only one-character input is XORed here; otherwise the array is returned as is, and
     * decodeString then overwrites it.
     */
    private static char[] decodeChars(final java.lang.String enc) {
        final char[] chars = enc.toCharArray();
        final int len = chars.length;
        if (len == 1) {
            chars[0] ^= 0x10;
        }
        return chars;
    }
}
