/*
 * Single-line command codec for NamedEvent2. A command is written as the codec name followed by
 * the event's argument. It is read back by matching the first token against that name, ignoring
 * case, before reading the argument. The name, keyword, type class name and the extra string
 * passed to every TokenIo call are fixed strings decoded when the class loads.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.inet.ftp2.CommandCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StringMessageCodec2 implements CommandCodec {

    private static final String[] encodedStrings = {fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars(""))};

    public String getName() {
        return encodedStrings[3];
    }

    public Class getType() {
        // The resolved class is cached in a static field of NamedEvent2, so it is shared with any
        // other code that uses that field.
        return NamedEvent2.loadedClass == null ? (NamedEvent2.loadedClass = NamedEvent2.loadClass(encodedStrings[2])) : NamedEvent2.loadedClass;
    }

    public String getKeyword() {
        return encodedStrings[1];
    }

    public boolean isMultiline() {
        return false;
    }

    public void write(Command command, OutputStream outputStream) throws IOException {
        NamedEvent2 namedEvent = (NamedEvent2) command;
        TokenIo.writeToken(getName(), encodedStrings[0], false, false, outputStream);
        TokenIo.writeToken(namedEvent.getArgument(), encodedStrings[0], false, true, outputStream);
    }

    /**
     * When the first token is not the name, null is returned and the argument is left unread.
     */
    public Command read(SessionContext client, InputStream inputStream) throws IOException {
        if (!TokenIo.readToken(inputStream, false, encodedStrings[0]).equalsIgnoreCase(getName()))
            return null;
        String argument = TokenIo.readToken(inputStream, true, encodedStrings[0]);
        return new NamedEvent2(client, argument);
    }

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 'v');
        }
        return chars;
    }

    private static String fromXorChars(char[] input) {
        char[] chars = input;
        int length = chars.length;
        char[] decodedChars = chars;
        for (int i = 0; i < length; i++) {
            decodedChars[i] = (char) (decodedChars[i] ^ ((i % 5 == 0) ? '[' : ((i % 5 == 1) ? '<' : ((i % 5 == 2) ? 'M' : ((i % 5 == 3) ? '\001' : 'v')))));
        }
        return new String(decodedChars).intern();
    }
}
