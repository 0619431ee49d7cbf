package com.elrorio.inet;

import com.elrorio.inet.file.FileNode;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ProtocolInfo {
    protected final String name;
    protected final String description;
    protected final FileAttributes2 attributes;
    private static final String[] strings;
    
    static {
        strings = new String[] {
                decodeXor(toXorChars("")), 
                decodeXor(toXorChars("")), 
                decodeXor(toXorChars("")), 
                decodeXor(toXorChars(""))
            };
    }

    public static ProtocolInfo readFrom(final InputStream inputStream) throws IOException {
        Assert.notNull(inputStream);
        return new ProtocolInfo(ByteBlock.readString(inputStream, ProtocolInfo.strings[0]), ByteBlock.readString(inputStream, ProtocolInfo.strings[0]), FileAttributes2.readFrom(inputStream));
    }

    public static ProtocolInfo fromSession(final FileNode fileNode) {
        return new ProtocolInfo(fileNode.getName4(), fileNode.toString(), FileAttributes2.fromParameters(fileNode));
    }

    public ProtocolInfo(final String s, final String s2, final FileAttributes2 fileAttributes2) {
        Assert.notNull(s);
        Assert.notNull(s2);
        Assert.notNull(fileAttributes2);
        this.name = s;
        this.description = s2;
        this.attributes = fileAttributes2;
    }

    public String getName() {
        return this.name;
    }

    public String getDescription() {
        return this.description;
    }

    public FileAttributes2 getAttributes() {
        return this.attributes;
    }

    public void writeTo(final OutputStream outputStream) throws IOException {
        Assert.notNull(outputStream);
        ByteBlock.writeString(this.name, ProtocolInfo.strings[0], outputStream);
        ByteBlock.writeString(this.description, ProtocolInfo.strings[0], outputStream);
        this.attributes.writeTo(outputStream);
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer();
        sb.append(ProtocolInfo.strings[3]).append(this.name);
        sb.append(ProtocolInfo.strings[2]).append(this.description);
        sb.append(ProtocolInfo.strings[1]).append(this.attributes);
        return sb.toString();
    }

    private static char[] toXorChars(final String s) {
        final char[] charArray = s.toCharArray();
        if (charArray.length == 1) {
            final char[] array = charArray;
            final int n = 0;
            array[n] ^= 'h';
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
                    c2 = '\u0015';
                    break;
                }
                case 1: {
                    c2 = 'o';
                    break;
                }
                case 2: {
                    c2 = '\u0007';
                    break;
                }
                case 3: {
                    c2 = '\r';
                    break;
                }
                default: {
                    c2 = 'h';
                    break;
                }
            }
            array2[n2] = (char)(c ^ c2);
        }
        return new String(charArray).intern();
    }
}
