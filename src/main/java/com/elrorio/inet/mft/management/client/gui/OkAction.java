/*
 * Swing action that forwards every trigger to ExpressionDialog.onOKAction; the constructor string
 * becomes the action's name text exactly as given.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class OkAction extends AbstractAction {
    private final ExpressionDialog dialog;

    OkAction(ExpressionDialog dialog, String titlePropertyKey) {
        super(titlePropertyKey);
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e) {
        dialog.onOKAction();
    }

}
