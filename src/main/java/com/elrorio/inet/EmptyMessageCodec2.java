package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.inet.ftp2.CommandCodec;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class EmptyMessageCodec2 implements CommandCodec {
    private static final String[] strings;
    
    static {
        strings = new String[] {
                decodeXor(toXorChars("")), 
                decodeXor(toXorChars("")), 
                decodeXor(toXorChars("")), 
                decodeXor(toXorChars("")), 
                decodeXor(toXorChars(""))
            };
    }

    public String getName() {
        return EmptyMessageCodec2.strings[0];
    }

    public Class getType() {
        return (NoParameterCommand.classRef == null) ? (NoParameterCommand.classRef = NoParameterCommand.loadClass(EmptyMessageCodec2.strings[4])) : NoParameterCommand.classRef;
    }

    public String getKeyword() {
        return EmptyMessageCodec2.strings[1];
    }

    public boolean isMultiline() {
        return false;
    }

    public void write(final Command command, final OutputStream outputStream) throws IOException {
        Assert.areEqual(command.getClass(), this.getClass(), EmptyMessageCodec2.strings[2]);
        TokenIo.writeToken(this.getName(), EmptyMessageCodec2.strings[3], false, false, outputStream);
    }

    public Command read(final SessionContext context, final InputStream inputStream) throws IOException {
        final boolean equalsIgnoreCase = TokenIo.readToken(inputStream, false, EmptyMessageCodec2.strings[3]).equalsIgnoreCase(this.getName());
        if (!equalsIgnoreCase) {
            return null;
        }
        return new NoParameterCommand(context);
    }

    private static char[] toXorChars(final String s) {
        final char[] charArray = s.toCharArray();
        if (charArray.length == 1) {
            final char[] array = charArray;
            final int n = 0;
            array[n] ^= '~';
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
                    c2 = '|';
                    break;
                }
                case 1: {
                    c2 = '%';
                    break;
                }
                case 2: {
                    c2 = '\b';
                    break;
                }
                case 3: {
                    c2 = '4';
                    break;
                }
                default: {
                    c2 = '~';
                    break;
                }
            }
            array2[n2] = (char)(c ^ c2);
        }
        return new String(charArray).intern();
    }
}
