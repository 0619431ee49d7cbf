/*
 * A command carrying one non-null string, delivered through JobEventHandler.handle. Its name and
 * its one-label parameter summary come from the string table built in the static initializer.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class StringEvent extends Command
{
    private final String value;
    static Class boundClass;
    static Class loadedClass;
    private static final String[] strings;

    static {
        final String[] decoded = new String[2];
        decoded[0] = decodeString(decodeChars(""));
        decoded[1] = decodeString(decodeChars(""));
        strings = decoded;
    }

    public StringEvent(final SessionContext context, final String value) {
        super(context);
        // Null is rejected, and no other check is made on the content.
        Assert.notNull(value);
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        // The summary is the label followed by the raw value, with no quoting or escaping.
        return new StringBuffer().append(strings[1]).append(this.value).toString();
    }

    protected void accept(final EventHandler handler) {
        ((JobEventHandler)handler).handle(this);
    }
    
    /**
     * A missing class becomes a NoClassDefFoundError with the lookup failure as its cause. That
     * error, or any other throwable, is rethrown unchanged.
     */
    static Class loadClass(final String className) {
        try {
            try {
                return Class.forName(className);
            }
            catch (ClassNotFoundException ex) {
                throw new NoClassDefFoundError().initCause(ex);
            }
        }
        catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }
    
    private static char[] decodeChars(final String string) {
        final char[] chars = string.toCharArray();
        if (chars.length == 1) {
            final char[] array = chars;
            array[0] ^= 0x46;
        }
        return chars;
    }
    
    /**
     * Cycles through five XOR keys by index. For example, index 2 gives 2 % 5 = 2, which selects
     * 37. The result is interned.
     */
    private static String decodeString(final char[] chars) {
        for (int charCount = chars.length, i = 0; i < charCount; ++i) {
            final char[] array = chars;
            final int n = i;
            array[n] ^= ((i % 5 != 0) ? ((i % 5 != 1) ? ((i % 5 != 2) ? ((i % 5 != 3) ? 70 : 94) : 37) : 1) : 112);
        }
        return new String(chars).intern();
    }

    /**
     * Lets any throwable leave without a throws clause and never returns normally.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
