/*
 * A permission request: fire() runs iterateHandlers, which reaches handlers through accept(), and
 * returns this same instance so the caller can test isDenied() in one expression.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionRequest;

public class EmailFileAllowedRequest extends PermissionRequest
{
    public EmailFileAllowedRequest(EventContext eventContext)
    {
        super(eventContext);
    }

    public boolean isDenied()
    {
        return super.isDenied();
    }

    public EmailFileAllowedRequest fire()
    {
        iterateHandlers();
        return this;
    }

    /**
     * The cast means any handler passed here must implement Handler, otherwise a
     * ClassCastException is thrown.
     */
    protected void accept(EventHandler handler)
    {
        ((Handler) handler).handle(this);
    }



    public static interface Handler extends EventHandler
    {
        void handle(EmailFileAllowedRequest request);
    }
}
