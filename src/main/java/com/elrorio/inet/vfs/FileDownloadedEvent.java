/*
 * An event on a file that also carries a byte count, which must be zero or more. accept casts each
 * handler to RenameHandler and calls its handle method, so only handlers implementing that
 * interface can receive it.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * {@link RenameHandler} class will receive this event.
 */

public class FileDownloadedEvent extends FileEvent {

    private final long bytes;

    public FileDownloadedEvent(EventContext context, Account account, VirtualFile source, long bytes, boolean active) {
        super(context, account, source, active);
        // A negative count is rejected, while zero is accepted. fieldName labels the failed
        // assertion; static init has already set it before any constructor runs.
        Assert.greaterOrEqual(bytes, 0L, fieldName);
        this.bytes = bytes;
    }

    public long getBytes() {
        return bytes;
    }

    protected void accept(EventHandler handler) {
        ((RenameHandler) handler).handle(this);
    }

    /**
     * Built once at class initialization through toMaskedChars and unmask.
     */
    private static final String fieldName = unmask(toMaskedChars(""));

    /**
     * Only a string of exactly one char has that char XORed; any other length is returned as is.
     */
    private static char[] toMaskedChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x20);
        }
        return chars;
    }

    // Decodes an obfuscated string literal.
    private static String unmask(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Each char's key is chosen by its index modulo 5. The XOR happens in place and the
            // result is interned.
            switch (i % 5) {
                case 0:
                    key = 127;
                    break;
                case 1:
                    key = 88;
                    break;
                case 2:
                    key = 72;
                    break;
                case 3:
                    key = 113;
                    break;
                default:
                    key = 32;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
