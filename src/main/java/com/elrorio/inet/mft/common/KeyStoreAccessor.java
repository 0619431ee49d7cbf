/*
 * Event that requests a key pair record by name. fire passes it to UserEventHandler
 * implementations, and a handler that owns the name answers with setRecord, which rejects null and
 * marks the event handled. The public key, private key, key pair and certificate getters all read
 * from that one record.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.keystore.KeyPairRecord;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;

public class KeyStoreAccessor extends Event {
    private final String name;
    private KeyPairRecord record;

    public KeyStoreAccessor(EventContext context, String name) {
        super(context);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * fire does not assert that the event was handled, so with no record set, this getter and the
     * other record-backed getters throw NullPointerException, while getRecord returns null.
     */
    public PublicKey getPublicKey() {
        return record.getPublic();
    }

    public PrivateKey getPrivateKey() {
        return record.getPrivate();
    }

    public KeyPair getKeyPair() {
        return record.getKeyPair();
    }

    public Certificate[] getCertificates() {
        return record.getCertificates();
    }

    public KeyPairRecord getRecord() {
        return record;
    }

    public void setRecord(KeyPairRecord record) {
        Assert.notNull(record);
        this.record = record;
        setHandled();
    }

    public KeyStoreAccessor fire() {
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((UserEventHandler)handler).onUserEvent(this);
    }
}
