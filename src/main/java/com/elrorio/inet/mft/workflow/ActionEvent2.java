/*
 * Carries a domain, an action context and a workflow context to its handlers, and collects the
 * action one of them supplies. dispatch runs iterateHandlers, which reaches each handler through
 * accept. A handler answers with setAction, which stores the action and marks the event handled,
 * and assertHandled runs before the event is returned.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.workflow.Context;

public class ActionEvent2 extends Event {
    private final Domain target;
    private final ActionContext actionContext;
    private final Context context;
    
    /**
     * Stays null until a handler calls setAction.
     */
    private AbstractAction action;
    
    
    public ActionEvent2(EventContext eventContext, Domain domain, ActionContext actionContext, Context context) {
        super(eventContext);
        
        Assert.notNull(domain);
        this.target = domain;
        
        Assert.notNull(actionContext);
        this.actionContext = actionContext;
        
        Assert.notNull(context);
        this.context = context;
    }
    
    public Domain getTarget() {
        return target;
    }
    
    public ActionContext getActionContext() {
        return actionContext;
    }
    
    public Context getContext2() {
        return context;
    }
    
    public AbstractAction getAction() {
        return action;
    }
    
    public void setAction(AbstractAction action) {
        Assert.notNull(action);
        this.action = action;
        setHandled();
    }
    
    public ActionEvent2 dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }
    
    /**
     * Casts to ActionEventHandler, so any other handler type reaching here throws
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((ActionEventHandler)handler).handleAction(this);
    }
    
}
