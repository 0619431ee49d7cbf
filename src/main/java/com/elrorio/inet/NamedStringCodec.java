/*
 * Writes and reads NamedStringMessage commands as two tokens through TokenIo: the codec's name,
 * then the message value, both using table entry 0 as the last-but-three argument. read checks the
 * first token against getName without regard to case and returns null on a mismatch; otherwise it
 * builds a new message from the second token. getType resolves the message class by name on its
 * first call and caches it in NamedStringMessage.classRef. Keyword and name come from a string
 * table built once at class load.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.inet.ftp2.CommandCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class NamedStringCodec implements CommandCodec {

    public String getName() { return STRINGS[2]; }
    /**
     * After the first successful call the cached class is returned without another lookup.
     */
    public Class getType() { return NamedStringMessage.classRef == null ? (NamedStringMessage.classRef = NamedStringMessage.loadClass(STRINGS[3]))
            : NamedStringMessage.classRef; }
    public String getKeyword() { return STRINGS[1]; }
    /**
     * Always false, so each command occupies a single token pair.
     */
    public boolean isMultiline() { return false; }

    public void write(Command command, OutputStream out) throws IOException {
        // Passing a command of any other type throws ClassCastException.
        NamedStringMessage request  = (NamedStringMessage) command;
        TokenIo.writeToken(getName(), STRINGS[0], false, false, out);
        // Only this second token is written with the last flag set to true, as read expects with
        // its own second call.
        TokenIo.writeToken(request.getValue(), STRINGS[0], false, true, out);
    }

    public Command read(SessionContext context, InputStream in) throws IOException {
        String label  = TokenIo.readToken(in, false, STRINGS[0]);
        // On a mismatch the label token has already been consumed from the stream.
        if (!label.equalsIgnoreCase(getName()))
            return null;
        String param  = TokenIo.readToken(in, true, STRINGS[0]);
        return new NamedStringMessage(context, param);
    }


    
    private static final String[] STRINGS = {decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars(""))};

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // Only single-char entries get the extra XOR.
        if (chars.length == 1) {
            chars[0] ^= 0x3b;
        }
        return chars;
    }

    // Decodes an entry of the string table with a rotating XOR key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 101; break;
                case 1: key = 62; break;
                case 2: key = 60; break;
                case 3: key = 64; break;
                default: key = 59; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
