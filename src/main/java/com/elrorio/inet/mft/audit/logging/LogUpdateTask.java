/*
 * Writes one TransferRecord to the audit database and announces the update. Connection, format,
 * source name, logger and messages all come from the owning DatabaseAuditLog through its static
 * accessors. On success a LogUpdatedEvent fires; on any failure a warning is logged and an
 * EntryWrittenEvent is dispatched instead. The connection is closed on both paths.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.common.LogUpdatedEvent;
import com.elrorio.inet.mft.common.TransferRecord;
import com.elrorio.util.DBTools;
import com.elrorio.util.task.AbstractTask;

import java.sql.Connection;
import java.util.logging.Level;

final class LogUpdateTask extends AbstractTask {

    private final TransferRecord entry;
    private final DatabaseAuditLog source;
    private static final String failureMessage = decodeString(toCharKey(""));

    public LogUpdateTask(DatabaseAuditLog source, TransferRecord entry) {
        this.source = source;
        this.entry = entry;
    }

    protected void execute() throws Exception {
        Connection connection = null;
        try {
            connection = DatabaseAuditLog.getConnection(source);
            // The update event fires only after the insert returns, so listeners never hear about
            // an entry whose insert threw.
            new AuditRecordWriter(DatabaseAuditLog.getFormat(source)).setRecord(entry).insert(connection);
            new LogUpdatedEvent(DatabaseAuditLog.getSourceName(source), entry).fire();
        } catch (Throwable e) {
            // the failure is logged and reported through an event instead of being propagated
            DatabaseAuditLog.getLogger(source).log(Level.WARNING, failureMessage, e);
            new EntryWrittenEvent(DatabaseAuditLog.getMessages(source), entry).dispatch();
        } finally {
            // The connection may still be null here if getConnection threw.
            DBTools.close(connection);
        }
    }

    private static char[] toCharKey(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x6c;
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, j = chars.length; i < j; i++) chars[i] ^= i % 5 == 0 ? 95 : ( i % 5 == 1 ? 23 : ( i % 5 == 2 ? 91 : ( i % 5 == 3 ? 97 : 108) ));
        return new String(chars).intern();
    }
}
