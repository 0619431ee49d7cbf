/*
 * Event that asks handlers for a key pair. dispatch runs the handlers and then checks that the
 * event was handled; setKeyPair rejects null and then marks the event handled.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

import java.security.KeyPair;

public class KeyPairEvent extends ContextEvent {

    private KeyPair keyPair;

    public KeyPairEvent(SessionContext client) {
        super(client);
    }

    public KeyPair getKeyPair() {
        return keyPair;
    }

    public void setKeyPair(KeyPair keyPair) {
        Assert.notNull(keyPair);
        this.keyPair = keyPair;
        setHandled();
    }

    public KeyPairEvent dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    /**
     * Every handler reached here must be a KeyPairEventHandler.
     */
    protected void accept(EventHandler handler) {
        ((KeyPairEventHandler) handler).onKeyPair(this);
    }
}
