/*
 * Converts between an OffsetCommand and a name token followed by a decimal offset token. write
 * emits the name and then Long.toString of the offset. read consumes the first token, compares it
 * to the name ignoring case, and only then reads and parses the number. The name, separator,
 * keyword and class name all come from strings, which the static block fills once.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.inet.ftp2.CommandCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec for command with offset parameter.
 *
 */
public final class LongCommandCodec implements CommandCodec {
    private static final String[] strings;

    static {
        strings = new String[]{
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars(""))
        };
    }

    public String getName() {
        return strings[2];
    }

    public Class getType() {
        // Resolves the class named by strings[3] on the first call and caches it in
        // OffsetCommand.cachedClass, so later calls skip the lookup.
        return OffsetCommand.cachedClass != null ? OffsetCommand.cachedClass : (OffsetCommand.cachedClass =
                OffsetCommand.loadClass(strings[3]));
    }

    public String getKeyword() {
        return strings[0];
    }

    public boolean isMultiline() {
        return false;
    }

    public void write(Command command, OutputStream outputstream)
            throws IOException {
        OffsetCommand offsetCommand = (OffsetCommand) command;
        TokenIo.writeToken(getName(), strings[1], false, false,
                outputstream);
        // Both tokens use strings[1]. Only the fourth flag differs, and it is true on the final
        // token.
        TokenIo.writeToken(Long.toString(offsetCommand.getOffset()), strings[1],
                false, true, outputstream);
    }

    public Command read(SessionContext sessionContext, InputStream inputstream)
            throws IOException {
        String s = TokenIo.readToken(inputstream, false, strings[1]);
        // A different first token yields null rather than an exception, and nothing more is read.
        if (!s.equalsIgnoreCase(getName())) {
            return null;
        }
        s = TokenIo.readToken(inputstream, true, strings[1]);
        // Long.parseLong throws NumberFormatException for text such as "12a" or a value above
        // Long.MAX_VALUE. It is not wrapped as an IOException.
        return new OffsetCommand(sessionContext, Long.parseLong(s));
    }

    private static char[] toXorChars(String s) {
        char[] ac = s.toCharArray();
        if (ac.length == 1) {
            ac[0] = (char) (ac[0] ^ 'C');
        }
        return ac;
    }

    /**
     * Same scheme as the other helpers: each character is XORed in place with a key picked by its
     * index modulo 5.
     */
    private static String xorDecode(char[] ac) {
        char[] ac1 = ac;
        int i = ac1.length;
        for (int j = 0; j < i; j++) {
            ac1[j] = (char) (ac1[j] ^ switch (j % 5) {
                case 0 -> 34;
                case 1 -> 64;
                case 3 -> 29;
                case 2 -> 124;
                default -> 67;
            });
        }

        return new String(ac1).intern();
    }
}
