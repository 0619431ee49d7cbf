/*
 * A bound listener that, for a property descriptor whose field type is a PasswordField, sets the
 * event result to a new PasswordPropertyPanel for that descriptor. Any other field type leaves the
 * result unchanged.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.reflection.types.PasswordField;

public class PasswordFieldHandler extends AbstractBoundListener
{
    public PasswordFieldHandler(EventContext context)
    {
        super(context);
    }

    /**
     * Handles PasswordField descriptors.
     *
     * @param event event.
     */
    public void handleEvent(PropertyDescriptorEvent event)
    {
        if (event.getDescriptor().getFieldType() instanceof PasswordField)
        {
            event.setResult(new PasswordPropertyPanel(
                    eventContext, event.getDescriptor()));
        }
    }
}
