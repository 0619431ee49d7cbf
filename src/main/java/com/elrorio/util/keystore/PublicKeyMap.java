package com.elrorio.util.keystore;

import com.elrorio.util.Assert;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Public keys by alias; an alias is set once.
 */
public class PublicKeyMap {

    private final Map entries;

    public PublicKeyMap( ) {
        entries = new HashMap( );
    }

    public synchronized String[] getAliases( ) {
        Collection aliases = entries.keySet( );
        return (String[]) aliases.toArray(new String[aliases.size( )]);
    }

    public synchronized boolean contains( String alias ) {
        return entries.containsKey(alias);
    }

    public synchronized PublicKeyRecord get( String alias ) {
        Assert.isTrue(contains(alias), "no public key under alias " + alias);
        return (PublicKeyRecord) entries.get(alias);
    }

    public synchronized void set( String alias, PublicKeyRecord publicKey ) {
        Assert.notNull(alias);
        Assert.notNull(publicKey);

        Assert.isFalse(contains(alias), "a public key is already under alias " + alias);
        entries.put(alias, publicKey);
    }

}
