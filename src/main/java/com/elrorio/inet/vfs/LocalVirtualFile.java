/*
 * Virtual file backed by a java.io.File on the local disk, whose real location comes from the
 * descriptor. Mutating operations first consult the held AccessPermissions and throw
 * SecurityException or IOException before touching the disk. Derived files made by createSuccessor
 * and createUniqueFile copy this file's permissions, secured flag and denied flag. The IOException
 * messages come from a static table built by two private helpers when the class loads.
 */
package com.elrorio.inet.vfs;

import com.elrorio.inet.util.FileInputStream;
import com.elrorio.inet.util.FileOutputStream;
import com.elrorio.util.FileInfo;
import com.elrorio.util.FileTools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class LocalVirtualFile extends VirtualFile {

    /**
     * Appended to prefixes shorter than three characters in createUniqueFile.
     */
    private static final String tempPadding = decodeString(decodeChars(""));
    private final File file;
    /**
     * Caches the class used by rename to check the destination type; it is loaded lazily on the
     * first call.
     */
    static Class fileClass = null;

    public LocalVirtualFile(VirtualLocalFileDescriptor descriptor) {
        super(descriptor);
        file = new File(descriptor.getRealPath());
    }

    public String getRealPath() {
        return file.getAbsolutePath();
    }

    /**
     * Builds the file for a path below this one by appending the resolved remainder to the real
     * directory. For example, if this path is /docs and the child resolves to /docs/a/b.txt, the
     * suffix is /a/b.txt with slashes turned into the platform separator. The substring step
     * assumes the resolved child starts with this path.
     */
    public VirtualFile createSuccessor(String child) {

        child = PathUtil.resolve(path, child);
        // A child that resolves to this same path yields this object itself, not a copy.
        if (path.equals(child)) {
            return this;
        }

        String suffix = child.substring(path.length()).replace('/', File.separatorChar);

        String realPath = (new File(file, suffix)).getAbsolutePath();

        VirtualLocalFileDescriptor descriptor = new VirtualLocalFileDescriptor();
        descriptor.setPath(child);
        descriptor.setAccessPermissions(new AccessPermissions(accessPermissions));
        descriptor.setRealPath(realPath);
        descriptor.setSecured(secured);
        descriptor.setDenied(denied);

        return new LocalVirtualFile(descriptor);
    }

    public boolean isDirectory() {
        return file.isDirectory();
    }

    public boolean exists() {
        return file.exists();
    }

    public long getLength() {
        return file.length();
    }

    public long getModificationTime() {
        return file.lastModified();
    }

    /**
     * File.setLastModified reports failure by returning false, so that result is turned into an
     * exception here.
     */
    public void setModificationTime(long time) throws IOException {
        if (!file.setLastModified(time)) {
            throw new IOException(messages[1]);
        }
    }

    /**
     * Creates a new empty file with a generated name inside this file's real directory and wraps
     * it in a virtual file that shares this file's settings.
     */
    public VirtualFile createUniqueFile(String prefix) throws IOException {

        // File.createTempFile throws IllegalArgumentException for prefixes under three characters,
        // so short prefixes are padded first.
        if (prefix.length() < 3) { // File.createTempFile() error prevention
            prefix += tempPadding;
        }

        File file = File.createTempFile(prefix, "", this.file);
        String child = this.path + "" + file.getName();

        VirtualLocalFileDescriptor descriptor = new VirtualLocalFileDescriptor();
        descriptor.setPath(child);
        descriptor.setAccessPermissions(new AccessPermissions(accessPermissions));
        descriptor.setRealPath(file.getAbsolutePath());
        descriptor.setSecured(secured);
        descriptor.setDenied(denied);

        return new LocalVirtualFile(descriptor);
    }

    /**
     * A missing file is a silent no-op. Otherwise the deletion permission that matches the kind of
     * entry (directory or file) must be present.
     */
    public void delete(boolean recursive) throws IOException {

        if (!exists()) {
            return;
        }

        boolean isDirectory = isDirectory();
        if (isDirectory && !accessPermissions.isDirectoryDeletionAllowed() ||
                !isDirectory && !accessPermissions.isFileDeletionAllowed()) {
            throw new SecurityException();
        }

        // FileTools.delete reports failure through its boolean result, which is converted to an
        // IOException here.
        if (!FileTools.delete(file, recursive)) {
            throw new IOException(messages[0]);
        }
    }

    /**
     * Succeeds without doing anything if a directory is already there, but fails if a plain file
     * occupies the path. mkdirs creates any missing parent directories as well.
     */
    public void createDirectory() throws IOException {

        if (exists()) {
            if (!file.isDirectory()) {
                throw new IOException(messages[3]);
            }
            return;
        }

        if (!accessPermissions.isDirectoryMakingAllowed()) {
            throw new SecurityException();
        }

        if (!file.mkdirs()) {
            throw new IOException(messages[2]);
        }
    }

    /**
     * Moves this entry to the real path of another LocalVirtualFile. A file needs deletion rights
     * here and upload rights at the destination. A directory needs directory deletion here and
     * directory making at the destination.
     */
    public void rename(VirtualFile destination) throws IOException {

        // Compares the destination's class with the one loaded by the name in messages[6], caching
        // it in fileClass, and rejects any other class before the cast below.
        if (!(fileClass == null ? (fileClass = loadClass(messages[6])) : fileClass).equals(destination.getClass())) {
            throw new IOException(messages[7]);
        }

        File newFile = new File(((LocalVirtualFile)destination).getRealPath());

        if (!file.exists()) {
            throw new IOException(messages[5]);
        }

        AccessPermissions destinationPermissions = destination.getAccessPermissionsCopy();
        boolean fileCase = !isDirectory() && accessPermissions.isFileDeletionAllowed()
                && destinationPermissions.isFileUploadingAllowed();
        boolean directoryCase = isDirectory() && accessPermissions.isDirectoryDeletionAllowed()
                && destinationPermissions.isDirectoryMakingAllowed();
        if (fileCase || directoryCase) {
            if (!file.renameTo(newFile)) {
                throw new IOException(messages[4]);
            }
        } else {
            // This path is taken when the permissions allow neither case.
            throw new IOException();
        }
    }

    /**
     * For a plain file, returns just that file's own info. For a directory, returns its entries
     * filtered by the listing permissions.
     */
    public FileInfo[] list() {

        if (file.isFile()) {
            return new FileInfo[]{asFileInfo()};
        }

        File[] list = file.listFiles();
        // File.listFiles returns null when the path is not a directory or cannot be read, which
        // gives an empty listing.
        if (list == null) {
            return new FileInfo[0];
        }

        List infos = new ArrayList();

        for (int i = 0; i < list.length; i++) {
            File f = list[i];
            // Directories and files are filtered by separate permissions, so either kind can be
            // hidden on its own.
            boolean directoryCase = f.isDirectory() && accessPermissions.isDirectoriesListingAllowed();
            boolean fileCase = !f.isDirectory() && accessPermissions.isFileListingAllowed();
            if (directoryCase || fileCase) {
                infos.add(new FileInfo(f));
            }
        }

        return (FileInfo[])infos.toArray(new FileInfo[infos.size()]);
    }

    /**
     * The skip value is passed to the stream so reading starts at that offset.
     */
    public InputStream getInputStream(long skip) throws IOException {
        return new FileInputStream(file, skip);
    }

    public OutputStream getOutputStream(long skip) throws IOException {
        return new FileOutputStream(file, skip);
    }

    public FileInfo asFileInfo() {
        return new FileInfo(file);
    }
    /**
     * Resolves a class by name. A ClassNotFoundException is wrapped in NoClassDefFoundError, and
     * any Throwable from either step leaves unchecked through rethrow.
     */
    static Class loadClass(String className) {
        try {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException e) {
                throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }
    /**
     * Type erasure lets this throw a checked Throwable without declaring it. The RuntimeException
     * return type lets callers write throw rethrow(e) and satisfy the compiler.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T)throwable;
    }

    /**
     * Messages indexed by the methods above: 0 for delete, 1 for setModificationTime, 2 and 3 for
     * createDirectory, 4, 5 and 7 for rename, and 6 as the class name rename loads.
     */
    private static final String[] messages = new String[] {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
    };

    /**
     * Flips a one-character input with a fixed XOR before decodeString runs. Inputs of any other
     * length pass through unchanged.
     */
    private static char[] decodeChars(String base) {
        char[] chars = base.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 121;
        }
        return chars;
    }

    /**
     * XORs each char in place with one of five constants chosen by i % 5, so index 7 uses the
     * third constant because 7 % 5 = 2. The resulting string is interned.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] = (char) (chars[i] ^ ((i % 5 == 0) ? 49 : ((i % 5 == 1) ? 40 : ((i % 5 == 2) ? 84 : ((i % 5 == 3) ? 112 : 121)))));
        }
        return new String(chars).intern();
    }
}
