/*
 * Event through which a handler supplies key material: certificate, public-key and key-pair maps
 * plus a PgpKeyRingStore. dispatch visits the bound handlers and then calls assertHandled, and set
 * is the only place here that marks the event handled. So some handler must call set during
 * dispatch before the getters return filled values.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.PgpKeyRingStore;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.PublicKeyMap;

public class KeyStoreEvent extends Event {

    private CertificateMap certificates;
    private PublicKeyMap publicKeys;
    private KeyPairMap keyPairs;
    private PgpKeyRingStore store;

    public KeyStoreEvent(EventContext context) {
        super(context);
    }

    public CertificateMap getCertificates() {
        return certificates;
    }

    public PublicKeyMap getPublicKeys() {
        return publicKeys;
    }

    public KeyPairMap getKeyPairs() {
        return keyPairs;
    }

    public PgpKeyRingStore getStore() {
        return store;
    }

    /**
     * Each argument must be non-null; a later call replaces all four values.
     */
    public void set(CertificateMap certificates,
        PublicKeyMap publicKeys,
        KeyPairMap keyPairs,
        PgpKeyRingStore store) {

        Assert.notNull(certificates);
        this.certificates = certificates;

        Assert.notNull(publicKeys);
        this.publicKeys = publicKeys;

        Assert.notNull(keyPairs);
        this.keyPairs = keyPairs;

        Assert.notNull(store);
        this.store = store;

        setHandled();
    }

    public KeyStoreEvent dispatch() {
        iterateHandlers();
        assertHandled();
        return this;
    }

    /**
     * Bound handlers must implement LogEventHandler.
     */
    protected void accept(EventHandler handler) {
        ((LogEventHandler) handler).onKeyStoreEvent(this);
    }
}
