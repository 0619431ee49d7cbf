/*
 * Reads and writes a text command with one argument, carried as a SingleValueEvent: a name token
 * followed by one value token. read returns null when the first token does not equal getName,
 * ignoring case, and otherwise wraps the second token with the session. write sends the name and
 * then the value, passing true as the fourth flag only for the value. getType loads the event
 * class by name on first use and caches it in a static field of SingleValueEvent.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.inet.ftp2.CommandCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class LabelMessageCodec implements CommandCodec {

    public String getName() {
        return strings[2];
    }

    public Class getType() {
        // The cache check is not synchronized, so concurrent first calls may each load the class;
        // Class.forName gives the same Class either way.
        return SingleValueEvent.cachedClass == null ? (SingleValueEvent.cachedClass = SingleValueEvent.loadClass(strings[3])) : SingleValueEvent.cachedClass;
    }

    public String getKeyword() {
        return strings[0];
    }

    public boolean isMultiline() {
        return false;
    }

    public Command read(SessionContext client, InputStream is) throws IOException {
        final String line = TokenIo.readToken(is, false, strings[1]);

        // The name token is read first; a mismatch stops before the value token is read.
        if (!line.equalsIgnoreCase(getName())) {
            return null;
        }

        final String token = TokenIo.readToken(is, true, strings[1]);

        return new SingleValueEvent(client, token);
    }

    public void write(Command command, OutputStream os) throws IOException {
        final SingleValueEvent event = (SingleValueEvent) command;

        TokenIo.writeToken(getName(), strings[1], false, false, os);
        TokenIo.writeToken(event.getValue(), strings[1], false, true, os);
    }

    private static char[] toXorChars(String s) {
        final char[] chars = s.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 0x13;
        }
        return chars;
    }

    /**
     * XORs each character with a key that repeats every five positions and interns the result.
     */
    private static String fromXorChars(char[] chars) {
        for (int i = 0, j = chars.length; j > i; i++) {
            chars[i] ^= switch (i % 5) {
                case 0 -> 'D';
                case 1 -> 'y';
                case 2 -> '}';
                case 3 -> 'b';
                default -> '\u0013';
            };
        }
        return new String(chars).intern();
    }

    /**
     * By use: 0 is the keyword, 1 the delimiter passed to TokenIo, 2 the command name and 3 the
     * event class name.
     */
    private static final String[] strings = {fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars(""))};
}
