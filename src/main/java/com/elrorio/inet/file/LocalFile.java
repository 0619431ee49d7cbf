/*
 * FileNode backed by a java.io.File. Path, existence, size, hidden, writability, listing, create,
 * delete and rename map onto File calls. Owner, group, mode, ACL, most timestamps and most
 * attribute flags return fixed values, and their setters do nothing. Listing wraps each child path
 * in a new LocalFile. open builds a LocalFileHandle, and getFileSystem returns the LocalFileSystem
 * singleton.
 */
package com.elrorio.inet.file;

import com.elrorio.util.Assert;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocalFile implements FileNode {

    /**
     * Final, so a LocalFile always names the same path; separate instances for one path share no
     * state.
     */
    private final File file;
    /**
     * Per-instance flag changed only by setOpen; opening a handle does not touch it.
     */
    private boolean open;

    /**
     * Messages by index: 0 for a parent of the wrong type, 1 for a directory that can't be listed,
     * 2 for a move target of the wrong type, 3 for copyTo and getLinkTarget.
     */
    private static final String[] encodedStrings = new String[] {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };

    public LocalFile(String path) {
        Assert.notNull(path);
        this.file = new File(path);
    }

    /**
     * The parent must itself be a LocalFile; name resolves against its absolute path, so parent
     * "/tmp" and name "a.txt" give "/tmp/a.txt".
     */
    public LocalFile(FileNode parent, String name) {
        Assert.notNull(parent);
        Assert.notNull(name);
        Assert.isTrue(parent instanceof LocalFile, encodedStrings[0]);
        this.file = new File(parent.getPath2(), name);
    }

    public String getName4() {
        return file.getName();
    }

    public String getPath2() {
        // A relative path resolves against the JVM's working directory.
        return file.getAbsolutePath();
    }

    public FileNode getParent() {
        // File.getParent is null for a root and for a bare name like "a.txt", giving null here;
        // otherwise the parent path is wrapped in a new LocalFile.
        return file.getParent() == null ? null : new LocalFile(file.getParent());
    }

    public FileType getType() {
        // Directory is tested first. A path that is neither a directory nor a regular file,
        // including one that doesn't exist, comes out as unknown.
        if (file.isDirectory()) {
            return FileType.directory;
        }

        if (file.isFile()) {
            return FileType.regular;
        }

        return FileType.unknown;
    }

    public boolean isDirectory() {
        return file.isDirectory();
    }

    public long getSize() {
        // File.length returns 0 for a path that doesn't exist.
        return file.length();
    }

    public String getOwner() {
        return null;
    }

    public void setOwner(String owner) {
    }

    public String getGroup() {
        return null;
    }

    public void setGroup(String group) {
    }

    public FileMode getMode() {
        return null;
    }

    public void setMode(FileMode mode) {
    }

    public long getCreatedTime() {
        return 0;
    }

    public long getAccessedTime() {
        return 0;
    }

    public long getChangedTime() {
        return 0;
    }

    public long getBackupTime() {
        return 0;
    }

    public long getModifiedTime() {
        // Milliseconds become seconds by integer division, so 1999 ms gives 1; a missing file
        // gives 0.
        return file.lastModified() / 1000;
    }

    public long getMetaTime() {
        return 0;
    }

    public FileInfo2[] getAcl() {
        return null;
    }

    public void setAcl(FileInfo2[] acl) {
    }

    public boolean isReadOnly() {
        // A missing or unwritable file counts as read-only, since canWrite is false for both.
        return !file.canWrite();
    }

    public boolean isLink() {
        return false;
    }

    public boolean isHidden() {
        return file.isHidden();
    }

    public boolean isSystem() {
        return false;
    }

    public boolean isTemporary() {
        return false;
    }

    public void setTemporary(boolean temporary) {
    }

    public boolean isEncrypted() {
        return false;
    }

    public boolean isCompressed() {
        return false;
    }

    public boolean isSparse() {
        return false;
    }

    /**
     * Not part of FileNode; callable only through a LocalFile reference.
     */
    public boolean isMounted() {
        return false;
    }

    public boolean isExecutable() {
        return false;
    }

    public boolean isLocked() {
        return false;
    }

    public void setLocked(boolean lock) {
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public boolean exists() {
        return file.exists();
    }

    public void create() throws IOException {
        // If the file already exists, createNewFile returns false, the value is dropped and the
        // call returns normally.
        file.createNewFile();
    }

    public void makeDirectory() throws IOException {
        // mkdir creates only the last path element; missing parents are not made.
        file.mkdir();
    }

    public void copyTo(FileNode dst) throws IOException {
        // Copying is unsupported for local files and always throws.
        throw new IOException(encodedStrings[3]);
    }

    public void moveTo(FileNode dst) throws IOException {
        // The target must be a LocalFile, since the rename needs its java.io.File.
        Assert.isTrue(dst instanceof LocalFile, encodedStrings[2]);
        file.renameTo(((LocalFile) dst).file);
    }

    public void delete() throws IOException {
        file.delete();
    }

    /**
     * For a directory, subdirectories recurse (each deleting itself at the end) and files are
     * deleted directly, so the directory is empty when the final delete runs. A file skips
     * straight to that delete.
     */
    public void deleteRecursively() throws IOException {
        int counter = FileInfo2.counter;

        if (file.isDirectory()) {
            FileNode[] children = listFiles();

            for (int i = 0; i < children.length; i++) {
                if (children[i].isDirectory()) {
                    children[i].deleteRecursively();
                    if (counter != 0) {
                        children[i].delete();
                    }
                } else {
                    children[i].delete();
                }

                if (counter != 0) {
                    break;
                }
            }
        }

        delete();
    }

    public FileNode[] listFiles() throws IOException {
        // Delegates to the filtered overload.
        return listFiles(new WildcardNameFilter(""));
    }

    public FileNode[] listFiles(FileFilter2 directoryFilter) throws IOException {
        int counter = FileInfo2.counter;
        Assert.notNull(directoryFilter);
        // File.listFiles returns null when the path is not a directory or can't be read, and that
        // case becomes an IOException.
        File[] files = file.listFiles();

        if (files == null) {
            throw new IOException(encodedStrings[1]);
        }

        List list = new ArrayList();

        for (int i = 0; i < files.length; i++) {
            // Only the child's name is passed to the filter. Each child is built from
            // File.getPath, so it stays relative when this file's path is relative.
            if (directoryFilter.accept(files[i].getName())) {
                list.add(new LocalFile(files[i].getPath()));
            }

            if (counter != 0) {
                break;
            }
        }

        // Order follows File.listFiles, which does not sort.
        return (FileNode[]) (FileNode[]) list.toArray(new FileNode[list.size()]);
    }

    public FileNode getLinkTarget() throws IOException {
        // No link support here, matching isLink always returning false.
        throw new IOException(encodedStrings[3]);
    }

    public RandomAccessStream open(FileOpenOptions openOptions, FileAccessOptions accessOptions) throws IOException {
        // A new LocalFileHandle, and so a new RandomAccessFile, on every call.
        return new LocalFileHandle(this, openOptions, accessOptions);
    }

    public FileSystem getFileSystem() {
        return LocalFileSystem.getInstance();
    }

    // First step of undoing the XOR obfuscation of the string table.
    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();

        if (chars.length == 1) {
            int index = 0;
            chars[index] ^= '\u0015';
        }

        return chars;
    }

    // XORs each character with a repeating five-value key.
    private static String decodeString(char[] buffer) {
        int len = buffer.length;

        for (int i = 0; len > i; ++i) {
            int key = 0;
            switch (i % 5) {
                case 0:
                    key = 82;
                    break;
                case 1:
                    key = 118;
                    break;
                case 2:
                    key = 6;
                    break;
                case 3:
                    key = 37;
                    break;
                default:
                    key = 21;
            }

            buffer[i] = (char) (buffer[i] ^ key);
        }

        return (new String(buffer)).intern();
    }

}
