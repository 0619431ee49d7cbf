/*
 * Base for files in the virtual tree, built from a descriptor. The path is resolved against the
 * root once in the constructor, and the permissions, secured flag and denied flag are fixed at
 * that point. Subclasses supply the storage operations, while containment and equality tests work
 * purely on the stored path strings.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class VirtualFile {

    protected final String path;
    protected final AccessPermissions accessPermissions;
    protected final boolean secured;
    protected final boolean denied;

    protected VirtualFile(VirtualFileDescriptor descriptor) {
        // Resolving against the root at construction keeps every stored path rooted, so the prefix
        // tests below compare like with like.
        path = PathUtil.resolve(PathUtil.rootPath(), descriptor.getPath());
        Assert.notNull(descriptor.getAccessPermissions());
        accessPermissions = descriptor.getAccessPermissions();
        secured = descriptor.isSecured();
        denied = descriptor.isDenied();
    }

    /**
     * Returns the path passed through PathUtil.format; getRawPath returns the stored form
     * unchanged.
     */
    public String getPath() {
        return PathUtil.format(path);
    }

    public String getRawPath() {
        return path;
    }

    /**
     * Returns a new AccessPermissions instance built from the held one, so callers get their own
     * object rather than this file's.
     */
    public AccessPermissions getAccessPermissionsCopy() {
        return new AccessPermissions(accessPermissions);
    }

    public boolean isSecured() {
        return secured;
    }

    public boolean isDenied() {
        return denied;
    }

    public abstract VirtualFile createSuccessor(String child);

    public abstract boolean isDirectory();

    public abstract boolean exists();

    public abstract long getLength();

    public abstract long getModificationTime();

    public abstract void setModificationTime(long time) throws IOException;

    public abstract VirtualFile createUniqueFile(String prefix) throws IOException;

    public abstract void delete(boolean recursive) throws IOException;

    public abstract void createDirectory() throws IOException;

    public abstract void rename(VirtualFile destination) throws IOException;

    public abstract FileInfo[] list() throws IOException;

    public abstract InputStream getInputStream(long skip) throws IOException;

    public abstract OutputStream getOutputStream(long skip) throws IOException;

    public abstract FileInfo asFileInfo();

    /**
     * True when the argument is this file or lies below it. The slash in the prefix test keeps /ab
     * from counting as inside /a, while /a/b does count.
     */
    public boolean isWithin(VirtualFile file) {
        return path.equals(file.path) || file.path.startsWith(path + "/");
    }

    /**
     * Resolves the string against the root first, then applies the same equal-or-below test as the
     * method above.
     */
    public boolean isWithin(String p) {
        p = PathUtil.resolve(PathUtil.rootPath(), p);
        return path.equals(p) || p.startsWith(path + "/");
    }

    public boolean isSamePath(VirtualFile file) {
        return path.equals(file.path);
    }

    public String toString() {
        return path;
    }
}
