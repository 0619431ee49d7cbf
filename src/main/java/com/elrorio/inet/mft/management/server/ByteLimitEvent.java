/*
 * Event that asks handlers for a byte limit. dispatch passes the event to each bound
 * ConfigChangeListener through accept. A handler answers with setValue, which rejects negative
 * values and marks the event handled, and the caller reads the answer with getValueOr, supplying
 * its own fallback.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Asks the handlers for a byte limit; a handler answers by setting a non-negative value.
 */
public class ByteLimitEvent extends Event {
    private static final String message;
    /**
     * Stays null until a handler answers; the boxed Long lets "no answer" differ from an answer of
     * 0.
     */
    private Long value;


            public ByteLimitEvent(EventContext context) {
        super(context);
    }


            public long getValueOr(long defaultValue) {
        // For example, getValueOr(1024) returns 1024 when no handler called setValue, and 0 when a
        // handler set 0.
        return value != null ? value.longValue() : defaultValue;
    }


            public void setValue(long value) {
        // A negative value fails the assertion before anything is stored, so a stored value is
        // never negative.
        Assert.greaterOrEqual(value, 0L, message);
        this.value = new Long(value);
        setHandled();
    }


            public ByteLimitEvent dispatch() {
        iterateHandlers();
        return this;
    }


            /**
             * Each bound handler must be a ConfigChangeListener; any other type throws
             * ClassCastException.
             */
            protected void accept(EventHandler handler) {
        ((ConfigChangeListener) handler).onEvent(this);
    }

    static {
        message = decodeString(decodeChars(""));
    }

    // Unmasks the encoded string constants.
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input gets this extra XOR with 0x15 before the position-based keys
        // are applied.
        if (chars.length == 1) {
            chars[0] ^= 0x15;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key repeats every five positions, chosen by the index modulo 5.
            switch (i % 5) {
                case 0:
                    key = 87;
                    break;
                case 1:
                    key = 98;
                    break;
                case 2:
                    key = 123;
                    break;
                case 3:
                    key = 68;
                    break;
                default:
                    key = 21;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
