/*
 * Maps transfer records to and from a thirteen-column database table. Column and table names are
 * decoded at class load and held in static Field descriptors. readEntry builds a TransferRecord
 * from a result row by looking up each column by name, and the paired xxxValue methods produce the
 * parameter objects for the same columns from a record. The schema operations exists, create and
 * delete are not available through this class and each one throws.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.common.TransferRecord;
import com.elrorio.util.event.Event;
import com.elrorio.util.sql.Field;
import com.elrorio.util.sql.Table;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;

class LogTable implements Table {
    /**
     * Each Field pairs a decoded column name with its java.sql.Types code. The readers below look
     * values up by getName.
     */
    public static final Field idColumn = new Field(decodeToString(decodeToChars("")), Types.INTEGER);
    public static final Field timeColumn = new Field(decodeToString(decodeToChars("")), Types.TIMESTAMP);
    public static final Field sourceColumn = new Field(decodeToString(decodeToChars("")), Types.VARCHAR);
    public static final Field codeColumn = new Field(decodeToString(decodeToChars("")), Types.INTEGER);
    public static final Field typeColumn = new Field(decodeToString(decodeToChars("")), Types.VARCHAR);
    public static final Field levelColumn = new Field(decodeToString(decodeToChars("")), Types.INTEGER);
    public static final Field messageColumn = new Field(decodeToString(decodeToChars("")), Types.VARCHAR);
    public static final Field detailColumn = new Field(decodeToString(decodeToChars("")), Types.VARCHAR);
    public static final Field hostColumn = new Field(decodeToString(decodeToChars("")), Types.VARCHAR);
    public static final Field userColumn = new Field(decodeToString(decodeToChars("")), Types.VARCHAR);
    public static final Field actionColumn = new Field(decodeToString(decodeToChars("")), Types.VARCHAR);
    public static final Field sizeColumn = new Field(decodeToString(decodeToChars("")), Types.INTEGER);
    public static final Field countColumn = new Field(decodeToString(decodeToChars("")), Types.INTEGER);

    /**
     * Returned by getName, and used by RecentEntriesQuery as the table in its SELECT.
     */
    private static final String tableName = decodeToString(decodeToChars(""));
    /**
     * The text of the SQLException thrown by every schema operation.
     */
    private static final String exceptionMessage = decodeToString(decodeToChars(""));

    public String getName() {
        return tableName;
    }

    /**
     * A new array on each call, in declaration order, which also fixes the column order of SELECTs
     * built from it.
     */
    public Field[] getFields() {
        return new Field[]{
                idColumn, timeColumn, sourceColumn, codeColumn, typeColumn, levelColumn, messageColumn,
                detailColumn, hostColumn, userColumn, actionColumn, sizeColumn, countColumn
        };
    }

    /**
     * Throws unconditionally, so callers cannot probe or manage the table through this class.
     */
    public boolean exists(Connection connection) throws SQLException {
        throw new SQLException(exceptionMessage);
    }

    public void create(Connection connection) throws SQLException {
        throw new SQLException(exceptionMessage);
    }

    public void delete(Connection connection) throws SQLException {
        throw new SQLException(exceptionMessage);
    }

    /**
     * The column-to-property mapping does not follow the names. The detail column fills host, host
     * fills path, user fills target, action fills reason, and size and count fill the start and
     * end offsets.
     */
    public TransferRecord readEntry(ResultSet result) throws SQLException {
        boolean trace = DatedLogFile.traceEnabled;
        TransferRecord dst = new TransferRecord();
        // The numeric readers follow JDBC and return 0 for an SQL NULL, so a missing number reads
        // as 0, not as an error.
        dst.setSequence(readId(result));
        dst.setCreatedDate(readTimestamp(result));
        dst.setName(readSource(result));
        dst.setStatus(readCode(result));
        dst.setOwner(readType(result));
        dst.setPriority(readLevel(result));
        dst.setComment(readMessage(result));
        dst.setHost(readDetail(result));
        dst.setPath(readHost(result));
        dst.setTarget(readUser(result));
        dst.setReason(readAction(result));
        dst.setStartOffset(readSize(result));
        dst.setEndOffset(readCount(result));
        if (trace) {
            Event.handledCount++;
        }
        return dst;
    }

    public long readId(ResultSet result) throws SQLException {
        return result.getLong(idColumn.getName());
    }

    /**
     * The inverse of readId: the sequence is boxed as a Long for use as a statement parameter.
     */
    public Object idValue(TransferRecord source) {
        return new Long(source.getSequence());
    }

    public Date readTimestamp(ResultSet result) throws SQLException {
        return new Date(result.getTimestamp(timeColumn.getName()).getTime());
    }

    /**
     * Converts java.util.Date to java.sql.Timestamp, keeping the millisecond value.
     */
    public Object timestampValue(TransferRecord source) {
        return new Timestamp(source.getCreatedDate().getTime());
    }

    public String readSource(ResultSet result) throws SQLException {
        return result.getString(sourceColumn.getName());
    }

    public String sourceValue(TransferRecord source) {
        return source.getName();
    }

    public int readCode(ResultSet result) throws SQLException {
        return result.getInt(codeColumn.getName());
    }

    /**
     * Status is written into the code column, matching readCode.
     */
    public Integer codeValue(TransferRecord source) {
        return new Integer(source.getStatus());
    }

    public String readType(ResultSet result) throws SQLException {
        return result.getString(typeColumn.getName());
    }

    public String typeValue(TransferRecord source) {
        return source.getOwner();
    }

    public int readLevel(ResultSet result) throws SQLException {
        return result.getInt(levelColumn.getName());
    }

    public Integer levelValue(TransferRecord source) {
        return new Integer(source.getPriority());
    }

    public String readMessage(ResultSet result) throws SQLException {
        return result.getString(messageColumn.getName());
    }

    public String messageValue(TransferRecord source) {
        return source.getComment();
    }

    public String readDetail(ResultSet result) throws SQLException {
        return result.getString(detailColumn.getName());
    }

    /**
     * Writes the record's host into the detail column, the mirror of readEntry.
     */
    public String detailValue(TransferRecord source) {
        return source.getHost();
    }

    public String readHost(ResultSet result) throws SQLException {
        return result.getString(hostColumn.getName());
    }

    /**
     * The record's path goes into the host column.
     */
    public String hostValue(TransferRecord source) {
        return source.getPath();
    }

    public String readUser(ResultSet result) throws SQLException {
        return result.getString(userColumn.getName());
    }

    /**
     * The record's target goes into the user column.
     */
    public String userValue(TransferRecord source) {
        return source.getTarget();
    }

    public String readAction(ResultSet result) throws SQLException {
        return result.getString(actionColumn.getName());
    }

    /**
     * The record's reason goes into the action column.
     */
    public String actionValue(TransferRecord source) {
        return source.getReason();
    }

    public long readSize(ResultSet result) throws SQLException {
        return result.getLong(sizeColumn.getName());
    }

    /**
     * The start offset is stored in the size column.
     */
    public Long sizeValue(TransferRecord source) {
        return new Long(source.getStartOffset());
    }

    public long readCount(ResultSet result) throws SQLException {
        return result.getLong(countColumn.getName());
    }

    /**
     * The end offset is stored in the count column.
     */
    public Long countValue(TransferRecord source) {
        return new Long(source.getEndOffset());
    }

    /**
     * Only a one-char string gets this extra XOR before decodeToString runs.
     */
    private static char[] decodeToChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) chars[0] ^= ';';
        return chars;
    }

    /**
     * Each char is XORed with one of five keys, chosen by its position modulo five. The result is
     * interned.
     */
    private static String decodeToString(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            int v = 59;
            switch (i % 5) {
                case 0:
                    v = 78;
                    break;
                case 1:
                    v = 116;
                    break;
                case 2:
                    v = 73;
                    break;
                case 3:
                    v = 90;
                    break;
                case 4:
                    v = 59;
            }
            chars[i] ^= (char) v;
        }
        return new String(chars).intern();
    }
}
