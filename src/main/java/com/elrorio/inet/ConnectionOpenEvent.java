/*
 * A session event with no payload, delivered to handlers through JobEventHandler2.onJob.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public class ConnectionOpenEvent extends BaseEvent
{
    public ConnectionOpenEvent(final SessionContext context) {
        super(context);
    }
    
    protected void accept(final EventHandler handler) {
        ((JobEventHandler2)handler).onJob(this);
    }
}
