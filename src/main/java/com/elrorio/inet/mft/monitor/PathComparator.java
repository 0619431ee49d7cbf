/*
 * Matching rule for Difference that pairs two FileEntry objects when their absolute paths are
 * equal ignoring case, so paths that differ only in letter case count as the same file.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.collections.BinaryCriterion;

final class PathComparator implements BinaryCriterion {
    private final DirectorySnapshot snapshot;

    private PathComparator(DirectorySnapshot snapshot) {
        this.snapshot = snapshot;
    }

    public boolean accepts(Object object1, Object object2) {
        FileEntry entry1 = (FileEntry)object1;
        FileEntry entry2 = (FileEntry)object2;
        return entry1.getPath().equalsIgnoreCase(entry2.getPath());
    }

    /**
     * The tag argument is ignored; DirectorySnapshot passes null.
     */
    PathComparator(DirectorySnapshot snapshot, DirectorySnapshotTag tag) {
        this(snapshot);
    }
}
