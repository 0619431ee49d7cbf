/*
 * Lets the user add a group through a dialog. It copies the current groups from the table model
 * and asks ResourcesEvent for resource descriptors to fill a FileTargetPanel. It then shows a
 * StandardDialog around that panel until the user cancels or an add succeeds. Each entry is
 * checked against the copied list and sent to ServiceStartTask4 with the source path; on success
 * the extended list is written back to the model in one setGroups call, and on failure an
 * ErrorEvent is fired and the dialog comes back.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.resources.ResourceDescriptor;
import com.elrorio.util.resources.StringResource;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class AddGroupAction extends ContextAction {

    private final GroupTableModel groupSource;
    private final String sourcePath;
    /**
     * Decoded once at class load: entries 0 and 1 go to the superclass constructor, 2 is the
     * dialog title key, and 3 and 4 feed the duplicate-group notification.
     */
    private static final String[] labels = {
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars(""))
    };

    public AddGroupAction(EventContext context, String sourcePath, GroupTableModel groupSource) {
        super(context, labels[0], labels[1]);

        Assert.notNull(groupSource);
        this.groupSource = groupSource;
        Assert.notNull(sourcePath);
        this.sourcePath = sourcePath;
    }

    public void actionPerformed(ActionEvent event) {
        // Read once per action; when it is zero a duplicate group sends the loop straight back to
        // the dialog, otherwise the code goes on to the service call anyway.
        int loopFlag = GroupsTabPanel.initCount;

        // Copied into an ArrayList because Arrays.asList gives a fixed-size list, and the new
        // group must be appended before the model is updated.
        List groups = new ArrayList(Arrays.asList(groupSource.getGroups()));
        ResourceDescriptor[] resources = new ResourcesEvent(context, sourcePath).dispatch().getResources();
        FileTargetPanel targetPanel = new FileTargetPanel(context, resources);

        StandardDialog addGroupDialog = new StandardDialog(null,
                                                           new StringResource(context, labels[2]).toString(),
                                                           targetPanel, context);
        while(!this.runDialog(addGroupDialog)) {
            Group newGroup = targetPanel.createGroup();
            // Membership is decided by Group's equals.
            if(groups.contains(newGroup)) {
                this.notifyGroupExists(newGroup);

                if(loopFlag == 0)
                    continue;
            }

            try {
                // The list and model change only after this call returns without throwing, so a
                // failed add leaves both as they were and the dialog is shown again.
                new ServiceStartTask4(context, sourcePath, newGroup).execute14();

                groups.add(newGroup);
                groupSource.setGroups((Group[]) groups.toArray(new Group[groups.size()]));
                return;
            } catch (Throwable t) {
                (new ErrorEvent(context, t, true)).fire();
            }
        }
    }

    private boolean runDialog(StandardDialog addGroupDialog) {
        addGroupDialog.setVisible(true);
        // dispose releases the window's native resources; AWT recreates them when setVisible(true)
        // is called on the next pass.
        addGroupDialog.dispose();
        return addGroupDialog.isCanceled();
    }

    private void notifyGroupExists(Group newGroup) {
        (new Notification(context, labels[4], labels[3])).show(
                newGroup.getName());
    }

    // Inputs shorter than two chars get an extra XOR on their first char
    private static char[] xorChars(String str) {
        char[] chars = str.toCharArray();
        if(chars.length == 1) {
            chars[0] ^= 60;
        }
        return chars;
    }

    // Decodes a string constant with a rotating five-key XOR
    private static String xorDecode(char[] encoded) {
        // Overwrites the passed array in place; the key for index i is picked by i % 5, so index 7
        // takes key 60.
        char[] inCharArr = encoded;
        int len = encoded.length;
        for(int i = 0; i < len; ++i) {
            switch(i % 5) {
                case 0:
                    inCharArr[i] = (char)(inCharArr[i] ^ 71);
                    break;
                case 1:
                    inCharArr[i] = (char)(inCharArr[i] ^ 37);
                    break;
                case 2:
                    inCharArr[i] = (char)(inCharArr[i] ^ 60);
                    break;
                case 3:
                    inCharArr[i] = (char)(inCharArr[i] ^ 116);
                    break;
                default:
                    inCharArr[i] = (char)(inCharArr[i] ^ 60);
            }
        }

        return (new String(inCharArr)).intern();
    }
}
