package com.elrorio.inet.util;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class FileOutputStream extends OutputStream {

    protected final RandomAccessFile file;

    public FileOutputStream(String file, long offset) throws IOException {
        this(new File(file), offset);
    }

    public FileOutputStream(File file, long offset) throws IOException {
        Assert.notNull(file);

        this.file = new RandomAccessFile(file, strings);

        try {
            this.file.seek(offset);
            this.file.setLength(offset);
        } catch (IOException e) {
            close();
            throw e;
        }
    }

    public void close() {
        IOTools.close(file);
    }

    public void write(int b) throws IOException {
        file.write(b);
    }

    public void write(byte[] b, int offset, int len) throws IOException {
        file.write(b, offset, len);
    }

    private static final String strings = decodeString(
        decodeChars(
            ""));

    private static char[] decodeChars(String s) {
        char[] result = s.toCharArray();
        if (result.length == 1) {
            result[0] ^= '\u0005' ;
        }
        return result;
    }


    private static String decodeString(char[] chars) {
        for (int i=0, c=chars.length; i<c; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= '?' ;
                    break;
                case 1:
                    chars[i] ^= '3' ;
                    break;
                case 2:
                    chars[i] ^= '[' ;
                    break;
                case 3:
                    chars[i] ^= 's' ;
                    break;
                default:
                    chars[i] ^= '\u0005' ;

            }
        }
        return new String(chars).intern();
    }
}
