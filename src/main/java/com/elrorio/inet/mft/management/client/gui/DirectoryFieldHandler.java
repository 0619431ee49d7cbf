/*
 * Supplies a DirectoryFieldPanel as the result of a property descriptor event when the
 * descriptor's field type is a DirectoryField.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.reflection.types.DirectoryField;

public class DirectoryFieldHandler extends AbstractBoundListener {

    //~ Constructors ---------------------------------------------------------------------------------------------------

    public DirectoryFieldHandler(EventContext eventContext) {
        super(eventContext);
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    public void handleEvent(PropertyDescriptorEvent e) {
        // Any other field type leaves the event's result unset by this handler.
        if (e.getDescriptor().getFieldType() instanceof DirectoryField) {
            e.setResult(new DirectoryFieldPanel(eventContext, e.getDescriptor()));
        }
    }
}
