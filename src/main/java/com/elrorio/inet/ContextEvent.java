/*
 * Base for events raised on a session: the constructor stores the SessionContext as the event
 * context, and each accessor below returns that same object cast back to SessionContext.
 */
package com.elrorio.inet;

import com.elrorio.util.event.Event;

public abstract class ContextEvent extends Event {

    protected ContextEvent(SessionContext context) {
        super(context);
    }

	public SessionContext getConnection() {
        return (SessionContext)getContext();
    }

    public SessionContext getContext() {
        return (SessionContext)super.getContext();
    }

    public SessionContext getSession() {
        return getContext();
    }

    public SessionContext getClient() {
        return getContext();
    }

}
