/*
 * Turns StringCommand2 objects into text tokens and reads them back. write emits the codec name
 * and then the command's argument as raw text, with strings[2] separating them. read checks the
 * name ignoring case and either returns null or wraps the next token in a new StringCommand2.
 * Unlike the address codec, the argument passes through unchanged, with no encoder step in either
 * direction.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.inet.ftp2.CommandCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StringCommandCodec3 implements CommandCodec {

    /**
     * The slots serve as name (0), keyword (1), separator (2) and the class name for loadClass
     * (3). All are built at class initialization.
     */
    private static final String strings[] = {
        decrypt(toKeyedChars("")), decrypt(toKeyedChars("")), decrypt(toKeyedChars("")), decrypt(toKeyedChars(""))
    };

    public String getName() {
        return strings[0];
    }

    /**
     * The Class is cached in a static field on StringCommand2, so the lookup runs only while that
     * field is null.
     */
    public Class getType() {
        // the command class is resolved lazily and cached
        return StringCommand2.classRef == null ? (StringCommand2.classRef = StringCommand2.loadClass(strings[3])) : StringCommand2.classRef;
    }

    public String getKeyword() {
        return strings[1];
    }

    public boolean isMultiline() {
        return true;
    }

    public void write(Command command, OutputStream out) throws IOException {
        // The cast throws ClassCastException for any command that is not a StringCommand2, because
        // no type assertion runs first.
        StringCommand2 stringCommand = (StringCommand2) command;
        TokenIo.writeToken(getName(), strings[2], false, false, out);
        // The argument is written as is, with the fourth flag set to true, matching the true
        // passed when read fetches it.
        TokenIo.writeToken(((stringCommand.getArgument())), strings[2], false, true, out);
    }

    public Command read(SessionContext context, InputStream in) throws IOException {
        String commandName = TokenIo.readToken(in, false, strings[2]);
        // A mismatched name returns null with the name token already consumed.
        if (!commandName.equalsIgnoreCase(getName())) {
            return null;
        } else {
            String stringCommand = TokenIo.readToken(in, true, strings[2]);
            return new StringCommand2(context, ((stringCommand)));
        }
    }

    /**
     * Only a one-character string gets the extra XOR with 'K'.
     */
    private static char[] toKeyedChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'K';    // single characters carry an extra mask
        }
        return chars;
    }

    /**
     * XORs in place with the key cycle 'G', '1', 'H', '2', 'K' chosen by position mod 5, then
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
                    key = 'G';
                    break;

                case 1: // '\001'
                    key = '1';
                    break;

                case 2: // '\002'
                    key = 'H';
                    break;

                case 3: // '\003'
                    key = '2';
                    break;

                default:
                    key = 'K';
                    break;
            }
            target[targetIndex] = (char) (source ^ key);
        }

        return (new String(chars)).intern();
    }
}
