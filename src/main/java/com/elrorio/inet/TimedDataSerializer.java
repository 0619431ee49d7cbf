package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Implementation of {@link BodyCodec} serializing a <code>long</code> 
 * value with generic data bytes.
 */
public class TimedDataSerializer implements BodyCodec
{
    public int getTypeId() 
    {
        return 8;
    }

    public Class []getPayloadClasses()
    {
        return new Class[]{serializerClass == null ? (serializerClass = loadClass(strings)) : serializerClass};
    }

    /**
     * Serializes message into <code>OutputStream</code>.
     * 
     * @param msg  message to serialize
     * @param out  <code>OutputStream</code> instance
     * @throws IOException  on error
     */
    public void writeBody(TimedMessage msg, OutputStream out) throws IOException
    {
        HexDataEvent3 pl = (HexDataEvent3)msg;
        
        LongCodec.writeLong(pl.getTimestamp(), out);
        ByteBlock.writeBytes(pl.getData(), out);
    }

    /**
     * Deserializes message from <code>InputStream</code>.
     * 
     * @param ctx  session context
     * @param in  <code>InputStream</code> instance
     * @return TimedMessage  message instance
     * @throws IOException  on error
     */
    public TimedMessage readBody(SessionContext ctx, InputStream in) throws IOException
    {
        long id = LongCodec.readLong(in);
        byte []data = ByteBlock.readBytes(in);
        
        
        return new HexDataEvent3(ctx, id, data);
    }

	static Class serializerClass;
	private static final String strings = decodeString(decodeChars(""));

    static Class loadClass(String className)
    {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(ex);
        }
  			
    }

    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1)
            chars[0] ^= 'F';
        return chars;
    }

    private static String decodeString(char chars[]) {
        for(int j = 0; j < chars.length; j++)
            switch(j % 5) {
            default:
                chars[j] ^= 'F';
                break;

            case 1: // '\001'
                chars[j] ^= 0x16;
                break;

            case 2: // '\002'
                chars[j] ^= 'b';
                break;

            case 3: // '\003'
                chars[j] ^= '!';
                break;

            case 0: // '\0'
                chars[j] ^= '(';
                break;
            }

        return (new String(chars)).intern();
    }
}
