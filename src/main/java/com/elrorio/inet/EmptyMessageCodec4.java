/*
 * Text command codec for a command with no parameters. write emits only the command name as a
 * token. read takes one token and builds a CloseEvent if it matches the name, ignoring case, and
 * returns null otherwise. The command type is loaded by name through the lazy class cache in
 * CloseEvent. The name, keyword, class name and delimiter all come from a label table filled when
 * the class loads.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.inet.ftp2.CommandCodec;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class EmptyMessageCodec4 implements CommandCodec {
    /**
     * label[3] is the name, label[2] the keyword, label[4] the class name of the command type,
     * label[0] the token delimiter used by both read and write, and label[1] the assertion
     * message.
     */
    private static final String[] label = new String[]{unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble(""))};

    public String getName() {
        return label[3];
    }

    public Class getType() {
        // The class is kept in CloseEvent.classRef, a static field shared with any other code that
        // reads it.
        return CloseEvent.classRef == null?CloseEvent.classRef = CloseEvent.loadClass(label[4]):CloseEvent.classRef;
    }

    public String getKeyword() {
        return label[2];
    }

    public boolean isMultiline() {
        // Never multi-line: one token makes up the whole command.
        return false;
    }

    public void write(Command c, OutputStream stream) throws IOException {
        Assert.areEqual(c.getClass(), this.getClass(), label[1]);
        // Uses the same delimiter, label[0], that read passes to TokenIo.readToken, so the two
        // must stay in step.
        TokenIo.writeToken(getName(), label[0], false, false, stream);
    }

    public Command read(SessionContext c, InputStream is) throws IOException {
        String keyword = TokenIo.readToken(is, false, label[0]);
        // A keyword that does not match gives null rather than an exception; the comparison
        // ignores case.
        return !keyword.equalsIgnoreCase(getName())?null:new CloseEvent(c);
    }

    /**
     * Changes only input of exactly one character.
     */
    private static char[] scramble(String value) {
        char[] scrambled = value.toCharArray();
        if(scrambled.length == 1)
            scrambled[0] = (char) (scrambled[0] ^ 'j');
        return scrambled;
    }

    private static String unscramble(char[] scrambled) {
        int i = 0;
        for(int len = scrambled.length; len > i; ++i) {
            int key;
            // The key is chosen by index mod 5.
            switch(i % 5) {
                case 0:
                    key = 52;
                    break;
                case 1:
                    key = 118;
                    break;
                case 2:
                    key = 67;
                    break;
                case 3:
                    key = 72;
                    break;
                default:
                    key = 106;
                    break;
            }
            scrambled[i] = (char)(scrambled[i] ^ key);
        }
        return (new String(scrambled)).intern();
    }
}
