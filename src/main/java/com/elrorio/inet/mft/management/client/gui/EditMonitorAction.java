/*
 * Lets the user edit the directory monitor in the selected table row. It first checks that the
 * loaded web configuration contains a helper class, which is loaded on first use and cached in a
 * static field; if it is absent, the license type is shown and nothing else happens. Otherwise the
 * selected view row is mapped to its model row, a DirectoryMonitorPanel is shown in a dialog, a
 * new monitor is built from the panel and submitted through DirectoryMonitorDialog, and only then
 * written back into the table model. Failures are fired as ErrorEvents instead of being thrown.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.resources.StringResource;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class EditMonitorAction extends ContextAction {

    //
    // Fields
    //

    private static final String helperClassName = xorDecode(xorChars(""));
    /**
     * Stays null until the first isSupported call fills it with the class named by
     * helperClassName; later calls reuse it.
     */
    static Class helperClass;

    private static final String nameKey = xorDecode(xorChars(""));
    private static final String titleKey = xorDecode(xorChars(""));
    private static final String typeKey = xorDecode(xorChars(""));
    private static final String errorKey = xorDecode(xorChars(""));
    private static final String dialogKey = xorDecode(xorChars(""));

    private final JTable table;
    private final DirectoryMonitorTableModel monitorTableModel;
    private final String resourceKey;

    //
    // Init
    //

    public EditMonitorAction(EventContext context, String resourceKey, JTable table, DirectoryMonitorTableModel monitorTableModel) {
        // ContextAction receives the title key first and the name key second.
        super(context, titleKey, nameKey);

        Assert.notNull(table);
        this.table = table;

        Assert.notNull(monitorTableModel);
        this.monitorTableModel = monitorTableModel;

        Assert.notNull(resourceKey);
        this.resourceKey = resourceKey;
    }

    //
    // ActionListener interface
    //

    public void actionPerformed(ActionEvent event) {

        // The support check runs before the selection is read, so an unsupported setup shows its
        // notice even when no row is selected.
        if (!isSupported()) {
            return;
        }

        int selectedRow = table.getSelectedRow();
        if (selectedRow == -1) {
            return;
        }

        // The cast requires the table's model to be a TableSorter. getSelectedRow gives a view
        // index, and modelIndex turns it into a model index. For example, view row 0 after sorting
        // may be model row 3. The converted index is used for both getMonitor and setMonitor, so
        // the same row is read and replaced.
        TableSorter sorter = (TableSorter)table.getModel();
        selectedRow = sorter.modelIndex(selectedRow);

        DirectoryMonitor monitor = monitorTableModel.getMonitor(selectedRow);
        DirectoryMonitorPanel monitorPanel = new DirectoryMonitorPanel(context, monitor);
        // runDialog returns true on cancel, so a canceled dialog leaves the stored monitor
        // untouched.
        if (runDialog(new StandardDialog(null, new StringResource(context, dialogKey).toString(), monitorPanel, context))) {
            return;
        }
        // A new monitor is built from the panel state; the one read from the model is not changed
        // in place.
        monitor = monitorPanel.createMonitor();

        try {

            DirectoryMonitorDialog editDialog = new DirectoryMonitorDialog(context, resourceKey, monitor);
            editDialog.execute3();
            // The model is updated only after execute3 returns without throwing, so a failed
            // submit keeps the old row.
            monitorTableModel.setMonitor(selectedRow, monitor);

        } catch(Throwable e) {
            new ErrorEvent(context, e, true).fire();
        }

    }

    //
    // Operations
    //

    private boolean runDialog(StandardDialog dlg) {
        // Shows the dialog, disposes it, then reports whether it was canceled; callers treat true
        // as "abort".
        dlg.setVisible(true);
        dlg.dispose();
        return dlg.isCanceled();
    }

    //
    // Private operations
    //

    private boolean isSupported() {
        try {

            WebConfigurationProvider config = WebConfigurationProvider.load(context);
            // The ternary loads and stores the class only while the cache is null.
            if (config.containsClass(helperClass == null ? (helperClass = loadClass(helperClassName)) : helperClass)) {
                return true;
            }

            // When the class is not contained, the license type is shown to the user and the
            // action is treated as unsupported.
            showType(config.getLicense().getType());
            return false;

        } catch(Throwable e) {
            // An error while loading the configuration is reported and also counts as unsupported.
            new ErrorEvent(context, e, true).fire();
            return false;
        }

    }

    private void showType(String type) {
        Notification notification = new Notification(context, errorKey, typeKey);
        notification.show(type);
    }

    //
    // Statics
    //

    static Class loadClass(String className) {

        try {
            return Class.forName(className);
        } catch(ClassNotFoundException e) {
            // The checked ClassNotFoundException is rethrown as an unchecked NoClassDefFoundError
            // that keeps it as the cause, so callers need no checked handling; isSupported catches
            // it as a Throwable.
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }

    }

    private static String xorDecode(char[] cs) {
        for(int i = 0, k = cs.length; i < k; ++i) {
            // Each char is XORed with one of five values chosen by its index modulo 5.
            cs[i] = (char)(cs[i] ^ (char)((i % 5 == 0) ? 99 : (i % 5 == 1) ? 55 : (i % 5 == 2) ? 121 : (i % 5 == 3) ? 30 : 77));
        }

        return new String(cs).intern();
    }

    private static char[] xorChars(String s) {
        char[] cs = s.toCharArray();

        // A one-char input is pre-XORed with the index-4 value of the decode cycle.
        if (cs.length == 1) {
            cs[0] ^= 0x4d;
        }

        return cs;
    }

}
