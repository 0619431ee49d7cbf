/*
 * Turns descriptors for local storage into LocalVirtualFile objects. canCreate accepts only
 * VirtualLocalFileDescriptor instances, and callers check it before calling createFile. createFile
 * rewrites the real path through the injected StringFilter, creates the directory tree when the
 * descriptor asks for it, and wraps every failure in a VirtualFileCreationException.
 */
package com.elrorio.inet.mft.transport;

import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualFileCreationException;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.LocalVirtualFile;
import com.elrorio.inet.vfs.VirtualFileFactory;
import com.elrorio.util.Assert;
import com.elrorio.util.StringFilter;

import java.io.File;
import java.io.IOException;

public class LocalFileDescriptorFactory implements VirtualFileFactory {

    private final StringFilter pathFilter;
    /**
     * Message prefix for a failed mkdirs; the absolute path of the directory is appended to it.
     */
    private static final String DIRECTORY_CREATION_ERROR = decode(toChars(""));

    public LocalFileDescriptorFactory(StringFilter pathFilter) {

        // A null filter is rejected here because createFile applies it to every descriptor without
        // a check.
        Assert.notNull(pathFilter);
        this.pathFilter = pathFilter;
    }

    public boolean canCreate(VirtualFileDescriptor descriptor) {

        return descriptor instanceof VirtualLocalFileDescriptor;
    }

    public VirtualFile createFile(VirtualFileDescriptor descriptor) throws VirtualFileCreationException {

        try {
            // setRealPath acts on this new descriptor built from the argument rather than on the
            // caller's own object.
            VirtualLocalFileDescriptor local = new VirtualLocalFileDescriptor(
                    (VirtualLocalFileDescriptor) descriptor);
            local.setRealPath(pathFilter.apply(local.getRealPath()));
            File file = new File(local.getRealPath());

            // The directory is made only when it is missing and the descriptor asks for it; a
            // missing path without that flag still yields a LocalVirtualFile. mkdirs also creates
            // parent directories.
            if (!file.exists() && local.getCreateIfNotExists() && !file.mkdirs()) {
                throw new IOException(DIRECTORY_CREATION_ERROR + file.getAbsolutePath());
            }
            return new LocalVirtualFile(local);

        } catch (Exception e) {
            // Catching Exception covers the IOException above, a filter failure and a
            // ClassCastException for a non-local descriptor, all reported as one creation error.
            throw new VirtualFileCreationException(e);
        }
    }

    private static char[] toChars(String text) {

        char[] chars = text.toCharArray();
        // Only one-character inputs get this extra XOR before decode.
        if (chars.length == 1) {
            chars[0] ^= 0x7e;
        }
        return chars;
    }

    // reverses the rotating xor applied to the string constant
    private static String decode(char[] chars) {

        // Key chosen by index mod 5, changing the array in place; the result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 14;
                    break;
                case 1:
                    key = 109;
                    break;
                case 2:
                    key = 84;
                    break;
                case 3:
                    key = 19;
                    break;
                default:
                    key = 126;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
