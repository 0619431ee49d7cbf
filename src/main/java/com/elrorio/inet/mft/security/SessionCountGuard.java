/*
 * Denies a DeleteEvent whose size has reached a fixed integer limit by attaching an
 * UploadQuotaDenial to it. The constructor checks that the limit is non-negative, logs, and binds
 * this handler with the domain for one event class. unbindEvents drops that binding before the
 * superclass's own unbinding.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.common.AbstractAuthenticationModule;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.vfs.DeleteEvent;
import com.elrorio.inet.vfs.DeleteHandler;
import com.elrorio.inet.vfs.UploadQuotaDenial;
import com.elrorio.util.Assert;

import java.util.logging.Level;

public class SessionCountGuard extends AbstractAuthenticationModule implements DeleteHandler {
    private final int limit;
    static Class eventClass;

    public SessionCountGuard(Domain domain, int limit) {
        super(domain);
        // A negative limit fails the assertion. A limit of 0 denies any event whose size is 0 or
        // more.
        Assert.greaterOrEqual(limit, 0L, strings[1]);
        this.limit = limit;
        logger.log(Level.INFO, strings[0] + this.domain);
        // Called after limit is set, so events delivered right after binding see the final limit.
        bindEvents();
    }

    public int getLimit() {
        return limit;
    }

    public void handle(DeleteEvent event) {
        // The comparison is inclusive. With a limit of 10, a size of 10 is denied and a size of 9
        // passes.
        if (event.getSize() >= limit) {
            event.setDenied(new UploadQuotaDenial());
        }
    }

    protected synchronized void bindEvents() {
        super.bindEvents();
        domain.bind(eventClass == null ? (eventClass = loadClass(strings[2])) : eventClass, this);
    }

    protected synchronized void unbindEvents() {
        // Unbinds in the reverse order of bindEvents: this class first, then the superclass.
        domain.unbind(eventClass == null ? (eventClass = loadClass(strings[2])) : eventClass, this);
        super.unbindEvents();
    }

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError, keeping it as the cause.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] = (char) ((int) chars[0] ^ 50);
        return chars;
    }

    // XOR-decodes an entry of the string table with a five-byte key
    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; len > i; ++i)
            chars[i] = (char) ((int) chars[i] ^ (
                    (i % 5 == 0) ? 'S' :
                            (i % 5 == 1) ? '\f' :
                                    (i % 5 == 2) ? ']' :
                                            (i % 5 == 3) ? '!' : '2'));
        return new String(chars).intern();
    }

    /**
     * Index 0 is the log prefix, index 1 the assertion message, and index 2 the name of the bound
     * event class.
     */
    private static final String[] strings = new String[]{
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))};
}
