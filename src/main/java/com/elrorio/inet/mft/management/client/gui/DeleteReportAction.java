/*
 * Deletes the report selected in a table after the user confirms, by running a task named after
 * the session and the report. The local model row is removed only when that task succeeds;
 * otherwise the failure is fired as an error event.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.TableSorter;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class DeleteReportAction extends ContextAction {

  private static final String actionName = xorDecode(xorChars(""));
  private static final String actionDescription = xorDecode(xorChars(""));
  private static final String confirmTitle = xorDecode(xorChars(""));
  private static final String confirmKey = xorDecode(xorChars(""));
  private final JTable reportTable;
  private final String sessionName;
  private final ReportTableModel reportModel;

  public DeleteReportAction(EventContext eventContext, String sessionName, JTable reportTable, ReportTableModel reportModel) {
    super(eventContext, actionName, actionDescription);
    Assert.notNull(reportTable);
    this.reportTable = reportTable;
    Assert.notNull(sessionName);
    this.sessionName = sessionName;
    Assert.notNull(reportModel);
    this.reportModel = reportModel;
  }

  public void actionPerformed(ActionEvent e) {
    // -1 means no selection, in which case the action does nothing.
    int row = reportTable.getSelectedRow();
    if (row == -1) {
      return;
    }
    // The table shows a sorted view, so the view row is mapped back to the underlying model index
    // before reading the report; without this a sorted table would delete the wrong report.
    TableSorter model = (TableSorter) reportTable.getModel();
    row = model.modelIndex(row);
    Report report = reportModel.getReport(row);
    if (!confirmDelete(report)) {
      return;
    }
    try {
      // runAndCheck throws on failure, which skips the row removal, so the table keeps the report
      // if the server-side deletion fails.
      new StartTask(context, sessionName, report.getName()).runAndCheck();
      reportModel.removeReport(row);
    } catch (Throwable ex) {
      new ErrorEvent(context, ex, true).fire();
    }
  }

  /**
   * Returns true only when the user agrees; the report name is passed in for the message.
   */
  private boolean confirmDelete(Report report) {
    return new Confirmation(context, confirmTitle, confirmKey).show(report.getName());
  }

  /**
   * A single character is XORed with 'L' here before the position-based pass below.
   */
  private static char[] xorChars(final String value) {
    final char[] array = value.toCharArray();
    if (array.length == 1) {
      array[0] = (char) (array[0] ^ 'L');
    }
    return array;
  }

  /**
   * Key per position cycles every 5 characters: 14, 25, 'X', '\n', 'L'; for example, index 5 uses
   * 14 again.
   */
  private static String xorDecode(final char[] array) {
    for (int i = 0, length = array.length; length > i; i++) {
      final int xorValue;
      switch (i % 5) {
        case 0:
          xorValue = 14;
          break;
        case 1:
          xorValue = 25;
          break;
        case 2:
          xorValue = 'X';
          break;
        case 3:
          xorValue = '\n';
          break;
        default:
          xorValue = 'L';
          break;

      }
      array[i] = (char) (array[i] ^ xorValue);
    }
    return new String(array).intern();
  }
}
