/*
 * Factory contract for virtual files: canCreate reports whether a descriptor is supported, and
 * createFile builds the file or throws VirtualFileCreationException.
 */
package com.elrorio.inet.vfs;

public interface VirtualFileFactory {

    boolean canCreate(VirtualFileDescriptor descriptor);

    VirtualFile createFile(VirtualFileDescriptor descriptor) throws VirtualFileCreationException;
}
