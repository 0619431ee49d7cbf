/*
 * Data command that adds a second byte array to the payload, timestamp and flag kept by
 * BaseDataCommand. create takes the timestamp from lookupIdOf on the connection.
 * getParametersString appends a separator and a hex rendering of the first clampBatch(data.length)
 * bytes to the base parameters, and accept routes the event to a KexEventHandler.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public final class HexDataEvent2 extends BaseDataCommand {

    /**
     * Built at class load through decodeChars and decodeString; it is placed between the base
     * parameters and the hex text.
     */
    private static final String separator = decodeString(decodeChars(""));
    private final byte[] data;


    public static HexDataEvent2 create(SessionContext connection, byte[] payload, boolean flag, byte[] data) {
        // The value from lookupIdOf is passed on as the timestamp.
        return new HexDataEvent2(connection, lookupIdOf(connection), payload, flag, data);
    }

    public HexDataEvent2(SessionContext connection, long timestamp, byte payload[], boolean flag, byte[] data) {
        super(connection, timestamp, payload, flag);
        // Only data is checked here; payload handling is left to the superclass.
        Assert.notNull(data);
        this.data = data;
    }

    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 13;
        return chars;
    }

    private static String decodeString(char[] chars) {
        int j = chars.length;
        for (int i = 0; (j = j) > i; i++) {
            char c = chars[i];
            chars[i] = (char) (c ^ (
                    i % 5 == 0 ? 90 :
                            i % 5 == 1 ? 56 :
                                    i % 5 == 2 ? 91 :
                                            i % 5 == 3 ? 73 : 13));
        }

        return (new String(chars)).intern();
    }

    public byte[] getData() {
        return data;
    }

    public String getParametersString() {
        return (new StringBuffer()).append(super.getParametersString()).append(separator)
                .append((new HexFormat()).format(data, 0, clampBatch(data.length))).toString();
    }

    protected void accept(EventHandler handler) {
        ((KexEventHandler) handler).handleKexEvent(this);
    }
}
