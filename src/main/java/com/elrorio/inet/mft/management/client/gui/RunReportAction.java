/*
 * Lets the user define a report and run it against the target. The dialog is shown repeatedly
 * until it is cancelled or a report runs. A report already in the table triggers a notification
 * and reopens the dialog. Otherwise a licence check runs, then the report runs and waits, and the
 * report is added to the table. A run failure fires an ErrorEvent and reopens the dialog; a failed
 * licence check ends the action without running.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.resources.StringResource;

import java.awt.event.ActionEvent;

final class RunReportAction extends ContextAction {

    private final ReportTableModel reportListener;

    private final String targetName;

    private static final String[] strings = {
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars(""))
    };

    /**
     * The class checked against the licence, resolved from strings[3] on first use and then
     * cached.
     */
    static Class cachedClass;

    public RunReportAction(EventContext context, String targetName, ReportTableModel reportListener) {
        super(context, strings[5], strings[4]);
        Assert.notNull(reportListener);
        this.reportListener = reportListener;
        Assert.notNull(targetName);
        this.targetName = targetName;
    }

    public void actionPerformed(ActionEvent actionEvent) {
        ReportPanel panel = new ReportPanel(context);
        StandardDialog dialog = new StandardDialog(null, new StringResource(context, strings[2]).toString(), panel, context);
        // show the dialog again until a new report is run or the user cancels
        while (!showDialog(dialog)) {
            Report report = panel.buildReport();
            // The duplicate check uses containsReport; continue shows the same dialog and panel
            // again.
            if (reportListener.containsReport(report)) {
                new Notification(context, strings[1], strings[0], 0).show(report.getName());
                continue;
            }
            try {
                // A denied check returns at once instead of reopening the dialog.
                if (!checkAccess()) return;
                new ReportRunAction(context, targetName, report).runAndWait();
                // The report joins the table only if runAndWait returned without throwing.
                reportListener.addReport(report);
                return;
            } catch (Throwable e) {
                // Failures from checkAccess land here too, and the loop then reopens the dialog.
                new ErrorEvent(context, e, true).fire();
            }
        }
    }

    private boolean showDialog(StandardDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    /**
     * Uses WebConfigurationProvider.load, not loadFromOption. When the class is missing, the
     * licence type is shown to the user and false is returned.
     */
    private boolean checkAccess() throws Throwable {
        WebConfigurationProvider wcp = WebConfigurationProvider.load(context);
        if (!wcp.containsClass(cachedClass == null ? (cachedClass = loadClass(strings[3])) : cachedClass)) {
            notifyDenied(wcp.getLicense().getType());
            return false;
        }
        return true;
    }

    private void notifyDenied(String license) {
        new Notification(context, strings[7], strings[6], 0).show(license);
    }

    static Class loadClass(String className) {
        try {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable throwable) {
            // Sends any Throwable onward unchecked, including the NoClassDefFoundError made from a
            // missing class.
            throw rethrow(throwable);
        }
    }

    private static char[] xorChars(String string) {
        char[] stringChars = string.toCharArray();
        if (stringChars.length == 1) {
            stringChars[0] ^= 72;
        }
        return stringChars;
    }

    /**
     * Positional XOR in place; for example, index 6 gives 6 % 5 = 1, so key 34 applies.
     */
    private static String xorDecode(char[] chars) {
        for (int index = 0; chars.length > index; index++) {
            switch (index % 5) {
                case 0:
                    chars[index] ^= 104;
                    break;
                case 1:
                    chars[index] ^= 34;
                    break;
                case 2:
                    chars[index] ^= 49;
                    break;
                case 3:
                    chars[index] ^= 103;
                    break;
                default:
                    chars[index] ^= 72;
                    break;
            }
        }
        return new String(chars).intern();
    }

    /**
     * Never returns; the RuntimeException return type only lets callers write "throw
     * rethrow(...)".
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
