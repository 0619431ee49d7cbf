/*
 * Base for context events that must be both delivered and handled: dispatch first runs
 * iterateHandlers and then assertHandled, which can raise the declared HandleException. toString
 * joins getName and getParametersString with a single space.
 */
package com.elrorio.inet;

import com.elrorio.util.event.HandleException;

public abstract class HandlerEvent extends ContextEvent {

    protected HandlerEvent(SessionContext context) {
        super(context);
    }

    public void setHandled() {
        super.setHandled();
    }

    public void dispatch() throws HandleException{
        iterateHandlers();
        assertHandled();
    }

    /* public accessors */

    public abstract String getName();

    public abstract String getParametersString();

    public String toString() {
        return getName()+" "+getParametersString();
    }

}
