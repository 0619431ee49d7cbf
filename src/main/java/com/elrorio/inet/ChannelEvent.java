/*
 * Event that carries only its session context and, when dispatched, calls handleResult on a
 * handler that must be a ResultEventHandler4.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public class ChannelEvent extends BaseEvent {
    public ChannelEvent(SessionContext context) {
        super(context);
    }

    protected void accept(EventHandler handler) {
        ((ResultEventHandler4) handler).handleResult(this);
    }

}
