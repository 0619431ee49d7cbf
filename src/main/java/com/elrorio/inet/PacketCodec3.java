/*
 * Codec for type 96 that serializes a FileMessage as nothing but its long file id through
 * LongCodec. read rebuilds the message with FileMessage.create from that id and the given
 * SessionContext. The handled class is looked up by name on the first getMessageClasses call and
 * kept in a static field for later calls.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * {@link MessageCodec5} implementation for {@link FileMessage} messages.
 * 
 */
public final class PacketCodec3 implements MessageCodec5 {

    private static final String className = decrypt(toXorChars(""));
    static Class cachedClass;

    public int getType() {
        return 96;
    }

    public Class[] getMessageClasses() {
        // The class is loaded only while cachedClass is null; later calls reuse the stored Class.
        return new Class[] { cachedClass == null ? cachedClass = loadClass(className) : cachedClass };
    }

    public void write(AbstractTimedCommand message, OutputStream os) throws IOException {
        // Any other message type passed here fails this cast with ClassCastException.
        FileMessage fileMessage = (FileMessage)message;
        long fileId = fileMessage.getFileId();
        LongCodec.write(fileId, os);
    }

    public AbstractTimedCommand read(SessionContext fileManager, InputStream in) throws IOException {
        long fileId = LongCodec.read(in);
        return FileMessage.create(fileManager, fileId);
    }


    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // A class that cannot be found is rethrown as an Error that keeps the
            // ClassNotFoundException as its cause.
            throw (NoClassDefFoundError) (new NoClassDefFoundError().initCause(e));
        }
    }
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x4e;
        }
        return chars;
    }
    private static String decrypt(char[] chars) {
        for(int i = 0, count = chars.length; i < count; ++i) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 'x' : ( i % 5 == 1 ? 'O' : ( i % 5 == 2 ? 'L' : ( i % 5 == 3 ? 29 : 'N' )))));
        }
        return new String(chars).intern();
    }
}
