package com.elrorio.util.gui.tools;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renders tree nodes whose user objects are <code>TreeItem</code>s with the items' texts and icons,
 * and other nodes as <code>DefaultTreeCellRenderer</code> does.
 */
public class StandardTreeCellRenderer extends DefaultTreeCellRenderer {

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
                                                  boolean leaf, int row, boolean hasFocus) {
        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        Object object = value instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode) value).getUserObject() : value;
        if (object instanceof TreeItem) {
            TreeItem item = (TreeItem) object;
            setText(item.getText());
            if (item.getIcon() != null)
                setIcon(item.getIcon());
        }
        return this;
    }
}
