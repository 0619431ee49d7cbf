/*
 * Hands out FileNodes by path or by folder and child name, reports whether it is remote, and
 * releases resources.
 */
package com.elrorio.inet.file;

public interface FileSystem {
    void dispose();

    boolean isRemote();

    FileNode getFile(String path);

    FileNode getFile(FileNode folder, String name);
}
