package com.elrorio.util;

import com.elrorio.util.regex.Regex;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

/**
 * FileTools provides static methods to operate on files and directory trees.
 */
public final class FileTools {

    /**
     * Deletes a file or directory; a directory's contents are deleted first when
     * <code>recursive</code> is set.
     *
     * @return <code>true</code> if the file or directory is gone.
     */
    public static boolean delete(File file, boolean recursive) {
        if (recursive && file.isDirectory()) {
            clearDirectory(file);
        }
        return file.delete();
    }

    /**
     * Deletes everything in a directory and keeps the directory.
     */
    public static void clearDirectory(File directory) {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            delete(files[i], true);
        }
    }

    /**
     * The length of a file, or the sum of the lengths of the files in a directory, those of its
     * subdirectories too when <code>recursive</code> is set.
     */
    public static long getLength(File file, boolean recursive) {
        if (!file.isDirectory()) {
            return file.length();
        }
        long length = 0;
        File[] files = file.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (!files[i].isDirectory() || recursive) {
                length += getLength(files[i], recursive);
            }
        }
        return length;
    }

    /**
     * The path, relative to <code>base</code> and with '/' between names, of the directory that
     * holds <code>file</code>; "" for a file right in <code>base</code>, <code>null</code> for one
     * outside it.
     */
    public static String getRelativePath(File base, File file) {
        try {
            return getRelativePath(base, file, true);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The path, relative to <code>base</code> and with '/' between names, of <code>file</code>'s
     * directory when <code>ofParent</code> is set, else of <code>file</code> itself.
     *
     * @throws IOException if the path is not inside <code>base</code>.
     */
    public static String getRelativePath(File base, File file, boolean ofParent) throws IOException {
        String basePath = base.getAbsolutePath();
        File target = ofParent ? file.getAbsoluteFile().getParentFile() : file.getAbsoluteFile();
        String path = target != null ? target.getPath() : "";
        if (path.equals(basePath)) {
            return "";
        }
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!path.startsWith(prefix)) {
            throw new IOException(path);
        }
        return path.substring(prefix.length()).replace(File.separatorChar, '/');
    }

    /**
     * The paths of all files below a directory, in its subdirectories too.
     */
    public static Vector listFiles(File directory) {
        Vector list = new Vector();
        collect(directory, list, false);
        return list;
    }

    /**
     * The paths of all empty directories below a directory.
     */
    public static Vector getEmptyDirList(File directory) {
        Vector list = new Vector();
        collect(directory, list, true);
        return list;
    }

    private static void collect(File directory, Vector list, boolean emptyDirectories) {
        File[] files = directory.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isDirectory()) {
                File[] children = files[i].listFiles();
                if (emptyDirectories && children != null && children.length == 0) {
                    list.add(files[i].getAbsolutePath());
                }
                collect(files[i], list, emptyDirectories);
            } else if (!emptyDirectories) {
                list.add(files[i].getAbsolutePath());
            }
        }
    }

    /**
     * The last <code>lines</code> lines of a file, as they stand in it, each ended by
     * <code>separator</code> (the last one as the file ends).
     */
    public static byte[] getTail(String fileName, int lines, byte[] separator) throws IOException {
        if (lines <= 0) {
            return new byte[0];
        }
        RandomAccessFile file = new RandomAccessFile(fileName, "r");
        try {
            long length = file.length();
            for (long window = 4096; ; window *= 2) {
                int size = (int) Math.min(length, window);
                byte[] data = new byte[size];
                file.seek(length - size);
                file.readFully(data);
                int start = findTailStart(data, lines, separator);
                if (start > 0 || size == length) {
                    byte[] tail = new byte[size - start];
                    System.arraycopy(data, start, tail, 0, tail.length);
                    return tail;
                }
            }
        } finally {
            IOTools.close(file);
        }
    }

    // the index after the separator that opens the last lines, or 0 if data holds fewer lines
    private static int findTailStart(byte[] data, int lines, byte[] separator) {
        int end = data.length;
        if (matches(data, end - separator.length, separator)) {
            end -= separator.length;
        }
        int count = 0;
        for (int i = end - separator.length; i >= 0; i--) {
            if (matches(data, i, separator) && ++count == lines) {
                return i + separator.length;
            }
        }
        return 0;
    }

    private static boolean matches(byte[] data, int offset, byte[] separator) {
        if (offset < 0 || separator.length == 0) {
            return false;
        }
        for (int i = 0; i < separator.length; i++) {
            if (data[offset + i] != separator[i]) {
                return false;
            }
        }
        return true;
    }

    private FileTools() {
    }

    /**
     * Accepts directories.
     */
    public static class DirectoryFilter implements FileFilter {
        public boolean accept(File file) {
            return file.isDirectory();
        }
    }

    /**
     * Accepts files, not directories, whose names match a regular expression.
     */
    public static class FileRegexpFilter implements FileFilter {
        private final Regex regex;

        public FileRegexpFilter(Regex regex) {
            Assert.notNull(regex);
            this.regex = regex;
        }

        public boolean accept(File file) {
            return file.isFile() && regex.matches(file.getName());
        }
    }
}
