/*
 * Swing action, labelled with the given name, that cancels its ExpressionDialog through the static
 * ExpressionDialog.cancel each time it fires.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ToolbarAction extends AbstractAction {
    private final ExpressionDialog panel;

    ToolbarAction(ExpressionDialog panel, String name) {
        super(name);
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        ExpressionDialog.cancel(this.panel);
    }
}
