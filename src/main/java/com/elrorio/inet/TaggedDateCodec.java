/*
 * Converts a command to and from up to three tokens: name, date and text. read returns null when
 * the name does not match. It keeps a lone trailing token as text with no date. Otherwise it tries
 * two date patterns on the middle token, and if neither parses, it folds that token back into the
 * text. write emits the name, then the event's formatted date when present, then the text.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.inet.ftp2.CommandCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Codec for a command carrying text and an optional date.
 */
public final class TaggedDateCodec implements CommandCodec
{
    public Class getType()
    {
        // The type is loaded by name once and cached in DatedNamedEvent's static field.
        return DatedNamedEvent.classCache == null ? (DatedNamedEvent.classCache = DatedNamedEvent.loadClass(encodedStrings[3])) : DatedNamedEvent.classCache;
    }

    public boolean isMultiline()
    {
        return true;
    }

    public String getKeyword()
    {
        return encodedStrings[4];
    }

    public String getName()
    {
        return encodedStrings[5];
    }

    public Command read(SessionContext context, InputStream in) throws IOException
    {
        String name = TokenIo.readToken(in, false, encodedStrings[0]);
        if (!name.equalsIgnoreCase(getName())) {
            return null;
        }

        String date = TokenIo.readToken(in, false, encodedStrings[0]);
        String text = TokenIo.readToken(in, true, encodedStrings[0]);
        // With only one token after the name, that token sits in date and becomes the event's text
        // with no date. For example, "NAME foo" yields text "foo".
        if (text == null) {
            return new DatedNamedEvent(context, date, null);
        }

        // A date token that parses keeps the text as is. One that does not is joined back with a
        // space, so "abc" and "def" give text "abc def" with a null date.
        if (date != null) {
            Date tmp = parseDate(date);
            return new DatedNamedEvent(context, tmp != null ? text : date + ' ' + text, tmp);
        }
        // This throw is reached only when a text token exists but the date token is null.
        throw new IllegalArgumentException();
    }

    private Date parseDate(String date)
    {
        try {
            // A fresh SimpleDateFormat is built on each call, since instances are not thread-safe.
            // Its parse(String) may stop before the end of the input.
            return new SimpleDateFormat(encodedStrings[2]).parse(date);
        }
        catch (ParseException e) {
            try {
                // The second pattern is tried only after the first fails; null means neither
                // matched.
                return new SimpleDateFormat(encodedStrings[1]).parse(date);
            }
            catch (ParseException e1) {
                return null;
            }
        }
    }

    public void write(Command command, OutputStream out) throws IOException
    {
        DatedNamedEvent e = (DatedNamedEvent) command;
        TokenIo.writeToken(getName(), encodedStrings[0], false, false, out);
        String date = e.formatDate();
        // When formatDate returns null, the date token is left out and only the name and text are
        // written.
        if (date != null) {
            TokenIo.writeToken(date, encodedStrings[0], false, true, out);
        }
        TokenIo.writeToken(e.getText(), encodedStrings[0], false, true, out);
    }

    private static final String[] encodedStrings = new String[] {
        decodeXor(toXorChars("")),
        decodeXor(toXorChars("")),
        decodeXor(toXorChars("")),
        decodeXor(toXorChars("")),
        decodeXor(toXorChars("")),
        decodeXor(toXorChars("")),
    };

    private static char[] toXorChars(String str)
    {
        final char[] chars = str.toCharArray();
        if (chars.length == 1) {
            // Only a one-character string is flipped with a fixed constant.
            chars[0] = (char) ((int) chars[0] ^ 0x42);
        }
        return chars;
    }

    private static String decodeXor(char[] encoded)
    {
        char[] chars = encoded;
        for (int i = 0, len = encoded.length; i < len; i++) {
            // XORs each character with the key character at index modulo 5, then interns the
            // string.
            chars[i] = (char) ((int) chars[i] ^ ("qkt|B").charAt(i % 5));
        }
        return new String(chars).intern();
    }
}
