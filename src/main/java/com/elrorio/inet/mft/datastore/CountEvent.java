/*
 * Query event whose handler reports a non-negative count through setCount, which also marks the
 * event handled so that dispatch succeeds. The assertion message used by setCount is built once in
 * the static initializer by the two char-array helpers at the bottom.
 */
package com.elrorio.inet.mft.datastore;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class CountEvent extends Event {

    public CountEvent(EventContext context) {
        super(context);
    }

    public int getCount() {
        return count;
    }

    /**
     * A negative value fails Assert.greaterOrEqual before the field changes, so count keeps 0 or
     * the last valid value.
     */
    public void setCount(int _count) {
        Assert.greaterOrEqual(_count, 0L, assertionMessage);
        count = _count;
        setHandled();
    }

    public CountEvent dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler eventhandler) {
        ((CountEventHandler) eventhandler).onCountEventFired(this);
    }

    private int count;
    private static final String assertionMessage;

    /**
     * Only a one-character input is flipped against a single fixed key; empty or longer strings
     * come back unchanged as a fresh char array.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x69;
        }
        return chars;
    }

    /**
     * Each char is XORed in place with one of five keys picked by its index modulo 5, so index 7
     * uses the key for remainder 2 and index 10 reuses the key for remainder 0; the resulting
     * String is interned.
     */
    private static String fromXorChars(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 65;
                    break;
                case 1:
                    key = 18;
                    break;
                case 2:
                    key = 125;
                    break;
                case 3:
                    key = 96;
                    break;
                default:
                    key = 105;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }

        return new String(chars).intern();
    }

    static {
        assertionMessage = fromXorChars(toXorChars(""));
    }
}
