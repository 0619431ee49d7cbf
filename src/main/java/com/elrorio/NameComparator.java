/*
 * Orders FileEntry3 entries by name with compareToIgnoreCase, so "abc" comes before "ABD", and
 * reverses the result when the inherited ascending flag is false.
 */
package com.elrorio;

public class NameComparator extends EntryComparator {

    public int compare(Object fe1, Object fe2) {
        FileEntry3 a1 = (FileEntry3) fe1;
        FileEntry3 b1 = (FileEntry3) fe2;
        int result = 0;
        boolean check = KeyEvent2.enabled;
        String name1 = a1.getName();
        String name2 = b1.getName();

        if (name1 == null && name2 == null) {
            if (check)
                result = name1.compareToIgnoreCase(name2);
        } else {
            result = name1.compareToIgnoreCase(name2);
        }

        if (!ascending) result = -(result);
        return result;
    }
}
