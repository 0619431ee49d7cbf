/*
 * Codec for type 6 that writes a SignedKeyEvent body as four fields in a fixed order: timestamp,
 * public key, sequence and signature. It reads them back in the same order into a new event bound
 * to the session. writeBody and readBody must stay symmetric, because changing a field's order or
 * codec in one method corrupts every message decoded by the other.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LongBodyCodec implements BodyCodec{

    static /*synthetic*/ Class cachedClass;
    private static final String className = decodeString(decodeChars(""));
    
    public int getTypeId() {
        return 6;
    }

    public Class[] getPayloadClasses() {
        return new Class[]{cachedClass == null ? (cachedClass = classForName(className)) : cachedClass};
    }

    public void writeBody(TimedMessage obj, OutputStream os) throws IOException {
    	// The cast throws ClassCastException for any message that is not a SignedKeyEvent.
    	final SignedKeyEvent evt = (SignedKeyEvent)obj;
        LongCodec.writeValue(evt.getTimestamp(), os);
        ByteBlock.writeBytes(evt.getPublicKey(), os);
        UInt64Value.writeLong(evt.getSequence(), os);
        ByteBlock.writeBytes(evt.getSignature(), os);
    }

    public TimedMessage readBody(SessionContext sc, InputStream is) throws IOException {
    	// Java evaluates constructor arguments left to right, so the four reads consume the stream
    	// in exactly the order writeBody wrote them.
    	return new SignedKeyEvent(sc, LongCodec.readValue(is), ByteBlock.readBytes(is), UInt64Value.readLong(is), ByteBlock.readBytes(is));
    }

    static Class classForName(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException x) {
            // Turns the checked ClassNotFoundException into a NoClassDefFoundError with the
            // original exception as its cause, so getPayloadClasses need not declare it.
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(x);
        }
    }

    private static char[] decodeChars(String encoded) {
        char[] value = encoded.toCharArray();
        if (value.length == 1) value[0] = (char)(value[0]^68);
        return value;
    }

    private static String decodeString(char[] data) {
        char[] xor = data;
        for (int i = 0, iMax = data.length; i < iMax; i++) {
            char key = 0;
            switch (i%5) {
                case 0: key = '>'; break;
                case 1: key = 'p'; break;
                case 2: key = 'J'; break;
                case 3: key = 'E'; break;
                default: key = 'D';
            }
            xor[i] = (char)(data[i]^key);
        }
        return new String(xor).intern();
    }
}
