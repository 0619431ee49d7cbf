/*
 * Records a log file's time span from the creation dates of its first record and its last line.
 * The start date is read by passing the header and first record through the given LogFormat. The
 * end date is parsed from the file's final line, and falls back to the file's last-modified time
 * when that line cannot be read or parsed. Both dates are fixed at construction, so the comparison
 * methods reflect the file as it was then.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.util.Assert;
import com.elrorio.util.FileTools;
import com.elrorio.util.IOTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;

public class LogFileInfo {

    private final File file;
    private final Date startDate;
    private final Date endDate;
    private final static String[] labels = new String[] {decodeString(toCharKey("")), decodeString(toCharKey("")), decodeString(toCharKey("")), decodeString(toCharKey(""))};
    
    /**
     * The file is read twice while the object is built. An I/O or parse failure while reading the
     * head propagates, and no instance is created.
     */
    public LogFileInfo(File file, LogFormat parser) throws IOException, LoggingException {
        Assert.notNull(file);
        this.file = file;
        this.startDate = readHeaderDate(parser);
        this.endDate = readTailDate(parser);
    }

    public File getFile() {
        return file;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    /**
     * The comparison is inclusive: a file that ends exactly at the given instant counts as ending
     * at or after it.
     */
    public boolean endsAtOrAfter(Date date) {
        return endDate.getTime() >= date.getTime();
    }

    public boolean startsAtOrBefore(Date date) {
        return startDate.getTime() <= date.getTime();
    }

    private Date readHeaderDate(LogFormat parser) throws IOException, LoggingException {
        FileInputStream stream = new FileInputStream(file);
        try {
            parser.readHeader(stream);
            return parser.readRecord(stream).getCreatedDate();
        } finally {
            // Closing in finally releases the stream even when the header or the first record
            // fails to parse.
            IOTools.close(stream);
        }
    }

    /**
     * Fetches only the last line, splitting the file on CRLF bytes, and decodes it with the
     * charset named by labels[2]. A trailing labels[3] is stripped before parsing. Any exception
     * along the way, including a parse failure, yields the last-modified time instead.
     */
    private Date readTailDate(LogFormat parser) throws IOException {
        try {
            int lines = 1;
            byte[] bytes = FileTools.getTail(file.getAbsolutePath(), lines, LogFormat.CRLF_BYTES);
            String str = new String(bytes, labels[2]);
            if (str.endsWith(labels[3])) {
                str = str.substring(0, str.length() - labels[3].length());
            }
            return parser.parseRecord(str).getCreatedDate();
        } catch (Exception e) {
            // use the file's last modified date as a backup
            return new Date(file.lastModified());
        }
    }

    public String toString() {
        return new StringBuffer().append(file).append(labels[0]).append(startDate).append(labels[1]).append(endDate).toString();
    }

    private static char[] toCharKey(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x5f;
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, j = chars.length; i < j; i++) chars[i] ^= i % 5 == 0 ? 45 : ( i % 5 == 1 ? 1 : ( i % 5 == 2 ? 126 : ( i % 5 == 3 ? 39 : 95) ));
        return new String(chars).intern();
    }
}
