/*
 * Handles StatusCommand, which has no arguments, on the text wire. write requires the command's
 * exact class to match getType, then emits only the name token. read consumes one token and
 * returns a new StatusCommand when it matches the name ignoring case, or null when it does not.
 * Unlike the list codec, it reports itself as single-line. Its strings serve as keyword (0), name
 * (1), class name (2), separator (3) and assertion message (4).
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.inet.ftp2.CommandCodec;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class NoArgCommandCodec
        implements CommandCodec {

    private static final String strings[] = {
            decrypt(toKeyedChars("")), decrypt(toKeyedChars("")), decrypt(toKeyedChars("")), decrypt(toKeyedChars("")), decrypt(toKeyedChars(""))
    };

    public String getName() {
        return strings[1];
    }

    /**
     * The Class is cached in a static field on StatusCommand, so loadClass runs only while that
     * field is null.
     */
    @Override
    public Class getType() {
        // the command class is resolved lazily and cached
        return StatusCommand.classRef == null ? (StatusCommand.classRef = StatusCommand.loadClass(strings[2])) : StatusCommand.classRef;
    }

    public String getKeyword() {
        return strings[0];
    }

    public boolean isMultiline() {
        return false;
    }

    public void write(Command command, OutputStream out) throws IOException {
        // The exact-class comparison rejects subclasses of StatusCommand.
        Assert.areEqual(command.getClass(), getType(), strings[4]);
        TokenIo.writeToken(getName(), strings[3], false, false, out);
    }

    /**
     * A mismatched name yields null after one token has been read. A match reads nothing more.
     */
    public Command read(SessionContext context, InputStream in) throws IOException {
        String commandName = TokenIo.readToken(in, false, strings[3]);
        if (!commandName.equalsIgnoreCase(getName())) {
            return null;
        } else {
            return new StatusCommand(context);
        }
    }

    /**
     * Only a one-character string gets the extra XOR with 'q'.
     */
    private static char[] toKeyedChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'q';    // single characters carry an extra mask
        }
        return chars;
    }

    /**
     * XORs in place with the key cycle 'E', '4', '{', 'Y', 'q' chosen by position mod 5, then
     * interns the result.
     */
    private static String decrypt(char[] chars) {
        int i = 0;
        // XOR each character with a five-value rotating key
        for (int l = chars.length; i < l; i++) {
            int index = i;
            char current = chars[index];
            int targetIndex = i;
            char source = current;
            char[] target = chars;
            int key;
            switch (i % 5) {
                case 0: // '\0'
                    key = 'E';
                    break;

                case 1: // '\001'
                    key = '4';
                    break;

                case 2: // '\002'
                    key = '{';
                    break;

                case 3: // '\003'
                    key = 'Y';
                    break;

                default:
                    key = 'q';
                    break;
            }
            target[targetIndex] = (char) (source ^ key);
        }

        return (new String(chars)).intern();
    }
}
