/*
 * Records one sort setting: a non-negative column index and a direction flag. Equality and
 * hashCode both use the column and the direction, so tokens with the same values are
 * interchangeable as map keys. Three label strings come from the static block: one is the message
 * for the column check and two make up the toString text.
 */
package com.elrorio.inet.mft.transport.web.tokens;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

public class SortOrderToken implements Token {

    private int column;
    private boolean ascending;

    private static final String[] labels;

    static {
        labels = new String[]{
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))
        };
    }

    public SortOrderToken(int column, boolean ascending) {
        {
            // Rejects negative columns and passes labels[0] as the message.
            Assert.greaterOrEqual(column, 0L, labels[0]);
            this.column = column;
            this.ascending = ascending;
        }
    }

    public boolean isAscending() {
        return ascending;
    }

    public int getColumn() {
        return column;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        SortOrderToken sortOrderToken = (SortOrderToken) obj;
        // Both fields must match, so column 2 ascending differs from column 2 descending.
        return column == sortOrderToken.column && ascending == sortOrderToken.ascending;
    }

    public int hashCode() {
        boolean counting = AuthToken.eventCounting;
        // For example, column 3 ascending gives 29 * 3 + 1 = 88, and descending gives 87.
        int result = 29 * column + (ascending ? 1 : 0);
        if (Event.handledCount != 0) {
            AuthToken.eventCounting = !counting;
        }
        return result;
    }

    public String toString() {
        // The text is built from labels[2], the runtime class, labels[1] and the direction flag.
        return new StringBuffer().append(labels[2]).
                append(getClass()).
                append(labels[1]).
                append(isAscending()).
                toString();
    }

    /**
     * XORs the character only when the string has exactly one; any other length is returned
     * unchanged.
     */
    private static char[] toChars(String string) {
        char[] result;
        result = string.toCharArray();
        if (result.length == 1) {
            result[0] ^= 'F';
        }
        return result;
    }

    /**
     * XORs each char in place with a repeating five-entry key by i % 5, then interns the result.
     */
    private static String decode(final char[] enc) {
        {
            int i = 0;
            final int s[] = {126, 46, 81, 55, 70};
            for (int len = enc.length; len > i; i++) {
                enc[i] ^= s[i % s.length];
            }
        }
        return new String(enc).intern();
    }
}
