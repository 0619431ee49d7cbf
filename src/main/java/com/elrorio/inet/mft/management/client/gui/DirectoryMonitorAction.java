/*
 * Lets the user define a directory monitor in a dialog and adds it to the shared monitor table
 * once the configuration allows it. actionPerformed reshows a StandardDialog around a
 * DirectoryMonitorPanel until the user cancels or a monitor is accepted. A duplicate monitor
 * triggers a notice. checkPermission gates the monitor class against the loaded
 * WebConfigurationProvider, and DirectoryMonitorDialog.execute3 must return before the monitor is
 * added. The class object tested by checkPermission is resolved once and cached in a static field
 * shared by all instances.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.resources.StringResource;

import java.awt.event.ActionEvent;

final class DirectoryMonitorAction
        extends ContextAction {

    private static final String actionName =
            xorDecode(xorChars(""));

    private static final String actionDescription =
            xorDecode(xorChars(""));

    private static final String dialogTitle =
            xorDecode(xorChars(""));

    private static final String notifyTitle =
            xorDecode(xorChars(""));

    private static final String notifyMessage =
            xorDecode(xorChars(""));

    private static final String errorTitle =
            xorDecode(xorChars(""));

    private static final String errorMessage =
            xorDecode(xorChars(""));

    private final DirectoryMonitorTableModel monitors;
    private final String hostName;

    public DirectoryMonitorAction(
            EventContext eventContext, String hostName, DirectoryMonitorTableModel monitors
    ) {
        super(eventContext, actionName, actionDescription);
        Assert.notNull(monitors);
        this.monitors = monitors;
        Assert.notNull(hostName);
        this.hostName = hostName;
    }


    public void actionPerformed(ActionEvent e) {
        // Read once per invocation: when false, a duplicate monitor sends the user back to the
        // dialog; when true, the duplicate still goes on to the permission check and may be added.
        boolean value = DirectoryMonitorPanel2.initialized;
        DirectoryMonitorPanel panel = new DirectoryMonitorPanel(context);
        StandardDialog dialog = new StandardDialog(null,
                new StringResource(context, dialogTitle).toString(), panel, context);
        // showDialog returns true on cancel, so the loop runs until a cancel, a permission refusal
        // or a successful add; any Throwable is reported as an ErrorEvent and the dialog opens
        // again.
        while (!showDialog(dialog)) {
            DirectoryMonitor monitor = panel.createMonitor();
            if (monitors.containsMonitor(monitor)) {
                notifyMonitor(monitor);
                if (!value) continue;
            }

            try {
                if (!checkPermission()) break;
                DirectoryMonitorDialog monitorDialog = new DirectoryMonitorDialog(context, hostName, monitor);
                monitorDialog.execute3();
                // Only reached after execute3 returns normally, so a failure there leaves the
                // table unchanged.
                monitors.addMonitor(monitor);
                break;
            } catch (Throwable t) {
                new ErrorEvent(context, t, true).fire();
            }
        }
    }

    private boolean showDialog(StandardDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        // The dialog is disposed first and its cancel state is read afterwards.
        return dialog.isCanceled();
    }

    private void notifyMonitor(DirectoryMonitor monitor) {
        new Notification(context, notifyTitle, notifyMessage).show(monitor.getName());
    }

    private boolean checkPermission() throws Throwable {
        WebConfigurationProvider configuration = WebConfigurationProvider.load(context);
        // The class named by key is loaded on the first check and reused afterwards; if loading
        // fails, loadClass throws NoClassDefFoundError, which the Throwable catch in
        // actionPerformed reports.
        if (!configuration.containsClass(monitorClass == null ?
                monitorClass = loadClass(key) : monitorClass)) {
            // The license type becomes the notification argument, and returning false ends the
            // action without adding the monitor.
            notifyFailure(configuration.getLicense().getType());
            return false;
        }
        return true;
    }

    private void notifyFailure(String type) {
        new Notification(context, errorTitle, errorMessage, 0).show(type);
    }

    static Class monitorClass;

    /**
     * Turns a missing class into NoClassDefFoundError, keeping the ClassNotFoundException as its
     * cause.
     */
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static final String key = xorDecode(xorChars(
            ""));

    /**
     * Only a one-character input is pre-XORed with 't', so that single char is XORed twice once
     * xorDecode applies the index-0 key.
     */
    private static char[] xorChars(String s) {
        char[] charArr = s.toCharArray();
        if (charArr.length == 1) charArr[0] = (char) (charArr[0] ^ 't');
        return charArr;
    }

    /**
     * XORs each char in place with a key picked by index modulo 5 (83, 79, 8, 21, 't'); for
     * example, index 7 gives 7 % 5 = 2 and key 8. The result is returned interned.
     */
    private static String xorDecode(char[] charArr) {
        for (int i = 0, l = charArr.length; i < l; i++) {
            charArr[i] = (char) (charArr[i] ^ (i % 5 == 0 ? 83 :
                    (i % 5 == 1 ? 79 :
                            (i % 5 == 2 ? 8 :
                                    (i % 5 == 3 ? 21 :
                                            (char) 't')))));
        }
        return new String(charArr).intern();
    }

}
