package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Asks for the class names of the database drivers that the server offers.
 */
public class StringArrayEvent extends Event {

    private String[] names;

    public StringArrayEvent(EventContext context) {
        super(context);
    }

    public String[] getNames() {
        return names;
    }

    public void setNames(String[] names) {
        Assert.notNull(names);
        this.names = names;
        setHandled();
    }

    public StringArrayEvent dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((StringArrayEventHandler) handler).handleEvent(this);
    }
}
