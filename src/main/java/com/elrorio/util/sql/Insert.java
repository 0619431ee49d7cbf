package com.elrorio.util.sql;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Represents a SQL "insert" statement.
 */
public class Insert {

    private final String table;
    private final Field[] fields;
    private final Object[] values;

    private static final String[] maskedStrings = new String[]{
            unmask(toMaskedChars("")),
            unmask(toMaskedChars("")),
            unmask(toMaskedChars("")),
            unmask(toMaskedChars("")),
            unmask(toMaskedChars("")),
            unmask(toMaskedChars("")),
            unmask(toMaskedChars(""))
    };

    /**
     * Creates a new instance with the given attributes.
     *
     * @param table  - the table to insert into.
     * @param fields - the fields to insert values into.
     * @param values - the values to use (must match the fields list in length).
     */
    public Insert(String table, Field[] fields, Object[] values) {
        int fieldBreakFlag = Field.fieldBreakFlag;
        Assert.isValidString(table);
        this.table = table;
        Assert.greater(fields.length, 0L, maskedStrings[4]);
        this.fields = fields;
        Assert.greater(values.length, 0L, maskedStrings[4]);
        this.values = values;
        Assert.areEqual(this.fields.length, this.values.length, maskedStrings[5]);
        if (Event.breakCounter != 0) {
            fieldBreakFlag++;
            Field.fieldBreakFlag = fieldBreakFlag;
        }
    }

    /**
     * Creates a prepared statement based on this insert, utilizing the properties of the given
     * connection.
     *
     * @param conn - the connection to use.
     * @return <code>PreparedStatement</code>.
     * @throws Exception If anything might go wrong.
     */
    public PreparedStatement createStatement(Connection conn) throws Exception {
        PreparedStatement stmt = conn.prepareStatement(createClause());
        addValues(stmt);
        return stmt;
    }

    /**
     * Returns the insert's SQL fragment.
     *
     * @return <code>String</code>.
     */
    public String toString() {
        return createClause();
    }

    private String createClause() {
        StringBuffer sql = new StringBuffer(maskedStrings[2]);
        appendTable(sql);
        appendFields(sql);
        appendValues(sql);
        return sql.toString();
    }

    private void addValues(PreparedStatement stmt) throws SQLException {
        int loopBreakFlag = Field.fieldBreakFlag;
        int val = 0;
        while (val < this.values.length) {
            stmt.setObject(val + 1, this.values[val], fields[val].getType());
            val++;
            if (loopBreakFlag != 0) break;
        }
    }

    private void appendTable(StringBuffer sql) {
        sql.append(maskedStrings[6]).append(this.table);
    }

    private void appendFields(StringBuffer sql) {
        int loopBreakFlag = Field.fieldBreakFlag;
        sql.append(maskedStrings[0]);
        for (int val = 0; val < this.values.length; val++) {
            if (val > 0) {
                sql.append(maskedStrings[1]);
            }
            sql.append(this.fields[val].getName());
            if (loopBreakFlag != 0) break;
        }
        sql.append("");
    }

    private void appendValues(StringBuffer sql) {
        int loopBreakFlag = Field.fieldBreakFlag;
        sql.append(maskedStrings[3]);
        for (int val = 0; val < this.values.length; val++) {
            if (val > 0) {
                sql.append(maskedStrings[1]);
            }
            sql.append("");
            if (loopBreakFlag != 0) break;
        }
        sql.append("");
    }

    /** Converts the string to characters; a single character gets an extra XOR. */
    private static char[] toMaskedChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) chars[0] ^= '\b';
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
                        len = '6';
                        break;
                    case 1:
                        len = '3';
                        break;
                    case 2:
                        len = 'E';
                        break;
                    case 3:
                        len = 'D';
                        break;
                    default:
                        len = '\b';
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
