package com.elrorio.inet;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.CertificateRecord;
import com.elrorio.util.keystore.PublicKeyMap;
import com.elrorio.util.keystore.PublicKeyRecord;

import java.security.PublicKey;
import java.security.cert.Certificate;

/**
 * Event carrying a certificate map and a public key map.
 */
public class KeyStoreEvent extends Event {

    private CertificateMap certificates;
    private PublicKeyMap publicKeys;

    public KeyStoreEvent(EventContext context) {
        super(context);
    }

    /**
     * Returns the certificate map, or null if none was loaded.
     *
     * @return map of certificates
     */
    public CertificateMap getCertificateMap() {
        return certificates;
    }

    /**
     * Returns the public key map, or null if none was loaded.
     *
     * @return map of public keys
     */
    public PublicKeyMap getPublicKeyMap() {
        return publicKeys;
    }

    /**
     * Returns the certificates. If none, returns an empty array.
     *
     * @return Array of digital certificates
     */
    public Certificate[] getCertificates() {
        if (certificates == null) {
            return new Certificate[0];
        }

        String[] aliases = certificates.getAliases();
        Certificate[] certs = new Certificate[aliases.length];

        for (int i = 0; i < certs.length; i++) {
            CertificateRecord cr = certificates.get(aliases[i]);
            certs[i] = cr.getCertificate();
        }

        return certs;
    }

    /**
     * Returns the public key stored under the given alias.
     *
     * @param alias alias of the key
     *
     * @return a public key, or null if none is stored under the alias
     */
    public PublicKey getPublicKey2(String alias) {
        if (certificates != null && certificates.contains(alias)) {
            return certificates.get(alias).getPublicKey();
        } else if (publicKeys != null && publicKeys.contains(alias)) {
            return publicKeys.get(alias).getKey();
        } else {
            return null;
        }
    }

    /**
     * Returns the public key record stored under the given alias.
     *
     * @param alias alias of the key
     *
     * @return a public key record, or null if none is stored under the alias
     */
    public PublicKeyRecord getPublicKeyRecord(String alias) {
        if (certificates != null && certificates.contains(alias)) {
            CertificateRecord cr = certificates.get(alias);
            return new PublicKeyRecord(cr.getPublicKey(), cr.getCreationDate());
        } else if (publicKeys != null && publicKeys.contains(alias)) {
            return publicKeys.get(alias);
        } else {
            return null;
        }
    }

    public void load(CertificateMap certificatesHolder, PublicKeyMap publicKeysHolder) {
        certificates = certificatesHolder;
        publicKeys = publicKeysHolder;

        setHandled();
    }

    public KeyStoreEvent fire() {
        iterateHandlers();

        return this;
    }

    protected void accept(EventHandler handler) {
        ((TransferListener) handler).onEvent(this);
    }

}
