/*
 * Answers a PropertyDescriptorEvent whose descriptor has a ChoiceField type by setting a
 * ChoiceFieldPanel as the result; any other event is left untouched.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.reflection.types.ChoiceField;

public class ChoiceFieldHandler extends AbstractBoundListener {

    public ChoiceFieldHandler(EventContext context) {
        super(context);
    }

    public void handleEvent(PropertyDescriptorEvent event) {
        if(event.getDescriptor().getFieldType() instanceof ChoiceField) {
            event.setResult(new ChoiceFieldPanel(eventContext, event.getDescriptor()));
        }
    }
}
