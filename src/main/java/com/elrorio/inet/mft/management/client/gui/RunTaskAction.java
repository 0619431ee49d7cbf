/*
 * Reloads a service's directory monitors. A GetDirectoryMonitorsTask runs through a TaskPerformer,
 * and its monitors are then handed to the DirectoryMonitorTableModel. Any failure is fired as an
 * ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.GetDirectoryMonitorsTask;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.TaskPerformer;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.task.AbstractTask;

import java.awt.event.ActionEvent;

public class RunTaskAction extends ContextAction {
    private static final String actionName = xorDecode(toChars(""));
    private static final String actionDescription = xorDecode(toChars(""));
    private static final String taskTitle = xorDecode(toChars(""));
    private final DirectoryMonitorTableModel handler;
    private final String serviceName;

    public RunTaskAction(EventContext context, String serviceName, DirectoryMonitorTableModel handler) {
        super(context, actionName, actionDescription);
        Assert.notNull(handler);
        this.handler = handler;
        Assert.notNull(serviceName);
        this.serviceName = serviceName;
    }

    public void actionPerformed(ActionEvent event) {
        GetDirectoryMonitorsTask task = new GetDirectoryMonitorsTask(context, serviceName);
        try {
            // The monitors are read right after start returns. If start throws, the table is left
            // unchanged.
            new TaskPerformer(new StringResource(context, taskTitle).toString(), true, new AbstractTask[]{task}).start();
            // The table model gets the task's monitor list as its new content.
            handler.setMonitors(task.getMonitors());
        }
        catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
        }
    }

    // First decoding step for obfuscated string constants.
    private static char[] toChars(String value) {
        char[] c = value.toCharArray();
        // A one-character value is XORed here and then again with the index-0 key in xorDecode.
        if (c.length == 1) c[0] = (char) (c[0] ^ 0x21);
        return c;
    }

    private static String xorDecode(char[] data) {
        for (int i = 0, l = data.length; i < l; i++) {
            // Keys repeat with the index mod 5; the result is interned so equal strings share one
            // instance.
            data[i] = (char) (data[i] ^ (i % 5 == 0 ? 0x7f : (i % 5 == 1 ? 0x51 : (i % 5 == 2 ? 0x0e : (i % 5 == 3 ? 0x10 : 0x21)))));
        }
        return new String(data).intern();
    }
}
