/*
 * Captures a file's name, absolute path, modification time, length and directory flag once, at
 * construction, so later changes on disk do not alter the entry. Equality compares all five
 * values, which lets a snapshot diff treat any change in size or timestamp as a different entry.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.event.Event;

import java.io.File;

final class FileEntry {
    private final String name;
    private final String path;
    private final long lastModified;
    private final long length;
    private boolean directory;

    public FileEntry(File file) {
        this.name = file.getName();
        // The absolute path is the key that PathComparator matches on when added and deleted files
        // are found.
        this.path = file.getAbsolutePath();
        this.lastModified = file.lastModified();
        // Both values come from java.io.File, which reports zero for a file that does not exist.
        this.length = file.length();
        this.directory = file.isDirectory();
    }

    public String getName() {
        return this.name;
    }

    public String getPath() {
        return this.path;
    }

    public long getLastModified() {
        return this.lastModified;
    }

    public long getLength() {
        return this.length;
    }

    public boolean isDirectory() {
        return this.directory;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj != null && this.getClass() == obj.getClass()) {
            FileEntry that = (FileEntry)obj;
            if (this.directory != that.directory) {
                return false;
            } else if (this.length != that.length) {
                return false;
            } else if (this.lastModified != that.lastModified) {
                return false;
            } else if (!this.path.equals(that.path)) {
                return false;
            } else {
                return this.name.equals(that.name);
            }
        } else {
            return false;
        }
    }

    public int hashCode() {
        boolean breakLoop = AbstractDirectoryMonitorEvent.loopBreakEnabled;
        int result = this.name.hashCode();
        result = 31 * result + this.path.hashCode();
        // Folds the 64-bit value into 32 bits by XORing its high and low halves: 0x100000002
        // becomes 0x100000003, and the int cast keeps 3.
        result = 31 * result + (int)(this.lastModified ^ this.lastModified >>> 32);
        result = 31 * result + (int)(this.length ^ this.length >>> 32);
        result = 31 * result + (this.directory ? 1 : 0);
        if (breakLoop) {
            int count = Event.handledCount;
            Event.handledCount = count + 1;
        }

        return result;
    }

    public String toString() {
        return this.name;
    }
}
