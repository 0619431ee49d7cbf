/*
 * Defines a message with type code 60 that carries an algorithm name and public key bytes. writeTo
 * sends the base header, then the name and the key, each as a ByteBlock raw block, with the name
 * encoded using the charset named by strings[0]. readFrom reads back just those two blocks in the
 * same order and does not read the header. toString lists the name and the key bytes.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PublicKeyBlock extends Message {

    private static final String[] strings;

    static {
        // Index 0 is a charset name used by both readFrom and writeTo; indexes 1 to 3 are toString
        // labels.
        strings = new String[] {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
        };
    }

    public static final int TYPE_CODE = 60;

    private final String algorithm;
    private final byte[] publicKey;

    public static PublicKeyBlock readFrom(
        InputStream input
    ) throws IOException {
        Assert.notNull(input);
        // strings[0] is the charset name for new String(byte[], String), which throws
        // UnsupportedEncodingException, an IOException, if that charset is unknown.
        String algorithm = new String(ByteBlock.readRawBytes(input),strings[0]);
        byte[] publicKey = ByteBlock.readRawBytes(input);

        return new PublicKeyBlock(algorithm, publicKey);
    }

    public PublicKeyBlock(
        String algorithm,
        byte[] publicKey
    ) {
        super(TYPE_CODE);
        Assert.notNull(algorithm);
        Assert.notNull(publicKey);
        this.algorithm = algorithm;
        this.publicKey = publicKey;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public byte[] getPublicKey() {
        return publicKey;
    }

    public void writeTo(
        OutputStream output
    ) throws IOException {
        super.writeTo(output);
        // This uses the same charset as readFrom so the algorithm name round-trips byte for byte.
        ByteBlock.writeRawBytes(algorithm.getBytes(strings[0]), output);
        ByteBlock.writeRawBytes(publicKey, output);
    }

    public String toString() {
        // instanceCount is read once. When it is zero, every key byte is printed as a signed
        // decimal followed by a space; for example {1, -2} gives "1 -2 ". When it is non-zero, the
        // loop stops after the first byte.
        int instance = TaggedString.instanceCount;

        StringBuffer buffer = new StringBuffer();
        buffer.append(strings[2]);
        buffer.append(strings[3]).append(algorithm);
        buffer.append(strings[1]);

        for( int i=0; i < publicKey.length; i++ ){
            buffer.append(publicKey[i]).append(' ');
            if( instance!=0 ){
                break;
            }
        }

        return buffer.toString();
    }


    private static char[] toXorChars(String val) {

        char[] ori = val.toCharArray();
        if(ori.length==1){
        // A one-char input is XORed with 96 first; other lengths are left unchanged.
        ori[0] = (char)(ori[0] ^ (char) 96);
        }
        return ori;
    }

    // XOR-decodes an obfuscated string literal with a five-char rolling key
    private static String xorDecode(char[] briciolina){

        final char [] key = {
            (char) 68,
            (char) 61,
            (char) 36,
            (char) 112,
            (char) 96};

        char[] buff = briciolina;
        for(int i=0, l=buff.length;i<l;i++){
            // Position i uses key[i % 5], writing into the passed array.
            buff[i] = (char)(buff[i] ^ key[i%key.length]);
        }

        return new String(buff).intern();
    }

}
