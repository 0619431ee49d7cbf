package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

import java.security.PublicKey;

/**
 * Event carrying a public key; a handler answers it with data.
 */
public class PublicKeyEvent extends ContextEvent
{
    private final PublicKey publicKey;
    private byte[] data;

    public PublicKeyEvent(SessionContext context, PublicKey publicKey)
    {
        super(context);
        Assert.notNull(publicKey);
        this.publicKey = publicKey;
    }

    /** Returns the public key. */
    public PublicKey getPublicKey()
    {
        return publicKey;
    }

    public byte[] getData()
    {
        return data;
    }

    public void setData(byte[] data)
    {
        Assert.notNull(data);
        this.data = data;
        setHandled();
    }

    /**
     * Dispatches event to the handlers, throwing exception if none handled it.
     *
     * @throws HandleException if at the end of event processing nobody handled
     *                         the event.
     */
    public PublicKeyEvent dispatch() throws HandleException
    {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler eventhandler)
    {
        ((MessageEventHandler3) eventhandler).handleMessage(this);
    }
}
