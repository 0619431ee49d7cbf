/*
 * Event that reports a Throwable to the handlers bound for ErrorEvent in a context, with a flag
 * that asks them to show a message box. fire walks the bound handlers in order, and accept casts
 * each one to ErrorEvent.Handler before calling handle.
 */
package com.elrorio.util.gui.containers;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ErrorEvent extends Event {

    private final Throwable error;

    private final boolean showMessageBox;

    ////////////////////////////////////////////////////////////////////////////

    public ErrorEvent(EventContext context, Throwable error,
                      boolean showMessageBox) {
        super(context);
        // The error is required; the message-box flag defaults to false in the shorter
        // constructor.
        Assert.notNull(error);
        this.error = error;
        this.showMessageBox = showMessageBox;
    }

    ////////////////////////////////////////////////////////////////////////////

    public ErrorEvent(EventContext context, Throwable error) {
        this(context, error, false);
    }

    ////////////////////////////////////////////////////////////////////////////

    public Throwable getError() {
        return error;
    }

    ////////////////////////////////////////////////////////////////////////////

    public boolean isShowMessageBox() {
        return showMessageBox;
    }

    ////////////////////////////////////////////////////////////////////////////

    public void fire() {
        // Uses the null event id, so handlers must be bound with the two-argument bind. fire does
        // not require that any handler took the event.
        iterateHandlers();
    }

    ////////////////////////////////////////////////////////////////////////////

    protected void accept(EventHandler eventHandler) {
        ((Handler) eventHandler).handle(this);
    }

    ////////////////////////////////////////////////////////////////////////////

    public interface Handler extends EventHandler {
        void handle(ErrorEvent event);
    }
}
