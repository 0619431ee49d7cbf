/*
 * Listens for focus and, each time focus is gained, gives the component that lost focus to the
 * owning dialog's apply action as its target. It reaches that action through
 * ActionPropertiesDialog's static getter.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class FocusForwarder extends FocusAdapter
{
    private final ActionPropertiesDialog owner;

    FocusForwarder(ActionPropertiesDialog ownerA)
    {
        super();

        owner = ownerA;
    }


    public void focusGained(FocusEvent eventA)
    {
        Component componentA = eventA.getOppositeComponent();

        ActionPropertiesDialog.getApplyAction(owner).setTargetComponent(componentA);
    }
}
