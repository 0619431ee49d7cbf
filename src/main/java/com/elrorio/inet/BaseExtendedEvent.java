/*
 * Immutable timed-command state: a sequence number, a raw byte payload and a boolean flag, all set
 * once by a subclass constructor. The payload is turned into text with the charset name held in
 * the names table. getParametersString joins labels from that same table with the field values.
 * The table itself is filled when the class loads, by passing each literal through xorChars and
 * then decodeString.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

/**
 * Base class for commands carrying a sequence number, data and a flag.
 */
public abstract class BaseExtendedEvent extends AbstractTimedCommand {

    private final long sequenceNumber;
    private final byte[] data;
    private final boolean flagged;

    /**
     * Built once when the class loads; getDataText, getName and getParametersString use indexes 0
     * to 5.
     */
    private static final String[] names = { decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars(""))};

    protected BaseExtendedEvent(SessionContext session, long timestamp, long sequenceNumber, byte[] data, boolean flagged) {
        super(session, timestamp);
        this.sequenceNumber = sequenceNumber;
        // A null payload fails here, before it is stored; the array is kept as given and is not
        // copied.
        Assert.notNull(data);
        this.data = data;
        this.flagged = flagged;
    }

    public long getSequenceNumber() {
        return sequenceNumber;
    }

    public byte[] getData() {
        return data;
    }

    public String getDataText() {
        // names[0] is used as the charset name, so the bytes are decoded again on every call.
        return StringTools.decode(data, names[0]);
    }

    public boolean isFlagged() {
        return flagged;
    }

    public String getName() {
        return names[1];
    }


    public String getParametersString() {
        // Labels at indexes 3, 5, 2 and 4 go in front of the id, the sequence number, the decoded
        // text and the flag, in that order.
        return new StringBuffer().append(names[3]).append(id).append(names[5])
                .append(sequenceNumber).append(names[2]).append(getDataText())
                .append(names[4]).append(flagged).toString();
    }
    private static char[] xorChars(String s) {
        char[] arr = s.toCharArray();
        if (arr.length == 1) arr[0] ^= 0x55;
        return arr;
    }

    private static String decodeString(char[] arr) {
        int[] key = getKey();
        // Each char is XORed with the key entry at i modulo the key length, so the five-entry key
        // repeats every five chars; intern returns the pooled instance.
        for (int i = 0, n = arr.length; n > i; ++i) {
            arr[i] = (char) (arr[i] ^ key[i % key.length]);
        }
        return new String(arr).intern();
    }

    private static int[] getKey() {
        return new int[]{ 69, 18, 82, 19, 85};
        }
}
