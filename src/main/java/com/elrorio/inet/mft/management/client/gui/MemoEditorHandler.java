/*
 * Listener that answers a PropertyDescriptorEvent with a MemoPropertyPanel, but only when the
 * descriptor's field type is a MemoField. Events with any other field type are left without a
 * result.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.reflection.types.MemoField;

public class MemoEditorHandler extends AbstractBoundListener {

    public MemoEditorHandler(EventContext eventContext) {
        super(eventContext);
    }

    public void handleEvent(PropertyDescriptorEvent event) {
        if (event.getDescriptor().getFieldType() instanceof MemoField) {
            event.setResult(new MemoPropertyPanel(eventContext, event.getDescriptor()));
        }
    }
}
