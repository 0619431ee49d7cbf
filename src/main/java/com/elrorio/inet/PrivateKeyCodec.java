package com.elrorio.inet;

import com.elrorio.inet.ftp2.CommandCodec;
import com.elrorio.inet.ftp2.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The <code>PrivateKeyCodec</code> provides an implementation of the
 * <code>CommandCodec</code> interface.
 */
public final class PrivateKeyCodec implements CommandCodec {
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
        return strings[3];
    }

    /**
     * {@inheritDoc}
     */
    public Class getType() {
        return (ParameterizedEvent.cachedClass == null ? (ParameterizedEvent.cachedClass =
                ParameterizedEvent.loadClass(strings[1])) : ParameterizedEvent.cachedClass);
    }

    /**
     * {@inheritDoc}
     */
    public String getKeyword() {
        return strings[0];
    }

    /**
     * {@inheritDoc}
     */
    public boolean isMultiline() {
        return true;
    }

    /**
     * Writes a command to a stream in this codec's format
     * @param command the command
     * @param output
     */
    public void write(Command command, OutputStream output) throws IOException {
        ParameterizedEvent event = (ParameterizedEvent)command;

        TokenIo.writeToken(getName(), PrivateKeyCodec.strings[2], false, false, output);

        TokenIo.writeToken(ConnectionSpecCodec.toText(event.getTarget(), true, true), PrivateKeyCodec.strings[2], false, true, output);
    }

    /**
     * Reads a command from a stream in this codec's format
     * @param sc
     * @param input
     * @return a command or <code>null</code>
     * @throws IOException
     */
    public Command read(SessionContext sc, InputStream input) throws IOException {
        if (!(TokenIo.readToken(input, false, PrivateKeyCodec.strings[2])).equalsIgnoreCase(getName())) {
            return null;
        }

        ByteBlockMessage message = ConnectionSpecCodec.parse(TokenIo.readToken(input, true, PrivateKeyCodec.strings[2]), null, null);
        return new ParameterizedEvent(sc, message);
    }

    private static char[] decodeChars(String s) {
        char[] cs = s.toCharArray();

        if (cs.length == 1)
            cs[0] ^= 17;

        return cs;
    }

    private static String decodeString(char[] cs) {
        for (int i = 0, len = cs.length; len > i; ++i) {
            cs[i] ^= (i % 5 != 0) ? (i % 5 != 1) ? (i % 5 != 2) ? (i % 5 != 3) ? 17 : 63 : 85 : 44 : 55;
        }

        return (new String(cs)).intern();
    }
}
