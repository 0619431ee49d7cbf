/*
 * Defines a timed message that holds text as a byte array together with a FileAttributes value.
 * The text constructor encodes the string with StringTools.encode and strings[4], and takes its
 * timestamp from readTimestamp on the context. decodeText reverses the encoding with the same
 * argument. getParametersString shows the timestamp, the decoded text and the type, and accept
 * delivers the message to a StatusListener2.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class EncodedParameter extends TimedMessage {

    /**
     * Index 0 is the name, indexes 1 to 3 are the labels in getParametersString, and index 4 is
     * the argument shared by encode and decode.
     */
    private static final String[] strings;

    static {
        String[] list = new String[5];

        list[0] = xorDecode(toXorChars(""));
        list[1] = xorDecode(toXorChars(""));
        list[2] = xorDecode(toXorChars(""));
        list[3] = xorDecode(toXorChars(""));
        list[4] = xorDecode(toXorChars(""));
        strings=list;
    }

    private final byte[] bytes;
    private final FileAttributes type;

    public EncodedParameter(
        SessionContext context,
        long timestamp,
        byte[] bytes,
        FileAttributes type
    ) {
        super(context, timestamp);
        // The bytes and the type are both required to be non-null; the array is kept as passed,
        // without a copy.
        Assert.notNull(bytes);
        this.bytes = bytes;
        Assert.notNull(type);
        this.type = type;
    }

    public EncodedParameter(
        SessionContext context,
        String text,
        FileAttributes type
    ) {
        // The timestamp is read from the context inside the this(...) call, because that call must
        // be the first statement of the constructor.
        this(context, readTimestamp(context), StringTools.encode(text, strings[4]), type);
    }

    public byte[] getBytes() {
        return bytes;
    }

    public String decodeText() {
        // This must use the same strings[4] argument as the encode call in the text constructor,
        // or the text will not round-trip.
        return StringTools.decode(bytes, strings[4]);
    }

    public FileAttributes getType() {
        return type;
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        StringBuffer buffer = new StringBuffer();

        buffer.append(strings[1]);
        buffer.append(timestamp);
        buffer.append(strings[2]);
        buffer.append(decodeText());
        buffer.append(strings[3]);
        buffer.append(type).append("");

        return buffer.toString();
    }

    /**
     * The handler must be a StatusListener2, or the cast throws ClassCastException.
     */
    protected void accept(
        EventHandler handler
    ) {
        ((StatusListener2)handler).onStatus(this);
    }

    private static char[] toXorChars(String val) {
        
        char[] ori = val.toCharArray();
        if(ori.length==1){
        // A single char is XORed with 8; every other length passes through unchanged.
        ori[0] = (char)(ori[0] ^ (char) 8);
        }
        return ori;
    }
    
    // XOR-decodes an obfuscated string literal with a five-char rolling key
    private static String xorDecode(char[] briciolina){
        
        final char [] key = {
            (char) 29,
            (char) 78,
            (char) 26,
            (char) 92,
            (char) 8};
        
        char[] buff = briciolina;
        for(int i=0, l=buff.length;i<l;i++){
            // Char i is XORed with key[i % 5], in place on the passed array.
            buff[i] = (char)(buff[i] ^ key[i%key.length]);
        }
      
        return new String(buff).intern();
    }

}
