/*
 * Permission request asking handlers whether an account may position at a byte offset in a file.
 * The constructor rejects negative offsets with a message built by two private helpers, and
 * execute fails if any handler denied the request.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;

public class SeekPermissionRequest extends FilePermissionRequest {

    private final long offset;

    public SeekPermissionRequest(EventContext source, Account account, VirtualFile dst, long offset) {
        super(source, account, dst);
        Assert.greaterOrEqual(offset, 0L, OFFSET_ASSERT_MESSAGE);
        this.offset = offset;
    }

    /**
     * Every handler runs before the denial check, so a later handler cannot undo an earlier
     * handler's denial.
     */
    public SeekPermissionRequest execute() throws PermissionException {
        iterateHandlers();
        assertNotDenied();
        return this;
    }

    public long getOffset() {
        return offset;
    }

    /**
     * Every handler registered for this request must implement SeekHandlerB, or the cast throws a
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((SeekHandlerB)handler).handle(this);
    }
    private static final String OFFSET_ASSERT_MESSAGE = decodeString(decodeChars(""));

    /**
     * A single-character input gets an extra XOR; inputs of any other length pass through
     * unchanged.
     */
    private static char[] decodeChars(String base) {
        char[] chars = base.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 44;
        }
        return chars;
    }

    /**
     * XORs each char in place with one of five constants selected by i % 5; index 4 uses the last
     * one. The result is interned.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] = (char) (chars[i] ^ ((i % 5 == 0) ? 19 : ((i % 5 == 1) ? 28 : ((i % 5 == 2) ? 9 : ((i % 5 == 3) ? 26 : 44)))));
        }
        return new String(chars).intern();
    }
}
