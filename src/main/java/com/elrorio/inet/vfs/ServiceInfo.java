/*
 * Permission request for a file at an offset of zero or more, dispatched to VfsDownloadListener
 * handlers; dispatch runs them all, then calls assertNotDenied, which may throw
 * PermissionException, and returns this instance for chaining.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;

public class ServiceInfo extends FilePermissionRequest {

    private final long offset;
    private static final String message = decodeString(decodeChars(""));

    public ServiceInfo(EventContext c, Account account, VirtualFile file, long offset) {
        super(c, account, file);
        // A negative offset fails here, before any handler can see the request.
        Assert.greaterOrEqual(offset, 0L, message);
        this.offset = offset;
    }

    public ServiceInfo dispatch() throws PermissionException {
        iterateHandlers();
        assertNotDenied();
        return this;
    }

    public long getOffset() {
        return offset;
    }

    protected void accept(EventHandler handler) {
        ((VfsDownloadListener) handler).handle(this);
    }

    private static char[] decodeChars(java.lang.String input) {
        char[] chars = input.toCharArray();
        // A one-char input gets an extra XOR with 84 before decodeString runs on it.
        if (chars.length == 1) chars[0] ^= 84;
        return chars;
    }

    /**
     * XORs each char in place with keys cycling by index mod 5 through 126, 34, 9, 17 and 84, then
     * interns the result.
     */
    private static java.lang.String decodeString(char[] input) {
        char[] chars = input;
        for (int i = 0, length = chars.length; i < length; i++) {
            switch (i % 5) {
            case 0:
                chars[i] ^= 126;
                break;
            case 1:
                chars[i] ^= 34;
                break;
            case 2:
                chars[i] ^= 9;
                break;
            case 3:
                chars[i] ^= 17;
                break;
            default:
                chars[i] ^= 84;
                break;
            }
        }
        return new java.lang.String(chars).intern();
    }

}
