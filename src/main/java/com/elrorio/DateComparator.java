/*
 * Orders FileEntry3 entries by their modification Date, puts an entry that has no date before one
 * that has a date, and flips the sign of the result when the inherited ascending flag is false.
 */
package com.elrorio;

import java.util.Date;

public class DateComparator extends EntryComparator {

    public int compare(Object fe1, Object fe2) {
        int result = 0;
        FileEntry3 a1 = (FileEntry3) fe1;
        FileEntry3 b1 = (FileEntry3) fe2;

        Date date1 = a1.getModified();
        Date date2 = b1.getModified();

        boolean check = KeyEvent2.enabled;

        // possible null pointers
        if (date1 == null && date2 == null) {
            if (check)
                result = date1.compareTo(date2);
        } else if (date1 == null || date2 == null) {
            // an entry without a date goes before the dated ones
            result = date1 == null ? -1 : 1;
        } else {
            result = date1.compareTo(date2);
        }

        // Negation reverses the order, so a negative result for an older first entry becomes
        // positive when sorting descending.
        if (!ascending) result = -(result);
        return result;
    }
}
