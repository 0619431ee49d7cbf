package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.inet.ftp2.CommandCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * CommandCodec for ValueTaskEvent commands. write emits the codec name as one token and the event
 * value as a second token. read consumes the first token, compares it with getName ignoring case,
 * and returns null on a mismatch; otherwise it reads the value token and wraps it in a new event
 * for the context. isMultiline is true, and getType resolves the event class by name and caches it
 * in ValueTaskEvent's static field.
 */
public final class EncryptedCodec implements CommandCodec {

    private static final String[] strings = new String[] {

        decodeChars(toMaskedChars("")),
        /* 1 */ decodeChars(toMaskedChars("")),
        /* 2 */ decodeChars(toMaskedChars("")),
        /* 3 */ decodeChars(toMaskedChars("")),

    };

    public String getName() {
        return strings[2];
    }

    public Class getType() {
        // Shares its cache with ValueTaskEvent, so any other codec filling that field is seen here
        // too.
        return ValueTaskEvent.cachedClass != null? ValueTaskEvent.cachedClass : (ValueTaskEvent.cachedClass = ValueTaskEvent.loadClass(strings[3]));
    }

    public String getKeyword() {
        return strings[1];
    }

    public boolean isMultiline() {
        return true;
    }

    public void write(Command command, OutputStream outputStream) throws IOException {
        ValueTaskEvent message = (ValueTaskEvent) command;
        // The two writes differ only in the last flag, which is true for the value token;
        // strings[0] is passed to both.
        TokenIo.writeToken(getName(), strings[0], false, false, outputStream);
        TokenIo.writeToken(message.getValue(), strings[0], false, true, outputStream);
    }

    public Command read(SessionContext context, InputStream inputStream) throws IOException {
        // The name token is read with the flag false and the value token with true, matching the
        // order in write.
        String protocolCode = TokenIo.readToken(inputStream, false, strings[0]);
        if (!protocolCode.equalsIgnoreCase(getName())) {
            // A null result means the command is not this codec's. The name token has already been
            // consumed from the stream at this point.
            return null;
        }
        String data = TokenIo.readToken(inputStream, true, strings[0]);
        return new ValueTaskEvent(context, data);
    }

    /**
     * Changes only a one-character input; other lengths pass through unchanged.
     */
    private static char[] toMaskedChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= ';';
        }
        return chars;
    }

    /**
     * In-place XOR with masks that cycle by index modulo 5, followed by intern.
     */
    private static String decodeChars(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 42;
                    break;
                case 1:
                    mask = 67;
                    break;
                case 2:
                    mask = 73;
                    break;
                case 3:
                    mask = 23;
                    break;
                default:
                    mask = 59;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

}
