/*
 * Permission event that asks its handlers whether a UI selection may go ahead. fire runs them and
 * returns the same event, so callers can then read isDenied.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionRequest;

public class UiSelectionRequest extends PermissionRequest {

    public UiSelectionRequest(EventContext context) {
        super(context);
    }

    /**
     * Indicates whether the event was denied.
     */
    public boolean isDenied() {
        return super.isDenied();
    }

    /**
     * Fire the event
     */
    public UiSelectionRequest fire() {
        iterateHandlers();
        return this;
    }

    /**
     * Each handler must implement UiSelectionRequest$Handler, or the cast throws
     * ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((UiSelectionRequest$Handler)eventHandler).handle(this);
    }
}
