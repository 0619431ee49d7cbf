/*
 * Single-line command codec for StringEvent. write emits the codec name and then the event's
 * value. read accepts input only when the first token equals that name, ignoring case, and then
 * reads the value into a new StringEvent. Fixed strings for the name, keyword, class name and the
 * extra TokenIo argument are decoded at class load.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.inet.ftp2.CommandCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class TextMessageCodec implements CommandCodec {

    private static final String[] encodedStrings = {fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars(""))};

    public String getName() {
        return encodedStrings[1];
    }

    public Class getType() {
        // Caches the class in StringEvent's static field, which is shared with every other reader
        // of that field.
        return StringEvent.boundClass == null ? (StringEvent.boundClass = StringEvent.loadClass(encodedStrings[2])) : StringEvent.boundClass;
    }

    public String getKeyword() {
        return encodedStrings[3];
    }

    public boolean isMultiline() {
        return false;
    }

    public void write(Command command, OutputStream outputStream) throws IOException {
        StringEvent stringEvent = (StringEvent) command;
        // Both tokens use the same first decoded string; the final boolean differs and is true
        // only for the value token.
        TokenIo.writeToken(getName(), encodedStrings[0], false, false, outputStream);
        TokenIo.writeToken(stringEvent.getValue(), encodedStrings[0], false, true, outputStream);
    }

    /**
     * A non-matching first token yields null without consuming the value.
     */
    public Command read(SessionContext client, InputStream inputStream) throws IOException {
        if (!TokenIo.readToken(inputStream, false, encodedStrings[0]).equalsIgnoreCase(getName()))
            return null;
        String value = TokenIo.readToken(inputStream, true, encodedStrings[0]);
        return new StringEvent(client, value);
    }

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ '@');
        }
        return chars;
    }

    private static String fromXorChars(char[] input) {
        char[] chars = input;
        int length = chars.length;
        char[] decodedChars = chars;
        for (int i = 0; i < length; i++) {
            decodedChars[i] = (char) (decodedChars[i] ^ ((i % 5 == 0) ? '{' : ((i % 5 == 1) ? '~' : ((i % 5 == 2) ? 'l' : ((i % 5 == 3) ? 'L' : '@')))));
        }
        return new String(decodedChars).intern();
    }
}
