/*
 * Command event holding a single string value that must pass Assert.isValidString: getName gives a
 * fixed label, getParametersString appends the value to a second label, and accept delivers the
 * event to a CommandReceiver through handle5. The two labels are decoded from literals in static
 * initialization, and loadClass converts a failed lookup into a NoClassDefFoundError.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Valid string event.
 */
public final class ValidStringEvent
extends Command {

    /** The value. */
    private final String value;
    
    /**
     * Creates a valid string event.
     *
     * @param context session context.
     * @param value value.
     */
    public ValidStringEvent(SessionContext context, String value) {
        super(context);
        Assert.isValidString(value);
        this.value = value;
    }
    
    /**
     * @return the value.
     */
    public String getValue() {
        return value;
    }
    
    public String getName() {
        return encodedStrings[ 0 ];
    }
    
    public String getParametersString() {
        return encodedStrings[ 1 ] + value;
    }
    
    /**
     * A handler of any other type makes the cast throw ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((CommandReceiver)handler).handle5(this);
    }
    
    static Class loadClass(String className) {
        try {
            return  Class.forName(className);
        } catch (ClassNotFoundException unexpected) {
            // initCause keeps the original exception reachable from the error.
            throw  (NoClassDefFoundError)new NoClassDefFoundError().initCause(unexpected);
        }
    }
    /**
     * Index 0 names the event and index 1 prefixes the value.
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
                // Five keys cycle by position, so character i uses the same key as character i +
                // 5.
                switch (i % 5) {
                    case 0:
                        key = 0x5c;
                        break;
                    case 1:
                        key = 0x3e;
                        break;
                    case 2:
                        key = 0x2f;
                        break;
                    case 3:
                        key = 0x40;
                        break;
                    default:
                        key = 0x62;
                }
                // Writes back into the caller's array, so the array from decodeChars is consumed
                // and not reused.
                dest[offset] = (char)(ch ^ key);
            }
        }
        return new java.lang.String(chars).intern();
    }
    private static char[] decodeChars(final java.lang.String enc) {
        final char[] chars = enc.toCharArray();
        final int len = chars.length;
        // Only single-character input is changed here; other lengths return the char array
        // untouched.
        if (len == 1) {
            chars[0] ^= 0x62;
        }
        return chars;
    }
}
