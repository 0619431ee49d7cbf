package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class SessionEvent extends Event {

    private final SessionContext session;
    private final int code;
    
    public SessionEvent(EventContext context, SessionContext session, int code) {
        super(context);
        Assert.notNull(session);
        this.session = session;
        this.code = code;
    }
    
    public SessionContext getSession() {
        return session;
    }
    
    public int getCode() {
        return code;
    }
    
    public void setHandled() {
        super.setHandled();
    }
    
    public SessionEvent dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }
    
    protected void accept(EventHandler handler) {
        ((ResourceEventHandler)handler).onEvent(this);
    }
    
}
