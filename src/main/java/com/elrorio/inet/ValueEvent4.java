package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public class ValueEvent4 extends ContextEvent {

    private Long value;
    
    public ValueEvent4(SessionContext session) {
        super(session);
    }
    
    public long getValue() {
        return value;
    }
    
    public void setValue(long value) {
        this.value = new Long(value);
        setHandled();
    }
    
    public ValueEvent4 dispatch() {
        iterateHandlers();
        assertHandled();
        return this;
    }
    
    protected void accept(EventHandler handler) {
        ((ReplyHandler)handler).handleReply(this);
    }
    
}
