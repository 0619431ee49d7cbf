package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base class for codecs that read and write messages of one type,
 * identified by a type byte.
 */
public abstract class AbstractMessageCodec {

    /**
     * Space delimiter.
     */
    protected static final String SPACE = " ";

    /**
     * Charset used to decode read lines.
     */
    protected static final String CHARSET = decodeString(toXorChars(""));

    /**
     * Line feed delimiter.
     */
    protected static final char LINE_FEED = ('\n');

    public static boolean singleByteMode = false;
    public static boolean flag = false;
    public static boolean toggle = false;

    public abstract byte getTypeId();

    public abstract Class getPayloadClass();

    public abstract Command read(InputStream in) throws IOException;

    /**
     * Writes the given message to the stream.
     *
     * @param bean message to write
     * @param out OutputStream
     * @throws IOException on any serialization error.
     */
    public abstract void write(Command bean, OutputStream out) throws IOException;

    /**
     * Reads from the InputStream until it finds the end of a line.
     *
     * @param inputStream InputStream
     * @throws IOException on any I/O error.
     * @return a String representing a line read from the Inputstream.
     */
    protected String readLine(InputStream inputStream) throws IOException{
        boolean single = singleByteMode;
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        int toRead = -1;
        while((toRead = inputStream.read()) >-1){
            if ( toRead == LINE_FEED)
                break;
            result.write(toRead);
            if ( single) break;
        }
        return new String(result.toByteArray(),CHARSET);
    }

    /**
     * Verifies type correctness.
     */
    protected void checkType(Command bean){
        Assert.areEqual(bean.getClass(),getPayloadClass(),typeError);
    }

    private static String decodeString(char[] chars){
        int length = chars.length;
        char[] chars2 = chars;
        for( int i=0; length>i; i++){
            switch(i%5){
                case 0: chars2[i] = (char)(chars2[i]^0x0F); break;
                case 1: chars2[i] = (char)(chars2[i]^0x1B); break;
                case 2: chars2[i] = (char)(chars2[i]^0x7E); break;
                case 3: chars2[i] = (char)(chars2[i]^0x36); break;
                default:chars2[i] = (char)(chars2[i] ^ 0x5C);break;
            }
            length =  chars2.length;
        }
        return new String(chars2).intern();
    }

    private static char[] toXorChars(String str){
        char[] result = str.toCharArray();
        if ( result.length== 1) result[0] = (char) (result[0]^0x5C);
        return result;
    }

    private static final String[] strings = new String[] { decodeString(toXorChars("")) };

    private static final String typeError = strings[0];
}
