package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps the channel sessions that have been opened, as long as they are in use.
 */
public final class SessionRegistry {

    private static final Map sessions = Collections.synchronizedMap(new WeakHashMap());

    private SessionRegistry() {
    }

    public static void register(AbstractSession2 session) {
        Assert.notNull(session);
        sessions.put(session, Boolean.TRUE);
    }
}
