/*
 * Passes each tree selection change, together with its event, to the owning expression editor
 * through that editor's static forwardSelection method.
 */
package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

class TreeSelectionForwarder implements TreeSelectionListener {

    private final ExpressionEditorPanel2 owner;

    TreeSelectionForwarder(ExpressionEditorPanel2 owner) {
        this.owner = owner;
    }

    @Override
    public void valueChanged(TreeSelectionEvent event) {
        ExpressionEditorPanel2.forwardSelection(owner, event);
    }
}
