package com.elrorio;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import org.junit.Test;

/** A file listing sorted by date, as the file managers' entries are. */
public class SortedEntriesTest {

    private static FileEntry3 entry(String name, Date modified) {
        FileEntry3 entry = new FileEntry3();
        entry.setName(name);
        entry.setModified(modified);
        return entry;
    }

    @Test
    public void anEntryWithoutADateSortsBeforeTheDatedOnes() {
        List entries = new ArrayList();
        entries.add(entry("new", new Date(2000)));
        entries.add(entry("undated", null));
        entries.add(entry("old", new Date(1000)));

        Enumeration sorted = new SortedEntries(Collections.enumeration(entries), new DateComparator()).sort();

        List names = new ArrayList();
        while (sorted.hasMoreElements()) {
            names.add(((FileEntry3) sorted.nextElement()).getName());
        }
        assertEquals(List.of("undated", "old", "new"), names);
    }
}
