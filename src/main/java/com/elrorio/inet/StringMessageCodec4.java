package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.inet.ftp2.CommandCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StringMessageCodec4 implements CommandCodec {
    private static final String[] strings;
    
    static {
        strings = new String[] {
                decodeXor(toXorChars("")), 
                decodeXor(toXorChars("")), 
                decodeXor(toXorChars("")), 
                decodeXor(toXorChars(""))
            };
    }

    public String getName() {
        return StringMessageCodec4.strings[3];
    }

    public Class getType() {
        return (TextEvent.classRef == null) ? (TextEvent.classRef = TextEvent.loadClass(StringMessageCodec4.strings[2])) : TextEvent.classRef;
    }

    public String getKeyword() {
        return StringMessageCodec4.strings[0];
    }

    public boolean isMultiline() {
        return true;
    }

    public void write(final Command textEvent, final OutputStream outputStream) throws IOException {
        final TextEvent textEvent2 = (TextEvent)textEvent;
        TokenIo.writeToken(this.getName(), StringMessageCodec4.strings[1], false, false, outputStream);
        TokenIo.writeToken(textEvent2.getText(), StringMessageCodec4.strings[1], false, true, outputStream);
    }

    public Command read(final SessionContext context, final InputStream inputStream) throws IOException {
        final boolean equalsIgnoreCase = TokenIo.readToken(inputStream, false, StringMessageCodec4.strings[1]).equalsIgnoreCase(this.getName());
        if (!equalsIgnoreCase) {
            return null;
        }
        String token = TokenIo.readToken(inputStream, true, StringMessageCodec4.strings[1]);
        if (token == null) {
            token = "";
        }
        return new TextEvent(context, token);
    }

    private static char[] toXorChars(final String s) {
        final char[] charArray = s.toCharArray();
        if (charArray.length == 1) {
            final char[] array = charArray;
            final int n = 0;
            array[n] ^= '\u001f';
        }
        return charArray;
    }

    // Decodes a string literal with a repeating five-character XOR key
    private static String decodeXor(final char[] array) {
        final char[] charArray = (char[])array;
        for (int i = 0, n = charArray.length; i < n; ++i) {
            final char[] array2 = charArray;
            final int n2 = i;
            final char c = array2[n2];
            final char c2;
            switch (i % 5) {
                case 0: {
                    c2 = 'E';
                    break;
                }
                case 1: {
                    c2 = '(';
                    break;
                }
                case 2: {
                    c2 = 'd';
                    break;
                }
                case 3: {
                    c2 = '\u0004';
                    break;
                }
                default: {
                    c2 = '\u001f';
                    break;
                }
            }
            array2[n2] = (char)(c ^ c2);
        }
        return new String(charArray).intern();
    }
}
