/*
 * Sends a non-negative sequence number out to RecordEventHandlers and carries a string result
 * back. A handler answers by calling setValue, which also marks the event handled, and dispatch
 * then checks that some handler did so.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class ResultEvent2 extends DomainEvent {

    private final int sequence;
    private String value;

    public ResultEvent2(Domain context, int seq) {
        super(context);
        // Negative sequence numbers are rejected at construction; zero is allowed.
        Assert.greaterOrEqual(seq, 0L, assertMessage);
        this.sequence = seq;
    }

    public int getSequence() {
        return sequence;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        Assert.notNull(value);
        this.value = value;
        setHandled();
    }

    /**
     * The handled check runs after every handler, and the event is returned so the caller can read
     * getValue directly.
     */
    public ResultEvent2 dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((RecordEventHandler) handler).onRecord(this);
    }

    private static char[] toCharKey(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x1c;
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, j = chars.length; i < j; i++) chars[i] ^= i % 5 == 0 ? 10 : ( i % 5 == 1 ? 55 : ( i % 5 == 2 ? 14 : ( i % 5 == 3 ? 75 : 28) ));
        return new String(chars).intern();
    }

    /**
     * Although it is declared after the helpers, it is initialised during class loading, before
     * any constructor uses it.
     */
    private static final String assertMessage = decodeString(toCharKey(""));
}
