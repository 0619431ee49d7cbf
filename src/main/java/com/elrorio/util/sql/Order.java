package com.elrorio.util.sql;

import com.elrorio.util.Assert;

/**
 * Represents a SQL "order by" clause.
 */
public class Order {

    private final Field[] fields;
    private final boolean ascending;

    private static final String[] maskedStrings = new String[]{
            unmask(toMaskedChars("")),
            unmask(toMaskedChars("")),
            unmask(toMaskedChars("")),
            unmask(toMaskedChars(""))
    };

    /**
     * Creates a new instance with the given fields and sort order.
     *
     * @param fields    - the fields to sort by.
     * @param ascending - flag indicating the sort order.
     */
    public Order(Field[] fields, boolean ascending) {
        Assert.greater(fields.length, 0L, maskedStrings[0]);
        this.fields = fields;
        this.ascending = ascending;
    }

    /**
     * Returns the order's SQL fragment.
     *
     * @return <code>String</code>.
     */
    public String toString() {
        int loopBreakFlag = Field.fieldBreakFlag;
        StringBuffer clause = new StringBuffer();
        int i = 0;
        while (i < this.fields.length) {
            if (i > 0) {
                clause.append(maskedStrings[3]);
            }
            clause.append(this.fields[i].getName());
            i++;
            if (loopBreakFlag != 0) break;
        }
        clause.append(ascending ? maskedStrings[2] : maskedStrings[1]);
        return clause.toString();
    }

    /** Converts the string to characters; a single character gets an extra XOR. */
    private static char[] toMaskedChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) chars[0] ^= 'L';
        return chars;
    }

    /** Decodes the characters in place with a repeating five-value XOR key. */
    private static String unmask(char[] maskedChars) {
        int len = maskedChars.length;
        int i = 0;
        while (true) {
            for (int p = i; len > i; p = i) {
                switch (p % 5) {
                    case 0:
                        len = '7';
                        break;
                    case 1:
                        len = '|';
                        break;
                    case 2:
                        len = '\025';
                        break;
                    case 3:
                        len = '4';
                        break;
                    default:
                        len = 'L';
                        break;
                }
                maskedChars[p] = (char) (maskedChars[p] ^ len);
                i++;
                len = maskedChars.length;
            }
            break;
        }
        return new String(maskedChars).intern();
    }

}
