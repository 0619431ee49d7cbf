/*
 * Keeps the current PgpKeyRingStore in step with a DataSource. The constructor loads the store
 * from the source when it is available, and setKeyRing writes a new store to the source before
 * replacing the held one.
 */
package com.elrorio;

import com.elrorio.util.Assert;
import com.elrorio.util.serialization.DataSource;

import java.io.IOException;
import java.util.HashMap;

import org.bouncycastle.openpgp.PGPException;

public class KeyRingHolder
{
    // Fields
    private final DataSource source;
    private PgpKeyRingStore keyRing;


    // Constructors
    public KeyRingHolder(DataSource source) throws PGPException, IOException
    {
        Assert.notNull(source);
        this.source = source;
        // When the source is not available, an empty store is built from two new maps instead of
        // reading.
        this.keyRing = this.source.isAvailable() ? PgpKeyRingStore.read(source) : new PgpKeyRingStore(new HashMap(), new HashMap());
    }


    // Properties
    public PgpKeyRingStore getKeyRing()
    {
        return keyRing;
    }

    public void setKeyRing(PgpKeyRingStore keyRing) throws IOException
    {
        Assert.notNull(keyRing);
        // The write comes first, so if it throws, the previously held key ring stays in place.
        keyRing.write(source);
        this.keyRing = keyRing;
    }
}
