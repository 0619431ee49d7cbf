/*
 * Codec for message type 1 that writes and reads a ParameterRequest as an unsigned-int type
 * followed by name bytes and value bytes. getMessageClasses resolves its message class by name on
 * first call and caches it in a static field, so registerOptions in EventContext2 can key the
 * codec by that class as well as by type 1.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class PacketSerializer
implements MessageCodec5 {
    static Class cachedClass;
    private static final String MESSAGE_CLASS_NAME = decode(toChars(""));

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public Class[] getMessageClasses() {
        return new Class[]{cachedClass == null ? (cachedClass = PacketSerializer.loadClass(MESSAGE_CLASS_NAME)) : cachedClass};
    }

    @Override
    public void write(AbstractTimedCommand message, OutputStream os) throws IOException {
        // Any message that is not a ParameterRequest makes this cast throw ClassCastException.
        ParameterRequest paramMsg = (ParameterRequest)message;
        LongCodec.writeUnsignedInt((long)paramMsg.getType(), os);
        ByteBlock.writeBytes(paramMsg.getNameBytes(), os);
        ByteBlock.writeBytes(paramMsg.getValueBytes(), os);
    }

    @Override
    public AbstractTimedCommand read(SessionContext session, InputStream is) throws IOException {
        // Java evaluates arguments left to right, so the type, name and value are read in the same
        // order write emits them.
        return ParameterRequest.create(session, (int)LongCodec.readUnsignedInt(is), ByteBlock.readBytes(is), ByteBlock.readBytes(is));
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException cnfe) {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause((Throwable)cnfe);
        }
    }

    // flips the only character of a one-character constant before decoding
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 0x79);
        }
        return chars;
    }

    // XOR-decodes a constant with a five-value key
    private static String decode(char[] chars) {
        int length = chars.length;
        int index = 0;
        while (length > index) {
            chars[index] = (char)(chars[index] ^ (index % 5 != 0 ? (index % 5 != 1 ? (index % 5 != 2 ? (index % 5 != 3 ? 121 : 35) : 109) : 108) : 8));
            ++index;
        }
        return new String(chars).intern();
    }
}
