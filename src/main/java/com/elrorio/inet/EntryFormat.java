/*
 * Codec for one multiline command carried as a SimpleNamedRequest. write sends the codec's name
 * and then the request's label and detail, all with strings[3] as the delimiter argument and
 * different flags for the name. read takes the name as two unquoted tokens joined by a space and
 * compares it case-insensitively with getName, then reads two quoted tokens to build the request.
 * On a name mismatch read returns null.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.inet.ftp2.CommandCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class EntryFormat implements CommandCodec {

    private static final String strings[] = {
            decodeText(toXorChars("")), decodeText(toXorChars("")), decodeText(toXorChars("")), decodeText(toXorChars(""))
    };

    public EntryFormat() {
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 112;
        return chars;
    }

    private static String decodeText(char[] chars) {
        int j = chars.length;
        for (int i = 0; (j = j) > i; i++) {
            char c = chars[i];
            chars[i] = (char) (c ^ (
                    i % 5 == 0 ? 23 :
                            i % 5 == 1 ? 96 :
                                    i % 5 == 2 ? 106 :
                                            i % 5 == 3 ? 71 : 112));
        }

        return (new String(chars)).intern();
    }

    public String getName() {
        return strings[2];
    }

    public Class getType() {
        // Resolves the class named by strings[1] on first use and caches it in
        // SimpleNamedRequest's static classRef, so later calls skip the lookup.
        return SimpleNamedRequest.classRef == null ?
                (SimpleNamedRequest.classRef = SimpleNamedRequest.loadClass(strings[1])) :
                SimpleNamedRequest.classRef;
    }

    public String getKeyword() {
        return strings[0];
    }

    public boolean isMultiline() {
        return true;
    }

    public void write(Command command, OutputStream out)
            throws IOException {
        // Any other command type fails this cast with ClassCastException.
        SimpleNamedRequest request = (SimpleNamedRequest) command;
        TokenIo.writeToken(getName(), strings[3], false, false, out);
        // Label and detail use both flags true, matching the readQuotedToken calls in read.
        TokenIo.writeToken(request.getLabel(), strings[3], true, true, out);
        TokenIo.writeToken(request.getDetail(), strings[3], true, true, out);
    }

    public Command read(SessionContext connection, InputStream in)
            throws IOException {
        String s = TokenIo.readToken(in, false, strings[3]);
        String s1 = TokenIo.readToken(in, false, strings[3]);
        // The two tokens are joined with one space, so tokens A and B are compared as "A B"
        // against getName.
        String s2 = (new StringBuffer()).append(s).append(' ').append(s1).toString();
        // Returning null here still leaves the two name tokens consumed from the stream.
        if (!s2.equalsIgnoreCase(getName()))
            return null;
        s = TokenIo.readQuotedToken(in, strings[3]);
        s1 = TokenIo.readQuotedToken(in, strings[3]);
        return new SimpleNamedRequest(connection, s, s1);
    }
}
