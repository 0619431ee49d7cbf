/*
 * Stateless singleton that wraps paths in new LocalFile objects; dispose does nothing and isRemote
 * is false.
 */
package com.elrorio.inet.file;

public final class LocalFileSystem implements FileSystem {

    private static final LocalFileSystem INSTANCE = new LocalFileSystem();

    public static LocalFileSystem getInstance() {
        return INSTANCE;
    }

    /**
     * A private constructor keeps INSTANCE the only object.
     */
    private LocalFileSystem() {
    }

    public FileNode getFile(String path) {
        return new LocalFile(path);
    }

    public FileNode getFile(FileNode folder, String name) {
        // The folder must be a LocalFile, as LocalFile's constructor asserts.
        return new LocalFile(folder, name);
    }

    public void dispose() {
    }

    public boolean isRemote() {
        return false;
    }

}
