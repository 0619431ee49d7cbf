package com.elrorio.inet;

import com.elrorio.inet.session.Packet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StatusMessage extends Packet {

    public static final int MESSAGE_TYPE = 101;
    protected final int code;
    private static final String[] strings = {
        decode(toChars("")),
        decode(toChars(""))
    };

    public static Packet readFrom(InputStream in) throws IOException {
        return new StatusMessage(LongCodec.readUnsignedInt(in), LongCodec.readInt(in));
    }

    private StatusMessage(long value, int code) {
        this(code);
        setValue(value);
    }

    public StatusMessage(int code) {
        super(MESSAGE_TYPE);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        LongCodec.writeInt(code, out);
    }

    public String toString() {
        StringBuffer strBuf = new StringBuffer();
        strBuf.append(strings[0]);
        strBuf.append(strings[1]).append(code);
        return strBuf.toString();
    }

    private static char[] toChars(String mangled) {
        char[] results = mangled.toCharArray();
        if (results.length == 1) {
            results[0] = (char)(85 ^ results[0]);
        }
        return results;
    }

    private static String decode(char[] passed) {
        char[] decodedChars = passed;
        int i = 0;
        int len = decodedChars.length;
        while (i < len) {
            decodedChars[i] = (char)(decodedChars[i] ^ (new int[]{107, 65, 46, 125, 85}[i % 5]));
            len = decodedChars.length;
            i++;
        }
        return new String(decodedChars).intern();
    }
}
