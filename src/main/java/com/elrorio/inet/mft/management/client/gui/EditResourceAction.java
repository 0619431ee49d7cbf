/*
 * Context action that edits the resource selected in a table. actionPerformed first checks,
 * through WebConfigurationProvider, that the configuration contains a class looked up by name. It
 * then maps the selected view row through the TableSorter to a model index and opens a
 * ResourceDescriptorDialog. It runs a DescriptorTask with the edited descriptor and only then
 * writes that descriptor into the ResourceTableModel. Any throwable on this path is fired as an
 * ErrorEvent instead of escaping the handler.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class EditResourceAction extends ContextAction {

    /**
     * Index 0 is the class name that checkPermission looks for, indexes 1 and 2 go to the
     * superclass, and indexes 3 and 4 are the notification texts.
     */
    private static final String[] messages = new String[]{
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars(""))
    };

    private final JTable table;
    private final ResourceTableModel resourceList;
    private final String path;
    /**
     * Filled by checkPermission on first use and reused after that. It is static, so every
     * instance shares it.
     */
    static Class cachedClass;

    public EditResourceAction(EventContext context, String path, JTable table, ResourceTableModel resourceList) {
        super(context, messages[1], messages[2]);
        Assert.notNull(table);
        this.table = table;
        Assert.notNull(path);
        this.path = path;
        Assert.notNull(resourceList);
        this.resourceList = resourceList;
    }

    public void actionPerformed(ActionEvent event) {
        try {
            // The permission check comes before the selection check, so a failed check shows its
            // notification even when no row is selected.
            if (!checkPermission()) {
                return;
            }
            int viewIndex = table.getSelectedRow();
            if (viewIndex == -1) {
                return;
            }
            // getSelectedRow gives a view index, and the sorter's modelIndex turns it into the
            // underlying row; in a sorted table, view row 0 can be a different model row. The
            // table's model must be a TableSorter, or this cast fails.
            int modelIndex = ((TableSorter) table.getModel()).modelIndex(viewIndex);
            ResourceDescriptor descriptor = resourceList.getDescriptor(modelIndex);
            ResourceDescriptorDialog dialog = new ResourceDescriptorDialog(context, descriptor);
            // A canceled dialog ends the action here, with nothing sent and the table unchanged.
            if (showDialog(dialog)) {
                return;
            }
            ResourceDescriptor newDescriptor = dialog.getDescriptor();
            // The task runs before the model is updated. If execute6 throws, control goes to the
            // catch block and the table keeps the old descriptor.
            new DescriptorTask(context, path, newDescriptor).execute6();
            resourceList.setDescriptor(modelIndex, newDescriptor);
        } catch (Throwable cause) {
            new ErrorEvent(context, cause, true).fire();
        }
    }

    /**
     * Shows the dialog, disposes it, then reports whether it was canceled; true tells the caller
     * to stop. isCanceled is read after dispose, so this depends on the dialog keeping that state.
     */
    private boolean showDialog(ResourceDescriptorDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    private boolean checkPermission() throws Throwable {
        WebConfigurationProvider provider = WebConfigurationProvider.load(context);
        // When the class is not contained, the license type is shown as the notification text and
        // false stops the edit.
        if (!provider.containsClass(cachedClass == null ? (cachedClass = loadClass(messages[0])) : cachedClass)) {
            showError(provider.getLicense().getType());
            return false;
        }
        return true;
    }

    private void showError(String message) {
        new Notification(context, messages[3], messages[4], 0).show(message);
    }

    /**
     * A ClassNotFoundException is turned into a NoClassDefFoundError that keeps it as the cause.
     * Any other throwable is rethrown unchanged through sneakyThrow, so callers see an unchecked
     * failure.
     */
    static Class loadClass(String className) {
        try {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Only an input of exactly one character is XORed with 0x2d here.
     */
    private static char[] xorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x2d;
        }
        return chars;
    }

    // XORs every character with a five-value rotating key.
    private static String xorDecode(char[] chars) {
        // The key is chosen by i % 5. For example, index 6 gives 6 % 5 = 1, so key 103 is used.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 115;
                    break;
                case 1:
                    key = 103;
                    break;
                case 2:
                    key = 53;
                    break;
                case 3:
                    key = 69;
                    break;
                default:
                    key = 45;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates unchanged and
        // the declared return value is never produced.
        throw (T) thrown;
    }
}
