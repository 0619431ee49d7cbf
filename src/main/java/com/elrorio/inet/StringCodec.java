package com.elrorio.inet;

import com.elrorio.inet.ftp2.CommandCodec;
import com.elrorio.inet.ftp2.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The <code>StringCodec</code> provides an implementation of the
 * <code>CommandCodec</code> interface.
 */
public final class StringCodec implements CommandCodec {
    private static final String[] strings = {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
    };
    /**
     * {@inheritDoc}
     */
    public String getName() {
        return strings[1];
    }

    /**
     * {@inheritDoc}
     */
    public Class getType() {
        return (NamedTextEvent.classRef == null ? (NamedTextEvent.classRef =
                NamedTextEvent.loadClass(strings[0])) : NamedTextEvent.classRef);
    }

    /**
     * {@inheritDoc}
     */
    public String getKeyword() {
        return strings[3];
    }

    /**
     * {@inheritDoc}
     */
    public boolean isMultiline() {
        return false;
    }

    /**
     * Writes a command to a stream in this codec's format
     * @param command the command
     * @param output
     */
    public void write(Command command, OutputStream output) throws IOException {
        NamedTextEvent event = (NamedTextEvent)command;

        TokenIo.writeToken(getName(), strings[2], false, false, output);

        TokenIo.writeToken(event.getText(), strings[2], false, true, output);
    }

    /**
     * Reads a command from a stream in this codec's format
     * @param sc
     * @param input
     * @return a command or <code>null</code>
     * @throws IOException
     */
    public Command read(SessionContext sc, InputStream input) throws IOException {
        if (!(TokenIo.readToken(input, false, strings[2])).equalsIgnoreCase(getName())) {
            return null;
        }

        String text = TokenIo.readToken(input, true, strings[2]);

        return new NamedTextEvent(sc, text);
    }

    private static char[] decodeChars(String s) {
        char[] cs = s.toCharArray();

        if (cs.length == 1)
            cs[0] ^= 50;

        return cs;
    }

    private static String decodeString(char[] cs) {
        for (int i = 0, len = cs.length; len > i; ++i) {
            cs[i] ^= (i % 5 != 0) ? (i % 5 != 1) ? (i % 5 != 2) ? (i % 5 != 3) ? 50 : 81 : 7 : 103 : 17;
        }

        return (new String(cs)).intern();
    }
}
