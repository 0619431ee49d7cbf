package com.elrorio.inet;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** Subclass of {@link com.elrorio.util.event.Event}. Exposes mark as handled and event dispatching. */
public class DispatchEvent extends Event {
    public DispatchEvent(EventContext context) {
        super(context);
    }

    public void setHandled() {
        super.setHandled();
    }

    /** Dispatches event to registered event handlers. */
    public DispatchEvent dispatch() {
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((SessionListener) handler).onEvent(this);
    }
}
