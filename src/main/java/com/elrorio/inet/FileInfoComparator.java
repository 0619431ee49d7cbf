/*
 * Sorts FileInfo entries with directories (type 'd') first, then by name ignoring case.
 */
package com.elrorio.inet;

import com.elrorio.util.FileInfo;

import java.util.Comparator;

public class FileInfoComparator implements Comparator {

    protected FileInfoComparator() {
    }

    public int compare(Object o1, Object o2) {
        FileInfo fi1 = (FileInfo)o1;
        FileInfo fi2 = (FileInfo)o2;
        
        if ((fi1.getType() == 'd') && (fi2.getType() != 'd')) return -1;
        if ((fi1.getType() != 'd') && (fi2.getType() == 'd')) return 1;
        // Only reached when both entries are directories or both are not, so a directory "Zed"
        // still sorts before a file "abc".
        return fi1.getName().compareToIgnoreCase(fi2.getName());
    }
}
