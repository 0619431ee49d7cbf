/*
 * Command event holding one string value that is checked by Assert.isValidString at construction.
 * Its name and parameter text come from labels built at class load. Dispatch calls onEvent on a
 * handler that must be a ClientEventHandler4.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class ValueRequestEvent extends Command {
    private final String value;

    /**
     * The value is stored as given after the check; getValue and getParametersString both read
     * this one field.
     */
    public ValueRequestEvent(SessionContext context, String value) {
        super(context);
        Assert.isValidString(value);
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return labels[0];
    }

    /**
     * Label then value: for example, a value of abc gives labels[1] followed by abc.
     */
    public String getParametersString() {
        return new StringBuffer().append(labels[1]).append(value).toString();
    }

    protected void accept(EventHandler handler) {
        ((ClientEventHandler4) handler).onEvent(this);
    }

    /**
     * Looks up a class by name and turns a ClassNotFoundException into a NoClassDefFoundError that
     * keeps the cause; anything thrown escapes through rethrow.
     */
    static Class loadClass(String className) {
        try {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    static Class cachedClass;
    private static final String labels[];

    /**
     * Relies on erasure: the cast to T is unchecked, so any Throwable is thrown as it is without
     * being declared.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    private static char[] decodeChars(final String string) {
        final char[] value = string.toCharArray();
        if (value.length == 1) {
            value[0] = (char) (value[0] ^ 0x4D);
        }
        return value;
    }

    private static String decodeString(final char[] value) {
        for (int id = 0, len = value.length; id < len; id++) {
            final int longKey;
            switch (id % 5) {
                case 0:
                    longKey = 0x46;
                    break;
                case 1:
                    longKey = 0x2;
                    break;
                case 2:
                    longKey = 0x43;
                    break;
                case 3:
                    longKey = 0x5A;
                    break;
                default:
                    longKey = 0x4D;
            }
            value[id] = (char) (value[id] ^ longKey);
        }
        return new String(value).intern();
    }

    static {
        labels = new String[]{decodeString(decodeChars("")), decodeString(decodeChars(""))};
    }
}
