/*
 * Edits the group in the table's selected row. The selected view row is mapped to a model index,
 * and the resource descriptors of the service are fetched through a ResourcesEvent. Both go to a
 * GroupPanel shown in a modal-style StandardDialog. If the dialog is not cancelled, the edited
 * group is sent to the service with ServiceStartTask4. Only after that succeeds is the group put
 * back at its old position and the whole array written to the GroupTableModel. Failures are
 * reported through an ErrorEvent and leave the model untouched.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.resources.ResourceDescriptor;
import com.elrorio.util.resources.StringResource;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;

/**
 * An action to edit the group selected in a table.
 */
final class EditGroupAction extends ContextAction {

    /**
     * The table's model must be a TableSorter, because actionPerformed casts it to map view rows
     * to model rows.
     */
    private final JTable table;
    private final GroupTableModel groupModel;
    private final String servicePath;

    /**
     * DIALOG_TITLE is a resource key that is resolved through StringResource when the dialog is
     * built.
     */
    private static final String NAME = xorDecode(xorChars((  "" )));
    private static final String DESCRIPTION = xorDecode(xorChars((  "" )));
    private static final String DIALOG_TITLE = xorDecode(xorChars((  "" )));

    /**
     * Creates a new instance of this action.
     * @param context event context to use
     * @param servicePath path to the service
     * @param table the <code>JTable</code> to edit the groups in 
     * @param model the <code>GroupTableModel</code> to modify.
     */
    public EditGroupAction(EventContext context, String servicePath, JTable table, GroupTableModel model) {
        super(context, NAME, DESCRIPTION);

        Assert.notNull( table );
        this.table = table;

        Assert.notNull( model );
        this.groupModel = model;

        Assert.notNull( servicePath );
        this.servicePath = servicePath;
    }

    /**
     * Handle the activation of this action.  Shows a <code>GroupPanel</code>
     * instructing the user to edit the selected
     * group.
     * @param event event that triggered this action
     */
    public void actionPerformed( ActionEvent event ) {
        int selectedRow = this.table.getSelectedRow();

        // -1 is JTable's value for "no row selected", so the action does nothing.
        if ( selectedRow == -1 ) {
            return;
        }

        // Sorting can reorder rows, so view row 0 may be model row 3. The model index is what
        // indexes the groups array.
        int index = ( ( TableSorter ) this.table.getModel() ).modelIndex( selectedRow );

        // This copies the groups into an ArrayList, because the list from Arrays.asList has a
        // fixed size and does not support remove. The model keeps its own array until setGroups is
        // called.
        List groups = new ArrayList(Arrays.asList(this.groupModel.getGroups()));
        // The index is kept so that the edited group can be reinserted at the same place.
        Group selectedGroup = (Group) groups.remove(index);

        ResourcesEvent cEvent = new ResourcesEvent( this.context, this.servicePath);

        ResourceDescriptor[] descriptors = cEvent.dispatch().getResources();

        GroupPanel groupPanel = new GroupPanel( this.context, selectedGroup, descriptors);
        StandardDialog dialog = new StandardDialog( null, new StringResource( this.context, DIALOG_TITLE).toString(),
                groupPanel, this.context);

        // Cancelling returns before any task runs, so the service and the model stay as they were.
        if ( isDialogCancelled( dialog ) ) {
            return;
        }

        Group group = groupPanel.getGroup();

        try {
            ServiceStartTask4 task
                    = new ServiceStartTask4( this.context, this.servicePath, group);
            // If this throws, the catch below skips the model update, so the table never shows an
            // edit the service did not accept.
            task.execute14();

            // Reinsertion keeps the order. For groups [A, B, C] at index 1, removing B leaves [A,
            // C], and adding the edited B' gives [A, B', C].
            groups.add(index, group);
            Group[] newGroups = (Group[]) groups.toArray(new Group[groups.size()]);
            this.groupModel.setGroups(newGroups);
        } catch ( Throwable t ) {
            ErrorEvent event1 = new ErrorEvent( this.context, t, true);
            event1.fire();
        }
    }

    /**
     * Shows the dialog, disposes of it, and only then reads whether the user cancelled it.
     */
    private boolean isDialogCancelled( StandardDialog dialog ) {
        dialog.setVisible(true);
        dialog.dispose();

        return dialog.isCanceled();
    }

    private static char[] xorChars(String s) {
        final char[] c = s.toCharArray();

        if (c.length == 1) {
            c[0] ^= '^';
        }
        return c;
    }

    /**
     * XORs each character with a key chosen by its index mod 5, working in place on the given
     * array, and interns the result.
     */
    private static String xorDecode(final char[] chars) {
        final int length = chars.length;

        char[] decoded = chars;
        for (int i = 0; i < length; i++) {
            final char current = decoded[i];
            final char key;
            switch (i % 5) {

                case 0 :
                    key = (char)31;
                    break;

                case 1 :
                    key = (char)68;
                    break;

                case 2 :
                    key = (char)56;
                    break;

                case 3 :
                    key = (char)39;
                    break;

                default :
                    key = (char)94;
                    break;
            }
            decoded[i] = (char)(current ^ key);
        }
        return new String(decoded).intern();
    }
}
