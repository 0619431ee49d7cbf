/*
 * Button driven by an InsertTextAction built from the context and field names, with an
 * ActionFocusListener bound to the button itself.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;

import javax.swing.JButton;

public class ContextButton extends JButton {

    public ContextButton(EventContext context, String[] fields) {
        super(new InsertTextAction(context, fields));
        addFocusListener(new ActionFocusListener(this));
    }
}
