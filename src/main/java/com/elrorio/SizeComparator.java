/*
 * Orders FileEntry3 entries by size through boxed Long comparison: sizes 10 and 20 give a negative
 * result, which becomes positive when the inherited ascending flag is false.
 */
package com.elrorio;

public class SizeComparator extends EntryComparator {

    public int compare(Object fe1, Object fe2) {
        int result = 0;
        FileEntry3 a1 = (FileEntry3) fe1;
        FileEntry3 b1 = (FileEntry3) fe2;

        Long size1 = new Long(a1.getSize());
        Long size2 = new Long(b1.getSize()); // CREATE CONVENIENCE OBJECTS

        boolean check = KeyEvent2.enabled;

        // possible null pointers
        if (size1 == null && size2 == null) {
            if (check)
                result = size1.compareTo(size2);
        } else {
            result = size1.compareTo(size2);
        }

        // check sort order
        if (!ascending) result = -(result);

        return result;
    }
}
