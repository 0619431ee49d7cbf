/*
 * Carries a file event plus a byte offset that must be zero or more, and hands itself to handlers
 * as a ListingHandler when the base event iterates them.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ApplicationFileStore extends FileEvent {

    private final long offset;
    private static final String message = decodeString(decodeChars(""));

    public ApplicationFileStore(EventContext source, Account account, VirtualFile file, long offset, boolean recursive) {
        super(source, account, file, recursive);
        // Zero passes; a negative offset fails this assertion before the field is set.
        Assert.greaterOrEqual(offset, 0L, message);
        this.offset = offset;
    }

    public long getOffset() {
        return offset;
    }

    /**
     * A handler of any other type raises ClassCastException here.
     */
    protected void accept(EventHandler handler) {
        ((ListingHandler) handler).handle(this);
    }

    private static char[] decodeChars(java.lang.String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) chars[0] ^= 127;
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by its index mod 5 (14, 115, 24, 30, 127), so
     * index 7 gives 7 % 5 = 2 and key 24; the result is interned.
     */
    private static java.lang.String decodeString(char[] input) {
        char[] chars = input;
        for (int i = 0, length = chars.length; i < length; i++) {
            switch (i % 5) {
            case 0:
                chars[i] ^= 14;
                break;
            case 1:
                chars[i] ^= 115;
                break;
            case 2:
                chars[i] ^= 24;
                break;
            case 3:
                chars[i] ^= 30;
                break;
            default:
                chars[i] ^= 127;
                break;
            }
        }
        return new java.lang.String(chars).intern();
    }
}
