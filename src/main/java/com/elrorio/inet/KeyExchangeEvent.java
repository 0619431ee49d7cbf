package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

import java.security.PublicKey;

/**
 * Event carrying an encrypted key, a signature and a public key, each required to be non-null at
 * construction. dispatch passes the event to each registered handler through accept and then calls
 * assertHandled, which may raise the declared HandleException. It returns this so a caller can
 * read the fields back after dispatch. setHandled is re-declared public so handlers can mark the
 * event.
 */
public class KeyExchangeEvent extends ContextEvent {

    private final byte[] encryptedKey;
    private final byte[] signature;
    private final PublicKey publicKey;

    public KeyExchangeEvent(SessionContext sessionContext, byte[] encryptedKey, byte[] signature, PublicKey publicKey) {
        super(sessionContext);
        Assert.notNull(encryptedKey);
        this.encryptedKey = encryptedKey;
        Assert.notNull(signature);
        this.signature = signature;
        Assert.notNull(publicKey);
        this.publicKey = publicKey;
    }

    public byte[] getEncryptedKey() {
        // Returns the stored array itself; the signature getter does the same.
        return encryptedKey;
    }

    public byte[] getSignature() {
        return signature;
    }

    public PublicKey getPublicKey() {
        return publicKey;
    }

    public void setHandled() {
        super.setHandled();
    }

    public KeyExchangeEvent dispatch() throws HandleException {
        // Handlers run before the handled check, so one of them must call setHandled for the check
        // to find it marked.
        iterateHandlers();
        assertHandled();
        return this;
    }

    /**
     * Each handler given to this event must be an ErrorEventHandler, or the cast throws
     * ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((ErrorEventHandler) eventHandler).onEvent(this);
    }

}
