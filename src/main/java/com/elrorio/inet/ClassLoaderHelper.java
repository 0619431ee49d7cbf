/*
 * Serializer whose type is a class loaded by name once and cached. When writing a command, it
 * first checks the command's type. It then repoints the transfer envelope from its local file to
 * that file's parent directory and sends the envelope with SERIALIZER.
 */
package com.elrorio.inet;

import com.elrorio.inet.transfer.TransferSession;

import java.io.File;
import java.io.IOException;

public final class ClassLoaderHelper extends AbstractSerializer
{
    public Class getType()
    {
        return cachedClass == null ? (cachedClass = loadClassByName(encodedName)) : cachedClass;
    }

    public void write(Command command, TransferSession envelope) throws IOException
    {
        // The type check runs before the envelope is modified, so a rejected command leaves the
        // envelope untouched.
        checkType(command);
        // File.getParentFile returns null for a path without a parent, and that null is what gets
        // set as the local file.
        File parent = envelope.getLocalFile().getParentFile();
        envelope.setLocalFile(parent);
        envelope.send(SERIALIZER);
    }

    private static final String encodedName = decodeXor(toXorChars(""));
    static Class cachedClass;

    static Class loadClassByName(String name)
    {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toXorChars(String str)
    {
        final char[] chars = str.toCharArray();
        // A one-character string is flipped with a fixed constant; any other length is returned as
        // is.
        if (chars.length == 1) {
            chars[0] = (char) ((int) chars[0] ^ 0x1C);
        }
        return chars;
    }

    private static String decodeXor(char[] encoded)
    {
        char[] chars = encoded;
        for (int i = 0, len = encoded.length; i < len; i++) {
            // XORs each character with the five-character key at position i modulo 5, then interns
            // the resulting string.
            chars[i] = (char) ((int) chars[i] ^ ("^5YA\u001C".charAt(i % 5)));
        }
        return new String(chars).intern();
    }
}
