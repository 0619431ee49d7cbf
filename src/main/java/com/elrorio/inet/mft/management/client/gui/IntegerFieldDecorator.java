/*
 * Answers a PropertyDescriptorEvent with an IntegerFieldEditor when the descriptor's field type is
 * an IntegerField.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.reflection.types.IntegerField;

public class IntegerFieldDecorator extends AbstractBoundListener {
    public IntegerFieldDecorator(EventContext eventContext) {
        super(eventContext);
    }

    public void handleEvent(PropertyDescriptorEvent event) {
        // For any other field type the event's result is left untouched.
        if (event.getDescriptor().getFieldType() instanceof IntegerField) {
            event.setResult(new IntegerFieldEditor(eventContext, event.getDescriptor()));
        }
    }
}
