/*
 * Enforces an upload quota held in the inherited quota object. Each ConnectEvent feeds a value
 * from the event into quota.onBytesTransferred and fires a FileUploadQuotaExceededEvent whenever
 * the quota then reports exceeded. While it stays exceeded, ServiceInfo requests are denied with
 * UploadDenial and DeleteEvent requests with UploadQuotaDenial. Statistics events are filled from
 * the inherited quota value and transferred-byte getters, and the constructor passes its limits
 * straight to the base class before binding handlers.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.FileUploadQuotaExceededEvent;
import com.elrorio.inet.mft.common.StatisticsEvent;
import com.elrorio.inet.vfs.ConnectEvent;
import com.elrorio.inet.vfs.ConnectHandler;
import com.elrorio.inet.vfs.DeleteEvent;
import com.elrorio.inet.vfs.DeleteHandler;
import com.elrorio.inet.vfs.UploadDenial;
import com.elrorio.inet.vfs.UploadQuotaDenial;
import com.elrorio.inet.vfs.VfsDownloadListener;
import com.elrorio.inet.vfs.ServiceInfo;

import java.util.logging.Level;

public class FileUploadQuotaGuard extends AbstractQuotaEvent implements ConnectHandler, DeleteHandler,
        VfsDownloadListener {

    /**
     * Entry 0 is passed into each quota-exceeded event, 1 prefixes the startup log line, and 2 to
     * 4 name the event classes bound here.
     */
    private static final String[] names = new String[]{
            xorToString(xorToChars("")),
            xorToString(xorToChars("")),
            xorToString(xorToChars("")),
            xorToString(xorToChars("")),
            xorToString(xorToChars("")),
    };

    /**
     * The four values go to the base class without any check here; their ranges and meaning are
     * defined there.
     */
    public FileUploadQuotaGuard(Domain domain, long maxValue, long currentValue, long start, long reset) {
        super(domain, maxValue, currentValue, start, reset);
        logger.log(Level.INFO, names[1] + context);
        bindEvents();
    }

    public void handle(StatisticsEvent event) {
        event.setUploads(getQuotaValue(), getTransferredBytes());
    }

    public void handle(ConnectEvent connectEvent) {
        // Locking the shared quota makes the add and the exceeded test one step. Because the test
        // runs on every connect, the exceeded event fires again on each connect while the quota
        // stays over its limit, not just on the first crossing.
        synchronized (quota) {
            quota.onBytesTransferred(connectEvent.getTimeout());
            if (quota.isExceeded()) {
                new FileUploadQuotaExceededEvent(context, quota.getValue(), names[0], connectEvent.getAccount().getLogin()).fire();
            }
        }
    }

    /**
     * Denial depends only on the current exceeded state, with no record of earlier denials.
     */
    public void handle(ServiceInfo event) {
        if (quota.isExceeded()) {
            event.setDenied(new UploadDenial());
        }
    }

    /**
     * Uses UploadQuotaDenial, which differs from the UploadDenial that ServiceInfo requests
     * receive.
     */
    public void handle(DeleteEvent event) {
        if (quota.isExceeded()) {
            event.setDenied(new UploadQuotaDenial());
        }
    }

    /**
     * Adds three registrations after the base class's own, and unbindEvents removes them first and
     * then lets the base class unbind.
     */
    protected void bindEvents() {
        super.bindEvents();
        context.bind(uploadEventClass == null ? (uploadEventClass = loadClass(names[4])) : uploadEventClass, this);
        context.bind(transferEventClass2 == null ? (transferEventClass2 = loadClass(names[3])) : transferEventClass2, this);
        context.bind(denialEventClass == null ? (denialEventClass = loadClass(names[2])) : denialEventClass, this);
    }

    protected void unbindEvents() {
        context.unbind(uploadEventClass == null ? (uploadEventClass = loadClass(names[4])) : uploadEventClass, this);
        context.unbind(transferEventClass2 == null ? (transferEventClass2 = loadClass(names[3])) : transferEventClass2, this);
        context.unbind(denialEventClass == null ? (denialEventClass = loadClass(names[2])) : denialEventClass, this);
        super.unbindEvents();
    }

    /**
     * A missing class is wrapped in NoClassDefFoundError with its cause, then thrown unchecked
     * through rethrow.
     */
    static Class loadClass(String className) {
        try {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException ex) {
                throw new NoClassDefFoundError().initCause(ex);
            }
        } catch (Throwable x) {
            throw rethrow(x);
        }
    }

    /**
     * These three cached Class objects are filled lazily by bindEvents or unbindEvents and shared
     * by all instances.
     */
    static Class uploadEventClass;

    static Class transferEventClass2;

    static Class denialEventClass;

    // Decodes an XOR-masked string constant
    private static char[] xorToChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 51);
        }
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by index modulo 5 from 69, 91, 29, 70, 51; for
     * example, index 4 uses 51. The result is interned.
     */
    private static String xorToString(char[] chars) {
        int length = chars.length;
        char[] result = chars;
        for (int index = 0; length > index; index++) {
            char[] target = result;
            int position = index;
            char current = target[position];
            int key;
            switch (index % 5) {
                case 0:
                    key = 69;
                    break;
                case 1:
                    key = 91;
                    break;
                case 2:
                    key = 29;
                    break;
                case 3:
                    key = 70;
                    break;
                default:
                    key = 51;
                    break;
            }
            target[position] = (char)(current ^ key);
        }
        return new String(result).intern();
    }

    /**
     * Lets a checked Throwable be thrown without declaring it, and callers write "throw
     * rethrow(x)" so the compiler sees the method exit.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
