/*
 * A protocol message with type code 6 that carries a single service name. It can be read and
 * written through DataReader/DataWriter, or as a raw byte block on plain streams using the charset
 * named in strings[0]. Each writeTo lets Message write its part first and then appends the name.
 * Neither readFrom propagates an IOException; each returns a response with an empty name instead.
 */
package com.elrorio.inet;

import com.elrorio.inet.connection.DataReader;
import com.elrorio.inet.connection.DataWriter;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class OpenResponse extends Message {
    public static final int TYPE_CODE = 6;
    private static final String[] strings = {xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))};
    private final String serviceName;

    public String getServiceName() {
        return this.serviceName;
    }

    /**
     * Declared to return Message rather than OpenResponse, unlike the stream variant below.
     */
    public static Message readFrom(DataReader dataReader) {
        Assert.notNull(dataReader);
        try {
            return new OpenResponse(dataReader.readString());
        } catch (IOException e) {
            return new OpenResponse("");
        }
    }

    public static OpenResponse readFrom(InputStream inputStream) {
        Assert.notNull(inputStream);
        try {
            // An unsupported charset name would raise UnsupportedEncodingException, a subclass of
            // IOException, which the catch below also turns into an empty name.
            return new OpenResponse(new String(ByteBlock.readRawBytes(inputStream), strings[0]));
        } catch (IOException e) {
            return new OpenResponse("");
        }
    }

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
        super.writeTo(outputStream);
        ByteBlock.writeRawBytes(this.serviceName.getBytes(strings[0]), outputStream);
    }

    public OpenResponse(String serviceName) {
        // Passes the literal 6, matching TYPE_CODE, to Message.
        super(6);
        Assert.notNull(serviceName);
        this.serviceName = serviceName;
    }

    public String toString() {
        return new StringBuffer().append(strings[1]).append(this.serviceName).toString();
    }

    @Override
    public void writeTo(DataWriter dataWriter) throws IOException {
        super.writeTo(dataWriter);
        dataWriter.writeString(this.serviceName);
    }

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 65);
        }
        return chars;
    }

    // Reverses the per-position XOR applied to the string constants.
    private static String xorDecode(char[] chars) {
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            int key = i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 65 : 114 : 55 : 100 : 34;
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
