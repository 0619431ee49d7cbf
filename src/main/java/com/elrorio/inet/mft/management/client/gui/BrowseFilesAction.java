/*
 * Lets the user pick a virtual file from the given resource descriptors and adds it to the
 * DescriptorTableModel behind the table. Each click opens a VirtualFileDialog. If the chosen file
 * is already in the model, a notification naming its path is shown, and while the flag read at the
 * start of the click is false the dialog is offered again. Cancelling the dialog ends the click
 * and leaves the model unchanged. The resource keys are set once, during static initialisation.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.PathUtil;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

public final class BrowseFilesAction extends ContextAction {
    private static final String nameKey;
    private static final String descriptionKey;
    private static final String messageKey = decode(prepare(""));
    private static final String titleKey;

    /**
     * Its model must be a DescriptorTableModel, because actionPerformed casts it without a check.
     */
    private final JTable table;
    /**
     * Handed to every VirtualFileDialog this action opens, as the resources the user can browse.
     */
    private final ResourceDescriptor[] resources;

    static {
        nameKey = decode(prepare(""));
        titleKey = decode(prepare(""));
        descriptionKey = decode(prepare(""));
    }

    /**
     * Both the table and the resources are guarded with Assert.notNull before they are stored.
     */
    public BrowseFilesAction(EventContext context, JTable table, ResourceDescriptor[] resources) {
        super(context, nameKey, descriptionKey);
        Assert.notNull(table);
        this.table = table;
        Assert.notNull(resources);
        this.resources = resources;
    }

    /**
     * One dialog is built per click and reused for each repeat prompt in the loop.
     */
    public void actionPerformed(ActionEvent event) {
        boolean v = ResourceListPanel.toggled;
        DescriptorTableModel model = (DescriptorTableModel) table.getModel();
        VirtualFileDialog dialog = new VirtualFileDialog(context, resources);
        VirtualFileDescriptor descriptor;
        do {
            // A cancelled chooser returns at once, so nothing is added to the model.
            if (runChooser(dialog)) {
                return;
            }
            descriptor = dialog.getSelectedFile();
            // A duplicate is reported rather than added; the notification is given the path of the
            // entry that is already present.
            if (model.containsDescriptor(descriptor)) {
                String path = descriptor.getPath();
                new Notification(context, messageKey, titleKey, 0).show(path.equals(PathUtil.rootPath()) ? path + "" : path);
            } else {
                break;
            }
        } while (!v);

        // Reached only after a selection that was not cancelled, once the loop has ended.
        model.addDescriptor(descriptor);

    }

    /**
     * Returns true when the user cancelled, which the caller treats as stop. isCanceled and
     * getSelectedFile are read from the dialog after dispose has been called.
     */
    private boolean runChooser(VirtualFileDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        if (dialog.isCanceled()) {
            return true;
        }
        return false;
    }

    // First step of decoding an obfuscated string constant.
    private static char[] prepare(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x28;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating XOR key.
    private static String decode(char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 110;
                    break;
                case 1:
                    key = 127;
                    break;
                case 2:
                    key = 13;
                    break;
                case 3:
                    key = 127;
                    break;
                default:
                    key = 40;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
