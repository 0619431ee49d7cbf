/*
 * Writes a NamedIntCommand as a name token followed by its value in decimal, and parses that pair
 * back, passing strings[2] to every TokenIo call. A read whose first token differs from getName,
 * ignoring case, returns null without reading the value.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.inet.ftp2.CommandCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec for {@link NamedIntCommand} commands.
 *
 * <p>Line format:</p>
 *
 * <pre> &lt;name&gt; &lt;value&gt; </pre>
 *
 * @see NamedIntCommand
 */

public final class IntegerCodec implements CommandCodec {
    public String getName() {
        return strings[3];
    }

    public Class getType() {
        // Looks the class up by name on first use and keeps it in NamedIntCommand.cachedClass for
        // later calls.
        return NamedIntCommand.cachedClass == null ? (NamedIntCommand.cachedClass = NamedIntCommand.classForName(strings[1])) : NamedIntCommand.cachedClass;
    }

    public String getKeyword() {
        return strings[0];
    }

    public boolean isMultiline() {
        return true;
    }

    public void write(Command command, OutputStream outputStream) throws IOException {
        NamedIntCommand status = (NamedIntCommand) command;
        // The two writes differ only in the last flag, which is set for the value token.
        TokenIo.writeToken(getName(), strings[2], false, false, outputStream);
        // Integer.toString writes, for example, -42 as "-42", which parseInt in read turns back
        // into -42.
        TokenIo.writeToken(Integer.toString(status.getValue()), strings[2], false, true, outputStream);
    }

    public Command read(SessionContext sessionContext, InputStream inputStream) throws IOException {
        String name = TokenIo.readToken(inputStream, false, strings[2]);
        if (!name.equalsIgnoreCase(getName())) {
            return null;
        }
        // Unlike the name read, this passes true as the second argument.
        String value = TokenIo.readToken(inputStream, true, strings[2]);
        // Throws NumberFormatException for non-decimal text, a null token, or a value outside int
        // range such as 2147483648.
        int intValue = Integer.parseInt(value);
        return new NamedIntCommand(sessionContext, intValue);
    }

    private static final String[] strings = new String[]{
            xorDecode(stringToChars("")),
            xorDecode(stringToChars("")),
            xorDecode(stringToChars("")),
            xorDecode(stringToChars(""))
    };

    private static char[] stringToChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x74;
        }
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by index modulo 5 and interns the result.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 32;
                    break;
                case 1:
                    key = 8;
                    break;
                case 2:
                    key = 12;
                    break;
                case 3:
                    key = 120;
                    break;
                default:
                    key = 116;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
