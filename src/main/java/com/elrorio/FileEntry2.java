package com.elrorio;

import java.util.Date;

/**
 * An entry of a synchronization manifest: a local or remote file or directory below the
 * synchronized directory.
 */
public class FileEntry2 {

    private final String name;
    private final String subPath;
    private final long size;
    private final Date modified;
    private final String checksum;
    private final boolean directory;

    /**
     * @param name the entry's name
     * @param subPath the path of the entry's directory below the synchronized directory,
     *                empty for the synchronized directory itself
     * @param size the file size, or -1 when not known
     * @param modified the modification date, or null when not known
     * @param checksum the file checksum, or null when not known
     * @param directory whether the entry is a directory
     */
    public FileEntry2(String name, String subPath, long size, Date modified, String checksum,
                      boolean directory) {
        this.name = name;
        this.subPath = subPath;
        this.size = size;
        this.modified = modified;
        this.checksum = checksum;
        this.directory = directory;
    }

    public String getName() {
        return name;
    }

    /**
     * @return the entry's path below the synchronized directory, starting with a slash
     */
    public String getPath() {
        return subPath + "/" + name;
    }

    public long getSize() {
        return size;
    }

    public Date getModified() {
        return modified;
    }

    public String getChecksum() {
        return checksum;
    }

    public boolean isDirectory() {
        return directory;
    }
}
