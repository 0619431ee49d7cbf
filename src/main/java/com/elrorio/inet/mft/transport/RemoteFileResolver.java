/*
 * Builds virtual files for remote resources. canCreate accepts only a VirtualRemoteFileDescriptor.
 * createFile fetches the Domain's resource pool, looks up the resource by the descriptor's name,
 * and combines both into a RemoteFile. When the resource is marked as using credentials, the
 * resolver's own username and password are applied to a copy() of the looked-up descriptor. Every
 * exception, including a missing resource, reaches the caller as VirtualFileCreationException.
 */
package com.elrorio.inet.mft.transport;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.resources.FindResourceRequest;
import com.elrorio.inet.mft.resources.GetResourcePoolRequest;
import com.elrorio.inet.mft.resources.RemoteFile;
import com.elrorio.inet.mft.resources.RemoteResourceDescriptor;
import com.elrorio.inet.mft.resources.VirtualRemoteFileDescriptor;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualFileCreationException;
import com.elrorio.inet.vfs.VirtualFileFactory;
import com.elrorio.util.Assert;
import com.elrorio.util.resources.ResourcePool;

public class RemoteFileResolver implements VirtualFileFactory {

    private final Domain session;
    /**
     * Applied only to resources whose descriptor reports getUsingCredentials; neither value is
     * checked for null here.
     */
    private final String username;
    private final String password;

    private static final String[] strings = new String[2];

    public RemoteFileResolver(Domain session, String username, String password) {
        Assert.notNull(session);
        
        this.session = session;
        this.username = username;
        this.password = password;
    }

    public boolean canCreate(VirtualFileDescriptor descriptor) {
        return descriptor instanceof VirtualRemoteFileDescriptor;
    }

    public VirtualFile createFile(VirtualFileDescriptor descriptor) throws VirtualFileCreationException {
        try {
            // A descriptor of another type throws ClassCastException here, which the catch below
            // wraps.
            VirtualRemoteFileDescriptor descriptor1 = (VirtualRemoteFileDescriptor) descriptor;

            GetResourcePoolRequest resourcePoolRequest = new GetResourcePoolRequest(session);

            // The pool is obtained before the lookup, so a failing pool request ends createFile
            // before any resource search.
            ResourcePool pool = resourcePoolRequest.fire().getPool();

            String resourceName = descriptor1.getName();

            FindResourceRequest findResourceRequest = new FindResourceRequest(session, resourceName);

            RemoteResourceDescriptor resourceDescriptor = (RemoteResourceDescriptor)
                    findResourceRequest.fire().getResourceDescriptor();

            if (resourceDescriptor == null) {
                // A missing resource becomes an exception whose message is strings[1], the
                // descriptor name and strings[0] in that order. It is then wrapped like any other
                // failure.
                throw new Exception(new StringBuffer().append(strings[1]).append(descriptor1.getName()).append(strings[0]).toString());
            }

            if (resourceDescriptor.getUsingCredentials()) {
                // Credentials are set on the result of copy(), not on the descriptor returned by
                // the lookup.
                resourceDescriptor = resourceDescriptor.copy();
                resourceDescriptor.setUsername(username);
                resourceDescriptor.setPassword(password);
            }

            return new RemoteFile(descriptor1, resourceDescriptor, pool, "");
        } catch (Exception exception) {
            // Catching Exception also covers runtime failures such as the cast above, so checked
            // and runtime exceptions alike reach callers as VirtualFileCreationException.
            throw new VirtualFileCreationException(exception);
        }
    }

    // First decoding step: single-character constants get an extra XOR.
    private static char[] prepare(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x7e;
        }
        return chars;
    }

    // Decodes a string constant with a repeating five-value XOR key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 84;
                    break;
                case 1:
                    key = 93;
                    break;
                case 2:
                    key = 85;
                    break;
                case 3:
                    key = 56;
                    break;
                default:
                    key = 126;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        strings[0] = decode(prepare(""));
        strings[1] = decode(prepare(""));
    }
}
