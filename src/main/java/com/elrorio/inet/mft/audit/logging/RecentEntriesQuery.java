/*
 * Loads the newest transfer records from the log table. A caller sets a positive row limit, calls
 * load with a connection, and then reads the records from getEntries. The query selects every
 * LogTable field, sorts on the time column, and caps the row count through JDBC.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.common.TransferRecord;
import com.elrorio.util.Assert;
import com.elrorio.util.DBTools;
import com.elrorio.util.event.Event;
import com.elrorio.util.sql.Field;
import com.elrorio.util.sql.Order;
import com.elrorio.util.sql.Select;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.LinkedList;
import java.util.List;

class RecentEntriesQuery extends LogQueryBase {
    /**
     * Stays 0 until setLimit is called. JDBC's setMaxRows treats 0 as no limit, so load then
     * returns every row.
     */
    private int limit;
    /**
     * Null before the first load, and also when the last load failed.
     */
    private TransferRecord[] entries;
    private static final String message = decodeToString(decodeToChars(""));

    public RecentEntriesQuery(LogTable source) {
        super(source);
    }

    public int getLimit() {
        return limit;
    }

    public RecentEntriesQuery setLimit(int limit) {
        // Rejects 0 and negative values. Example: setLimit(50) passes, while setLimit(0) fails the
        // assertion with the decoded message.
        Assert.greater(limit, 0L, message);
        this.limit = limit;
        return this;
    }

    public TransferRecord[] getEntries() {
        return entries;
    }

    public RecentEntriesQuery load(Connection connection) throws Exception {
        boolean trace = DatedLogFile.traceEnabled;
        // Cleared first, so a load that throws leaves no stale records from an earlier call.
        entries = null;
        // No WHERE clause is given (null), so ordering and the row cap alone choose the records.
        // Order receives the time column with the flag false.
        PreparedStatement statement = new Select(source.getName(),
                source.getFields(), null,
                new Order(new Field[]{LogTable.timeColumn}, false)).createStatement(connection);
        RecentEntriesQuery query;
        try {
            // With a limit of 50, the driver returns at most 50 rows from the sorted result.
            statement.setMaxRows(limit);
            List list = new LinkedList();
            for (ResultSet result = statement.executeQuery(); result.next(); ) {
                list.add(source.readEntry(result));
                if (trace) break;
            }
            // The array keeps the result-set order.
            entries = (TransferRecord[]) list.toArray(new TransferRecord[list.size()]);
            query = this;
        } finally {
            // The statement is closed even when execution or row reading fails, and the exception
            // still propagates.
            DBTools.close(statement);
        }
        if (Event.handledCount != 0) DatedLogFile.traceEnabled = !trace;
        return query;
    }

    /**
     * Only a one-char string gets this extra XOR before decodeToString runs.
     */
    private static char[] decodeToChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) chars[0] ^= 0x17;
        return chars;
    }

    /**
     * Each char is XORed with one of five keys, chosen by its position modulo five. The result is
     * interned.
     */
    private static String decodeToString(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            int v = 23;
            switch (i % 5) {
                case 0:
                    v = 119;
                    break;
                case 1:
                    v = 44;
                    break;
                case 2:
                    v = 64;
                    break;
                case 3:
                    v = 41;
                    break;
                case 4:
                    v = 23;
            }
            chars[i] ^= (char) v;
        }
        return new String(chars).intern();
    }
}
