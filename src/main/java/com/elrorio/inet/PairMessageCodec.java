/*
 * Reads and writes a text command with two arguments, carried as a TwoStringEvent: a name token
 * followed by two quoted tokens. read returns null when the first token does not equal getName,
 * ignoring case. It turns a missing quoted token into an empty string, so the event never holds
 * null values. write sends the name and both values, passing true as the fourth TokenIo flag for
 * all three. getType caches the event class in a static field of TwoStringEvent.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.inet.ftp2.CommandCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class PairMessageCodec implements CommandCodec {

    public String getName() {
        return strings[2];
    }

    public Class getType() {
        return TwoStringEvent.cachedClass == null ? (TwoStringEvent.cachedClass = TwoStringEvent.loadClass(strings[1])) : TwoStringEvent.cachedClass;
    }

    public String getKeyword() {
        return strings[3];
    }

    public boolean isMultiline() {
        return false;
    }

    public Command read(SessionContext client, InputStream is) throws IOException {
        final String line = TokenIo.readToken(is, false, strings[0]);

        if (!line.equalsIgnoreCase(getName())) {
            return null;
        }

        // The tokens are read in order; the first becomes getFirstValue and the second
        // getSecondValue, matching the order write uses.
        final String token1 = TokenIo.readQuotedToken(is, strings[0]);
        final String token2 = TokenIo.readQuotedToken(is, strings[0]);
        // readQuotedToken may return null, and that becomes an empty string here.
        return new TwoStringEvent(client, token1 != null ? token1 : "", token2 != null ? token2 : "");
    }

    public void write(Command command, OutputStream os) throws IOException {
        final TwoStringEvent event = (TwoStringEvent) command;

        TokenIo.writeToken(getName(), strings[0], false, true, os);
        TokenIo.writeToken(event.getFirstValue(), strings[0], false, true, os);
        TokenIo.writeToken(event.getSecondValue(), strings[0], false, true, os);
    }

    private static char[] toXorChars(String s) {
        final char[] string = s.toCharArray();

        if (string.length == 1) {
            string[0] ^= 0x1e;
        }
        return string;
    }

    /**
     * XORs each character with a key that repeats every five positions and interns the result.
     */
    private static String fromXorChars(char[] chars) {
        for (int i = 0, j = chars.length; j > i; i++) {
            chars[i] ^= switch (i % 5) {
                case 0 -> '4';
                case 1 -> 'U';
                case 2 -> 'r';
                case 3 -> 'D';
                default -> '\u001e';
            };
        }
        return new String(chars).intern();
    }

    /**
     * By use: 0 is the TokenIo delimiter, 1 the event class name, 2 the command name and 3 the
     * keyword.
     */
    private static final String[] strings = {fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars(""))};
}
