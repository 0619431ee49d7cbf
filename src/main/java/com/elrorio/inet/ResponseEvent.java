package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Failure reply to a request of the peer, carrying the peer's id of the request.
 */
public final class ResponseEvent extends AbstractTimedCommand {

    private final long value;

    public static ResponseEvent create(SessionContext context, long value) {
        return new ResponseEvent(context, lookupIdOf(context), value);
    }

    public ResponseEvent(SessionContext context, long id, long value) {
        super(context, id);
        this.value = value;
    }

    public long getValue() {
        return value;
    }

    public String getName() {
        return getClass().getName();
    }

    public String getParametersString() {
        return id + " " + value;
    }

    protected void accept(EventHandler handler) {
        ((ResponseEventHandler6) handler).handleResponse(this);
    }
}
