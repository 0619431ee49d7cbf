/*
 * Encodes an ArgumentEvent2 as its name token followed by its value token, and decodes the same
 * pair. read returns null when the first token is not this command's name, ignoring case.
 * Otherwise it reads the value and wraps it in a new ArgumentEvent2 for the session. Both tokens
 * use strings[1] as their delimiter argument, and the command class comes from ArgumentEvent2's
 * static cache.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.inet.ftp2.CommandCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StringMessageCodec5 implements CommandCodec {

    private static final String[] strings = {
        decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars(""))
    };

    public String getName() {
        return strings[3];
    }

    public Class getType() {
        // Resolves the class through ArgumentEvent2's shared cache on first use.
        return ArgumentEvent2.cachedClass == null ? ArgumentEvent2.cachedClass = ArgumentEvent2.loadClass(strings[0]) : ArgumentEvent2.cachedClass;
    }

    public String getKeyword() {
        return strings[2];
    }

    public boolean isMultiline() {
        return false;
    }

    public void write(Command command, OutputStream outputstream)
        throws IOException {
        // A command of any other type fails here with ClassCastException.
        ArgumentEvent2 inetnamedstr = (ArgumentEvent2) command;
        TokenIo.writeToken(getName(), strings[1], false, false, outputstream);
        // The value is written with the last flag set, unlike the name.
        TokenIo.writeToken(inetnamedstr.getValue(), strings[1], false, true, outputstream);
    }

    public Command read(SessionContext sessioncontext, InputStream inputstream)
        throws IOException {
        // Only a matching name leads on to reading the value; a mismatch leaves the value unread.
        String s = TokenIo.readToken(inputstream, false, strings[1]);
        if(!s.equalsIgnoreCase(getName()))
            return null;
        // The value is read with the second argument true, unlike the name read above.
        s = TokenIo.readToken(inputstream, true, strings[1]);
        return new ArgumentEvent2(sessioncontext, s);
    }

    private static char[] stringToChars(String s) {
        char ac[] = s.toCharArray();
        if (ac.length == 1) {
            ac[0] = (char) (ac[0] ^ 100);
        }
        return ac;
    }

    /**
     * XORs each character in place with a key chosen by index modulo 5, with 100 as the default
     * for remainder 4, then interns the string.
     */
    private static String decodeString(char[] ac) {
        char[] ac2 = ac;
    int i2 = ac2.length;

    for (int i1 = 0; i2 > i1; ++i1) {
        char[] ac1 = ac2;
        int j1 = i1;
        char c = ac1[j1];
        short word0;
        switch (i1 % 5) {
            default:
            word0 = 100;
            break;

            case 0:
            word0 = 60;
            break;

            case 1:
            word0 = 19;
            break;

            case 2:
            word0 = 7;
            break;

            case 3:
            word0 = 121;
        }

        ac1[j1] = (char) (c ^ word0);
    }

    return (new String(ac2)).intern();
    }
}
