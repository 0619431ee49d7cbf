/*
 * Inserts one TransferRecord as one row of the log table. setRecord stores the record and cuts
 * four string fields to at most 1024 chars on the caller's own object. insert then builds an
 * Insert from the parallel column and value arrays and runs it on the caller's connection. Only
 * the statement is closed here.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.common.TransferRecord;
import com.elrorio.util.Assert;
import com.elrorio.util.DBTools;
import com.elrorio.util.sql.Field;
import com.elrorio.util.sql.Insert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.LinkedList;
import java.util.List;

class AuditRecordWriter extends LogQueryBase {
    /**
     * The length cap applied to host, path, target and reason.
     */
    private static final int MAX_FIELD_LENGTH = 1024;

    private TransferRecord record;

    public AuditRecordWriter(LogTable source) {
        super(source);
    }

    public TransferRecord getRecord() {
        return record;
    }

    public AuditRecordWriter setRecord(TransferRecord record) {
        // Null is rejected here, before truncateLongFields dereferences it.
        Assert.notNull(record);
        this.record = record;
        // Truncation changes the record that was passed in, not a copy.
        truncateLongFields(this.record);

        return this;
    }


    public AuditRecordWriter insert(Connection connection) throws Exception {
        PreparedStatement stmt =
                new Insert(
                        source.getName(),
                        getFields(),
                        getValues()).createStatement(connection);

        try {
            stmt.executeUpdate();
        } finally {
            // Runs whether executeUpdate succeeds or throws.
            DBTools.close(stmt);
        }

        return this;
    }

    /**
     * Matched to getValues by position: the i-th column receives the i-th value, so any addition
     * or reordering must be made in both methods.
     */
    private Field[] getFields() {
        return  new Field[]{
            LogTable.timeColumn,
            LogTable.sourceColumn,
            LogTable.codeColumn,
            LogTable.typeColumn,
            LogTable.levelColumn,
            LogTable.messageColumn,
            LogTable.detailColumn,
            LogTable.hostColumn,
            LogTable.userColumn,
            LogTable.actionColumn,
            LogTable.sizeColumn,
            LogTable.countColumn
        };
    }

    /**
     * Builds twelve values in the same order as getFields, each produced by the LogTable from the
     * stored record.
     */
    private Object[] getValues() {
        List values = new LinkedList();
        values.add(source.timestampValue(record));
        values.add(source.sourceValue(record));
        values.add(source.codeValue(record));
        values.add(source.typeValue(record));
        values.add(source.levelValue(record));
        values.add(source.messageValue(record));
        values.add(source.detailValue(record));
        values.add(source.hostValue(record));
        values.add(source.userValue(record));
        values.add(source.actionValue(record));
        values.add(source.sizeValue(record));
        values.add(source.countValue(record));
        
        return values.toArray();
    }

    private void truncateLongFields(TransferRecord record) {
        record.setHost(truncate(record.getHost()));
        record.setPath(truncate(record.getPath()));
        record.setTarget(truncate(record.getTarget()));
        record.setReason(truncate(record.getReason()));
    }

    private String truncate(String field) {
        // Example: a 1500-char path keeps its first 1024 chars, a 1024-char value keeps all of
        // them, and null passes through.
        return (field != null && field.length() >= MAX_FIELD_LENGTH) ? field.substring(0, MAX_FIELD_LENGTH) : field;
    }


}
