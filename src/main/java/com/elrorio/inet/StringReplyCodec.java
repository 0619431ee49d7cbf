/*
 * Encodes and decodes a command made of a name token followed by one value token, and maps it to
 * ValidatedTaskEvent. write emits the name and then the command's value. read checks the first
 * token against the name ignoring case, returns null on a mismatch, and otherwise reads the value
 * and wraps it with the session.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.inet.ftp2.CommandCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StringReplyCodec implements CommandCodec {

    /**
     * Index 0 is passed to every TokenIo call, 1 is the event class name, 2 the command name and 3
     * the keyword.
     */
    private static final String[] strings =
        new String[] {
            decodeString(xorSeed("")),
            decodeString(xorSeed("")),
            decodeString(xorSeed("")),
            decodeString(xorSeed(""))
        };

    /* (non-Javadoc)
     * @see com.elrorio.inet.ftp2.CommandCodec#getName()
     */
    public String getName() {

        return strings[2];
    }

    /* (non-Javadoc)
     * @see com.elrorio.inet.ftp2.CommandCodec#getType()
     */
    public Class getType() {

        // Shares ValidatedTaskEvent's static cache, so the class is looked up once and reused.
        return (ValidatedTaskEvent.cachedClass == null) ? (ValidatedTaskEvent.cachedClass = ValidatedTaskEvent.loadClass(strings[1]))
                : ValidatedTaskEvent.cachedClass;
    }

    /* (non-Javadoc)
     * @see com.elrorio.inet.ftp2.CommandCodec#getKeyword()
     */
    public String getKeyword() {

        return strings[3];
    }

    /* (non-Javadoc)
     * @see com.elrorio.inet.ftp2.CommandCodec#isMultiline()
     */
    public boolean isMultiline() {

        return false;
    }

    /* (non-Javadoc)
     * @see com.elrorio.inet.ftp2.CommandCodec#write(com.elrorio.inet.ftp2.Command, java.io.OutputStream)
     */
    public void write(Command command, OutputStream stream) throws IOException {

        // The cast is the only type check: any other Command fails with ClassCastException before
        // anything is written.
        ValidatedTaskEvent cmd = (ValidatedTaskEvent) command;
        TokenIo.writeToken(getName(), strings[0], false, false, stream);
        // Only the last flag differs from the call that writes the name token.
        TokenIo.writeToken(cmd.getValue(), strings[0], false, true, stream);
    }

    /* (non-Javadoc)
     * @see com.elrorio.inet.ftp2.CommandCodec#read(com.elrorio.inet.SessionContext, java.io.InputStream)
     */
    public Command read(SessionContext client, InputStream stream) throws IOException {

        String name = TokenIo.readToken(stream, false, strings[0]);
        // On a mismatch, the value token is left unread in the stream.
        if (!name.equalsIgnoreCase(getName()))
            return null;

        // The second argument is true here but false for the name token.
        String value = TokenIo.readToken(stream, true, strings[0]);
        return new ValidatedTaskEvent(client, value);
    }

    // Applies the extra XOR used for single-character constants.
    private static char[] xorSeed(String clear) {

        char chars[] = clear.toCharArray();
        if (chars.length == 1) {
            // Applied together with the index-0 key 86 in decodeString.
            chars[0] = (char) (chars[0] ^ 96);
        }
        return chars;
    }

    // XORs each character with a five-value repeating key.
    private static String decodeString(char[] chars) {

        // Keys by index cycle through 86, 62, 75, 107 and 96, then repeat; for example, index 6
        // uses 62.
        for (int i = 0, size = chars.length; i < size; i++) {
            switch (i % 5) {
                default:
                    chars[i] = (char) (chars[i] ^ 96); // '`'
                    break;
                case 0:
                    chars[i] = (char) (chars[i] ^ 86); // 'V'
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ 62); // '>'
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ 75); // 'K'
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ 107); // 'k'
                    break;
            }

        }

        return new String(chars).intern();
    }
}
