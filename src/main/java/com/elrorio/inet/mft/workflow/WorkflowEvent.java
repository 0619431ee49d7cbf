/*
 * Carries a named request with its event class and workflow Context through a handler chain and
 * collects one result. dispatch calls iterateHandlers, which passes the event to each handler
 * through accept. A handler answers by calling setResult, which also marks the event handled, and
 * dispatch then calls assertHandled before returning the same event.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.workflow.Context;

public class WorkflowEvent extends Event {

    private final Class eventClass;
    private final String name;
    private final Context context;
    private Object result;

    /**
     * eventClass, name and context are each checked with Assert.notNull before being stored;
     * result starts as null.
     */
    public WorkflowEvent(EventContext eventContext, Class eventClass, String name, Context context) {
        super(eventContext);
        Assert.notNull(eventClass);
        this.eventClass = eventClass;
        Assert.notNull(name);
        this.name = name;
        Assert.notNull(context);
        this.context = context;
    }

    public Class getEventClass() {
        return eventClass;
    }

    public String getName() {
        return name;
    }

    public Context getContext3() {
        return context;
    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        // A null result is rejected. Storing one also calls setHandled, so supplying a result is
        // how a handler marks the event as handled.
        Assert.notNull(result);
        this.result = result;
        setHandled();
    }

    public WorkflowEvent dispatch() throws HandleException {

        iterateHandlers();
        assertHandled();

        return this;
    }

    /**
     * Every handler reached here must be a WorkflowEventHandler; any other type fails the cast
     * with ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((WorkflowEventHandler) handler).onTriggerEvent(this);
    }

}
