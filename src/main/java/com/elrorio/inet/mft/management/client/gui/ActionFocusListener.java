/*
 * Points a button's InsertTextAction at the component that held focus just before the button took
 * it, so the inserted text goes to the field the user was last editing.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class ActionFocusListener extends FocusAdapter {
    private final ContextButton source;

    ActionFocusListener(ContextButton source) {
        this.source = source;
    }

    /**
     * The cast requires the button's action to be an InsertTextAction; any other action throws
     * ClassCastException here.
     */
    public void focusGained(FocusEvent focusEvent) {
        ((InsertTextAction) this.source.getAction()).setTargetComponent(focusEvent.getOppositeComponent());
    }
}
