/*
 * CommandCodec that reports itself as multiline and ties a fixed name token to the EmptyEvent
 * type. write checks that the command's class is exactly that type and then writes only the name
 * token. read parses one token and returns a new EmptyEvent when the token matches the name
 * ignoring case, or null otherwise. The type is resolved from a class name on first use and cached
 * in EmptyEvent.classCache.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.inet.ftp2.CommandCodec;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Multiline command codec. */
final public class SecureParameterizedCodec implements CommandCodec {
    private static final String[] strings;

    public String getName() {
        return strings[0];
    }

    public Class getType() {
        // Loads the class named by strings[3] on first call and caches it in
        // EmptyEvent.classCache, a field other code may also read or set.
        return EmptyEvent.classCache == null ? (EmptyEvent.classCache = EmptyEvent.loadClass(strings[3])) : EmptyEvent.classCache;
    }

    public String getKeyword() {
        return strings[4];
    }

    public boolean isMultiline() {
        // Reports multiline, yet write emits the same single name token as the single-line
        // ParameterizedCodec.
        return true;
    }

    public void write(Command cmd, OutputStream out) throws IOException {
        // Compares exact classes, so a subclass of the type is rejected.
        Assert.areEqual(cmd.getClass(), getType(), strings[1]);
        TokenIo.writeToken(getName(), strings[2], false, false, out);
    }

    public Command read(SessionContext context, InputStream in) throws IOException {
        // strings[2] is the same argument write passes to writeToken, which keeps reading in line
        // with writing.
        String token = TokenIo.readToken(in, false, strings[2]);
        if (!token.equalsIgnoreCase(getName()))
            return null;
        // The new command is built from the context alone; nothing else is taken from the stream.
        return new EmptyEvent(context);
    }

    static {
        String[] s1 = new String[5];
        s1[0] = decodeString(toScrambledChars(""));
        s1[1] = decodeString(toScrambledChars(""));
        s1[2] = decodeString(toScrambledChars(""));
        s1[3] = decodeString(toScrambledChars(""));
        s1[4] = decodeString(toScrambledChars(""));
        strings = s1;
    }

    private static char[] toScrambledChars(String str) {
        char[] chars = str.toCharArray();
        // Only a one-character input has its character XORed; longer or empty inputs pass through
        // unchanged.
        if (chars.length == 1) {
            int tmp = chars[0];
            tmp ^= 33;
            chars[0] = (char) tmp;
        } 
        return chars;
    }

    private static String decodeString(char[] chars) {
        // XORs each character in place with a key picked by its position modulo 5, then interns
        // the result.
        for (int i = 0, len = chars.length; i < len; ++i) {
            int keyByte;
            switch (i % 5) {
                case 0:
                    keyByte = 47;
                    break;
                case 1:
                    keyByte = 67;
                    break;
                case 2:
                    keyByte = 15;
                    break;
                case 3:
                    keyByte = 45;
                    break;
                default:
                    keyByte = 33;
                    break;
            }
            chars[i] = (char) (chars[i] ^ keyByte);
        }
        return new String(chars).intern();
    }
}
