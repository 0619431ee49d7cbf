/*
 * Serialises EncryptedEvent commands to and from a stream, using a flag bit to mark the optional
 * third byte block. writeMessage writes the flag, then the primary and secondary blocks, then the
 * tertiary block only when it is non-null. readMessage reads the flag first and reads a third
 * block only when it was set, passing null otherwise. It then hands the blocks to
 * EncryptedEvent.create together with the two arrays it was given. getHandledClasses resolves its
 * class from a name constant and caches it in loadedClass.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SessionCodec implements MessageType {
    static Class loadedClass = null;
    private static final String[] strings = {xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

    @Override
    public void writeMessage(AbstractTimedCommand command, OutputStream outputStream) throws IOException {
        // Callers must route only EncryptedEvent here; any other command throws
        // ClassCastException.
        EncryptedEvent encryptedEvent = (EncryptedEvent) command;
        if (encryptedEvent.getTertiary() == null) {
            BooleanField2.writeBit(false, outputStream);
            ByteBlock.writeBytes(encryptedEvent.getPrimary(), outputStream);
            ByteBlock.writeBytes(encryptedEvent.getSecondary(), outputStream);
            return;
        }
        BooleanField2.writeBit(true, outputStream);
        ByteBlock.writeBytes(encryptedEvent.getPrimary(), outputStream);
        ByteBlock.writeBytes(encryptedEvent.getSecondary(), outputStream);
        ByteBlock.writeBytes(encryptedEvent.getTertiary(), outputStream);
    }

    @Override
    public AbstractTimedCommand readMessage(SessionContext sessionContext, byte[] first, byte[] second, InputStream inputStream) throws IOException {
        boolean hasTertiary = BooleanField2.readBit(inputStream);
        // Java evaluates arguments left to right, so the reads happen in stream order: primary,
        // secondary, then the tertiary block if flagged.
        return EncryptedEvent.create(sessionContext, first, second, ByteBlock.readBytes(inputStream), ByteBlock.readBytes(inputStream), hasTertiary ? ByteBlock.readBytes(inputStream) : null);
    }

    @Override
    public String getName() {
        return strings[1];
    }

    @Override
    public Class[] getHandledClasses() {
        // Resolves the class on the first call and reuses the cached value afterwards; a new array
        // is returned each time, so callers may modify it.
        Class cls = loadedClass;
        if (cls == null) {
            cls = loadClass(strings[0]);
            loadedClass = cls;
        }
        return new Class[]{cls};
    }

    static Class loadClass(String className) {
        try {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    // Reverses the per-position XOR applied to the string constants.
    private static String xorDecode(char[] chars) {
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            int key = i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 76 : 70 : 54 : 7 : 20;
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 76);
        }
        return chars;
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
