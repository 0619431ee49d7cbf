/*
 * Abstract file-system entry: path and name access, type and size, ownership, mode, timestamps,
 * ACL, attribute flags, create, copy, move and delete operations, listing, and opening a
 * RandomAccessStream. LocalFile implements it over java.io.File. FileHandleInputStream and
 * FileHandleOutputStream rely on open, seek and then flush to finish with a handle.
 */
package com.elrorio.inet.file;

import java.io.IOException;

public interface FileNode {

    String getName4();

    String getPath2();

    /**
     * LocalFile returns null when File has no parent, such as a root or a bare relative name.
     */
    FileNode getParent();

    FileType getType() throws IOException;

    boolean isDirectory() throws IOException;

    long getSize() throws IOException;

    String getOwner() throws IOException;

    void setOwner(String owner) throws IOException;

    String getGroup() throws IOException;

    void setGroup(String group) throws IOException;

    FileMode getMode() throws IOException;

    void setMode(FileMode mode) throws IOException;

    /**
     * LocalFile returns 0 for every timestamp except getModifiedTime, which it gives in seconds.
     */
    long getCreatedTime() throws IOException;

    long getAccessedTime() throws IOException;

    long getChangedTime() throws IOException;

    long getBackupTime() throws IOException;

    long getModifiedTime() throws IOException;

    long getMetaTime() throws IOException;

    /**
     * Entries are FileInfo2 records; LocalFile returns null.
     */
    FileInfo2[] getAcl() throws IOException;

    void setAcl(FileInfo2[] acl) throws IOException;

    boolean isReadOnly() throws IOException;

    boolean isLink() throws IOException;

    boolean isHidden() throws IOException;

    boolean isSystem() throws IOException;

    boolean isTemporary() throws IOException;

    void setTemporary(boolean temporary) throws IOException;

    boolean isEncrypted() throws IOException;

    boolean isCompressed() throws IOException;

    boolean isSparse() throws IOException;

    boolean isExecutable() throws IOException;

    boolean isLocked() throws IOException;

    void setLocked(boolean lock) throws IOException;

    /**
     * LocalFile keeps this flag in memory only; open() does not set it.
     */
    boolean isOpen() throws IOException;

    void setOpen(boolean open) throws IOException;

    boolean exists() throws IOException;

    void create() throws IOException;

    void makeDirectory() throws IOException;

    void copyTo(FileNode dst) throws IOException;

    void moveTo(FileNode dst) throws IOException;

    void delete() throws IOException;

    /**
     * LocalFile deletes children before the node itself.
     */
    void deleteRecursively() throws IOException;

    FileNode[] listFiles() throws IOException;

    /**
     * LocalFile's listFiles calls only the name-based accept.
     */
    FileNode[] listFiles(FileFilter2 directoryFilter) throws IOException;

    FileNode getLinkTarget() throws IOException;

    /**
     * Each call yields a new handle; the caller releases it through flush.
     */
    RandomAccessStream open(FileOpenOptions openOptions, FileAccessOptions accessOptions) throws IOException;

    FileSystem getFileSystem();

}
