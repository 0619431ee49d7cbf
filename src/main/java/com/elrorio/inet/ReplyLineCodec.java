/*
 * Line-based text codec for type 'C'. write renders a NamedSize as 'C', a prefix, a space, the
 * size, a space, the name and a newline. For example, size 1024 and name x become 'C', the prefix,
 * then " 1024 x\n". read parses the remainder of such a line back into a NamedSize. read and write
 * must agree on field positions.
 */
package com.elrorio.inet;

import com.elrorio.util.StringTools;
import com.elrorio.util.event.Event;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ReplyLineCodec extends AbstractMessageCodec{

    private static final byte typeCode = 67;
    private static final String replyPrefix = decodeString(decodeChars(""));
    static /*synthetic*/ Class cachedClass;
    
    private static final String[] labels = {decodeString(decodeChars("")), decodeString(decodeChars(""))};

    /**
     * @return 'C'
     */
    public byte getTypeId() {
        // 67 is the ASCII code of 'C', the same letter that write puts at the start of every line.
        return typeCode;
    }

    public Class getPayloadClass() {
        return cachedClass == null ? (cachedClass = classForName(labels[1])) : cachedClass;
    }
    
    /**
     * Reads the remainder of a message line and transforms the text
     * into a Command object.
     */
    public Command read(InputStream is) throws IOException {
        final String line = readLine(is);
        // The fields are split on single spaces. The size is taken from index 1 and the name from
        // index 2.
        final String[] fields = StringTools.split(line, " ", false);
        // Long.parseLong throws NumberFormatException when the second field is not a decimal
        // number. A line that yields fewer than three fields throws
        // ArrayIndexOutOfBoundsException.
        return new NamedSize(fields[2], Long.parseLong(fields[1]));
    }
    
    public void write(Command command, OutputStream os) throws IOException {
        final boolean previous = AbstractMessageCodec.toggle;
        checkType(command);
        final StringBuffer tmp = new StringBuffer();
        tmp.append('C');
        tmp.append(replyPrefix);
        tmp.append(" ");
        tmp.append(((NamedSize)command).getSize());
        tmp.append(" ");
        tmp.append(((NamedSize)command).getName());
        tmp.append('\n');
        // The whole line is built first and sent with a single write call, encoded with the
        // charset named by labels[0].
        os.write(tmp.toString().getBytes(labels[0]));
        if (Event.mode != 0) {
            AbstractMessageCodec.toggle = !previous;
        }
    }

    static Class classForName(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException x) {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(x);
        }
    }

    private static char[] decodeChars(String encoded) {
        char[] value = encoded.toCharArray();
        if (value.length == 1) value[0] = (char)(value[0]^71);
        return value;
    }

    private static String decodeString(char[] data) {
        char[] xor = data;
        for (int i = 0, iMax = data.length; i < iMax; i++) {
            char key = 0;
            switch (i%5) {
                case 0: key = '|'; break;
                case 1: key = '\u0015'; break;
                case 2: key = '4'; break;
                case 3: key = '-'; break;
                default: key = 'G';
            }
            xor[i] = (char)(data[i]^key);
        }
        return new String(xor).intern();
    }
}
