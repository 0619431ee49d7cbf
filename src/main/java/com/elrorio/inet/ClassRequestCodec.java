/*
 * Encodes and decodes a wire message of type 93 whose body is two long values, an offset followed
 * by a length. write casts the command to RangeCommand and emits both values through LongCodec,
 * and read consumes them in the same order and builds a RangeCommand bound to the given session
 * context. getMessageClasses resolves its single message class by name on the first call and keeps
 * it in a static field for later calls.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ClassRequestCodec implements MessageCodec5 {

    static Class cachedClass;

    public int getType() {
        return 93;
    }

    public Class[] getMessageClasses() {
        // The class is looked up only when the static field is still null; after that the cached
        // Class is returned without another lookup.
        return new Class[] { cachedClass == null ? (cachedClass = ClassRequestCodec.loadClass(className)) : cachedClass};
    }

    public void write(AbstractTimedCommand command, OutputStream out) throws IOException {
        // Any command that is not a RangeCommand fails here with a ClassCastException.
        RangeCommand rangeCommand = (RangeCommand)command;
        // Offset is written before length, and read must consume them in that same order.
        LongCodec.writeValue(rangeCommand.getOffset(), out);
        LongCodec.writeValue(rangeCommand.getLength(), out);
    }

    public AbstractTimedCommand read(SessionContext context, InputStream in) throws IOException {
        long offset = LongCodec.readValue(in);
        long length = LongCodec.readValue(in);
        AbstractTimedCommand command = RangeCommand.create(context, offset, length);
        return command;
    }

    //
    // Static data
    //

    private static final String className = ClassRequestCodec.decodeString(ClassRequestCodec.toXorChars(""));

    //
    // Private utility code
    //

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException classNotFoundException) {
            // Turns the checked lookup failure into an unchecked error, so static initialisers and
            // callers need not declare it, and keeps the original exception as the cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classNotFoundException);
        }
    }

    private static char[] toXorChars(String s) {
        char[] ac = s.toCharArray();
        if (ac.length == 1) {
            int n = 0;
            // A one-character input gets an extra XOR with 73 before decodeString applies its own
            // key.
            ac[n] = (char)(ac[n] ^ 73);
        }
        return ac;
    }

    private static String decodeString(char[] ac) {
        char[] ac2 = ac;
        int n = ac2.length;
        int n2 = ac2.length;
        int n3 = 0;
        while ((n2 = n) > n3) {
            char[] arrc = ac2;
            int n4 = n3;
            // Each character is XORed in place with one of five keys, chosen by its index modulo
            // 5, so the keys repeat every five characters.
            arrc[n4] = (char)(arrc[n4] ^ (n3 % 5 != 0 ? (n3 % 5 != 1 ? (n3 % 5 != 2 ? (n3 % 5 != 3 ? 73 : 11) : 87) : 125) : 71));
            ++n3;
        }
        return new String(ac2).intern();
    }
}
