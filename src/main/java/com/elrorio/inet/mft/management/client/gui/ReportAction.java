/*
 * Context action that loads the reports for one report name and hands them to a ReportTableModel.
 * A failed load is reported through an ErrorEvent and does not reach the caller.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

final class ReportAction extends ContextAction {
    private static final String nameKey;
    private static final String descriptionKey = xorDecode(
        toXorChars(""));
    private final ReportTableModel listener;
    private final String reportName;

    static {
        // Static initializers run in textual order, so descriptionKey is already set when this
        // block runs. Both keys exist before any constructor passes them to ContextAction.
        nameKey = xorDecode(toXorChars(""));
    }
    
    public ReportAction(EventContext eventContext, String reportName, ReportTableModel listener) {
        super(eventContext, nameKey, descriptionKey);
        Assert.notNull(listener);
        this.listener = listener;
        Assert.notNull(reportName);
        this.reportName = reportName;
    }

    public void actionPerformed(ActionEvent event) {
        try {
            // The load runs and its reports are read in one expression. Any Throwable thrown here
            // or by setReports skips the remaining steps and is fired as an ErrorEvent. If the
            // load itself fails, the model keeps its previous reports.
            Report[] reports = new ReportLoadTask(context, reportName).runAndWait().getReports();
            listener.setReports(reports);
        } catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
        }
    }

    // Decodes an obfuscated string constant.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1) chars[0] ^= 0x74;
        return chars;
    }

    private static String xorDecode(char chars[]) {
        for(int i = 0; i < chars.length; i++)
            chars[i] = (char)(chars[i] ^ "\177\016/yt"
                       .charAt(i % 5));

        return (new String(chars)).intern();
    }
}
