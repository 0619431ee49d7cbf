/*
 * Carries a PropertyDescriptor to the registered handlers and collects the PropertyPanel one of
 * them supplies. Calling setResult marks the event handled. dispatch runs the handlers and then
 * asserts that the event was handled, so the caller gets the event back with a result or a
 * HandleException.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.reflection.PropertyDescriptor;

public class PropertyDescriptorEvent extends Event {

    private final PropertyDescriptor descriptor;
    private PropertyPanel result;

    public PropertyDescriptorEvent(EventContext context, PropertyDescriptor descriptor) {
        super(context);
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public PropertyDescriptor getDescriptor() {
        return descriptor;
    }

    public PropertyPanel getResult() {
        return result;
    }

    /**
     * Null is rejected, so a handled event always carries a panel.
     */
    public void setResult(PropertyPanel result) {
        Assert.notNull(result);
        this.result = result;
        setHandled();
    }

    public PropertyDescriptorEvent dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    /**
     * Every handler reached here is cast to ServiceEventHandler, so a handler of another type
     * causes a ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((ServiceEventHandler) handler).handleEvent(this);
    }
}
