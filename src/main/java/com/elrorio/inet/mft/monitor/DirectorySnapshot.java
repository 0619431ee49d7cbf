/*
 * Records FileEntry objects for the contents of a directory and compares two such records to name
 * added, deleted and changed paths. The constructor scans at once through refresh. The copy
 * constructor rescans the same directory instead of copying entries, so a copy is a fresh view of
 * the disk. The find methods run a Difference over the two entry lists and turn the FileEntry
 * results into absolute paths.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.Assert;
import com.elrorio.util.collections.Difference;
import com.elrorio.util.collections.ObjectEqualityCriterion;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

final class DirectorySnapshot {
    private final File directory;
    private final boolean recursive;
    /**
     * Rebuilt from scratch by refresh; it stays an empty list when the directory cannot be listed.
     */
    private List entries;

    public DirectorySnapshot(File directory, boolean recursive) {
        Assert.notNull(directory);
        this.directory = directory;
        this.recursive = recursive;
        this.refresh();
    }

    public DirectorySnapshot(DirectorySnapshot snapshot) {
        this(snapshot.directory, snapshot.recursive);
    }

    public File getDirectory() {
        return this.directory;
    }

    public void refresh() {
        this.entries = new ArrayList();
        this.scan(this.directory);
    }

    public String[] findAdded(DirectorySnapshot other) {
        // Passes the other snapshot's entries first and this one's second, the reverse of
        // findDeleted, and matches entries by path alone through PathComparator.
        return this.toNames((new Difference(new PathComparator(this, null))).find(other.entries, this.entries));
    }

    public String[] findDeleted(DirectorySnapshot other) {
        return this.toNames((new Difference(new PathComparator(this, null))).find(this.entries, other.entries));
    }

    public String[] findChanged(DirectorySnapshot other) {
        // Uses whole-entry equality, so an entry whose size, timestamp or type differs between the
        // two lists does not match its counterpart.
        return this.toNames((new Difference(new ObjectEqualityCriterion())).find(this.entries, other.entries));
    }

    private void scan(File file) {
        boolean breakLoop = AbstractDirectoryMonitorEvent.loopBreakEnabled;
        File[] children = file.listFiles();
        // listFiles gives null when the file is not a directory or cannot be read, which ends this
        // branch of the scan.
        if (children == null) {
            return;
        }

        for (int i = 0; i < children.length; ++i) {
            File child = children[i];
            this.entries.add(new FileEntry(child));
            // The test is on the parent, which is a directory whenever listFiles returned an
            // array, so in recursive mode every child is scanned and plain files stop at the null
            // check above.
            if (file.isDirectory() && this.recursive) {
                this.scan(child);
            }

            if (breakLoop) {
                break;
            }
        }

    }

    private String[] toNames(List list) {
        boolean breakLoop = AbstractDirectoryMonitorEvent.loopBreakEnabled;
        String[] names = new String[list.size()];
        int i = 0;

        for (int size = list.size(); i < size; ++i) {
            names[i] = ((FileEntry)list.get(i)).getPath();
            if (breakLoop) {
                break;
            }
        }

        return names;
    }
}
