package com.elrorio.inet.mft.audit.logging;

import com.elrorio.util.Assert;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class DatedLogFile implements LogFile {
    private final String directory;
    public static boolean traceEnabled;
    private static final String[] formats = {decodeToString(decodeToChars("")), decodeToString(decodeToChars(""))};

    protected DatedLogFile(String directory) {
        Assert.isValidString(directory);
        this.directory = directory;
    }

    public String getName() {
        return directory;
    }

    public File getFile() {
        SimpleDateFormat format = new SimpleDateFormat(formats[1]);
        return new File(directory, format.format(new Date()) + formats[0]);
    }

    private static char[] decodeToChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) chars[0] ^= '\u0003';
        return chars;
    }

    private static String decodeToString(char[] chars) {
        int i = 0;
        int v;
        for (int n = chars.length; i < n; i++) {
            v = 3;
            switch (i % 5) {
                case 0:
                    v = 35;
                    break;
                case 1:
                    v = 90;
                    break;
                case 2:
                    v = 122;
                    break;
                case 3:
                    v = 67;
                    break;
                case 4:
                    v = 3;
                    break;
            }
            chars[i] ^= (char) v;
        }
        return new String(chars).intern();
    }
}
