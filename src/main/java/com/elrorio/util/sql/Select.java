package com.elrorio.util.sql;

import com.elrorio.util.Assert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Representation of a SQL "select" statement.
 */
public class Select {

    private final String table;
    private final Field[] fields;
    private final Criterion criterion;
    private final Order order;

    private static final String[] maskedStrings = new String[]{
            unmask(toMaskedChars("")),
            unmask(toMaskedChars("")),
            unmask(toMaskedChars("")),
            unmask(toMaskedChars("")),
            unmask(toMaskedChars(""))
    };

    /**
     * Creates a new instance with the given query elements.
     *
     * @param table     - the table to operate on.
     * @param fields    - the fields to select.
     * @param criterion - the criterion to apply (or <code>null</code> if none).
     * @param order     - the "order by" to apply (or <code>null</code> if none).
     */
    public Select(String table, Field[] fields, Criterion criterion, Order order) {
        Assert.isValidString(table);
        this.table = table;
        Assert.notNull(fields);
        this.fields = fields;
        this.criterion = criterion;
        this.order = order;
    }

    /**
     * Creates a prepared statement based on this query.
     *
     * @param conn - the connection to use.
     * @return <code>PreparedStatement</code>.
     * @throws Exception If anything might go wrong.
     */
    public PreparedStatement createStatement(Connection conn) throws Exception {
        PreparedStatement stmt = conn.prepareStatement(createClause());
        addCriterion(stmt);
        return stmt;
    }

    /**
     * Returns the select's SQL fragment.
     *
     * @return <code>String</code>.
     */
    public String toString() {
        return createClause();
    }

    private String createClause() {
        StringBuffer clause = new StringBuffer(maskedStrings[2]);
        appendFields(clause);
        appendTable(clause);
        appendCriterion(clause);
        appendOrderBy(clause);
        return clause.toString();
    }

    private void addCriterion(PreparedStatement stmt) throws SQLException {
        if (criterion != null) {
            criterion.addTo(stmt, 1);
        }
    }

    private void appendFields(StringBuffer clause) {
        int loopBreakFlag = Field.fieldBreakFlag;
        if (fields.length != 0) {
            int loop = 0;
            while (loop < this.fields.length) {
                if (loop > 0) {
                    clause.append(maskedStrings[1]);
                }
                clause.append(this.fields[loop].getName());
                loop++;
                if (loopBreakFlag != 0) break;
            }
            if (loopBreakFlag == 0) return;
        }
        clause.append("");
    }

    private void appendTable(StringBuffer clause) {
        clause.append(maskedStrings[0]).append(this.table);
    }

    private void appendCriterion(StringBuffer clause) {
        if (criterion != null) {
            clause.append(maskedStrings[3]).append(criterion);
        }
    }

    private void appendOrderBy(StringBuffer clause) {
        if (order != null) {
            clause.append(maskedStrings[4]).append(order);
        }
    }

    /** Converts the string to characters; a single character gets an extra XOR. */
    private static char[] toMaskedChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) chars[0] ^= 1;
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
                        len = '%';
                        break;
                    case 1:
                        len = 'F';
                        break;
                    case 2:
                        len = '\035';
                        break;
                    case 3:
                        len = '\021';
                        break;
                    default:
                        len = '\001';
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
