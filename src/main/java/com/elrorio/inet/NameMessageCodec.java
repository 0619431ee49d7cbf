package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.inet.ftp2.CommandCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class NameMessageCodec implements CommandCodec {

    public String getName() {
        return strings[0];
    }

    public Class getType() {
        return SingleStringEvent.cachedClass == null ? (SingleStringEvent.cachedClass = SingleStringEvent.loadClass(strings[3])) : SingleStringEvent.cachedClass;
    }

    public String getKeyword() {
        return strings[1];
    }

    public boolean isMultiline() {
        return false;
    }

    public Command read(SessionContext client, InputStream is) throws IOException {
        final String line = TokenIo.readToken(is, false, strings[2]);

        if (!line.equalsIgnoreCase(getName())) {
            return null;
        }

        final String token = TokenIo.readToken(is, true, strings[2]);

        return new SingleStringEvent(client, token);
    }

    public void write(Command command, OutputStream os) throws IOException {
        final SingleStringEvent event = (SingleStringEvent) command;

        TokenIo.writeToken(getName(), strings[2], false, false, os);
        TokenIo.writeToken(event.getValue(), strings[2], false, true, os);
    }

    private static char[] toXorChars(String s) {
        final char[] string = s.toCharArray();

        if (string.length == 1) {
            string[0] ^= 0x3;
        }
        return string;
    }

    private static String fromXorChars(char[] chars) {
        for (int i = 0, j = chars.length; j > i; i++) {
            chars[i] ^= switch (i % 5) {
                case 0 -> 'v';
                case 1 -> '\u0014';
                case 2 -> 'f';
                case 3 -> '\u001b';
                default -> '\u0003';
            };
        }
        return new String(chars).intern();
    }

    private static final String[] strings = {fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars(""))};
}
