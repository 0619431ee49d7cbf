package com.elrorio;

import java.util.Comparator;

/**
 * Orders {@link FileEntry3} objects for {@link SortedEntries}.
 */
public abstract class EntryComparator implements Comparator {

    protected boolean ascending = true;

    public void setDirectoriesFirst(boolean directoriesFirst) {
    }
}
