/*
 * Extends BaseExtendedEvent with one extra byte array that the constructor takes as signature. The
 * payload data goes to the superclass, while this class's data field and getData hold the
 * signature array. getParametersString adds a hex dump of at most clampBatch of its length bytes,
 * and accept delivers to a MessageEventHandler8.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public final class SignedDataEvent extends BaseExtendedEvent {

    private final byte[] data;

    public static SignedDataEvent create(SessionContext context, long sessionId, byte[] data, boolean exactData, byte[] signature) {
        // The id that lookupIdOf returns for the context is passed in as the timestamp argument.
        return new SignedDataEvent(context, lookupIdOf(context), sessionId, data, exactData, signature);
    }

    public SignedDataEvent(SessionContext context, long timestamp, long sessionId, byte[] data, boolean exactData, byte[] signature) {
        super(context, timestamp, sessionId, data, exactData);
        Assert.notNull(signature);
        // The signature, not the payload, is stored in this field.
        this.data = signature;
    }

    /* public accessors */

    public byte[] getData() {
        return data;
    }

    public String getParametersString() {
        // The superclass parameters come first, then the label and the clamped hex of the
        // signature.
        return super.getParametersString()+dataLabel+new HexFormat().format(data, 0, clampBatch(data.length));
    }
    
    /* internal */

    protected void accept(EventHandler eventHandler) {
        ((MessageEventHandler8)eventHandler).handleMessage(this);
    }
    
    private static final String dataLabel = decode(prepare(""));

    // String constants are stored XOR-masked and unmasked when the class loads.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x43;
        }
        return chars;
    }

    /**
     * Each char is XORed with the key at its index modulo 5, so index 9 takes the fifth key; the
     * string is then interned.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 49; break;
                case 1: key = 119; break;
                case 2: key = 104; break;
                case 3: key = 7; break;
                default: key = 67; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
