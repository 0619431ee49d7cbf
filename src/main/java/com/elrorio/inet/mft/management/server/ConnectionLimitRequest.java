/*
 * Defines a permission request that carries a non-negative connection limit. request() first runs
 * every registered handler, casting each to ConfigEventHandler and passing it this request through
 * onConnectionLimitRequest. It then calls assertNotDenied, which can throw PermissionException,
 * and otherwise returns the same instance so the caller can chain on it.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.event.PermissionRequest;

public class ConnectionLimitRequest extends PermissionRequest {

    private final int limit;

    public ConnectionLimitRequest(EventContext context, int limit) {
        super(context);
        // Negative limits are rejected and zero is accepted. The int is widened to long for the
        // comparison, and the failure message comes from the string table below.
        Assert.greaterOrEqual(limit, 0L, strings[0]);
        this.limit = limit;
    }

    public int getLimit() {
        return limit;
    }

    public ConnectionLimitRequest request() throws PermissionException {
        // Handlers run before the denial check, so every handler sees the request before its
        // outcome is decided.
        iterateHandlers();
        assertNotDenied();
        return this;
    }

    /**
     * Called once for each handler by iterateHandlers. A handler that is not a ConfigEventHandler
     * raises ClassCastException here.
     */
    protected void accept(EventHandler eventHandler) {
        ((ConfigEventHandler) eventHandler).onConnectionLimitRequest(this);
    }
    
    /**
     * Built once at class load. Its single entry is used only as the assertion message in the
     * constructor.
     */
    private static final String strings[] = {decodeStrings(toXorChars(""))};
    
    // Applies the single-character XOR step of the string table encoding.
    private static char[] toXorChars(String from) {
        char[] value = from.toCharArray();
        if (value.length == 1) {
            value[0] ^= 'y';
        }
        return value;
    }
    
    // Decodes a string table entry with a five-byte rolling XOR key.
    private static String decodeStrings(char[] value) {
        for (int i = 0, length = value.length; i < length; i++) {
            char c = value[i];
            switch (i % 5) {
                // The key is chosen by position modulo five, so index 7 uses the case 2 key. XOR
                // with the same key restores the input.
                case 0: c ^= 'Q';                 break;
                case 1: c ^= 6;                   break;
                case 2: c ^= 'C';                 break;
                case 3: c ^= 'J';                 break;
                default: c = (char) (c ^ 'y');    break;
            }
            value[i] = c;
        }
        return new String(value).intern();
    }
}
