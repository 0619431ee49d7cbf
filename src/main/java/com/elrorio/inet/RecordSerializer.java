/*
 * Encodes and decodes a message type that has no body. Writing only checks that the message is
 * exactly the class named by strings[0], and reading ignores the stream and builds a
 * ConnectRequest from the header values it is given. That class is loaded by name on first use and
 * cached in serializerClass, which getRequiredClasses and writeMessage share.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Message serializer whose messages carry no body; reading creates a 
 * {@link ConnectRequest}.
 */
public final class RecordSerializer implements MessageCodec2
{
    
    public String getTypeName()
    {
        // The type name comes from the fixed text strings[2].
        return strings[2];
    }

    public Class []getRequiredClasses()
    {
    	return new Class[]{serializerClass == null ? (serializerClass = loadClass(strings[0])) : serializerClass};
    }

    /**
     * Serializes message into <code>OutputStream</code>.
     * 
     * @param message  message to serialize
     * @param out  <code>OutputStream</code> instance
     * @throws IOException  on error
     */
    public void writeMessage(AbstractTimedCommand message, OutputStream out) throws IOException
    {
    	// An exact class match is required, so a subclass fails the assertion, whose message is
    	// strings[1]; nothing is written to out.
    	Assert.areEqual(message.getClass(), serializerClass == null ? (serializerClass = loadClass(strings[0])) : serializerClass, strings[1]);
    }

    /**
     * Deserializes message from <code>InputStream</code>.
     * 
     * @param client  session context
     * @param in  <code>InputStream</code> instance
     * @return AbstractTimedCommand  message instance
     * @throws IOException  on error
     */
    public AbstractTimedCommand readMessage(SessionContext client, long timeRecv, long nonce, long requestTime, InputStream in)
    	throws IOException
    {
        // The stream is never read; the request is built only from client, timeRecv, nonce and
        // requestTime.
        return ConnectRequest.create(client, timeRecv, nonce, requestTime);
    }

	static Class serializerClass;
	private static final String strings[] = {decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};

    /**
     * A missing class surfaces as NoClassDefFoundError carrying the lookup failure as its cause.
     */
    static Class loadClass(String className)
    {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(ex);
        }
  			
    }

    /**
     * A one-char input is XORed here and then again in decodeString.
     */
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1)
            chars[0] ^= 0x2b;
        return chars;
    }

    /**
     * Each char is XORed with a key chosen by its index modulo 5, and the result is interned.
     */
    private static String decodeString(char chars[]) {
        for(int j = 0; j < chars.length; j++)
            switch(j % 5) {
            default:
                chars[j] ^= 0x2b;
                break;

            case 1: // '\001'
                chars[j] ^= 'e';
                break;

            case 2: // '\002'
                chars[j] ^= 'V';
                break;

            case 3: // '\003'
                chars[j] ^= '3';
                break;

            case 0: // '\0'
                chars[j] ^= 3;
                break;
            }

        return (new String(chars)).intern();
    }

}
