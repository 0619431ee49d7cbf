/*
 * Download quota rule. It adds the byte amounts reported by file events to the shared
 * TransferQuota and, once the count is at or over the limit, fires a download-quota-exceeded event
 * and denies seek and permission requests. It also writes the limit and the current count into
 * statistics events. The constructor logs the context and binds at once, so a rule starts
 * receiving events as soon as it is built and stays bound until unbindEvents is called. Its three
 * event classes are resolved by name and cached in static fields, alongside the two bound by the
 * parent.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.common.FileDownloadQuotaExceededEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.StatisticsEvent;
import com.elrorio.inet.vfs.DownloadDenial;
import com.elrorio.inet.vfs.DownloadQuotaDenial;
import com.elrorio.inet.vfs.ApplicationFileStore;
import com.elrorio.inet.vfs.FileEvent;
import com.elrorio.inet.vfs.ListingHandler;
import com.elrorio.inet.vfs.PermissionChecker;
import com.elrorio.inet.vfs.SeekHandlerB;
import com.elrorio.inet.vfs.SeekPermissionRequest;
import com.elrorio.inet.vfs.UploadHandler;

import java.util.logging.Level;

public class DownloadQuotaRule extends AbstractQuotaEvent implements ListingHandler, UploadHandler, SeekHandlerB {

    /**
     * Resolved on first use by bindEvents or unbindEvents and shared by all instances.
     */
    static Class downloadEventClass;
    static Class uploadEventClass;
    static Class denyEventClass;

    private static final String[] names;

    public DownloadQuotaRule(Domain domain, long maxBytes, long resetPeriod,
                             long transferredBytes, long nextResetTime) {
        super(domain, maxBytes, resetPeriod, transferredBytes, nextResetTime);
      // names[0] is the log prefix. bindEvents runs from inside the constructor, so an overriding
      // subclass's bindEvents would run before that subclass's own field initializers.
      logger.log(Level.INFO, names[0] + context);
        bindEvents();
    }

    /**
     * Reports the configured limit and the bytes counted so far in the current period.
     */
    public void handle(StatisticsEvent event) {
        event.setDownloads(getQuotaValue(), getTransferredBytes());
    }

    /**
     * Casts the event to ApplicationFileStore and adds its offset to the counter. The add and the
     * check run under the quota lock. The exceeded event fires after every add that leaves the
     * count at or above the limit, not only when the limit is first crossed. For example, with a
     * limit of 100, a count of 90 plus 20 gives 110 and fires; a further 5 gives 115 and fires
     * again.
     */
    public void handle(FileEvent event) {
        synchronized (quota) {
            quota.onBytesTransferred(((ApplicationFileStore) event).getOffset());
            if (quota.isExceeded()) {
          new FileDownloadQuotaExceededEvent(context, quota.getValue(), names[1], event.getAccount().getLogin()).fire();
            }
        }
    }

    /**
     * Takes no lock; transferredBytes is volatile, so the latest count is read. When the count is
     * below the limit, the request is left untouched.
     */
    public void handle(SeekPermissionRequest request) {
        if (quota.isExceeded()) {
            request.setDenied(new DownloadQuotaDenial());
        }
    }

    /**
     * Uses the same limit check as the seek handler but sets a DownloadDenial instead.
     */
    public void handle(PermissionChecker event) {
        if (quota.isExceeded()) {
            event.setDenied(new DownloadDenial());
        }
    }

    /**
     * Binds this object to the event classes it handles.
     */
    protected void bindEvents() {
        // The parent's two bindings come first, then these three. unbindEvents removes these three
        // first and the parent's last.
        super.bindEvents();
        context.bind(downloadEventClass == null ? (downloadEventClass = classForName2(names[2])): downloadEventClass, this);
        context.bind(uploadEventClass == null ? (uploadEventClass = classForName2(names[3])): uploadEventClass, this);
        context.bind(denyEventClass == null ? (denyEventClass = classForName2(names[4])): denyEventClass, this);
    }

    /**
     * Unbinds this object from the event classes it handles.
     */
    protected void unbindEvents() {
        context.unbind(downloadEventClass == null ? (downloadEventClass = classForName2(names[2])): downloadEventClass, this);
        context.unbind(uploadEventClass == null ? (uploadEventClass = classForName2(names[3])): uploadEventClass, this);
        context.unbind(denyEventClass == null ? (denyEventClass = classForName2(names[4])): denyEventClass, this);
        super.unbindEvents();
    }

    /**
     * Behaves like the parent's classForName: a missing class surfaces as NoClassDefFoundError
     * with the lookup failure as its cause.
     */
    static Class classForName2(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] xorToChars(String s) {
        char[] chars  = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x8;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by index modulo 5 and returns the interned
     * result.
     */
    private static String xorToString(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 0x64;
                    break;
                case 1:
                    chars[i] ^= 0x48;
                    break;
                case 2:
                    chars[i] ^= 0x42;
                    break;
                case 3:
                    chars[i] ^= 0x6e;
                    break;
                default:
                    chars[i] ^= 0x8;
            }
        }
        return new String(chars).intern();
    }

    static
    {
      // names[0] is the log prefix, names[1] the text passed with the exceeded event, and names[2]
      // to names[4] the three class names used by bindEvents.
      names = (new String[] { xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")) });
    }
}
