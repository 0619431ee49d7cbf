/*
 * File event that also carries a byte offset. The constructor rejects negative offsets through
 * Assert.greaterOrEqual, using a message built by two private helpers. Handlers must implement
 * OffsetRequestHandler.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class OffsetPermissionRequest extends FileEvent {

    private final long offset;

    public OffsetPermissionRequest(EventContext context, Account account, VirtualFile file, long offset, boolean directoryDestination) {
        super(context, account, file, directoryDestination);
        int count = FileEvent.counter;
        // An offset of 0 is allowed; any negative value fails the assertion.
        Assert.greaterOrEqual(offset, 0L, OFFSET_ASSERT_MESSAGE);
        this.offset = offset;
        if (Event.handledCount != 0) {
            count++;
            FileEvent.counter = count;
        }
    }

    public long getOffset() {
        return offset;
    }

    protected void accept(EventHandler handler) {
        ((OffsetRequestHandler) handler).handle(this);
    }
    private static final String OFFSET_ASSERT_MESSAGE = decodeString(decodeChars(""));

    /**
     * A single-character input gets an extra XOR; inputs of any other length are returned as they
     * are.
     */
    private static char[] decodeChars(String base) {
        char[] chars = base.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 16;
        }
        return chars;
    }

    /**
     * XORs each char in place with one of five constants selected by i % 5. For example, index 6
     * uses the second constant because 6 % 5 = 1. The result is interned.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] = (char) (chars[i] ^ ((i % 5 == 0) ? 75 : ((i % 5 == 1) ? 68 : ((i % 5 == 2) ? 46 : ((i % 5 == 3) ? 47 : 16)))));
        }
        return new String(chars).intern();
    }
}
