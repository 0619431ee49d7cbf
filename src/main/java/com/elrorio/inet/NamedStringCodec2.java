/*
 * Converts a command to and from two tokens separated by the first decoded string: the codec's
 * name, then one text argument. read checks the first token against getName case-insensitively. On
 * a mismatch it returns null rather than throwing; on a match it wraps the second token in a
 * TextEvent2. write emits the same two tokens in the same order.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.inet.ftp2.CommandCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec for a command carrying a single text argument.
 */
public final class NamedStringCodec2 implements CommandCodec
{
    public Class getType()
    {
        // The command type is cached in TextEvent2's static field, so this lookup shares that
        // cache with TextEvent2 itself.
        return TextEvent2.cachedClass == null ? (TextEvent2.cachedClass = TextEvent2.classForName(encodedStrings[3])) : TextEvent2.cachedClass;
    }

    public boolean isMultiline()
    {
        return true;
    }

    public String getKeyword()
    {
        return encodedStrings[1];
    }

    public String getName()
    {
        return encodedStrings[2];
    }

    public Command read(SessionContext context, InputStream in) throws IOException
    {
        // The name token is read with false as the second argument, and the argument token below
        // is read with true.
        String currentName = TokenIo.readToken(in, false, encodedStrings[0]);
        // The comparison is called on the token read, so a null first token would throw
        // NullPointerException here.
        if (!currentName.equalsIgnoreCase(getName())) {
            return null;
        }

        String name = TokenIo.readToken(in, true, encodedStrings[0]);
        // The second token is stored as read, without trimming or checks.
        return new TextEvent2(context, name);
    }

    public void write(Command command, OutputStream out) throws IOException
    {
        // The cast throws ClassCastException for any command that is not a TextEvent2.
        String name = ((TextEvent2) command).getText();
        TokenIo.writeToken(getName(), encodedStrings[0], false, false, out);
        TokenIo.writeToken(name, encodedStrings[0], false, true, out);
    }

    private static final String[] encodedStrings = new String[] {
        decodeXor(toXorChars("")),
        decodeXor(toXorChars("")),
        decodeXor(toXorChars("")),
        decodeXor(toXorChars("")),
    };

    private static char[] toXorChars(String str)
    {
        final char[] chars = str.toCharArray();
        // One-character strings are XORed with a fixed constant; other strings are unchanged.
        if (chars.length == 1) {
            chars[0] = (char) ((int) chars[0] ^ 0x22);
        }
        return chars;
    }

    private static String decodeXor(char[] encoded)
    {
        char[] chars = encoded;
        for (int i = 0, len = encoded.length; i < len; i++) {
            // XORs each character with the key character at index modulo 5 and interns the result.
            chars[i] = (char) ((int) chars[i] ^ ("n{*\u001a\"").charAt(i % 5));
        }
        return new String(chars).intern();
    }
}
