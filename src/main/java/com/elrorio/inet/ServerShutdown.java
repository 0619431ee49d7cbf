/*
 * Event with no payload. dispatch visits the registered handlers through iterateHandlers, and
 * accept casts each one to ServerEventHandler2 and calls onEvent.
 */
package com.elrorio.inet;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ServerShutdown extends Event {

    public ServerShutdown(EventContext context) {
        super(context);
    }

    public void dispatch() {
        iterateHandlers();
    }

    protected void accept(EventHandler eventHandler) {
        ((ServerEventHandler2)eventHandler).onEvent(this);
    }


}
