/*
 * Models an event that asks handlers to turn a label and raw data into a PublicKey. dispatch runs
 * every handler and then asserts that one of them marked the event handled; setPublicKey both
 * stores the key and sets that mark. The key is null until a handler supplies it.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

import java.security.PublicKey;

public class PublicKeyResponse extends ContextEvent {

    private final String label;
    private final byte[] data;
    private PublicKey publicKey;

    public PublicKeyResponse(SessionContext context, String label, byte[] data) {
        super(context);
        Assert.notNull(label);
        this.label = label;
        Assert.notNull(data);
        this.data = data;
    }

    public String getLabel() { return label; }
    public byte[] getData() { return data; }
    public PublicKey getPublicKey() { return publicKey; }

    /**
     * Rejects null and marks the event handled, which is what lets dispatch pass its check.
     */
    public void setPublicKey(PublicKey publicKey) {
        Assert.notNull(publicKey);
        this.publicKey = publicKey;
        setHandled();
    }

    public PublicKeyResponse dispatch() throws HandleException {
        iterateHandlers();
        // Throws when no handler called setPublicKey; on success returns this, so a caller can
        // chain getPublicKey.
        assertHandled();
        return this;
    }

    /**
     * Each handler must be a DataEventHandler4, or the cast fails.
     */
    protected void accept(EventHandler handler) {
        ((DataEventHandler4)handler).onData(this);
    }
}
