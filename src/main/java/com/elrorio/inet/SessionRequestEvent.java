/*
 * Parameterless session event whose name is a label built at class load. When dispatched, it calls
 * handle on a handler that must be a GoodbyeEventHandler.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.event.EventHandler;

public final class SessionRequestEvent extends Command {
    public SessionRequestEvent(SessionContext context) {
        super(context);
    }

    public String getName() {
        return eventName;
    }

    /**
     * No parameters exist, so the parameter text is always the empty string.
     */
    public String getParametersString() {
        return "";
    }

    protected void accept(EventHandler handler) {
        ((GoodbyeEventHandler) handler).handle(this);
    }

    /**
     * Resolves a class by name. A ClassNotFoundException comes back as a NoClassDefFoundError
     * carrying the original as cause, and any Throwable then leaves through rethrow without a
     * throws clause.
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
    private static final String eventName;

    /**
     * The generic cast lets checked exceptions pass unchecked. The method never returns; its
     * RuntimeException type exists only so callers can write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    private static char[] decodeChars(final String string) {
        final char[] value = string.toCharArray();
        if (value.length == 1) {
            value[0] = (char) (value[0] ^ 0x24);
        }
        return value;
    }

    private static String decodeString(final char[] value) {
        for (int id = 0, len = value.length; id < len; id++) {
            final int longKey;
            switch (id % 5) {
                case 0:
                    longKey = 0x26;
                    break;
                case 1:
                    longKey = 0x43;
                    break;
                case 2:
                    longKey = 0x1C;
                    break;
                case 3:
                    longKey = 0xA;
                    break;
                default:
                    longKey = 0x24;
            }
            value[id] = (char) (value[id] ^ longKey);
        }
        return new String(value).intern();
    }

    static {
        eventName = decodeString(decodeChars(""));
    }
}
