/*
 * Timed message carrying a FileAttributes value; accept passes it to a ValueEventHandler's
 * handleValue, and getName returns strings[2].
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * A timed event that carries a data value.
 *
 */
public class ValueEvent extends TimedMessage {
    private final FileAttributes data;

    private static final String[] strings = {decrypt(toXorChars(""))   , decrypt(toXorChars(""))   , decrypt(toXorChars(""))};

    /**
     * Constructs an event with the specified data.
     *
     */
    public ValueEvent(SessionContext ctx, long timestamp, FileAttributes data) {
        super(ctx, timestamp);
        // Null data is rejected, so getData and getParametersString never see null.
        Assert.notNull(data);
        this.data = data;
    }

    /**
     * Returns the data contained in this event.
     *
     * @return the data.
     */
    public FileAttributes getData() {
        return data;
    }

    public String getName() {
        return strings[2];
    }

    public String getParametersString() {
        // Joins strings[0], the timestamp, strings[1] and the data's toString() into one line.
        return new StringBuffer().append(strings[0]).append(timestamp).append(strings[1]).append(data).append("").toString();
    }

    protected void accept(EventHandler handler) {
        ((ValueEventHandler) handler).handleValue(this);
    }

    private static char[] toXorChars(String c) {
        char[] chars = c.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 41;
        }
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by index mod 5 (index 6 uses 6 % 5 = 1, key 96)
     * and interns the result.
     */
    private static String decrypt(char[] c) {
        char[] tmp = c;
        int len = c.length;
        for (int i = 0; i < len; i++) {
            tmp[i] ^= (char) (i % 5 == 0 ? 11 : i % 5 == 1 ? 96 : i % 5 == 2 ? 16 : i % 5 == 3 ? 1 : 41);
        }
        return new String(tmp).intern();
    }
}
