/*
 * An event tied to one non-null session context whose handlers are cast to SessionEventListener2.
 * dispatch runs the registered handlers, then applies the handled check, and returns the same
 * event so calls can be chained.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class ConnectionEvent extends Event {

    private final SessionContext connection;


    public ConnectionEvent(EventContext context, SessionContext connection) {
        super(context);
        Assert.notNull(connection);
        this.connection = connection;
    }

    public SessionContext getConnection() {
        return connection;
    }

    /**
     * Public so handler code can mark the event handled; it only delegates to the superclass.
     */
    public void setHandled() {
        super.setHandled();
    }

    public ConnectionEvent dispatch()
            throws HandleException {
        iterateHandlers();
        // Runs after iteration, so the outcome depends on some handler having called setHandled;
        // the method declares HandleException.
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((SessionEventListener2) handler).onChannelEvent(this);
    }
}
