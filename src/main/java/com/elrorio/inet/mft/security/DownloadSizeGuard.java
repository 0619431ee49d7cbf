/*
 * Denies a ServiceInfo event whose offset has reached a fixed limit by attaching a DownloadDenial
 * to it. The constructor checks that the limit is non-negative, logs, and binds this handler for
 * one event class with the domain. unbindEvents removes that binding before the superclass
 * unbinds.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.common.AbstractAuthenticationModule;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.vfs.DownloadDenial;
import com.elrorio.inet.vfs.VfsDownloadListener;
import com.elrorio.inet.vfs.ServiceInfo;
import com.elrorio.util.Assert;

import java.util.logging.Level;

public class DownloadSizeGuard extends AbstractAuthenticationModule implements VfsDownloadListener {
    private final long limit;
    static Class eventClass;

    public DownloadSizeGuard(Domain domain, long limit) {
        super(domain);
        // A negative limit is rejected. A limit of 0 denies any event with an offset of 0 or more.
        Assert.greaterOrEqual(limit, 0L, strings[0]);
        this.limit = limit;
        logger.log(Level.INFO, strings[1] + this.domain);
        // Binding happens after the limit is assigned, so handle never sees an unset limit.
        bindEvents();
    }

    public long getLimit() {
        return limit;
    }

    public void handle(ServiceInfo event) {
        // The comparison is inclusive. With a limit of 100, an offset of 100 is denied and an
        // offset of 99 passes.
        if (event.getOffset() >= limit) {
            event.setDenied(new DownloadDenial());
        }
    }

    protected synchronized void bindEvents() {
        super.bindEvents();
        domain.bind(eventClass == null ? (eventClass = loadClass(strings[2])) : eventClass, this);
    }

    protected synchronized void unbindEvents() {
        // Unbinds this class's event before the superclass does, the reverse of bindEvents.
        domain.unbind(eventClass == null ? (eventClass = loadClass(strings[2])) : eventClass, this);
        super.unbindEvents();
    }

    /**
     * Rethrows a missing class as NoClassDefFoundError with the original exception as its cause.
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
            chars[0] = (char) ((int) chars[0] ^ 90);
        return chars;
    }

    // XOR-decodes an entry of the string table with a five-byte key
    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; len > i; ++i)
            chars[i] = (char) ((int) chars[i] ^ (
                    (i % 5 == 0) ? '+' :
                            (i % 5 == 1) ? '~' :
                                    (i % 5 == 2) ? ']' :
                                            (i % 5 == 3) ? 'L' : 'Z'));
        return new String(chars).intern();
    }

    /**
     * Index 0 is the assertion message, index 1 the log prefix, and index 2 the name of the bound
     * event class.
     */
    private static final String[] strings = new String[]{
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))};
}
