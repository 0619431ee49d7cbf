package com.elrorio.inet.mft.audit.logging;

import static org.junit.Assert.*;

import com.elrorio.inet.mft.common.TransferRecord;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;
import org.junit.Test;

/** Reading audit records back from the database, over a small stand-in for a JDBC driver. */
public class DatabaseLogReadTest {

    private static final String URL = "jdbc:audit-log-test:";

    /** Record ids held by the stand-in table. */
    private static long[] ids = new long[0];

    static {
        try {
            DriverManager.registerDriver(new TestDriver());
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Test
    public void emptyDateRangeEndsWithNull() throws Exception {
        ids = new long[0];
        LogTable table = new LogTable() {
            public String getName() {
                return "log";
            }
        };
        AuditRecordCursor cursor = new AuditRecordCursor(table, new Date(0), new Date(), connection());
        assertNull(cursor.nextRecord());
    }

    @Test
    public void pageWithoutRowsDoesNotEndTheRecords() throws Exception {
        ids = new long[]{1, 250};
        DatabaseLogRecordSource source = new DatabaseLogRecordSource(URL, "", "", null, null);
        TransferRecord first = source.nextRecord();
        TransferRecord second = source.nextRecord();
        source.close();
        assertEquals(1, first.getSequence());
        assertNotNull(second);
        assertEquals(250, second.getSequence());
    }

    /**
     * A statement without parameters answers the id bounds (lowest, highest, count); one whose first
     * parameter is a number answers the ids between its first two parameters; any other is empty.
     */
    private static Connection connection() {
        return proxy(Connection.class, (p, m, a) -> m.getName().equals("prepareStatement") ? statement() : null);
    }

    private static PreparedStatement statement() {
        Map<Object, Object> params = new HashMap<Object, Object>();
        return proxy(PreparedStatement.class, (p, m, a) -> {
            if (m.getName().startsWith("set") && a.length == 2) {
                params.put(a[0], a[1]);
            }
            if (!m.getName().equals("executeQuery")) {
                return null;
            }
            List<long[]> rows = new ArrayList<long[]>();
            if (params.isEmpty()) {
                rows.add(new long[]{ids[0], ids[ids.length - 1], ids.length});
            } else if (params.get(1) instanceof Long) {
                for (long id : ids) {
                    if (id >= (Long) params.get(1) && id <= (Long) params.get(2)) {
                        rows.add(new long[]{id});
                    }
                }
            }
            return resultSet(rows);
        });
    }

    private static ResultSet resultSet(List<long[]> rows) {
        int[] row = {-1};
        return proxy(ResultSet.class, (p, m, a) -> {
            switch (m.getName()) {
                case "next":
                    return ++row[0] < rows.size();
                case "getLong":
                    return row[0] < rows.size() ? rows.get(row[0])[a[0] instanceof Integer ? (Integer) a[0] - 1 : 0] : 0L;
                case "getTimestamp":
                    return new Timestamp(0);
                default:
                    return null;
            }
        });
    }

    /** A proxy whose unanswered calls return null, false or zero. */
    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            Object result = handler.invoke(p, m, a);
            if (result != null || !m.getReturnType().isPrimitive() || m.getReturnType() == void.class) {
                return result;
            }
            return Array.get(Array.newInstance(m.getReturnType(), 1), 0);
        });
    }

    public static class TestDriver implements Driver {
        public Connection connect(String url, Properties info) {
            return acceptsURL(url) ? connection() : null;
        }

        public boolean acceptsURL(String url) {
            return url.startsWith(URL);
        }

        public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
            return new DriverPropertyInfo[0];
        }

        public int getMajorVersion() {
            return 1;
        }

        public int getMinorVersion() {
            return 0;
        }

        public boolean jdbcCompliant() {
            return false;
        }

        public Logger getParentLogger() {
            return Logger.getGlobal();
        }
    }
}
