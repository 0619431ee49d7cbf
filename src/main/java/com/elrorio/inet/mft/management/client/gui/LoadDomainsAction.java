/*
 * Reloads all domains into the main frame. It starts a QuitTask, posts a start status, clears the
 * frame, and then needs a ReconnectTask to succeed, or it shows a notification and exits the JVM.
 * Next it loads web configuration and key store options, fetches domain descriptors, sorts them
 * and opens one tab per domain, then posts a completion status. Any failure in that part fires an
 * ErrorEvent and starts a second QuitTask.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.containers.StatusEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.resources.StringResource;

import java.awt.event.ActionEvent;
import java.util.Arrays;

final class LoadDomainsAction extends ContextAction {

    //
    // Fields
    //

    private static final String completeKey = xorDecode(xorChars(""));
    private static final String messageKey = xorDecode(xorChars(""));
    private static final String descriptionKey = xorDecode(xorChars(""));
    private static final String titleKey = xorDecode(xorChars(""));
    private static final String nameKey = xorDecode(xorChars(""));
    private static final String startKey = xorDecode(xorChars(""));
    private static final String exitTitleKey = xorDecode(xorChars(""));

    private final MainFrame frame;

    //
    // Init
    //

    public LoadDomainsAction(MainFrame frame) {
        super(frame.getEventContext(), nameKey, descriptionKey);
        // The accelerator is registered with the values 67 and 10 as given.
        setAccelerator(67, 10);
        Assert.notNull(frame);
        this.frame = frame;
    }

    //
    // Actions implementation
    //

    public void actionPerformed(ActionEvent event) {
        // MainFrame.stopFlag is copied once, at the start; if it is non-zero, only the first
        // domain in sorted order gets a tab.
        int stopFlag = MainFrame.stopFlag;

        QuitTask initialQuitTask = new QuitTask(context);
        initialQuitTask.startTask();

        new StatusEvent(context, new StringResource(context, startKey).toString()).fire();
        frame.clear();

        ReconnectTask reconnectTask = new ReconnectTask(context);
        // exitApplication ends with System.exit, so the try block below is never reached after a
        // failed reconnect.
        if (!reconnectTask.startAndCheck()) {
            exitApplication();
        }

        try {

            // Both loads run before the domain fetch; their return values are not kept here, so
            // only a failure matters, which jumps to the catch.
            WebConfigurationProvider.load(context);

            KeyStoreOptions.load(context);

            DomainLoadTask loadTask = new DomainLoadTask(context);

            DomainDescriptor[] domainDescriptors = loadTask.runAndWait().getDomains();
            // Arrays.sort on an object array uses natural ordering, so the descriptors must be
            // Comparable; otherwise the ClassCastException is caught below.
            Arrays.sort(domainDescriptors);
            for(int i = 0; i < domainDescriptors.length; ++i) {
                frame.createTab(domainDescriptors[i]);
                if (stopFlag != 0) {
                    break;
                }
            }

            new StatusEvent(context, new StringResource(context, completeKey).toString()).fire();

        } catch(Throwable e) {
            // The error is reported first, then a new QuitTask is started.
            new ErrorEvent(context, e, true).fire();

            QuitTask quitTask = new QuitTask(context);
            quitTask.startTask();
        }

    }

    //
    // Private operations
    //

    private void exitApplication() {
        new Notification(context, exitTitleKey, messageKey).show();
        // The process exits with status 0 once the notification has been shown.
        System.exit(0);
    }

    //
    // Statics
    //

    private static String xorDecode(char[] cs) {
        for(int i = 0, k = cs.length; i < k; ++i) {
            cs[i] = (char)(cs[i] ^ (char)((i % 5 == 0) ? 54 : (i % 5 == 1) ? 103 : (i % 5 == 2) ? 112 : (i % 5 == 3) ? 107 : 64));
        }

        return new String(cs).intern();
    }

    private static char[] xorChars(String s) {
        char[] cs = s.toCharArray();

        if (cs.length == 1) {
            cs[0] ^= 0x40;
        }

        return cs;
    }

}
