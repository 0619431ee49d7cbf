package com.elrorio.util.sql;

import com.elrorio.util.Assert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Representation of a SQL "delete" statement.
 */
public class Delete {

    private final String table;
    private final Criterion criterion;

    private static final String[] maskedStrings = new String[]{
            unmask(toMaskedChars("")),
            unmask(toMaskedChars("")),
            unmask(toMaskedChars(""))
    };

    /**
     * Creates a new instance with the given table and criterion to apply.
     *
     * @param table     - the table to delete from.
     * @param criterion - the criterion to use (can be <code>null</code>).
     */
    public Delete(String table, Criterion criterion) {
        Assert.isValidString(table);
        this.table = table;
        this.criterion = criterion;
    }

    /**
     * Creates a prepared statement based on this delete.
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
     * Returns the delete's SQL fragment.
     *
     * @return <code>String</code>.
     */
    public String toString() {
        return createClause();
    }

    private String createClause() {
        StringBuffer clause = new StringBuffer(maskedStrings[2]);
        appendTable(clause);
        appendCriterion(clause);
        return clause.toString();
    }

    private void addCriterion(PreparedStatement stmt) throws SQLException {
        if (criterion != null) {
            criterion.addTo(stmt, 1);
        }
    }

    private void appendTable(StringBuffer clause) {
        clause.append(maskedStrings[0]).append(table);
    }

    private void appendCriterion(StringBuffer clause) {
        if (criterion != null) {
            clause.append(maskedStrings[1]).append(criterion);
        }
    }

    /** Converts the string to characters; a single character gets an extra XOR. */
    private static char[] toMaskedChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) chars[0] ^= 8;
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
                        len = 27;
                        break;
                    case 1:
                        len = 70;
                        break;
                    case 2:
                        len = 19;
                        break;
                    case 3:
                        len = 59;
                        break;
                    default:
                        len = 8;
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
