/*
 * Runs one SQL update statement over JDBC as a workflow action. Setters hold the connection URL,
 * user name, password and statement text. execute opens a DriverManager connection and runs the
 * statement in a manual transaction, committing on success and rolling back on SQLException. It
 * closes the connection on every path once it is open, and builds resultMessage from the affected
 * row count and the strings table filled in the static block.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.MemoField;
import com.elrorio.util.reflection.types.PasswordField;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Action that executes DDL and DML queries against database;
 */
public class SqlQueryAction extends AbstractAction {

    private static final String DESCRIPTION;
    private static final PropertyDescriptor DESCRIPTORS[];
    private static final String[] strings;

    static {
        strings = new String[3];
        DESCRIPTION = decodeString(toXorChars(""));
        strings[0] = decodeString(toXorChars(""));
        strings[1] = decodeString(toXorChars(""));
        strings[2] = decodeString(toXorChars(""));

        // Four descriptors followed by the inherited log descriptor; the third is shown as a
        // password field and the fourth as a memo field.
        DESCRIPTORS = new PropertyDescriptor[]{
                new PropertyDescriptor(decodeString(toXorChars("")), true),
                new PropertyDescriptor(decodeString(toXorChars("")), true),
                new PropertyDescriptor(decodeString(toXorChars("")), true, new PasswordField()),
                new PropertyDescriptor(decodeString(toXorChars("")), true, new MemoField()),
                LOG_ACTION_DESCRIPTOR
        };
    }

    private String jdbcUrl;
    private String userName;
    private String password;
    private String query;


    public SqlQueryAction() {
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public String getJdbcUrl() {
        return jdbcUrl;
    }

    public void setJdbcUrl(String jdbcUrl) {
        // Assert.isValidString runs before the assignment, so if it throws, the previous value
        // stays in place; the other setters follow the same order.
        Assert.isValidString(jdbcUrl);
        this.jdbcUrl = jdbcUrl;
    }

    public String getUsername() {
        return userName;
    }

    public void setUsername(String userName) {
        Assert.isValidString(userName);
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        Assert.isValidString(password);
        this.password = password;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        Assert.isValidString(query);
        this.query = query;
    }

    protected void execute() throws Exception {
        Connection connection = DriverManager.getConnection(jdbcUrl, userName, password);
        // With auto-commit off, the update and the commit below form one transaction that the
        // catch block can undo.
        connection.setAutoCommit(false);
        try {
            int affectedRows = connection.createStatement().executeUpdate(query);
            connection.commit();
            // The text depends on the count: 3 rows gives 3, then strings[2], then strings[0],
            // while 1 or 0 rows use strings[1] instead of strings[2].
            resultMessage = new StringBuffer().append(affectedRows).append(affectedRows > 1 ? strings[2] : strings[1]).append(strings[0]).toString();
        }
        catch (SQLException e) {
            // Only SQLException triggers the rollback, and it is rethrown unchanged; other
            // exceptions skip it but still reach close.
            connection.rollback();
            throw e;
        }
        finally {
            connection.close();
        }
    }

    /**
     * Returns the characters of text, XORing the sole character with a fixed constant when the
     * length is one; other lengths pass through unchanged.
     */
    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 104;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        // XORs each character in place with one of five constants chosen by index modulo 5, so
        // index 7 uses the i % 5 == 2 constant, then interns the result.
        for (int i = 0, length = chars.length; i  < length; chars[i] ^= i % 5 == 0 ? 38 : i % 5 == 1 ? 36 : i % 5 == 2 ? 40 : i % 5 == 3 ? 75 : 104, i++) ;
        return new String(chars).intern();
    }

}
