/*
 * An event carrying only its session context, dispatched to a MessageEventHandler's handle method.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public class BindEvent extends BaseEvent {
    public BindEvent(SessionContext sessionContext) {
        super(sessionContext);
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((MessageEventHandler) eventHandler).handle(this);
    }
}
