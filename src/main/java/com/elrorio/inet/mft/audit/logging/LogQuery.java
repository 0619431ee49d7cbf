/*
 * Builds and runs a SELECT over a LogTable, optionally limited by a time range and a lower id
 * bound, with a cap on returned rows. The date and id setters return this, so filters can be
 * chained before execute. execute combines the date and id conditions with AND when both are set,
 * reads the rows into TransferRecord objects and stores them for getResults. Results reflect the
 * last execute call and stay null while one is running or after it fails.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.common.TransferRecord;
import com.elrorio.util.Assert;
import com.elrorio.util.DBTools;
import com.elrorio.util.sql.Criterion;
import com.elrorio.util.sql.Select;
import com.elrorio.util.sql.criterions.AndCriterion;
import com.elrorio.util.sql.criterions.BetweenCriterion;
import com.elrorio.util.sql.criterions.GreaterCriterion;
import com.elrorio.util.sql.criterions.GreaterOrEqualCriterion;
import com.elrorio.util.sql.criterions.LessOrEqualCriterion;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

class LogQuery extends LogQueryBase {

  /**
   * Row cap used until setMaxRows is called with another value.
   */
  private static final int DEFAULT_MAX_ROWS = 100;

  private Date startDate;
  private Date endDate;
  /**
   * Null means no id condition is added to the query.
   */
  private Long minId;
  private int maxRows;
  private TransferRecord[] results;

  public LogQuery(LogTable source) {
    super(source);
    setMaxRows(DEFAULT_MAX_ROWS);
  }

  public Date getStartDate() {
    return startDate;
  }

  public LogQuery setStartDate(Date startDate) {
    this.startDate = startDate;
    return this;
  }

  public Date getEndDate() {
    return endDate;
  }

  public LogQuery setEndDate(Date endDate) {
    this.endDate = endDate;
    return this;
  }

  public Long getMinId() {
    return minId;
  }

  public LogQuery setMinId(Long minId) {
    this.minId = minId;
    return this;
  }

  public int getMaxRows() {
    return maxRows;
  }

  /**
   * Checked with Assert.greater against 0 before storing; returns void, unlike the other setters,
   * so it cannot be chained.
   */
  public void setMaxRows(int maxRows) {
    Assert.greater(maxRows, 0L, encryptedStrings);
    this.maxRows = maxRows;
  }

  public TransferRecord[] getResults() {
    return results;
  }

  public LogQuery execute(Connection connection) throws Exception {
    boolean debug = DatabaseAuditLog.debugMode;
    // Cleared first, so a failed execute leaves null rather than the previous results.
    results = null;
    // The criterion from buildCriterion is null when no date or id filter is set.
    PreparedStatement preparedStatement = new Select(source.getName(), source.getFields(), buildCriterion(), null).createStatement(connection);
    try {
      // The JDBC row limit caps how many rows the result set returns.
      preparedStatement.setMaxRows(maxRows);
      List<TransferRecord> resultList = new LinkedList<TransferRecord>();
      java.sql.ResultSet resultSet = preparedStatement.executeQuery();
      while (resultSet.next()) {
        resultList.add(source.readEntry(resultSet));
        if (debug) {
          break;
        }
      }
      results = resultList.toArray(new TransferRecord[resultList.size()]);
      return this;
    } finally {
      // Only the statement is closed here; the connection belongs to the caller.
      DBTools.close(preparedStatement);
    }
  }

  /**
   * Joins the date and id conditions with AND when both exist, returns whichever one exists
   * otherwise, and null when neither is set.
   */
  private Criterion buildCriterion() {
    Criterion dCriterion = buildDateCriterion();
    Criterion iCriterion = buildMinIdCriterion();
    if (dCriterion != null && iCriterion != null) {
      return new AndCriterion(dCriterion, iCriterion);
    } else if (dCriterion != null) {
      return dCriterion;
    } else if (iCriterion != null) {
      return iCriterion;
    }
    return null;
  }

  private Criterion buildDateCriterion() {
    // Both dates give a between condition on the time column, one date gives an open-ended
    // comparison, and no date gives no condition.
    if (startDate != null && endDate != null) {
      return new BetweenCriterion(LogTable.timeColumn, new Timestamp(startDate.getTime()), new Timestamp(endDate.getTime()));
    } else if (startDate != null) {
      return new GreaterOrEqualCriterion(LogTable.timeColumn, new Timestamp(startDate.getTime()));
    } else if (endDate != null) {
      return new LessOrEqualCriterion(LogTable.timeColumn, new Timestamp(endDate.getTime()));
    } else {
      return null;
    }
  }

  private Criterion buildMinIdCriterion() {
    return minId != null ? new GreaterCriterion(LogTable.idColumn, minId) : null;
  }

  /**
   * A single string, passed to Assert.greater in setMaxRows.
   */
  private static final String encryptedStrings = decrypt(xorChars(""));

  // strings shorter than two chars get an extra XOR on their first char
  private static char[] xorChars(String value) {
    // An empty string yields an empty array with nothing changed.
    char[] chars = value.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x6d;
    }
    return chars;
  }

  // XORs each char with a key cycling over five values
  private static String decrypt(char[] chars) {
    for (int length = chars.length, i = 0; length > i; i++) {
      // Position i uses key i mod 5, so index 8 takes the key for 3, which is 95.
      chars[i] ^= (char) (i % 5 == 0 ? 11 : (i % 5 == 1 ? 127 : (i % 5 == 2 ? 105 : (i % 5 == 3 ? 95 : 109))));
    }
    return new String(chars).intern();
  }
}
