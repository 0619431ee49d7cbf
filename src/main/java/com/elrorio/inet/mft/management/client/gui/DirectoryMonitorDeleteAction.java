/*
 * Deletes the directory monitor selected in a table, both on a remote host and in the local table
 * model. actionPerformed maps the selected view row to a model row and asks the user to confirm
 * with the monitor's name. It then runs a RemoteTask for that host and monitor name, and only
 * after that call returns does it remove the row from the DirectoryMonitorTableModel. A failure of
 * the remote call is reported as an ErrorEvent and leaves the row in place.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.TableSorter;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class DirectoryMonitorDeleteAction extends ContextAction {

  private static final String actionName;
  private static final String actionDescription;
  private static final String confirmTitle = decode(prepare(""));
  private static final String confirmMessage;

  static {
    actionDescription = decode(prepare(""));
    actionName = decode(prepare(""));
    confirmMessage = decode(prepare(""));
  }

  private static char[] prepare(String string) {
    char[] chars = string.toCharArray();
    if (chars.length == 1) {
      char c = chars[0];
      chars[0] = (char) (c ^ 15);
    }
    return chars;
  }

  // Reverses the XOR masking applied to string constants.
  private static String decode(char[] chars) {
    char[] ca = chars;
    int len = chars.length;
    for (int i = 0; (len = len) > i; i++) {
      char c = ca[i];
      char k;
      switch (i % 5) {
        case 0:
          k = '\031';
          break;
        case 1:
          k = 'W';
          break;
        case 2:
          k = '`';
          break;
        case 3:
          k = '=';
          break;
        default:
          k = '\017';
          break;
      }
      ca[i] = (char) (c ^ k);
    }
    return new String(ca).intern();
  }

  private final JTable table;
  private final DirectoryMonitorTableModel monitorModel;
  /**
   * This is the host name given to each RemoteTask, and the constructor requires it to be
   * non-null.
   */
  private final String host;

  public DirectoryMonitorDeleteAction(EventContext context,
                                      String host,
                                      JTable table,
                                      DirectoryMonitorTableModel monitorModel) {
    super(context, actionName, actionDescription);
    Assert.notNull(table);
    this.table = table;
    Assert.notNull(monitorModel);
    this.monitorModel = monitorModel;
    Assert.notNull(host);
    this.host = host;
  }

  public void actionPerformed(ActionEvent event) {
    int rowIndex = table.getSelectedRow();
    // A value of -1 means no row is selected, so there is nothing to delete.
    if (rowIndex == -1) {
      return;
    }
    // The table's model must be a TableSorter over the monitor model, and the view row must be
    // translated because getMonitor and removeMonitor expect the model index. For example, view
    // row 0 of a reversed sort may be model row 4.
    TableSorter sorter = (TableSorter) table.getModel();
    rowIndex = sorter.modelIndex(rowIndex);
    DirectoryMonitor monitor = monitorModel.getMonitor(rowIndex);
    if (!confirm(monitor)) {
      return;
    }
    try {
      new RemoteTask(context, host, monitor.getName()).execute2();
      // This line is reached only when execute2 returns without throwing. On any Throwable the row
      // stays and an ErrorEvent is fired instead.
      monitorModel.removeMonitor(rowIndex);
    } catch (Throwable e) {
      new ErrorEvent(context, e, true).fire();
    }
  }

  private boolean confirm(DirectoryMonitor monitor) {
    return new Confirmation(context, confirmTitle, confirmMessage).show(monitor.getName());
  }
}
