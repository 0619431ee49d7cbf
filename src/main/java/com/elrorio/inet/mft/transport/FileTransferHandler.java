/*
 * Enforces transfer permissions per session and keeps per-context download and upload tallies.
 * After handle(ContextEvent2) binds this handler on a session context, each permission callback
 * first checks the file's own access flags where relevant. It then re-issues an equivalent request
 * carrying the Domain and turns any PermissionException into a denial on the original request.
 * Successful download and upload checks increment a Counter stored as an option on the event
 * context. The current count is passed into the next check, so the Domain-side request sees how
 * many transfers the context has already made.
 */
package com.elrorio.inet.mft.transport;

import com.elrorio.inet.ContextEvent2;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.SessionEventHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.vfs.DeleteEvent;
import com.elrorio.inet.vfs.DeleteHandler;
import com.elrorio.inet.vfs.DownloadDenial;
import com.elrorio.inet.vfs.PermissionChecker;
import com.elrorio.inet.vfs.SeekHandlerB;
import com.elrorio.inet.vfs.SeekPermissionRequest;
import com.elrorio.inet.vfs.UploadDenial;
import com.elrorio.inet.vfs.UploadHandler;
import com.elrorio.inet.vfs.VfsDownloadListener;
import com.elrorio.inet.vfs.ServiceInfo;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;
import com.elrorio.util.Counter;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;

public class FileTransferHandler implements SessionEventHandler, UploadHandler, SeekHandlerB, DeleteHandler, VfsDownloadListener {

    /**
     * Option keys under which the upload and download Counters live on an event context. They are
     * initialized by the same decoder as the class-name table.
     */
    protected static final String uploadOptionKey = decode(prepare(""));
    protected static final String downloadOptionKey = decode(prepare(""));
    protected final Domain session;
    static Class downloadEventClass;
    static Class downloadCompletedClass;
    static Class uploadEventClass;
    static Class uploadCompletedClass;
    private static final String[] strings = new String[4];

    public FileTransferHandler(Domain session) {
        Assert.notNull(session);

        this.session = session;
    }

    public void handle(ContextEvent2 contextEvent) {
        SessionContext context = contextEvent.getClient();

        // Four event classes are bound, each loaded on first use and cached statically. strings
        // indexes 1, 3, 2 and 0 feed the download, download-completed, upload and upload-completed
        // fields respectively.
        context.bind(downloadEventClass == null ? (downloadEventClass = loadClass(strings[1])) : downloadEventClass, this);
        context.bind(downloadCompletedClass == null ? (downloadCompletedClass = loadClass(strings[3])) : downloadCompletedClass, this);
        context.bind(uploadEventClass == null ? (uploadEventClass = loadClass(strings[2])) : uploadEventClass, this);
        context.bind(uploadCompletedClass == null ? (uploadCompletedClass = loadClass(strings[0])) : uploadCompletedClass, this);
    }

    public void handle(PermissionChecker checker) {
        VirtualFile file = checker.getFile();

        // The file-level flag is tested first. A denial here returns before the Domain check and
        // leaves the download count untouched.
        if (!file.getAccessPermissionsCopy().isFileDownloadingAllowed()) {
            checker.setDenied(new DownloadDenial());
            return;
        }

        EventContext context = checker.getContext();
        Counter counter = (Counter) context.getOption(downloadOptionKey);
        // A context with no counter yet counts as zero downloads.
        long downloads = null != counter ? counter.getValue() : 0;

        PermissionChecker permissionChecker = new PermissionChecker(session,
                checker.getAccount(), file, downloads);

        try {
            permissionChecker.dispatch();

            // The counter is incremented only after dispatch returns normally. For example, with 3
            // recorded downloads the Domain check sees 3; if it passes, the counter is
            // incremented, and if it is denied, the counter stays as it was.
            incrementOption(context, downloadOptionKey);
        } catch (PermissionException exception) {
            checker.setDenied(exception);
        }
    }

    public void handle(SeekPermissionRequest request) {
        // Seeks have no file-level flag and no counter: the offset is forwarded unchanged, and
        // only the Domain-side verdict matters.
        SeekPermissionRequest permissionRequest = new SeekPermissionRequest(session,
                request.getAccount(), request.getFile(), request.getOffset());

        try {
            permissionRequest.execute();
        } catch (PermissionException exception) {
            request.setDenied(exception);
        }
    }

    public void handle(DeleteEvent event) {
        VirtualFile file = event.getFile();

        // Follows the download path, but is gated on the upload flag and tallied under
        // uploadOptionKey.
        if (!file.getAccessPermissionsCopy().isFileUploadingAllowed()) {
            event.setDenied(new UploadDenial());
            return;
        }

        EventContext context = event.getContext();
        Counter counter = (Counter) context.getOption(uploadOptionKey);
        long uploads = null != counter ? counter.getValue() : 0;

        DeleteEvent event1 = new DeleteEvent(session, event.getAccount(), file, uploads);

        try {
            event1.execute();

            incrementOption(context, uploadOptionKey);
        } catch (PermissionException exception) {
            event.setDenied(exception);
        }
    }


    public void handle(ServiceInfo event) {
        // Like the seek check, this forwards account, file and offset and records no count.
        final ServiceInfo event1 = new ServiceInfo(session, event.getAccount(), event.getFile(), event.getOffset());

        try {
            event1.dispatch();
        } catch (PermissionException exception) {
            event.setDenied(exception);
        }
    }

    private void incrementOption(EventContext context, String key) {
        Counter counter = (Counter) context.getOption(key);
        // Creates and stores the counter on first use, so later reads of this key find the same
        // object. Those reads include the count lookups in the permission handlers.
        if (null == counter) {
            counter = new Counter(0, Integer.MAX_VALUE, false);

            context.setOption(key, counter);
        }

        counter.increment();
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }

    // First decoding step: single-character constants get an extra XOR.
    private static char[] prepare(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            // One-character constants take an extra XOR with 0x4a before the five-key cycle.
            chars[0] ^= 0x4a;
        }
        return chars;
    }

    // Decodes a string constant with a repeating five-value XOR key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 47;
                    break;
                case 1:
                    key = 55;
                    break;
                case 2:
                    key = 29;
                    break;
                case 3:
                    key = 26;
                    break;
                default:
                    key = 74;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        strings[0] = decode(prepare(""));
        strings[1] = decode(prepare(""));
        strings[2] = decode(prepare(""));
        strings[3] = decode(prepare(""));
    }
}
