/*
 * Converts a command to and from two tokens separated by the fourth decoded string: the codec name
 * and one value. The value passes through AddressCodec.decode on read and AddressCodec.encode on
 * write. read returns null when the name does not match case-insensitively. Unlike the other
 * codecs here, isMultiline reports false.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.inet.ftp2.CommandCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec for a command carrying a single encoded value.
 */
public final class ValueCodec implements CommandCodec
{
    public Class getType()
    {
        // The type is cached in CommandEvent's static field after the first by-name lookup.
        return CommandEvent.cachedClass == null ?
            (CommandEvent.cachedClass = CommandEvent.classForName(encodedStrings[2])) :
            CommandEvent.cachedClass;
    }

    public boolean isMultiline()
    {
        return false;
    }

    public String getKeyword()
    {
        return encodedStrings[0];
    }

    public String getName()
    {
        return encodedStrings[1];
    }

    public Command read(SessionContext context, InputStream in) throws IOException
    {
        final String name = TokenIo.readToken(in, false, encodedStrings[3]);
        // A name mismatch yields null rather than an exception, and the value token is not read in
        // that case.
        if (!name.equalsIgnoreCase(getName())) {
            return null;
        }

        final String value = TokenIo.readToken(in, true, encodedStrings[3]);
        // Any failure inside AddressCodec.decode propagates out of read, since nothing here
        // catches it.
        return new CommandEvent(context, AddressCodec.decode(value));
    }

    public void write(Command command, OutputStream out) throws IOException
    {
        CommandEvent e = (CommandEvent) command;
        TokenIo.writeToken(getName(), encodedStrings[3], false, false, out);
        // The value is re-encoded through AddressCodec so that write mirrors the decoding done in
        // read.
        TokenIo.writeToken(AddressCodec.encode(e.getCommand()), encodedStrings[3], false, true, out);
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
        // A one-character string is flipped with a fixed constant; others are returned unchanged.
        if (chars.length == 1) {
            chars[0] = (char) ((int) chars[0] ^ 0x24);
        }
        return chars;
    }

    private static String decodeXor(char[] encoded)
    {
        char[] chars = encoded;
        for (int i = 0, len = encoded.length; i < len; i++) {
            // Each character is XORed with the five-character key at index modulo 5, and the
            // result is interned.
            chars[i] = (char) ((int) chars[i] ^ ("V&fW$").charAt(i % 5));
        }
        return new String(chars).intern();
    }
}
