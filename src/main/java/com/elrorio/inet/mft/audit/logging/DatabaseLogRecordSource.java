/*
 * Reads transfer records from a database table in id order, one id window at a time, optionally
 * limited to a time range. The constructor opens a connection, runs a bounds query for smallest
 * id, largest id and row count, prepares the page query and fetches the first window; fetchPage
 * needs both maxId and the prepared statement, so this order matters. nextRecord walks the current
 * result set and moves on to the next window when it runs dry, stopping once a window has reached
 * maxId. getProgress compares records returned against the counted total, and close releases the
 * result set, statement and connection.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.common.TransferRecord;
import com.elrorio.util.DBTools;
import com.elrorio.util.db.PooledDataSourceFactory;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

class DatabaseLogRecordSource implements LogRecordSource {

  private static final String BOUNDS_SQL;
  private static final String FETCH_SQL;
  private static final LogTable RECORD_MAPPER;
  /**
   * Width of each id window, not a row count: 100 consecutive ids may hold fewer matching rows, or
   * none.
   */
  private static final int PAGE_SIZE = 100;

  private final Date startDate;
  private final Date endDate;
  private final Connection connection;

  /**
   * Filled once by loadBounds; if the bounds query yields SQL NULL, getLong reads 0, and maxId 0
   * keeps fetchPage from running.
   */
  private long minId;
  private long maxId;
  private long totalCount;

  /**
   * Counts records handed out by nextRecord, for getProgress.
   */
  private long readCount;
  /**
   * Inclusive id bounds of the current window; pageEnd starts at 0, which fetchPage compares with
   * maxId.
   */
  private long pageStart;
  private long pageEnd;
  private PreparedStatement pageStatement;
  private ResultSet resultSet;

  public DatabaseLogRecordSource(String dbUrl, String dbUser, String dbPassword, Date startDate, Date endDate) throws Exception {
    connection = new PooledDataSourceFactory(dbUrl, dbUser, dbPassword).create().getConnection();
    this.startDate = startDate;
    this.endDate = endDate;
    loadBounds();
    preparePageStatement();
    // fetchPage returns without querying when maxId is not above 0, leaving resultSet null.
    fetchPage(minId);
  }

  public TransferRecord nextRecord() throws IOException {
    if (resultSet == null) {
      // Reached when the first fetchPage returned early, so the source holds nothing.
      return null;
    }

    try {
      // a page may hold no rows of the range while later pages still do
      while (!resultSet.next()) {
        // The last window already reached maxId, so no later ids remain.
        if (pageEnd >= maxId) {
          return null;
        }
        // The next window starts just after the previous inclusive end, so no id is skipped or
        // read twice.
        fetchPage(pageEnd + 1);
      }

      readCount++;

      return RECORD_MAPPER.readEntry(resultSet);
    } catch (Throwable e) {
      // Any failure, including a SQLException from a page fetch, surfaces as an IOException
      // carrying only the message.
      throw new IOException(e.getMessage());
    }
  }

  public void close() {
    DBTools.close(resultSet, pageStatement, connection);
  }

  public int getProgress() {
    // With 250 counted rows and 50 read, 50 * 100 / 250 gives 20; a zero total returns 0 instead
    // of dividing by zero.
    return (int) (totalCount != 0 ? readCount * 100 / totalCount : 0);
  }

  private void loadBounds() throws SQLException {
    PreparedStatement preparedStatement = prepareBoundsStatement();
    ResultSet resultSet = null;
    try {
      resultSet = preparedStatement.executeQuery();
      // Reads only the first row, taking min id, max id and count from columns 1 to 3 by position.
      resultSet.next();
      this.minId = resultSet.getLong(1);
      this.maxId = resultSet.getLong(2);
      this.totalCount = resultSet.getLong(3);
    } finally {
      // Passing null for the connection closes only the result set and statement; the connection
      // stays open for paging.
      DBTools.close(resultSet, preparedStatement, null);
    }
  }

  /**
   * Picks one of four cases by which dates are set, appends the matching clause from
   * encryptedStrings and binds dates as parameters 1 and 2, start before end.
   */
  private PreparedStatement prepareBoundsStatement() throws SQLException {
    String sql = BOUNDS_SQL;
    PreparedStatement statement;
    if (startDate == null && endDate == null) {
      statement = connection.prepareStatement(sql);
    } else if (startDate != null && endDate == null) {
      statement = connection.prepareStatement(new StringBuffer().append(sql).append(encryptedStrings[5]).toString());
      statement.setTimestamp(1, new Timestamp(startDate.getTime()));
    } else if (startDate == null && endDate != null) {
      statement = connection.prepareStatement(new StringBuffer().append(sql).append(encryptedStrings[4]).toString());
      statement.setTimestamp(1, new Timestamp(endDate.getTime()));
    } else {
      statement = connection.prepareStatement(new StringBuffer().append(sql).append(encryptedStrings[3]).toString());
      statement.setTimestamp(1, new Timestamp(startDate.getTime()));
      statement.setTimestamp(2, new Timestamp(endDate.getTime()));
    }
    return statement;
  }

  /**
   * Parameters 1 and 2 are left for the id window bound on each fetch, so the date parameters sit
   * at positions 3 and 4.
   */
  private void preparePageStatement() throws SQLException {
    boolean debug = DatabaseAuditLog.debugMode;
    String sql = FETCH_SQL;
    if (startDate == null && endDate == null) {
      pageStatement = connection.prepareStatement(sql);
      if (!debug) {
        return;
      }
    }
    if (startDate != null && endDate == null) {
      pageStatement = connection.prepareStatement(new StringBuffer().append(sql).append(encryptedStrings[1]).toString());
      pageStatement.setTimestamp(3, new Timestamp(startDate.getTime()));
      if (!debug) {
        return;
      }
    }
    if (startDate == null && endDate != null) {
      pageStatement = connection.prepareStatement(new StringBuffer().append(sql).append(encryptedStrings[0]).toString());
      pageStatement.setTimestamp(3, new Timestamp(endDate.getTime()));
      if (!debug) {
        return;
      }
    }
    pageStatement = connection.prepareStatement(new StringBuffer().append(sql).append(encryptedStrings[2]).toString());
    pageStatement.setTimestamp(3, new Timestamp(startDate.getTime()));
    pageStatement.setTimestamp(4, new Timestamp(endDate.getTime()));
  }

  private void fetchPage(long startId) throws SQLException {
    if (pageEnd >= maxId) {
      return;
    }

    pageStart = startId;
    // Starting at 101 with PAGE_SIZE 100, the window is 101 to 200 inclusive.
    pageEnd = pageStart + PAGE_SIZE - 1;
    // clamp to the last id, also when the addition overflows
    if (pageEnd < pageStart || pageEnd > maxId) {
      // With maxId 150, a window of 101 to 200 is cut to 101 to 150.
      pageEnd = maxId;
    }

    // Only the window ids are rebound; the date parameters set in preparePageStatement stay in
    // place across fetches.
    bindPageParameters();
    resultSet = pageStatement.executeQuery();
  }

  private void bindPageParameters() throws SQLException {
    pageStatement.setLong(1, pageStart);
    pageStatement.setLong(2, pageEnd);
  }

  /**
   * Indices 0 to 2 are page query clauses and 3 to 5 are bounds query clauses, chosen by which
   * dates are set.
   */
  private static final String[] encryptedStrings = new String[]{decrypt(xorChars("")), decrypt(xorChars("")), decrypt(xorChars("")), decrypt(xorChars("")), decrypt(xorChars("")), decrypt(xorChars(""))};

  static {
    BOUNDS_SQL = decrypt(xorChars(""));
    FETCH_SQL = decrypt(xorChars(""));
    // One LogTable instance, shared by every source, turns each result row into a TransferRecord.
    RECORD_MAPPER = new LogTable();
  }

  // strings shorter than two chars get an extra XOR on their first char
  private static char[] xorChars(String value) {
    // An empty string yields an empty array with nothing changed.
    char[] chars = value.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x56;
    }
    return chars;
  }

  // XORs each char with a key cycling over five values
  private static String decrypt(char[] chars) {
    for (int length = chars.length, i = 0; length > i; i++) {
      // Position i uses key i mod 5, so index 6 takes the key for 1, which is 122.
      chars[i] ^= (char) (i % 5 == 0 ? 14 : (i % 5 == 1 ? 122 : (i % 5 == 2 ? 17 : (i % 5 == 3 ? 82 : 86))));
    }
    return new String(chars).intern();
  }
}
