/*
 * Wraps a PGPPrivateKey that is set through a protected setter, and publicly exposes its JCA
 * PrivateKey and its key id. Both public getters dereference the held key, so setPgpKey must be
 * called with a key first.
 */
package com.elrorio;

import java.security.PrivateKey;

import org.bouncycastle.openpgp.PGPPrivateKey;

public class PrivateKeyHolder
{
    // Fields
    private PGPPrivateKey pgpKey;


    // Properties (public)
    public PrivateKey getPrivateKey()
    {
        return this.pgpKey.getKey();
    }

    public long getKeyId()
    {
        return this.pgpKey.getKeyID();
    }


    // Properties (protected)
    protected PGPPrivateKey getPgpKey()
    {
        return pgpKey;
    }

    protected void setPgpKey(PGPPrivateKey pgpKey)
    {
        this.pgpKey = pgpKey;
    }
}
