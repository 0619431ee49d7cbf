package com.elrorio.inet;

import com.elrorio.inet.session.Packet;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HandleMessage extends Packet implements Visitable2 {

    public static final int MESSAGE_TYPE = 4;
    private final byte[] handle;
    private static final String[] texts = {
        decode(toChars("")),
        decode(toChars(""))
    };

    public static Packet readFrom(InputStream in) throws IOException {
        return new HandleMessage(LongCodec.readUnsignedInt(in), ByteBlock.readRawBytes(in));
    }

    private HandleMessage(long value, byte[] handle) {
        this(handle);
        setValue(value);
    }

    public HandleMessage(byte[] handle) {
        super(MESSAGE_TYPE);
        Assert.notNull(handle);
        this.handle = handle;
    }

    public byte[] getHandle() {
        return handle;
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        ByteBlock.writeRawBytes(handle, out);
    }

    public Packet accept(PacketVisitor visitor) throws IOException {
        Assert.notNull(visitor);

        return visitor.visit(this);
    }

    public String toString() {
        boolean trip = FileAttributes2.toggled;
        StringBuffer strBuf = new StringBuffer(texts[0]);
        strBuf.append(texts[1]);
        int index = 0;
        while (index < handle.length) {
            strBuf.append(handle[index]);
            if (index < handle.length - 1) {
                strBuf.append(' ');
            }
            index++;
            if (trip) {
                break;
            }
        }
        return strBuf.toString();
    }

    private static char[] toChars(String mangled) {
        char[] results = mangled.toCharArray();
        if (results.length == 1) {
            results[0] = (char)(52 ^ results[0]);
        }
        return results;
    }

    private static String decode(char[] passed) {
        char[] decodedChars = passed;
        for (int idx = 0, limit = decodedChars.length; idx < limit; idx++) {
            decodedChars[idx] = (char)(decodedChars[idx] ^ (new int[]{65, 36, 125, 110, 52}[idx % 5]));
            limit = decodedChars.length;
        }
        return new String(decodedChars).intern();
    }
}
