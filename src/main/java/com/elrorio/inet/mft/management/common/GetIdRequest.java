/*
 * Event that asks registered handlers to supply an id for a session context. fire runs the
 * handlers, then asserts that one of them called setId. setId both stores the id and marks the
 * event handled, and getId returns that value. HelloMsg.createOutgoing numbers its messages this
 * way.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.ContextEvent;
import com.elrorio.inet.SessionContext;
import com.elrorio.util.event.EventHandler;

public class GetIdRequest extends ContextEvent {

    //~ Instance fields ------------------------------------------------------------------------------------------------

    private Long id;
    public static int instances = 0;

    //~ Constructors ---------------------------------------------------------------------------------------------------

    public GetIdRequest(SessionContext context) {
        super(context);
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    public long getId() {
        // Unboxes the stored Long; it is read after fire, by which point a handler has set it.
        return id;
    }

    public void setId(long newId) {
        id = new Long(newId);
        // Marks the event handled, which is what the assertHandled check in fire tests.
        setHandled();
    }

    public GetIdRequest fire() {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    //~ Inner Interfaces -----------------------------------------------------------------------------------------------

    public static interface Handler extends EventHandler {
        void handle(GetIdRequest evt);
    }
}
