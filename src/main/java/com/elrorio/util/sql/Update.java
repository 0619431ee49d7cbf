package com.elrorio.util.sql;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Representation of a SQL "update" statement.
 */
public class Update {

    private final String table;
    private final Field[] fields;
    private final Object[] values;
    private final Criterion criterion;

    private static final String[] maskedStrings = new String[]{
            unmask(toMaskedChars("")),
            unmask(toMaskedChars("")),
            unmask(toMaskedChars("")),
            unmask(toMaskedChars("")),
            unmask(toMaskedChars("")),
            unmask(toMaskedChars(""))
    };

    /**
     * Creates an instance with the given attributes.
     *
     * @param table     - the table to operate on.
     * @param fields    - the fields to update with values (which it shares with the values array).
     * @param values    - the actual values to copy into the table (must match the size of a non-empty fields array).
     * @param criterion - the criterion to apply (or <code>null</code> if no criterion is to be applied -
     *                  <em>this is dangerous!</em>).
     */
    public Update(String table, Field[] fields, Object[] values, Criterion criterion) {
        int loopBreakFlag = Field.fieldBreakFlag;
        Assert.isValidString(table);
        this.table = table;
        Assert.greater(fields.length, 0L, maskedStrings[4]);
        this.fields = fields;
        Assert.greater(values.length, 0L, maskedStrings[4]);
        this.values = values;
        Assert.areEqual(this.fields.length, this.values.length, maskedStrings[4]);
        this.criterion = criterion;
        if (loopBreakFlag != 0) {
            Event.breakCounter++;
        }
    }

    /**
     * Creates a prepared statement based on this update.
     *
     * @param conn - the <code>Connection</code> to use.
     * @return <code>PreparedStatement</code>.
     * @throws Exception If anything might go wrong.
     */
    public PreparedStatement createStatement(Connection conn) throws Exception {
        PreparedStatement stmt = conn.prepareStatement(createClause());
        addCriterion(stmt, addValues(stmt));
        return stmt;
    }

    /**
     * Returns the update's SQL fragment.
     *
     * @return <code>String</code>.
     */
    public String toString() {
        return createClause();
    }

    private String createClause() {
        StringBuffer clause = new StringBuffer(maskedStrings[0]);
        appendTable(clause);
        appendValues(clause);
        appendCriterion(clause);
        return clause.toString();
    }

    private int addValues(PreparedStatement stmt) throws SQLException {
        int loopBreakFlag = Field.fieldBreakFlag;
        int val = 0;
        while (val < this.values.length) {
            stmt.setObject(val + 1, this.values[val], this.fields[val].getType());
            val++;
            if (loopBreakFlag != 0) break;
        }
        return val + 1;
    }

    private void addCriterion(PreparedStatement stmt, int val) throws SQLException {
        if (criterion != null) {
            criterion.addTo(stmt, val);
        }
    }

    private void appendTable(StringBuffer clause) {
        clause.append(this.table);
    }

    private void appendValues(StringBuffer clause) {
        int loopBreakFlag = Field.fieldBreakFlag;
        clause.append(maskedStrings[2]);
        for (int val = 0; val < this.fields.length; val++) {
            if (val > 0) {
                clause.append(maskedStrings[1]);
            }
            clause.append(this.fields[val].getName()).append(maskedStrings[3]);
            if (loopBreakFlag != 0) break;
        }
    }

    private void appendCriterion(StringBuffer clause) {
        if (criterion != null) {
            clause.append(maskedStrings[5]).append(criterion);
        }
    }

    /** Converts the string to characters; a single character gets an extra XOR. */
    private static char[] toMaskedChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) chars[0] ^= 5;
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
                        len = '>';
                        break;
                    case 1:
                        len = '\002';
                        break;
                    case 2:
                        len = '\035';
                        break;
                    case 3:
                        len = 'P';
                        break;
                    default:
                        len = '\005';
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
