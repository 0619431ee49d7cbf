/*
 * Combined transfer quota rule. It adds amounts from connect events and file events to one
 * TransferQuota and fires FileTransferQuotaExceededEvent after each add that leaves the total at
 * or above the limit. While the quota is exceeded, it denies ServiceInfo, DeleteEvent,
 * PermissionChecker and SeekPermissionRequest events, each with its own denial type. It also
 * writes the limit and current count into statistics events. The constructor logs and binds six
 * event classes on top of the parent's two, and unbindEvents removes them in the same order before
 * calling the parent.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.common.FileTransferQuotaExceededEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.StatisticsEvent;
import com.elrorio.inet.vfs.ConnectEvent;
import com.elrorio.inet.vfs.ConnectHandler;
import com.elrorio.inet.vfs.DeleteEvent;
import com.elrorio.inet.vfs.DeleteHandler;
import com.elrorio.inet.vfs.DownloadDenial;
import com.elrorio.inet.vfs.DownloadQuotaDenial;
import com.elrorio.inet.vfs.ApplicationFileStore;
import com.elrorio.inet.vfs.FileEvent;
import com.elrorio.inet.vfs.ListingHandler;
import com.elrorio.inet.vfs.PermissionChecker;
import com.elrorio.inet.vfs.SeekHandlerB;
import com.elrorio.inet.vfs.SeekPermissionRequest;
import com.elrorio.inet.vfs.UploadDenial;
import com.elrorio.inet.vfs.UploadHandler;
import com.elrorio.inet.vfs.UploadQuotaDenial;
import com.elrorio.inet.vfs.VfsDownloadListener;
import com.elrorio.inet.vfs.ServiceInfo;
import com.elrorio.util.event.Event;

import java.util.logging.Level;

public class FileTransferQuotaRule extends AbstractQuotaEvent implements ConnectHandler, ListingHandler,
        DeleteHandler, VfsDownloadListener, UploadHandler, SeekHandlerB {

    /**
     * Six lazily resolved event classes shared by all instances. Each one maps to a fixed index in
     * names, and bindEvents and unbindEvents use the same mapping.
     */
    static Class openEventClass;
    static Class readEventClass;
    static Class writeEventClass;
    static Class listEventClass;
    static Class renameEventClass;
    static Class deleteEventClass;

    private static final String[] names;

    public FileTransferQuotaRule(Domain domain, long maxBytes, long resetPeriod,
                                 long transferredBytes, long nextResetTime) {
        super(domain, maxBytes, resetPeriod, transferredBytes, nextResetTime);
      // names[7] is the log prefix. Binding happens inside the constructor, so the rule is live
      // once it has been constructed.
      logger.log(Level.INFO, names[7] + context);
        bindEvents();
    }

    /**
     * Reports the limit and current count as transfer statistics.
     */
    public void handle(StatisticsEvent event) {
        event.setTransfers(getQuotaValue(), getTransferredBytes());
    }

    /**
     * Adds the value returned by getTimeout to the counter under the quota lock, then fires the
     * exceeded event if the total is at or over the limit. names[6] is the text passed with that
     * event.
     */
    public void handle(ConnectEvent event) {
        synchronized (quota) {
            quota.onBytesTransferred(event.getTimeout());
            if (quota.isExceeded()) {
                new FileTransferQuotaExceededEvent(context, quota.getValue(), names[6], event.getAccount().getLogin()).fire();
            }
        }
    }

    /**
     * Adds the offset of the event, cast to ApplicationFileStore, to the counter. The add and the
     * check run as one step under the quota lock, and the event fires after every add past the
     * limit.
     */
    public void handle(FileEvent event) {
        synchronized (quota) {
            quota.onBytesTransferred(((ApplicationFileStore) event).getOffset());
            if (quota.isExceeded()) {
                new FileTransferQuotaExceededEvent(context, quota.getValue(), names[6], event.getAccount().getLogin()).fire();
            }
        }
    }

    /**
     * Checks the limit without locking and relies on the volatile counter. When the quota is
     * exceeded, the event gets an UploadDenial.
     */
    public void handle(ServiceInfo event) {
        if (quota.isExceeded()) {
            event.setDenied(new UploadDenial());
        }
    }

    /**
     * When the quota is exceeded, a delete is refused with UploadQuotaDenial; otherwise the event
     * is left untouched.
     */
    public void handle(DeleteEvent event) {
        if (quota.isExceeded()) {
            event.setDenied(new UploadQuotaDenial());
        }
    }

    /**
     * Gives a DownloadDenial once the count reaches the limit.
     */
    public void handle(PermissionChecker event) {
        if (quota.isExceeded()) {
            event.setDenied(new DownloadDenial());
        }
    }

    /**
     * Gives a DownloadQuotaDenial once the count reaches the limit.
     */
    public void handle(SeekPermissionRequest request) {
        if (quota.isExceeded()) {
            request.setDenied(new DownloadQuotaDenial());
        }
    }

    /**
     * Binds this object to the event classes it handles.
     */
    protected void bindEvents() {
        super.bindEvents();
        // The name indexes do not follow the field order: open uses 4, read 0, write 3, list 2,
        // rename 1 and delete 5. unbindEvents repeats exactly this mapping, so a change here must
        // be made there too.
        context.bind(openEventClass == null ? (openEventClass = classForName3(names[4])): openEventClass, this);
        context.bind(readEventClass == null ? (readEventClass = classForName3(names[0])): readEventClass, this);
        context.bind(writeEventClass == null ? (writeEventClass = classForName3(names[3])): writeEventClass, this);
        context.bind(listEventClass == null ? (listEventClass = classForName3(names[2])): listEventClass, this);
        context.bind(renameEventClass == null ? (renameEventClass = classForName3(names[1])): renameEventClass, this);
        context.bind(deleteEventClass == null ? (deleteEventClass = classForName3(names[5])): deleteEventClass, this);
    }

    /**
     * Unbinds this object from the event classes it handles.
     */
    protected void unbindEvents() {
        // Copies the shared IPAccessRule.unbindCounter before unbinding. After all unbinds, it
        // stores the copy plus one only when Event.flag is non-zero; with a zero flag the counter
        // stays unchanged.
        int counter = IPAccessRule.unbindCounter;
        context.unbind(openEventClass == null ? (openEventClass = classForName3(names[4])): openEventClass, this);
        context.unbind(readEventClass == null ? (readEventClass = classForName3(names[0])): readEventClass, this);
        context.unbind(writeEventClass == null ? (writeEventClass = classForName3(names[3])): writeEventClass, this);
        context.unbind(listEventClass == null ? (listEventClass = classForName3(names[2])): listEventClass, this);
        context.unbind(renameEventClass == null ? (renameEventClass = classForName3(names[1])): renameEventClass, this);
        context.unbind(deleteEventClass == null ? (deleteEventClass = classForName3(names[5])): deleteEventClass, this);
        super.unbindEvents();
        if (Event.flag != 0) {
            counter++;
            IPAccessRule.unbindCounter = counter;
        }
    }

    /**
     * Converts a missing class into NoClassDefFoundError, keeping the lookup failure as its cause.
     */
    static Class classForName3(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] xorToChars(String s) {
        char[] chars  = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x1f;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key picked by index modulo 5 and returns the interned
     * string.
     */
    private static String xorToString(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 0xc;
                    break;
                case 1:
                    chars[i] ^= 0x35;
                    break;
                case 2:
                    chars[i] ^= 0x13;
                    break;
                case 3:
                    chars[i] ^= 0x6d;
                    break;
                default:
                    chars[i] ^= 0x1f;
            }
        }
        return new String(chars).intern();
    }

    static
    {
      // Indexes 0 to 5 hold the six event class names, 6 the text passed with the exceeded event,
      // and 7 the log prefix.
      names = (new String[] { xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")), xorToString(xorToChars("")) });
    }
}
