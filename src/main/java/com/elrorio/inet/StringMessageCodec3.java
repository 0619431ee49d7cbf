/*
 * Writes and reads ParameterizedCommand2 commands as two tokens through TokenIo: the codec's name
 * followed by the command value, with table entry 2 as the shared argument. read compares the
 * first token to getName without regard to case and returns null when they differ; otherwise it
 * wraps the second token in a new command for the given context. getType resolves the command
 * class once, by the name in entry 0, and stores it in ParameterizedCommand2.classRef. The table
 * is built at class load through toChars and decode.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.inet.ftp2.CommandCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StringMessageCodec3 implements CommandCodec {

    public String getName() { return STRINGS[3]; }
    /**
     * Later calls reuse the cached class instead of resolving the name again.
     */
    public Class getType() { return ParameterizedCommand2.classRef == null ? (ParameterizedCommand2.classRef = ParameterizedCommand2.loadClass(STRINGS[0]))
            : ParameterizedCommand2.classRef; }
    public String getKeyword() { return STRINGS[1]; }
    /**
     * Always false: one command is one token pair.
     */
    public boolean isMultiline() { return false; }

    public void write(Command command, OutputStream out) throws IOException {
        // A command of another type throws ClassCastException here.
        ParameterizedCommand2 request  = (ParameterizedCommand2) command;
        TokenIo.writeToken(getName(), STRINGS[2], false, false, out);
        TokenIo.writeToken(request.getValue(), STRINGS[2], false, true, out);
    }


    public Command read(SessionContext context, InputStream in) throws IOException {
        String label  = TokenIo.readToken(in, false, STRINGS[2]);
        // The label token is already consumed when null is returned, so the stream has moved past
        // it.
        if (!label.equalsIgnoreCase(getName()))
            return null;
        String param  = TokenIo.readToken(in, true, STRINGS[2]);
        return new ParameterizedCommand2(context, param);
    }


    private static final String[] STRINGS = {decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars(""))};

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // Only single-char entries get this extra XOR.
        if (chars.length == 1) {
            chars[0] ^= 0x6f;
        }
        return chars;
    }

    // Decodes an entry of the string table with a rotating XOR key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 101; break;
                case 1: key = 125; break;
                case 2: key = 83; break;
                case 3: key = 4; break;
                default: key = 111; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
