/*
 * Codec for a command that takes no parameters. write checks that the command's class equals
 * getType and emits only the codec name as a token; read takes one token and returns a new
 * NoParameterEvent when it matches the name ignoring case, or null otherwise. getType resolves the
 * class by name on first use and caches it in NoParameterEvent's static loadedClass field, which
 * is shared with any other code that reads or sets it.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.inet.ftp2.CommandCodec;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamCodec implements CommandCodec {
    private static final String[] labels;

    public String getName() {
        return labels[0];
    }

    public Class getType() {
        // The first call loads the class named by labels entry 3 and stores it; later calls return
        // the stored value.
        return NoParameterEvent.loadedClass == null ? (NoParameterEvent.loadedClass = NoParameterEvent.loadClass(labels[3])) : NoParameterEvent.loadedClass;
    }

    public String getKeyword() {
        return labels[4];
    }

    public boolean isMultiline() {
        return true;
    }

    public void write(Command command, OutputStream outputStream) throws IOException {
        // Classes are compared for equality, so a subclass of the expected command also fails this
        // assertion.
        Assert.areEqual(command.getClass(), getType(), labels[1]);
        // Only the name is written, because the command has no fields to encode.
        TokenIo.writeToken(getName(), labels[2], false, false, outputStream);
    }

    public Command read(SessionContext context, InputStream inputStream) throws IOException {
        String text = TokenIo.readToken(inputStream, true, labels[2]);
        // Matching ignores case, so the name in any letter case produces the event, while any
        // other token yields null rather than an exception.
        if (!text.equalsIgnoreCase(getName())) return null;
        return new NoParameterEvent(context);
    }

    // Undoes the XOR masking of the string table.
    private static char[] decodeChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x54;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 116;
                    break;
                case 1:
                    key = 100;
                    break;
                case 2:
                    key = 114;
                    break;
                case 3:
                    key = 103;
                    break;
                default:
                    key = 84;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        // Filled at class load: entry 0 is the name, 1 the mismatch message, 2 the extra argument
        // both read and write pass to TokenIo, 3 the class name for getType, 4 the keyword.
        labels = new String[]{
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
        };
    }
}
