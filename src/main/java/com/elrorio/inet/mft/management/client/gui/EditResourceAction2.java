/*
 * Opens a dialog on the table row that is selected and, unless the user cancels, writes the file
 * the dialog returns back into that row. The table model must be a DescriptorTableModel, and the
 * descriptors given to the constructor are passed to every dialog.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

/**
 * Edits selected resource using dialog window.
 *
 */
public final class EditResourceAction2 extends ContextAction {

  private static final String actionName = xorDecode(xorChars(""));
  private static final String actionDescription = xorDecode(xorChars(""));

  private final JTable table;
  private final ResourceDescriptor[] descriptors;


  /**
   * Creates new action to edit selected file.
   *
   * @param context     event context
   * @param table       table to retrieve selected VFS file
   * @param descriptors resource descriptors passed to the edit dialog
   */
  public EditResourceAction2(EventContext context, JTable table, ResourceDescriptor[] descriptors) {
    super(context, actionName, actionDescription);
    Assert.notNull(table);
    this.table = table;
    Assert.notNull(descriptors);
    this.descriptors = descriptors;
  }


  public void actionPerformed(ActionEvent actionEvent) {
    int row = table.getSelectedRow();
    // No selection means there is nothing to edit, so the action does nothing.
    if (row == -1) {
      return;
    }
    // The cast throws ClassCastException if the table was built with any other model type.
    DescriptorTableModel model = (DescriptorTableModel) table.getModel();
    VirtualFileDescriptor vfile = model.getDescriptor(row);

    VirtualFileDialog dlg = new VirtualFileDialog(context, vfile, descriptors);
    // A cancelled dialog leaves the row unchanged. Otherwise the descriptor at the same row index
    // is replaced with the dialog's selection.
    if (runEditDialog(dlg)) {
      return;
    }
    model.replaceDescriptor(row, dlg.getSelectedFile());
  }

  /**
   * Shows the dialog, disposes it once setVisible returns, and then reports whether it was
   * cancelled.
   */
  private boolean runEditDialog(VirtualFileDialog dialog) {
    dialog.setVisible(true);
    dialog.dispose();
    return dialog.isCanceled();
  }

  private static char[] xorChars(String in) {
    char[] out = in.toCharArray();
    if (out.length == 1)
      out[0] ^= 0x40;
    return out;
  }

  private static String xorDecode(char[] in) {
    char[] out = in;
    for (int i = 0, l = out.length; i < l; i++) {
      out[i] ^= i % 5 == 0 ? 0x4a : i % 5 == 1 ? 0x24 : i % 5 == 2 ? 0x7f : i % 5 == 3 ? 0x7b : 0x40;
    }
    return new String(out).intern();
  }
}
