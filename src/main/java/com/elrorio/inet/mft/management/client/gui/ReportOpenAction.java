/*
 * Opens the report behind the selected table row, first mapping the view row through the table's
 * sorter to a model index. Reports below 100 percent completeness are refused with a notice.
 * Otherwise the report is exported, the resulting HTML page dialog is shown, and the export output
 * is cleaned up. Any failure during export, display or cleanup is reported as an ErrorEvent rather
 * than propagated.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Assert;
import com.elrorio.util.FileTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.TableSorter;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JTable;

final class ReportOpenAction extends ContextAction {

    private static final String actionName = xorDecode(xorChars(""));
    private static final String actionDescription = xorDecode(xorChars(""));
    private static final String dialogTitle = xorDecode(xorChars(""));
    private static final String notificationMessage = xorDecode(xorChars(""));
    protected static final String notificationTitle = xorDecode(xorChars(""));

    protected static final String defaultMessage = xorDecode(xorChars(""));

    private final JTable table;
    private final ReportTableModel reportModel;


    public ReportOpenAction(EventContext context, JTable table, ReportTableModel reportModel) {
        super(context, actionName, actionDescription);
        Assert.notNull(table);
        this.table = table;
        Assert.notNull(reportModel);
        this.reportModel = reportModel;
    }


    public void actionPerformed(ActionEvent e) {
        int row = this.table.getSelectedRow();
        if (row == -1) {
            return;
        }
        // The table's model must be a TableSorter. The view row is converted because sorting
        // reorders rows; for example, view row 0 may be model row 3.
        int index = ((TableSorter)this.table.getModel()).modelIndex(row);

        Report report = this.reportModel.getReport(index);
        // Only exactly 100 passes; a report at 99 percent shows the notice and nothing is
        // exported.
        if (report.getCompletenessPercents() != 100) {
            showIncompleteNotice();
            return;
        }

        try {
            ReportExportTask task = new ReportExportTask(this.context, report).runAndWait();
            HtmlPageDialog dialog = task.getResultLoader();

            dialog.setVisible(true);
            dialog.dispose();

            // Deletes the entries inside the output directory, not the directory itself, then
            // flushes any cached images for the output files.
            deleteFiles(task.getOutputDirectory());
            flushImages(task.getOutputFiles());
        }
        catch (Throwable t) {
            new ErrorEvent(this.context, t, true).fire();
        }
    }


    private void showIncompleteNotice() {
        new Notification(this.context, notificationTitle, notificationMessage).show();
    }


    /**
     * listFiles returns null when path is not a readable directory; files.length then throws, and
     * the catch in actionPerformed turns that into an error event.
     */
    private void deleteFiles(File path) {
        File[] files = path.listFiles();
        for (int i = 0; i < files.length; i++) {
            FileTools.delete(files[i], true);
        }
    }


    // Drops cached image data for the given files.
    private void flushImages(File[] files) {
        // Null means there is nothing to flush; an error on one file is ignored so the remaining
        // files are still flushed.
        if (files == null) return;

        for (int i = 0; i < files.length; i++) {
            try {
                Image image = Toolkit.getDefaultToolkit().getImage(files[i].toURL() );
                image.flush();
            }
            catch (Exception ignored) {
            }
        }
    }

    // Decodes an obfuscated string constant.
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 101;
        }
        return chars;
    }

    private static String xorDecode(char[] cipherText) {
        for (int i = 0, plainTextLength = cipherText.length, j = plainTextLength; j > i; i++, plainTextLength = j) {
            cipherText[i] = (char) (cipherText[i] ^ (char) (i % 5 == 3?(char) 5:(i % 5 == 1?(char) 82:(i % 5 == 4?(char) 101:(i % 5 == 2?(char) 126:(char) 119)))));
        }
        return new String(cipherText).intern();
    }
}
