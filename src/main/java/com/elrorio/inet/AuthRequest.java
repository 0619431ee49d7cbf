/*
 * Models an authentication message of type 50 that carries a user name, a service name, a method
 * name and trailing method-specific bytes. readFrom reads the three names as length-prefixed
 * blocks through ByteBlock.readRawBytes, in the same order that writeTo writes them. It then takes
 * every byte the stream reports as available as the specific data. Neither method handles the type
 * code: writeTo lets the superclass write its part first, and readFrom starts straight at the user
 * block. Charset names and toString labels come from a static table built when the class loads.
 */
package com.elrorio.inet;

import com.elrorio.inet.hostkey.StreamUtils;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class AuthRequest extends Message {


    public static final int TYPE = 50;
    private final String user;
    private final String service;
    private final String method;
    private final byte[] specificData;
    /**
     * Built once at class load. Index 0 is the charset name for the user field, and index 1 is the
     * charset name for the service and method fields. Indexes 2 to 5 are labels used by toString.
     */
    private static final String[] strings = {decodeChars(encodeChars("")), decodeChars(encodeChars("")),
            decodeChars(encodeChars("")), decodeChars(encodeChars("")),
            decodeChars(encodeChars("")), decodeChars(encodeChars("")) };

    public static AuthRequest readFrom(InputStream inputStream) throws IOException {
        Assert.notNull(inputStream);
        // The three reads must stay in the order writeTo uses: user, then service, then method.
        String user = new String(ByteBlock.readRawBytes(inputStream), strings[0]);
        String service = new String(ByteBlock.readRawBytes(inputStream), strings[1]);
        String method = new String(ByteBlock.readRawBytes(inputStream), strings[1]);
        byte[] specificData;
        // available() counts only the bytes the stream can deliver without blocking. The array is
        // therefore sized by what is already buffered, not by a length taken from the message.
        specificData = new byte[inputStream.available()];
        StreamUtils.readFully(specificData, inputStream);
        return new AuthRequest(user, service, method, specificData);
    }

    /**
     * All four arguments must be non-null. The byte array is stored as given, so later changes
     * made by the caller show through getSpecificData.
     */
    public AuthRequest(String user, String service, String method, byte[] specificData) {
        super(TYPE);
        Assert.notNull(user);
        Assert.notNull(service);
        Assert.notNull(method);
        Assert.notNull(specificData);
        this.user = user;
        this.service = service;
        this.method = method;
        this.specificData = specificData;
    }

    public String getUser() {
        return user;
    }

    public String getService() {
        return service;
    }

    public String getMethod() {
        return method;
    }

    public byte[] getSpecificData() {
        return specificData;
    }

    public void writeTo(OutputStream stream) throws IOException {
        super.writeTo(stream);
        ByteBlock.writeRawBytes(user.getBytes(strings[0]), stream);
        ByteBlock.writeRawBytes(service.getBytes(strings[1]), stream);
        ByteBlock.writeRawBytes(method.getBytes(strings[1]), stream);
        // The specific data is written with no length prefix, which is why readFrom takes whatever
        // remains in the stream.
        stream.write(specificData);

    }

    public String toString() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(strings[3]);
        stringBuffer.append(strings[5]).append(user);
        stringBuffer.append(strings[2]).append(service);
        stringBuffer.append(strings[4]).append(method);
        return stringBuffer.toString();
    }

    /**
     * Only a one-character input is changed, by XORing its single char with 10. Any other length
     * comes back untouched.
     */
    private static char[] encodeChars(String text) {
        char[] data = text.toCharArray();
        if (data.length == 1) {
            data[0] ^= 10;
        }

        return data;
    }

    // XORs the characters with a repeating five-value key
    private static String decodeChars(char[] data) {
        int length = data.length;

        char[] current = data;
        for (int i = 0; length > i; ++i) {
            char[] array = current;
            int pos = i;
            char ch = current[i];

            int xor;
            // Position i uses key i % 5. For example, index 6 gives 6 % 5 = 1, so that char is
            // XORed with 89. The input array is overwritten in place.
            switch (i % 5) {
                case 0:
                    xor = (char) 77;
                    break;
                case 1:
                    xor = (char) 89;
                    break;
                case 2:
                    xor = (char) 4;
                    break;
                case 3:
                    xor = (char) 51;
                    break;
                default:
                    xor = (char) 10;
            }
            array[pos] = (char) (ch ^ xor);
            length = data.length;

        }
        return new String(current).intern();
    }

}
