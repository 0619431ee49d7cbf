/*
 * Body codec registered under type id 13 for MessageEvent2 bodies. writeBody writes the timestamp
 * through LongCodec and then the data through ByteBlock. readBody reads the same two fields in the
 * same order and builds a MessageEvent2 bound to the given session. The payload class is looked up
 * by name on first use and then cached in a static field.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec for {@link MessageEvent2} bodies: a long value followed by a byte block.
 */
public class ByteArrayMessageSerializer implements BodyCodec{

    public int getTypeId() {
        return 13;
    }

    public Class[] getPayloadClasses() {
        // Resolves the class by name on the first call and returns the cached value after that. If
        // two callers make the first call at once, each may load the class, and both get the same
        // Class.
        return new Class[]{ cachedClass == null ? ( cachedClass = loadClass( className )) : cachedClass };
    }

    static Class cachedClass;

    public void writeBody(TimedMessage body, OutputStream out) throws IOException {
        // Throws ClassCastException for any body that is not a MessageEvent2.
        MessageEvent2 cmd = (MessageEvent2)body;
        LongCodec.write(cmd.getTimestamp(), out);
        ByteBlock.writeBytes(cmd.getData(), out);
    }

    public TimedMessage readBody(SessionContext session, InputStream in) throws IOException {
        // Reads the fields in the order writeBody writes them: the long first, then the byte
        // block.
        long timestamp = LongCodec.read(in);
        byte[] bytes = ByteBlock.readBytes(in);
        return new MessageEvent2(session, timestamp, bytes);
    }

    static Class loadClass(String className){
        try{
            return Class.forName(className);
        }catch(ClassNotFoundException e){
            // Wraps the checked ClassNotFoundException in an unchecked NoClassDefFoundError and
            // keeps it as the cause, so getPayloadClasses does not need to declare it.
            throw (NoClassDefFoundError)(new NoClassDefFoundError().initCause(e));
        }
    }

    private static String decodeString(char[] chars){
        int length = chars.length;
        char[] chars2 = chars;
        for( int i=0; length>i; i++){
            switch(i%5){
                case 0: chars2[i] = (char)(chars2[i]^0x77); break;
                case 1: chars2[i] = (char)(chars2[i]^0x0B); break;
                case 2: chars2[i] = (char)(chars2[i]^0x3D); break;
                case 3: chars2[i] = (char)(chars2[i]^0x5F); break;
                default:chars2[i] = (char)(chars2[i] ^ 0x2B);break;
            }
            length =  chars2.length;
        }
        return new String(chars2).intern();
    }

    private static char[] toXorChars(String str){
        char[] result = str.toCharArray();
        if ( result.length== 1) result[0] = (char) (result[0]^0x2B);
        return result;
    }

    /**
     * Set once when the class loads, from the literal passed through toXorChars and decodeString.
     */
    private static final String className = strings();

    private static String strings () {
        return decodeString(toXorChars(""));
    }
}
