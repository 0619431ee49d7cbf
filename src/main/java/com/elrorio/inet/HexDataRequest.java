/*
 * Models a timed message that carries a byte array and a FileAttributes key, both required to be
 * non-null. The second constructor takes its timestamp from readTimestamp for the context.
 * getParametersString shows the data in hex through HexFormat and the key through its string form,
 * with labels from a string table built at class load by toChars and decode. accept passes the
 * message to a MessageEventHandler6.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public class HexDataRequest extends TimedMessage {

    private final byte[] data;
    private final FileAttributes key;

    public HexDataRequest(SessionContext context, long timestamp, byte[] data, FileAttributes key) {
        super(context, timestamp);
        Assert.notNull(data);
        this.data = data;
        Assert.notNull(key);
        this.key = key;
    }

    public HexDataRequest(SessionContext context, byte[] data, FileAttributes key) {
        // Delegates to the main constructor, so the same null checks apply.
        this(context, readTimestamp(context), data, key);
    }

    public byte[] getData() { return data; }
    public FileAttributes getKey() { return key; }

    public String getName() { return STRINGS[3]; }
    public String getParametersString() { return new StringBuffer().append(STRINGS[0]).append(timestamp).append(STRINGS[1])
            .append(new HexFormat().format(data)).append(STRINGS[2]).append(key).append("").toString(); }

    /**
     * Any handler that is not a MessageEventHandler6 makes this cast throw ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((MessageEventHandler6)handler).onItemEvent(this);
    }


    
    private static final String[] STRINGS = {decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars(""))};

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // Only single-char entries get this extra XOR before decode runs.
        if (chars.length == 1) {
            chars[0] ^= 0x6e;
        }
        return chars;
    }

    // Decodes an entry of the string table with a rotating XOR key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 2; break;
                case 1: key = 85; break;
                case 2: key = 34; break;
                case 3: key = 34; break;
                default: key = 110; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
