/*
 * Supplies a boolean property editor when a property descriptor event's field type is a
 * BooleanField. Events for other field types keep whatever result they already had.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.reflection.types.BooleanField;

public class BooleanFieldHandler extends AbstractBoundListener {

    public BooleanFieldHandler(EventContext context) {
        super(context);
    }

    public void handleEvent(PropertyDescriptorEvent event) {
        if (event.getDescriptor().getFieldType() instanceof BooleanField) {
            event.setResult(new BooleanPropertyEditor(eventContext, event.getDescriptor()));
        }
    }
}
