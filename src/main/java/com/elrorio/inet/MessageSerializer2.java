/*
 * Codec for a single-line command with no arguments, tied to LoadEvent. write checks the command's
 * class against getType and then writes the name token. read reads one token and builds a
 * LoadEvent only if that token equals the name, ignoring case. The type is resolved from a class
 * name on first use and cached in the shared LoadEvent.cachedClass field.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.inet.ftp2.CommandCodec;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class MessageSerializer2 implements CommandCodec {

    private static final String[] names;

    static {
        names = new String[]{
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars(""))};

    }

    public String getName() {
        return names[3];
    }

    public Class getType() {
        // Loads the class named at names[4] on the first call and stores it, so later calls reuse
        // the stored Class.
        return LoadEvent.cachedClass == null ?
                (LoadEvent.cachedClass = LoadEvent.loadClass(names[4])) : LoadEvent.cachedClass;
    }

    public String getKeyword() {
        return names[2];
    }

    public boolean isMultiline() {
        return false;
    }

    public void write(Command command, OutputStream outputStream) throws IOException {
        // A command of any other class fails this assertion, with names[0] as the message, before
        // anything is written.
        Assert.areEqual(command.getClass(), getType(), names[0]);
        TokenIo.writeToken(getName(), names[1], false, false, outputStream);
    }



    public Command read(SessionContext session, InputStream inputStream) throws IOException {
        if (!TokenIo.readToken(inputStream, false, names[1]).equalsIgnoreCase(getName())) {
            // A token that does not match is reported by returning null rather than by throwing.
            return null;
        }
        return new LoadEvent(session);
    }
    private static char[] xorChars(String s) {
        char[] arr = s.toCharArray();
        if (arr.length == 1) arr[0] ^= 0x29;
        return arr;
    }

    private static String decodeString(char[] arr) {
        int[] key = getKey();
        for (int i = 0, n = arr.length; n > i; ++i) {
            arr[i] = (char) (arr[i] ^ key[i % key.length]);
        }
        return new String(arr).intern();
    }

    private static int[] getKey() {
        return new int[]{ 60, 43, 78, 54, 41};
        }


}
