/*
 * Codec for message type 4 that writes a CredentialsEvent as a bit flag followed by two byte
 * blocks. read consumes those three fields in the same order and rebuilds the event with
 * CredentialsEvent.create. getMessageClasses loads the handled class by name on first use and
 * keeps it in a static field.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class PacketCodec implements MessageCodec5 {

    private static final String className = decode(prepare(""));

    /**
     * Filled lazily without locking. Concurrent first calls may each call loadClass, but
     * Class.forName returns the same Class for the same name and loader.
     */
    static Class cachedClass;

    public int getType() {
        return 4;
    }

    public Class[] getMessageClasses() {
        return new Class[] {
            cachedClass != null ? cachedClass : (cachedClass = loadClass(className))
        };
    }

    public void write(AbstractTimedCommand command, OutputStream outputStream) throws IOException {
        // The cast fails with ClassCastException for any command that is not a CredentialsEvent.
        CredentialsEvent packetMessage = (CredentialsEvent) command;
        // The field order here must match the argument order in read exactly.
        BooleanField2.writeBit(packetMessage.isEnabled(), outputStream);
        ByteBlock.writeBytes(packetMessage.getPrimaryData(), outputStream);
        ByteBlock.writeBytes(packetMessage.getSecondaryData(), outputStream);
    }

    public AbstractTimedCommand read(SessionContext context, InputStream inputStream) throws IOException {
        return CredentialsEvent.create(
            context, 
            BooleanField2.readBit(inputStream),
            ByteBlock.readBytes(inputStream),
            ByteBlock.readBytes(inputStream)
        );
    }

    /**
     * A missing class becomes a NoClassDefFoundError that carries the ClassNotFoundException as
     * its cause, so callers need not handle a checked exception.
     */
    static Class loadClass(String className){
        try{
            return Class.forName(className);
        }
        catch(ClassNotFoundException notFoundException){
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(notFoundException);
        }
    }

    // String constants are stored XOR-masked and unmasked when the class loads.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x28;
        }
        return chars;
    }

    /**
     * Picks one of five keys for each char by its index modulo 5, then interns the string.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 47; break;
                case 1: key = 88; break;
                case 2: key = 5; break;
                case 3: key = 110; break;
                default: key = 40; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
    
}
