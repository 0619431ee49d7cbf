package com.elrorio.inet.mft.audit.reporting.metricses;

import static org.junit.Assert.*;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.common.TransferRecord;
import java.util.Calendar;
import java.util.Date;
import org.junit.Test;

/** What a report's metrics make of the audit records. */
public class MetricsTest {

    private final Report report = new Report();

    private static TransferRecord record(String target, Date date) {
        TransferRecord record = new TransferRecord();
        record.setTarget(target);
        record.setCreatedDate(date);
        return record;
    }

    private static Date date(int year, int month, int day, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day, hour, 30);
        return calendar.getTime();
    }

    private void update(Metrics metrics, TransferRecord... records) {
        for (TransferRecord record : records) {
            metrics.update(report, record);
        }
    }

    @Test
    public void topUsersCountsSessionsPerUserMostFirst() {
        TopUsers users = new TopUsers();
        TransferRecord[] records = new TransferRecord[4];
        String[] names = {"bob", "alice", "alice", null};
        for (int i = 0; i < records.length; i++) {
            records[i] = record(TopUsers.KEY, new Date());
            records[i].setComment(names[i]);
        }
        update(users, records);

        assertArrayEquals(new String[] {"alice", "bob"}, users.getUsernames());
        assertEquals(2, users.getSessionCount("alice"));
        assertEquals(1, users.getSessionCount("bob"));
    }

    @Test
    public void generalStatisticsSumsKnownSizesAndCountsDistinctHosts() {
        GeneralStatistics statistics = new GeneralStatistics();
        TransferRecord upload = record(TotalBytesUploaded.KEY, new Date());
        upload.setStartOffset(100);
        TransferRecord unknownSize = record(TotalBytesUploaded.KEY, new Date());
        update(statistics, upload, unknownSize);
        String[] hosts = {"10.0.0.1", "10.0.0.1", "10.0.0.2"};
        for (String host : hosts) {
            TransferRecord session = record(TopHosts.GENERAL_KEY, new Date());
            session.setOwner(host);
            update(statistics, session);
        }

        assertEquals(100, statistics.getTotalBytesUploaded());
        assertEquals(2, statistics.getTotalUniqueIps());
    }

    @Test
    public void hourlyStatisticsAverageEachHourOverTheDaysSeen() {
        HourlyStatistics hourly = new HourlyStatistics();
        TransferRecord first = record(AbstractDateMetrics.UPLOAD_KEY, date(2020, Calendar.MARCH, 1, 10));
        first.setStartOffset(100);
        TransferRecord second = record(AbstractDateMetrics.UPLOAD_KEY, date(2020, Calendar.MARCH, 2, 10));
        second.setStartOffset(300);
        TransferRecord download = record(AbstractDateMetrics.DOWNLOAD_KEY, date(2020, Calendar.MARCH, 2, 23));
        download.setEndOffset(50);
        update(hourly, first, second, download);

        assertEquals(2, hourly.getCounter());
        assertEquals(400, hourly.getUploads()[10], 0);
        assertEquals(200, hourly.getAverageUploads()[10], 0);
        assertEquals(50, hourly.getDownloads()[23], 0);
    }

    @Test
    public void dailyAndMonthlyStatisticsFileByDayOfMonthAndMonth() {
        TransferRecord lastDay = record(AbstractDateMetrics.UPLOAD_KEY, date(2020, Calendar.DECEMBER, 31, 0));
        lastDay.setStartOffset(7);
        DailyStatistics daily = new DailyStatistics();
        MonthlyStatistics monthly = new MonthlyStatistics();
        update(daily, lastDay);
        update(monthly, lastDay);

        assertEquals(7, daily.getUploads()[30], 0);
        assertEquals(7, monthly.getUploads()[11], 0);
    }
}
