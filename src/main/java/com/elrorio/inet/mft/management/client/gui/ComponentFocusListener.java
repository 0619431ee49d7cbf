/*
 * Focus listener that, whenever a component gains focus, passes the component that lost focus to
 * the owning dialog's property action as its target.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class ComponentFocusListener extends FocusAdapter {
    private final PropertyPickerDialog owner;

    ComponentFocusListener(PropertyPickerDialog owner) {
        this.owner = owner;
    }

    public void focusGained(FocusEvent e) {
        Component oppositeComponent = e.getOppositeComponent();
        PropertyPickerDialog.getPropertyAction(owner).setTargetComponent(oppositeComponent);
    }
}
