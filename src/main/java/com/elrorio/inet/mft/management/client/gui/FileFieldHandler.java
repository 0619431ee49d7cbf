/*
 * Answers PropertyDescriptorEvents by supplying a FileFieldEditor when the descriptor's field type
 * is a FileField; for any other field type it leaves the result untouched.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.reflection.types.FileField;

public class FileFieldHandler extends AbstractBoundListener {

    public FileFieldHandler(EventContext context) {
        super(context);
    }

    public void handleEvent(PropertyDescriptorEvent evt) {
        if (evt.getDescriptor().getFieldType() instanceof FileField) {
            evt.setResult(new FileFieldEditor(eventContext, evt.getDescriptor()));
        }
    }
}
