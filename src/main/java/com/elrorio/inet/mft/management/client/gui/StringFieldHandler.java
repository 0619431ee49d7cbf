/*
 * Answers property-descriptor events by setting a new StringFieldPanel, bound to the event's
 * context and descriptor, as the result when the field type is a StringField.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.reflection.StringField;

public class StringFieldHandler extends AbstractBoundListener {

    public StringFieldHandler(EventContext eventContext) {
        super(eventContext);
    }

    public void handleEvent(PropertyDescriptorEvent event) {
        // Any other field type leaves the event's result as it was.
        if (event.getDescriptor().getFieldType() instanceof StringField) {
            event.setResult(new StringFieldPanel(eventContext, event.getDescriptor()));
        }
    }
}
