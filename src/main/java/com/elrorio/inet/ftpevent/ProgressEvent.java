/*
 * Immutable progress report for one file transfer, holding the file name, bytes done, total bytes
 * and a direction flag, with dispatch sending it to FtpListener.progress. The constructor checks
 * that the file name is non-null and that direction lies between 0 and 1, building the range
 * message from RANGE_MESSAGE_PREFIX plus the given value. That prefix is produced once in the
 * static block by passing a literal through toXorChars and then decodeXorChars.
 */
package com.elrorio.inet.ftpevent;

import com.elrorio.inet.session.SftpClient;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

public final class ProgressEvent extends FtpEvent {
    private final String fileName;
    private final long bytesDone;
    private final long totalBytes;
    private final int direction;
    /**
     * Direction codes; the range check in the constructor accepts exactly these two values.
     */
    public static final int DOWNLOAD = 0;
    public static final int UPLOAD = 1;
    private static final String RANGE_MESSAGE_PREFIX;

    public ProgressEvent(SftpClient source, String fileName, int direction, long bytesDone, long totalBytes) {
        super(source);
        int ordinal = eventCount;
        Assert.notNull(fileName);
        // The bounds are 0 and 1 inclusive, so a direction of 2 is out of range and its message
        // ends in "2".
        Assert.inRangeInclusive(direction, 0L, 1L, RANGE_MESSAGE_PREFIX + direction);
        this.fileName = fileName;
        // The byte counts are stored unchecked; nothing here requires them to be non-negative or
        // bytesDone to stay at or below totalBytes.
        this.bytesDone = bytesDone;
        this.totalBytes = totalBytes;
        this.direction = direction;
        if (ordinal != 0) {
            int i = Event.handledCount;
            Event.handledCount = i + 1;
        }

    }

    public String getFileName() {
        return this.fileName;
    }

    public long getBytesDone() {
        return this.bytesDone;
    }

    public long getTotalBytes() {
        return this.totalBytes;
    }

    public int getDirection() {
        return this.direction;
    }

    public void dispatch(FtpListener listener) {
        listener.progress(this);
    }

    static {
        // Runs once when the class loads, before any constructor can build a range message.
        char[] encoded = toXorChars("");
        RANGE_MESSAGE_PREFIX = decodeXorChars(encoded);
    }

    /**
     * Returns a new char array copied from the input; only a one-character input is pre-masked
     * with 0x5a, and together with decodeXorChars' position-0 key of 0x1d this gives a net XOR of
     * 0x47 on that character.
     */
    private static char[] toXorChars(String input) {
        char[] chars = input.toCharArray();

        // Strings shorter than two characters get an extra mask on their first character
        if (chars.length == 1) chars[0] ^= (char)0x5a;

        return chars;
    }

    // Unmasks the characters with a repeating five-value XOR key
    private static String decodeXorChars(char[] chars) {
        // The key is chosen by i % 5, so index 6 uses 0x41 and index 10 wraps back to 0x1d; the
        // array is changed in place before it becomes the String.
        for (int i = 0, j = chars.length; j > i; i++) chars[i] ^= (char)(i % 5 == 0 ? 0x1d : 
                                                                                i % 5 == 1 ? 0x41 : 
                                                                                     i % 5 == 2 ? 0x7a : 
                                                                                          i % 5 == 3 ? 0x02 : 0x5a);
        // intern returns the pooled instance, so equal decoded strings share one object.
        return new String(chars).intern();
    }
}
