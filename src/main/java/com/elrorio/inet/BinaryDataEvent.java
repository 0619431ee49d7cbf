/*
 * Timed event that carries a block of raw bytes for a session and hands itself to a
 * ResultEventHandler7 when dispatched. Its parameter text shows the inherited timestamp and a hex
 * rendering of the bytes, using labels built at class load.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public class BinaryDataEvent extends TimedMessage {
    /**
     * The array is stored as given, not copied, so later changes by the caller show through
     * getData and getParametersString.
     */
    public BinaryDataEvent(SessionContext context, long timestamp, byte[] data) {
        super(context, timestamp);
        Assert.notNull(data);
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public String getName() {
        return labels[2];
    }

    /**
     * The order is labels[1], the timestamp, labels[0], then the data formatted by a new HexFormat
     * instance on each call.
     */
    public String getParametersString() {
        return new StringBuffer().append(labels[1]).append(timestamp).append(labels[0]).append(new HexFormat().format(data)).toString();
    }

    /**
     * Dispatch assumes the handler is a ResultEventHandler7; any other EventHandler causes a
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((ResultEventHandler7) handler).handle3(this);
    }

    private final byte[] data;
    private static final String labels[];

    private static char[] decodeChars(final String string) {
        final char[] value = string.toCharArray();
        if (value.length == 1) {
            value[0] = (char) (value[0] ^ 0x19);
        }
        return value;
    }

    /**
     * Same per-index XOR scheme as the other label decoders in this package, but with its own
     * keys, so labels here decode only through this class's pair of methods.
     */
    private static String decodeString(final char[] value) {
        for (int id = 0, len = value.length; id < len; id++) {
            final int longKey;
            switch (id % 5) {
                case 0:
                    longKey = 0x6C;
                    break;
                case 1:
                    longKey = 0x69;
                    break;
                case 2:
                    longKey = 0x2D;
                    break;
                case 3:
                    longKey = 0x11;
                    break;
                default:
                    longKey = 0x19;
            }
            value[id] = (char) (value[id] ^ longKey);
        }
        return new String(value).intern();
    }

    static {
        labels = new String[]{decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};
    }
}
