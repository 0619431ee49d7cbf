/*
 * Handles ListCommand, which carries no payload, on the text wire. write checks that the command's
 * class is exactly the one getType returns, then emits only the name token. read consumes one
 * token and builds a new ListCommand when it matches the name ignoring case, or returns null
 * otherwise. The five strings serve as class name (0), name (1), separator (2), assertion message
 * (3) and keyword (4), and are built once at class initialization.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.inet.ftp2.CommandCodec;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FlagCommandCodec
        implements CommandCodec {

    private static final String strings[] = {
            decrypt(toKeyedChars("")), decrypt(toKeyedChars("")), decrypt(toKeyedChars("")), decrypt(toKeyedChars("")), decrypt(toKeyedChars(""))
    };

    public String getName() {
        return strings[1];
    }

    /**
     * The Class is cached in a static field on ListCommand, so loadClass is reached only while
     * that field is still null.
     */
    public Class getType() {
        // the command class is resolved lazily and cached
        return ListCommand.classRef == null ? (ListCommand.classRef = ListCommand.loadClass(strings[0])) : ListCommand.classRef;
    }

    public String getKeyword() {
        return strings[4];
    }

    /**
     * Reports true even though read and write handle just a single name token.
     */
    public boolean isMultiline() {
        return true;
    }

    public void write(Command command, OutputStream out) throws IOException {
        // The comparison uses getClass(), so a subclass of ListCommand fails this check even
        // though it is a ListCommand.
        Assert.areEqual(command.getClass(), getType(), strings[3]);
        TokenIo.writeToken(getName(), strings[2], false, false, out);
    }

    /**
     * No further tokens are read after the name, because ListCommand is built from the context
     * alone.
     */
    public Command read(SessionContext context, InputStream in) throws IOException {
        String commandName = TokenIo.readToken(in, false, strings[2]);
        if (!commandName.equalsIgnoreCase(getName())) {
            return null;
        } else {
            return new ListCommand(context);
        }
    }

    /**
     * Only a one-character string gets the extra XOR with 'T'.
     */
    private static char[] toKeyedChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'T';    // single characters carry an extra mask
        }
        return chars;
    }

    /**
     * XORs in place with the key cycle '\022', 'q', '\006', 'Q', 'T' chosen by position mod 5,
     * then interns the result.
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
                    key = '\022';
                    break;

                case 1: // '\001'
                    key = 'q';
                    break;

                case 2: // '\002'
                    key = '\006';
                    break;

                case 3: // '\003'
                    key = 'Q';
                    break;

                default:
                    key = 'T';
                    break;
            }
            target[targetIndex] = (char) (source ^ key);
        }

        return (new String(chars)).intern();
    }
}
