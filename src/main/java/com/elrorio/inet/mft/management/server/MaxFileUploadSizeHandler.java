/*
 * Handles the maximum-file-upload-size service and binds itself into the event context when
 * constructed. onDescriptorRequest turns a matching descriptor into a DownloadSizeGuard response
 * after a permission check. handleDescriptorRequest works the other way, building a descriptor
 * from a guard's limit. The access and class-collection events report the message class. Three
 * static Class fields are resolved by name from a decoded string table on first use and then
 * cached. Every event method is synchronized on the instance.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.AbstractAuthenticationModule;
import com.elrorio.inet.mft.management.descriptors.MaxFileUploadSizeServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.DownloadSizeGuard;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class MaxFileUploadSizeHandler extends AbstractServiceHandler
        implements ServiceClassEventHandler {

    /**
     * All three are null until first use and are then filled by the conditional expressions below.
     * Being static, they are shared across instances.
     */
    static Class commonMessageClass;
    static Class descriptorClass;
    static Class bindKeyClass;
    private static final String[] strings = {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };

    public MaxFileUploadSizeHandler(EventContext ctx, String service, DataFileFactory dataFileFactory) {
        super(ctx, service, dataFileFactory);
        // Runs during construction, so the handler is already bound when the constructor returns.
        bindEvents();
    }

    public synchronized void onDescriptorRequest(ExecuteEvent event) {
        // Only descriptors whose class is exactly descriptorClass are handled; all others are
        // ignored.
        if (!isSupported(event.getServiceDescriptor())) return;
        try {
            checkPermission(event, commonMessageClass == null ? (commonMessageClass = classForName(strings[1])) : commonMessageClass);

            MaxFileUploadSizeServiceDescriptor sd = (MaxFileUploadSizeServiceDescriptor) event.getServiceDescriptor();
            // The descriptor's value becomes the guard's limit.
            DownloadSizeGuard download = new DownloadSizeGuard(event.getSession(), sd.getValue());

            event.setResponse(download);
        } catch (PermissionException ex) {
            // A permission failure is answered with a ServerFlags error. Any other Throwable,
            // including a failed cast, is logged at WARNING and wrapped in a ServerException.
            event.setError(new ServerFlags());
        } catch (Throwable ex) {
            log.log(Level.WARNING, strings[3], ex);
            event.setError(new ServerException(ex));
        }
    }

    public synchronized void handleDescriptorRequest(ServiceDescriptorEvent5 sdRequest) {
        // The match uses equals, not isAssignableFrom, so a subclass of the message class is
        // ignored.
        if (!isMessageOfType(sdRequest.getRequest())) return;

        DownloadSizeGuard dl = (DownloadSizeGuard) sdRequest.getRequest();

        // The guard's limit is carried into the new descriptor.
        MaxFileUploadSizeServiceDescriptor descriptor = new MaxFileUploadSizeServiceDescriptor(dl.getLimit());
        sdRequest.setServiceDescriptor(descriptor);
    }

    public synchronized void handleAccessEvent(ServiceAccessRequest access) {
        // Passes the descriptor class and the message class to the inherited denial check.
        checkDenied(access,
                descriptorClass == null ? (descriptorClass = classForName(strings[2])) : descriptorClass,
                commonMessageClass == null ? (commonMessageClass = classForName(strings[1])) : commonMessageClass);
    }

    public synchronized void onServiceClassEvent(ClassCollectionEvent event) {
        // Adds the message class to the collection being gathered.
        event.addClass(commonMessageClass == null ? (commonMessageClass = classForName(strings[1])) : commonMessageClass);
    }

    protected void bindEvents() {
        // The superclass bindings are done first, then this handler is bound under bindKeyClass.
        super.bindEvents();

        eventContext.bind(bindKeyClass == null ? (bindKeyClass = classForName(strings[0])) : bindKeyClass, this);
    }

    protected boolean isSupported(ServiceDescriptor sd) {
        // Requires an exact class match, so a subclass of the descriptor returns false.
        return (descriptorClass == null ? (descriptorClass = classForName(strings[2])) : descriptorClass).equals(sd.getClass());
    }

    private boolean isMessageOfType(AbstractAuthenticationModule ps) {
        return (commonMessageClass == null ? (commonMessageClass = classForName(strings[1])) : commonMessageClass)
                .equals(ps.getClass());
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError with
            // the original as its cause. This lets the lazy lookups inside expressions work
            // without try blocks.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] decodeChars(String input) {
        // Uses the same decoding scheme as ManagerRequestHandler, with a different
        // single-character key and cycle keys.
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 8);
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        int length = chars.length;
        char[] out = chars;
        for (int i = 0; length > i; i++) {
            char c = out[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 13;
                    break;
                case 1:
                    key = 82;
                    break;
                case 2:
                    key = 3;
                    break;
                case 3:
                    key = 69;
                    break;
                default:
                    key = 8;
                    break;
            }
            out[i] = (char) (c ^ key);
        }
        return new String(out).intern();
    }
}
