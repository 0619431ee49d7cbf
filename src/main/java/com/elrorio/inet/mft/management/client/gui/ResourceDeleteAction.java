/*
 * Context action that deletes the resource selected in a sortable resource table. It maps the
 * selected view row to a model row and asks the user to confirm with that descriptor shown. It
 * then runs a ServiceStartTask for the domain and the resource name, and only after that removes
 * the row from the table model. Any throwable from the task or the removal is reported through an
 * ErrorEvent instead of propagating.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class ResourceDeleteAction extends ContextAction {

    private final JTable table;
    private final ResourceTableModel resources;
    private final String domain;

    /**
     * Entries 0 and 1 feed the confirmation prompt; entries 2 and 3 are the name and description
     * passed to the superclass.
     */
    private static final String[] labels = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    public ResourceDeleteAction(
            EventContext context, String domain, JTable table, ResourceTableModel resources
    ) {
        super(context, labels[2], labels[3]);
        Assert.notNull(table);
        this.table = table;
        Assert.notNull(domain);
        this.domain = domain;
        Assert.notNull(resources);
        this.resources = resources;
    }

    public void actionPerformed(ActionEvent e) {
        int index = table.getSelectedRow();
        // With no selected row there is nothing to delete, so the action returns without any
        // message.
        if (index == -1) {
            return;
        }
        // The table's model must be a TableSorter. The view row is converted because the
        // descriptor list is indexed by model row, and the two orders differ after sorting.
        index = ((TableSorter) table.getModel()).modelIndex(index);
        ResourceDescriptor res = resources.getDescriptor(index);
        if (!confirmDelete(res)) {
            return;
        }
        try {
            new ServiceStartTask(context, domain, res.getName()).execute4();
            // Removal comes after the task, so if execute4 throws, the row stays in the model.
            resources.removeDescriptor(index);
        } catch (Throwable ex) {
            new ErrorEvent(context, ex, true).fire();
        }
    }

    private boolean confirmDelete(ResourceDescriptor descriptor) {
        return new Confirmation(context, labels[0], labels[1]).show(descriptor);
    }

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) { // single-character strings get an extra XOR step
            chars[0] ^= 25;
        }
        return chars;
    }

    // XOR-decodes a string constant with a five-value rolling key
    private static String xorDecode(char[] chars) {
        final int lg = chars.length;
        for (int i = 0; i < lg; i++)
            chars[i] ^= i % 5 == 0 ? 124 : i % 5 == 1 ? 67 : i % 5 == 2 ? 91 : i % 5 == 3 ? 82 : 25;
        return new String(chars).intern();
    }
}
