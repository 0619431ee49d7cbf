/*
 * Defines a message that adds a raw byte body to the type code held by Message. Both writeTo
 * overloads send the base header first and then the body bytes, one to a plain OutputStream and
 * one through a DataWriter. Visitors reach the packet through accept, and toString joins a fixed
 * label with the type code.
 */
package com.elrorio.inet;

import com.elrorio.inet.connection.DataWriter;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.OutputStream;

public class DataPacket extends Message implements RecordFilter {


    /**
     * Label used as the toString prefix, built once at class load by passing the literal through
     * toXorChars and then xorDecode.
     */
    private static final String strings = xorDecode(toXorChars(""));

    private final byte[] data;

    public DataPacket(
        int type,
        byte[] data
    ) {
        super(type);
        // The body array is kept as passed, not copied, so changes the caller makes later show up
        // in getData and in what writeTo sends.
        Assert.notNull(data);
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public void writeTo(
        OutputStream output
    ) throws IOException {
        // The header goes out before the body so a reader learns the type first; no length is
        // written for the body here.
        super.writeTo(output);
        output.write(data);
    }

    public void writeTo(DataWriter out) throws IOException {
        super.writeTo(out);
        out.writeRawBytes(data);
    }

    public boolean accept(MessageVisitor visitor) {
        // Double dispatch: the visitor's overload for DataPacket decides the boolean returned.
        return visitor.visit(this);
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(strings);
        buffer.append(type);
        return buffer.toString();
    }



    private static char[] toXorChars(String val) {

        char[] ori = val.toCharArray();
        // Only a one-char input is altered, by XOR with 4; longer or empty arrays pass through
        // unchanged.
        if(ori.length==1){
        ori[0] = (char)(ori[0] ^ (char) 4);
        }
        return ori;
    }

    // XOR-decodes an obfuscated string literal with a five-char rolling key
    private static String xorDecode(char[] briciolina){

        final char [] key = {
            (char) 121,
            (char) 113,
            (char) 81,
            (char) 56,
            (char) 4};

        char[] buff = briciolina;
        // Char i is XORed with key[i % 5], so the key repeats every five chars; the passed array
        // is overwritten in place and the result interned.
        for(int i=0, l=buff.length;i<l;i++){
            buff[i] = (char)(buff[i] ^ key[i%key.length]);
        }

        return new String(buff).intern();
    }


}
