/*
 * Encodes and decodes a parameterless NamedRequest command as a single token. write checks the
 * command's class and emits only the command name. read takes one token and returns a new
 * NamedRequest for the session when the token matches the name, ignoring case, or null when it
 * does not. The command class is resolved through NamedRequest's own static cache.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.inet.ftp2.CommandCodec;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SimpleMessageCodec implements CommandCodec {

    private static final String[] strings = {
        decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")),
        decodeString(stringToChars("")), decodeString(stringToChars(""))
    };

    public String getName() {
        return strings[1];
    }

    public Class getType() {
        // Shares NamedRequest's cached class field, so the class is resolved once for both.
        return NamedRequest.cachedClass == null ? NamedRequest.cachedClass = NamedRequest.loadClass(strings[3]) : NamedRequest.cachedClass;
    }

    public String getKeyword() {
        return strings[4];
    }

    public boolean isMultiline() {
        // A single-line command, since the name is the whole command.
        return false;
    }

    public void write(Command command, OutputStream outputstream)
        throws IOException {
        // Asserts that the command's runtime class equals the codec type, with strings[2] as the
        // failure text, before anything is written.
        Assert.areEqual(command.getClass(), getType(), strings[2]);
        // Only the name is written, because the command carries no argument.
        TokenIo.writeToken(getName(), strings[0], false, false, outputstream);
    }

    public Command read(SessionContext sessioncontext, InputStream inputstream)
        throws IOException {
        String s = TokenIo.readToken(inputstream, false, strings[0]);
        // Matching ignores case, so any letter case of the name decodes to the same request.
        if(!s.equalsIgnoreCase(getName()))
            return null;
        else
            return new NamedRequest(sessioncontext);
    }

    private static char[] stringToChars(String s) {
        char ac[] = s.toCharArray();
        if( ac.length == 1 )
            ac[0] ^= 99;
        return ac;
    }

    /**
     * XORs each character with one of five keys chosen by index modulo 5, then interns the string.
     */
    private static String decodeString(char ac[]) {
        int i = ac.length;
        for(int j = 0;i > j; j++) {
            char c = ac[j];
            short c1;
            switch(j % 5) {
            case 0:
                c1 = 20;
                break;
            case 1:
                c1 = 45;
                break;
            case 2:
                c1 = 83;
                break;
            case 3:
                c1 = 126;
                break;
            default:
                c1 = 99;
                break;
            }
            ac[j] = (char)(c ^ c1);
        }

        return (new String(ac)).intern();
    }
}
