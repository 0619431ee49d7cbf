package com.elrorio.inet.mft.audit.reporting;

import static org.junit.Assert.*;

import com.elrorio.inet.mft.audit.logging.DateRangeEvent;
import com.elrorio.inet.mft.audit.logging.LogFailureEventHandler;
import com.elrorio.inet.mft.audit.logging.LogRecordSource;
import com.elrorio.inet.mft.audit.reporting.metricses.TopUsers;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.TransferRecord;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import org.junit.Before;
import org.junit.Test;

/** A report run over the domain's audit log, as the report manager runs it. */
public class ReportTaskTest {

    private static final long DAY = 24L * 3600 * 1000;

    private final Domain domain = new Domain("reports", "");
    private final List<ReportCompletedEvent> completed = new ArrayList<ReportCompletedEvent>();
    private final List<DateRangeEvent> logRequests = new ArrayList<DateRangeEvent>();

    @Before
    public void listen() {
        domain.bind(ReportCompletedEvent.class, new ReportCompletedHandler() {
            public void handleReportCompleted(ReportCompletedEvent event) { completed.add(event); }
        });
    }

    /** The domain's audit log: hands out the given records, or fails when given none. */
    private void auditLog(final TransferRecord... records) {
        domain.bind(DateRangeEvent.class, new LogFailureEventHandler() {
            public void onLogFailure(DateRangeEvent event) {
                logRequests.add(event);
                final Iterator<TransferRecord> it = Arrays.asList(records).iterator();
                event.setResult(new LogRecordSource() {
                    public TransferRecord nextRecord() throws IOException {
                        if (records.length == 0) throw new IOException("log unreadable");
                        return it.hasNext() ? it.next() : null;
                    }
                    public void close() { }
                    public int getProgress() { return it.hasNext() ? 50 : 100; }
                });
            }
        });
    }

    private static TransferRecord session(String user, Date date) {
        TransferRecord record = new TransferRecord();
        record.setTarget(TopUsers.KEY);
        record.setComment(user);
        record.setCreatedDate(date);
        return record;
    }

    private static Report report(String user, Date start, Date end) {
        Report report = new Report();
        report.setName("weekly");
        report.setUsername(user);
        report.setStartDate(start);
        report.setEndDate(end);
        report.setMetricses(new Metrics[] {new TopUsers()});
        return report;
    }

    @Test
    public void countsOnlyTheUsersRecordsInTheReportPeriod() {
        Date now = new Date();
        Date start = new Date(now.getTime() - DAY), end = new Date(now.getTime() + DAY);
        auditLog(session("alice", now), session("bob", now), session("alice", new Date(now.getTime() - 3 * DAY)),
                session("alice", end));
        ReportTask task = new ReportTask(domain, report("alice", start, end));
        task.run();

        assertEquals(start, logRequests.get(0).getStart());
        assertEquals(end, logRequests.get(0).getEnd());
        Report done = task.buildReport();
        TopUsers users = (TopUsers) done.getMetricses()[0];
        assertArrayEquals(new String[] {"alice"}, users.getUsernames());
        assertEquals(2, users.getSessionCount("alice"));
        assertEquals(100, done.getCompletenessPercents());
        assertEquals(1, completed.size());
        assertTrue(completed.get(0).isSuccess());
    }

    @Test
    public void withoutAnAuditLogTheReportCompletesEmpty() {
        ReportTask task = new ReportTask(domain, report("", null, null));
        task.run();

        assertTrue(task.isComplete());
        assertEquals(0, ((TopUsers) task.buildReport().getMetricses()[0]).getUsernames().length);
        assertEquals(1, completed.size());
    }

    @Test
    public void anUnreadableLogCompletesTheReportAsFailed() {
        auditLog();
        ReportTask task = new ReportTask(domain, report("", null, null));
        task.run();

        assertTrue(task.buildReport().getErrorMessage().length() > 0);
        assertEquals(1, completed.size());
        assertFalse(completed.get(0).isSuccess());
    }
}
