/*
 * Counts the rows of a log table whose time column falls inside an optional date range. A caller
 * sets the start and/or end date with the chained setters, calls execute with an open connection,
 * and then reads getCount. buildCriterion picks the WHERE condition from whichever dates are set.
 * Only the statement is closed here; the connection stays with the caller.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.util.DBTools;
import com.elrorio.util.sql.Criterion;
import com.elrorio.util.sql.Field;
import com.elrorio.util.sql.Select;
import com.elrorio.util.sql.criterions.BetweenCriterion;
import com.elrorio.util.sql.criterions.GreaterOrEqualCriterion;
import com.elrorio.util.sql.criterions.LessOrEqualCriterion;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Date;

class AuditRecordCounter extends LogQueryBase {
    private Date startDate;
    private Date endDate;
    private long count;

    /**
     * Resolved once, at class load, by passing the literal through xorChars and then decode; the
     * result is interned.
     */
    private static final String column = decode(xorChars(""));

    /**
     * @param table LogTable descriptor.
     */
    public AuditRecordCounter(LogTable table) {
        super(table);
    }

    public Date getStartDate() {
        return startDate;
    }

    public AuditRecordCounter setStartDate(Date startDate) {
        this.startDate = startDate;
        return this;
    }

    public Date getEndDate() {
        return endDate;
    }

    public AuditRecordCounter setEndDate(Date endDate) {
        this.endDate = endDate;
        return this;
    }

    public long getCount() {
        return count;
    }

    public AuditRecordCounter execute(Connection connection) throws Exception {
        // Reset first, so a query that throws leaves the count at 0 instead of the previous run's
        // value.
        count = 0;
        PreparedStatement stmt = new Select(source.getName(),
                new Field[]{
                    new Field(column, 4)
                },
                buildCriterion(), null)
                .createStatement(connection);

        try {
            ResultSet rs = stmt.executeQuery();
            // Only the first row is read, and column 1 of that row supplies the count.
            rs.next();
            count = rs.getLong(1);

            return this;
        } finally {
            // Runs whether the query succeeds or throws, so the statement is released in both
            // cases.
            DBTools.close(stmt);
        }
    }

    /**
     * Both dates set gives a BETWEEN on the time column, only a start gives >= start, only an end
     * gives <= end, and neither gives null, which is handed to Select as no criterion. Example:
     * start set and end null produces GreaterOrEqualCriterion(start).
     */
    private Criterion buildCriterion() {
        if (startDate != null && endDate != null) {
            return new BetweenCriterion(LogTable.timeColumn,
                    new Timestamp(startDate.getTime()), new Timestamp(endDate.getTime()));
        } else if (startDate != null) {
            return new GreaterOrEqualCriterion(LogTable.timeColumn,
                    new Timestamp(startDate.getTime()));
        } else if (endDate != null) {
            return new LessOrEqualCriterion(LogTable.timeColumn,
                    new Timestamp(endDate.getTime()));
        }

        return null;
    }

    /**
     * Changes a string only when it has exactly one char, by XOR with a constant; empty and longer
     * strings come back unchanged.
     */
    private static char[] xorChars(String value) {
        char[] result = value.toCharArray();
        if (result.length == 1) {
            result[0] ^= 0x29;
        }
        return result;
    }

    /**
     * XORs each char in place with a key that repeats every five positions (position i uses key
     * slot i % 5), so the input array itself is modified and returned as the interned string. The
     * default branch is never taken, because i is never negative.
     */
    private static String decode(char [] value){
        int len=value.length; 
    char [] result=value;
        while(len >0){
            int i = value.length-len; 
            char k;
            switch (i % 5){
                case 0: k=(char)(0x59);break;
                case 1: k=(char)(0x21);break;
                case 2: k=(char)(0x57);break;
                case 3: k=(char)(0x50);break;
                case 4: k=(char)(0x29);break;
                default: k = 0;
            }
    
            result[i]^=k;
            len--;
        }
        return (new String(result)).intern();
    }
}
