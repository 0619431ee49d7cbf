/*
 * Asks its handlers for a trigger that serves a given target class in a given context. dispatch
 * runs iterateHandlers, and each handler is reached through accept as a TriggerEventHandler. A
 * handler that matches calls setAction, which stores the trigger and marks the event handled, and
 * assertHandled runs before the event is returned.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class TargetEvent extends Event {
    /**
     * The target context, kept apart from the context passed to the superclass.
     */
    private final EventContext eventContext;
    private final Class targetClass;
    
    private AbstractTrigger action;
    
    
    public TargetEvent(EventContext eventContext, EventContext targetContext, Class targetClass) {
        super(eventContext);
        
        Assert.notNull(targetContext);
        this.eventContext = targetContext;
        Assert.notNull(targetClass);
        this.targetClass = targetClass;
    }
    
    public EventContext getEventContext() {
        return eventContext;
    }
    
    public Class getTargetClass() {
        return targetClass;
    }
    
    public AbstractTrigger getAction() {
        return action;
    }
    
    public void setAction(AbstractTrigger action) {
        Assert.notNull(action);
        this.action = action;
        setHandled();
    }
    
    public TargetEvent dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }
    
    protected void accept(EventHandler handler) {
        ((TriggerEventHandler)handler).onDomainEvent(this);
    }
    
}
