/*
 * A command whose name comes from a decoded constant and whose parameter string is empty, bound to
 * the session passed to its constructor. accept hands it to the handler's visit method, which
 * requires the handler to be a RequestHandler2.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.event.EventHandler;

public final class NamedRequest
extends Command {
    static Class cachedClass;
    private static final String NAME = decode(toChars(""));

    public NamedRequest(SessionContext ctx) {
        super(ctx);
    }

    public String getName() {
        return NAME;
    }

    public String getParametersString() {
        return "";
    }

    protected void accept(EventHandler handler) {
        ((RequestHandler2)handler).visit(this);
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException cnfe) {
            // Rethrows as NoClassDefFoundError with the original exception kept as its cause, so
            // callers need no checked-exception handling.
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause((Throwable)cnfe);
        }
    }

    // flips the only character of a one-character constant before decoding
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 0x34);
        }
        return chars;
    }

    // XOR-decodes a constant with a five-value key
    private static String decode(char[] chars) {
        int length = chars.length;
        int index = 0;
        while (length > index) {
            chars[index] = (char)(chars[index] ^ (index % 5 != 0 ? (index % 5 != 1 ? (index % 5 != 2 ? (index % 5 != 3 ? 52 : 104) : 52) : 4) : 33));
            ++index;
        }
        return new String(chars).intern();
    }
}
