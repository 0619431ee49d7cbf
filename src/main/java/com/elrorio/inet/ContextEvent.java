package com.elrorio.inet;

import com.elrorio.util.event.Event;

public abstract class ContextEvent extends Event {

    protected ContextEvent(SessionContext context) {
        super(context);
    }

	public SessionContext getConnection() {
        return (SessionContext)getContext();
    }

}
