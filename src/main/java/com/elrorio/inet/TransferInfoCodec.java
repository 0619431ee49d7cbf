/*
 * Writes a NamedRangeCommand as name, text, min and max tokens and parses them back, passing
 * strings[3] to every TokenIo call. read returns null when the first token differs from getName,
 * ignoring case, and otherwise builds the command from however many numbers follow the text.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.inet.ftp2.CommandCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec for {@link NamedRangeCommand} commands.
 *
 * <p>Line format:</p>
 *
 * <pre> &lt;name&gt; &lt;text&gt; [min max] </pre>
 *
 * <p>When only one number follows the text it is read as
 * <code>max</code>.</p>
 *
 * @see NamedRangeCommand
 */

public final class TransferInfoCodec implements CommandCodec {
    public String getName() {
        return strings[0];
    }

    /**
     * Caches the looked-up class in NamedRangeCommand.cachedClass after the first call.
     */
    public Class getType() {
        return NamedRangeCommand.cachedClass == null ? (NamedRangeCommand.cachedClass = NamedRangeCommand.classForName(strings[1])) : NamedRangeCommand.cachedClass;
    }

    public String getKeyword() {
        return strings[2];
    }

    public boolean isMultiline() {
        return true;
    }

    public void write(Command command, OutputStream outputStream) throws IOException {
        // Requires getMin and getMax to be non-null, since toString is called on both.
        NamedRangeCommand range = (NamedRangeCommand) command;
        TokenIo.writeToken(getName(), strings[3], false, false, outputStream);
        // The text is the only token written with the third flag set, and read takes it back with
        // readQuotedToken.
        TokenIo.writeToken(range.getText(), strings[3], true, true, outputStream);
        TokenIo.writeToken(range.getMin().toString(), strings[3], false, true, outputStream);
        TokenIo.writeToken(range.getMax().toString(), strings[3], false, true, outputStream);
    }

    public Command read(SessionContext sessionContext, InputStream inputStream) throws IOException {
        String name = TokenIo.readToken(inputStream, false, strings[3]);
        if (!name.equalsIgnoreCase(getName())) {
            return null;
        }
        String text = TokenIo.readQuotedToken(inputStream, strings[3]);
        String minValue = TokenIo.readToken(inputStream, false, strings[3]);
        // Max is read even when min is null; the checks below treat a null token as absent.
        String maxValue = TokenIo.readToken(inputStream, false, strings[3]);
        // For "name text 1 5" this gives min 1 and max 5; for "name text 7" min null and max 7;
        // for "name text" both null. new Long throws NumberFormatException on non-numeric text.
        if (minValue != null && maxValue != null) {
            return new NamedRangeCommand(sessionContext, text, new Long(minValue), new Long(maxValue));
        } else if (minValue != null) {
            return new NamedRangeCommand(sessionContext, text, null, new Long(minValue));
        } else {
            return new NamedRangeCommand(sessionContext, text, null, null);
        }
    }

    private static final String[] strings = new String[]{
            xorDecode(stringToChars("")),
            xorDecode(stringToChars("")),
            xorDecode(stringToChars("")),
            xorDecode(stringToChars(""))
    };

    /**
     * A one-char input gets an extra XOR with a fixed key; inputs of other lengths pass through
     * unchanged.
     */
    private static char[] stringToChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x56;
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 10;
                    break;
                case 1:
                    key = 102;
                    break;
                case 2:
                    key = 110;
                    break;
                case 3:
                    key = 12;
                    break;
                default:
                    key = 86;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
