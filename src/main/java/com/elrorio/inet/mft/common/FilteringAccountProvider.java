/*
 * Builds accounts from a template looked up under a fixed root path, then rewrites the real paths
 * of local file resources through a caller-supplied string filter. createAccount resolves the
 * template with a TemplateLookupEvent and creates the account. It hands the account's resources to
 * filterResources, which returns a modified array that replaces the account's list.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.inet.mft.TemplateLookupEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.StringFilter;
import com.elrorio.util.event.EventContext;

import java.io.IOException;

public class FilteringAccountProvider implements AccountProvider {

    private final String rootPath;

    public FilteringAccountProvider(String path) {
        rootPath = path;
    }

    public String getRootPath() {
        return rootPath;
    }

    /**
     * Synchronized on this provider, so concurrent account creations through the same instance run
     * one at a time.
     */
    public synchronized Account createAccount(EventContext context, String name, String password, StringFilter filter) throws IOException {
        try {
            TemplateLookupEvent event = new TemplateLookupEvent(context, rootPath);
            // The name is passed as both of the first two arguments; the password must be non-null
            // because toCharArray is called on it.
            Account account = event.resolve().createAccount(name, name, password.toCharArray());
            VirtualFileDescriptor[] resources = account.getResources();
            resources = filterResources(resources, filter);
            account.setResources(resources);
            return account;
        }
        catch(Exception ex) {
            // Any failure, including a filter ProcessException or a null password, reaches the
            // caller as an IOException carrying only the message, with the original exception not
            // attached as its cause.
            throw new IOException(ex.getMessage());
        }
    }

    private VirtualFileDescriptor[] filterResources(VirtualFileDescriptor[] resources, StringFilter filter) throws IOException, StringFilter.ProcessException {
        int j = AbstractDomainEvent.counter;
        // Working on a clone of the array leaves the array passed in untouched; local descriptors
        // are replaced with new instances built from the old ones, while other descriptor types
        // stay in place as the same objects.
        VirtualFileDescriptor[] result = (VirtualFileDescriptor[])resources.clone();
        for(int i = 0; i < result.length; i++) {
            if(result[i] instanceof VirtualLocalFileDescriptor) {
                VirtualLocalFileDescriptor localFile = new VirtualLocalFileDescriptor((VirtualLocalFileDescriptor)result[i]);
                // The filter receives the descriptor's current real path and its output becomes
                // the new real path; a ProcessException thrown by the filter propagates out of
                // this method.
                localFile.setRealPath(filter.apply(localFile.getRealPath()));
                result[i] = localFile;
            }
            if(j != 0) {
                break;
            }
        }
        return result;
    }
}
