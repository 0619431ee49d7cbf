/*
 * Carries one CSR request (subject, key pair, output path) to the registered handlers and collects
 * its outcome. dispatch runs every handler, requires that one of them marked the event handled,
 * and converts a recorded error into a HandleException. A handler therefore reports failure
 * through setError instead of throwing.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

import java.security.KeyPair;

class CsrRequestEvent extends Event {

    private final String subject;

    private final KeyPair keyPair;

    private final String outputPath;

    /**
     * Null unless a handler recorded a failure.
     */
    private Throwable error;

    public CsrRequestEvent(EventContext context, String subject, KeyPair keyPair, String outputPath) {
        super(context);
        Assert.notNull(subject);
        this.subject = subject;
        Assert.notNull(keyPair);
        this.keyPair = keyPair;
        Assert.notNull(outputPath);
        this.outputPath = outputPath;
    }

    public String getSubject() {
        return subject;
    }

    public KeyPair getKeyPair() {
        return keyPair;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public Throwable getError() {
        return error;
    }

    public void setError(Throwable error) {
        Assert.notNull(error);
        this.error = error;
        // Marking the event handled here lets assertHandled in dispatch pass, so the recorded
        // error is what reaches the caller.
        setHandled();
    }

    public CsrRequestEvent dispatch() throws HandleException {
        super.iterateHandlers();
        assertHandled();
        if (error != null) {
            // The HandleException wraps the handler's original error together with this event.
            throw new HandleException(error, this);
        }
        return this;
    }

    public void setHandled() {
        super.setHandled();
    }

    /**
     * Every handler iterated for this event must implement ServiceHandler, or this cast throws
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((ServiceHandler) handler).handle(this);
    }

}
