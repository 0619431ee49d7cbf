/*
 * Message with id 5 that carries a single service name and has two wire paths: raw InputStream and
 * OutputStream bytes using a charset name from labels, and DataReader and DataWriter strings. Each
 * readFrom rebuilds only the name. The matching writeTo first writes the inherited Message part
 * through super, so a reader must already be past that part.
 */
package com.elrorio.inet;

import com.elrorio.inet.connection.DataReader;
import com.elrorio.inet.connection.DataWriter;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ServiceRequest extends Message {

    public static final int MESSAGE_ID = 5;

    public static ServiceRequest readFrom(InputStream in) throws IOException {
        Assert.notNull(in);
        // Decoded with labels[0], the same charset name that writeTo(OutputStream) encodes with,
        // which keeps the raw byte path symmetric.
        String serviceName = new String(ByteBlock.readRawBytes(in), labels[0]);
        return new ServiceRequest(serviceName);
    }

    public static Message readFrom(DataReader reader) throws IOException {
        Assert.notNull(reader);
        // Declares a Message return type but always builds a ServiceRequest from one string.
        return new ServiceRequest(reader.readString());
    }

    public ServiceRequest(String serviceName) {
        super(MESSAGE_ID);

        // Null is rejected, but an empty name is accepted.
        Assert.notNull(serviceName);

        this.serviceName = serviceName;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        // The name bytes follow whatever super.writeTo emitted, and readFrom(InputStream) reads
        // only this name part.
        ByteBlock.writeRawBytes(serviceName.getBytes(labels[0]), out);
    }

    public void writeTo(DataWriter writer) throws IOException {
        super.writeTo(writer);
        writer.writeString(serviceName);
    }

    public String toString() {
        return new StringBuffer().append(labels[1]).append(serviceName).toString();
    }

    private final String serviceName;
    private static final String labels[];

    private static char[] decodeChars(final String string) {
        final char[] value = string.toCharArray();
        if (value.length == 1) {
            value[0] = (char) (value[0] ^ 0x60);
        }
        return value;
    }

    private static String decodeString(final char[] value) {
        for (int id = 0, len = value.length; id < len; id++) {
            final int longKey;
            switch (id % 5) {
                case 0:
                    longKey = 0x1C;
                    break;
                case 1:
                    longKey = 0x23;
                    break;
                case 2:
                    longKey = 0x2D;
                    break;
                case 3:
                    longKey = 0x6F;
                    break;
                default:
                    longKey = 0x60;
            }
            value[id] = (char) (value[id] ^ longKey);
        }
        return new String(value).intern();
    }

    static {
        labels = new String[]{decodeString(decodeChars("")), decodeString(decodeChars(""))};
    }
}
