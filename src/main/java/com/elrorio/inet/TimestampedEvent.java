/*
 * A command pairing a non-null date with a non-empty label, delivered through
 * ResultEventHandler2.onResult. Its summary formats the date with one of two public patterns,
 * chosen by whether the time has a millisecond remainder, and then appends the label. The patterns
 * and labels are decoded once in the static initializer.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class TimestampedEvent extends Command
{
    public final static String wholeSecondPattern;
    public final static String fractionalPattern;
    private final Date timestamp;
    private final String label;
    static Class cachedClass;
    private static final String[] strings;

    static {
        final String[] decoded = new String[3];
        fractionalPattern = decodeString(decodeChars(""));
        wholeSecondPattern = decodeString(decodeChars(""));
        decoded[0] = decodeString(decodeChars(""));
        decoded[1] = decodeString(decodeChars(""));
        decoded[2] = decodeString(decodeChars(""));
        strings = decoded;
    }

    protected void accept(final EventHandler handler) {
        ((ResultEventHandler2)handler).onResult(this);
    }

    public TimestampedEvent(final SessionContext context, final Date timestamp, final String label) {
        super(context);
        Assert.notNull(timestamp);
        this.timestamp = timestamp;
        Assert.isValidString(label);
        this.label = label;
    }

    public Date getDate() {
        // Returns the stored Date itself, which is mutable. A caller's changes to it show up in
        // later formatting.
        return this.timestamp;
    }

    public String formatDate() {
        // For example, a getTime() of 1500 gives 1500 % 1000 = 500, so fractionalPattern is used,
        // while 2000 gives 0 and selects wholeSecondPattern. A negative value such as -1500 gives
        // -500 and also takes the fractional pattern. A new formatter is made on each call with
        // the default time zone.
        return ((this.timestamp.getTime() % 1000L == 0L) ? new SimpleDateFormat(TimestampedEvent.wholeSecondPattern) : new SimpleDateFormat(TimestampedEvent.fractionalPattern)).format(this.timestamp);
    }

    public String getLabel() {
        return this.label;
    }

    public String getName() {
        return strings[2];
    }

    public String getParametersString() {
        // The summary is the formatted date and then the label, each after its own table label.
        return new StringBuffer().append(strings[1]).append(this.formatDate()).append(strings[0]).append(this.label).toString();
    }
    
    /**
     * Wraps a missing class in a NoClassDefFoundError and passes it, or any other throwable, on
     * through rethrow.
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
            array[0] ^= 0x2f;
        }
        return chars;
    }
    
    /**
     * Cycles through five XOR keys by index. For example, index 3 gives 3 % 5 = 3, which selects
     * 121. The result is interned.
     */
    private static String decodeString(final char[] chars) {
        for (int charCount = chars.length, i = 0; i < charCount; ++i) {
            final char[] array = chars;
            final int n = i;
            array[n] ^= ((i % 5 != 0) ? ((i % 5 != 1) ? ((i % 5 != 2) ? ((i % 5 != 3) ? 47 : 121) : 25) : 118) : 85);
        }
        return new String(chars).intern();
    }

    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
