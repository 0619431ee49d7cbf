/*
 * Hands out the audit records of a date range one at a time, fetched in batches over one
 * connection, and reports progress as a percentage. The constructor first counts the matching rows
 * with AuditRecordCounter and then loads the first batch with LogQuery. nextRecord serves the
 * current batch and, when it runs out, fetches the next one starting from the last record's
 * sequence. The cursor takes the connection over and closes it in close().
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.common.TransferRecord;
import com.elrorio.util.Assert;
import com.elrorio.util.DBTools;

import java.io.IOException;
import java.sql.Connection;
import java.util.Date;

class AuditRecordCursor extends LogQueryBase implements LogRecordSource {
    private final Date startDate;
    private final Date endDate;

    private final Connection connection;
    private final long totalCount;
    private TransferRecord[] records;
    private int index;
    private long processedCount;

    public AuditRecordCursor(LogTable table, Date startDate, Date endDate, Connection connection) throws Exception {
        super(table);
        
        this.startDate = startDate;
        this.endDate = endDate;
        Assert.notNull(connection);
        this.connection = connection;
        // Counted once, before the first batch, to give getProgress a fixed denominator.
        totalCount = countRecords();
        loadBatch();
    }
    

    public TransferRecord nextRecord() throws IOException {
        try {
            // A used-up batch triggers a fetch; if the new batch is also empty, null signals the
            // end.
            if (!hasMore()) {
                loadBatch();
            }

            if (!hasMore()) {
                return null;
            }

            processedCount++;

            return records[index++];
        } catch (Throwable ex) {
            // Any failure, including one from loadBatch, reaches the caller as an IOException that
            // keeps only the message.
            throw new IOException(ex.getMessage());
        }
    }

    public void close() {
        DBTools.close(connection);
    }

    public int getProgress() {
        // Example: 250 records read of 1000 gives 25. A total of 0 returns 0 and avoids dividing
        // by zero.
        return (int)((totalCount != 0) ? ((processedCount * 100L)/totalCount) : 0);
    }
    

    private long countRecords() throws Exception {
        return new AuditRecordCounter(source)
                .setStartDate(startDate)
                .setEndDate(endDate)
                .execute(connection)
                .getCount();
    }

    private boolean loadBatch() throws Exception {
        // On the first load records is null, so minId is null and the query has no lower bound;
        // later loads continue from the last sequence of the previous batch.
        Long minId = (records != null && records.length > 0) ? new Long(records[records.length - 1].getSequence()) : null;
        records = new LogQuery(source)
                .setStartDate(startDate)
                .setEndDate(endDate)
                .setMinId(minId)
                .execute(connection).getResults();
        index = 0;
        return hasMore();
    }

    private boolean hasMore() {
        return records != null && records.length > 0 && index < records.length;
    }
}
