package com.elrorio.inet.vfs;

/**
 * Thrown when a {@link VirtualFileFactory} cannot create a virtual file.
 */
public class VirtualFileCreationException extends VirtualFileException {

    public VirtualFileCreationException(Throwable cause) {
        initCause(cause);
    }
}
