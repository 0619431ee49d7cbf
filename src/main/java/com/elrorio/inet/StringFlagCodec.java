/*
 * Writes a command as its name token alone and reads that token back into a new
 * SessionRequestEvent. write checks with Assert.areEqual that the command's exact runtime class
 * equals getType, so a subclass does not match; read returns null when the token differs from
 * getName, ignoring case.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.inet.ftp2.CommandCodec;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <p>Line format:</p>
 *
 * <pre> &lt;name&gt; </pre>
 */

public final class StringFlagCodec implements CommandCodec {
    public String getName() {
        return strings[2];
    }

    public Class getType() {
        // Resolves the class by name once and caches it in SessionRequestEvent.cachedClass.
        return SessionRequestEvent.cachedClass == null ? (SessionRequestEvent.cachedClass = SessionRequestEvent.loadClass(strings[4])) : SessionRequestEvent.cachedClass;
    }

    public String getKeyword() {
        return strings[0];
    }

    public boolean isMultiline() {
        return true;
    }

    public void write(Command command, OutputStream outputStream) throws IOException {
        Assert.areEqual(command.getClass(), getType(), strings[3]);
        // The single token is written with both flags false, and strings[1] is the same argument
        // read passes.
        TokenIo.writeToken(getName(), strings[1], false, false, outputStream);
    }

    public Command read(SessionContext sessionContext, InputStream inputStream) throws IOException {
        String name = TokenIo.readToken(inputStream, false, strings[1]);
        if (!name.equalsIgnoreCase(getName())) {
            return null;
        }
        // No further tokens are read; the event carries only the session context.
        return new SessionRequestEvent(sessionContext);
    }

    private static final String[] strings = new String[]{
            xorDecode(stringToChars("")),
            xorDecode(stringToChars("")),
            xorDecode(stringToChars("")),
            xorDecode(stringToChars("")),
            xorDecode(stringToChars(""))
    };

    private static char[] stringToChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0xa;
        }
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by index modulo 5, then interns the result so
     * equal table entries share one instance.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 127;
                    break;
                case 1:
                    key = 27;
                    break;
                case 2:
                    key = 5;
                    break;
                case 3:
                    key = 67;
                    break;
                default:
                    key = 10;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
