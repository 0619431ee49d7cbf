/*
 * Reads a certificate chain from a key store file, using a configured store type, optional
 * provider, store password and alias. Each getCertificateChain call reloads the file through
 * KeyStoreTools.load, resolves the alias and returns the chain the store holds for it. Any
 * exception is rethrown as IOException carrying only its message. Accessors synchronize on the
 * instance, so configuration changes do not interleave with a load.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.KeyStoreTools;
import com.elrorio.util.StringTools;

import java.io.File;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.util.Enumeration;

public class JCECertificateChainFile implements CertificateChainImporter {

    private String type;
    private String provider;
    private File file;
    private char[] password;
    private String alias;

    public JCECertificateChainFile( final String type, final String provider, final File file, String alias ) {
        setType(type);
        setProvider(provider);
        setFile(file);
        // The store password is an empty array until setPassword replaces it.
        setPassword(new char[0]);

        setAlias(alias);
    }

    public JCECertificateChainFile( final String type, final File file, final String alias ) {
        // Passes a null provider, leaving provider selection to KeyStoreTools.load.
        this(type, null, file, alias);
    }

    public synchronized String getType( ) {
        return type;
    }

    public synchronized void setType( String type ) {
        Assert.isValidString(type);
        this.type = type;
    }

    public synchronized String getProvider( ) {
        return provider;
    }

    public synchronized void setProvider( String provider ) {
        this.provider = provider;
    }

    public synchronized File getFile( ) {
        return file;
    }

    public synchronized void setFile( File file ) {
        Assert.notNull(file);
        this.file = file;
    }

    /**
     * Returns the stored array itself, so clearing it in place also clears this object's password.
     */
    public synchronized char[] getPassword() {
        return password;
    }

    public synchronized void setPassword( char[] password ) {
        Assert.notNull(password);
        this.password = password;
    }

    public synchronized String getAlias( ) {
        return alias;
    }

    public synchronized void setAlias( String alias ) {
        this.alias = alias;
    }

    public synchronized Certificate[] getCertificateChain( ) throws IOException {
        try {
            KeyStore store = KeyStoreTools.load(file.getAbsolutePath( ), password, type, provider);
            // KeyStore.getCertificateChain returns null, not an exception, when the alias has no
            // certificate chain.
            return store.getCertificateChain(getAlias(store));
        } catch (Exception e) {
            throw new IOException(e.getMessage( ));
        }
    }

    /**
     * A configured alias that StringTools.isValidString accepts is returned without checking it
     * exists. Otherwise the first alias the store reports as a key entry is used, or null if there
     * is none.
     */
    private String getAlias( KeyStore store ) throws KeyStoreException {
        int i = KeyPairRecord.loopBreak ? 1 : 0;

        if (StringTools.isValidString(alias)) {
            return alias;
        }

        Enumeration aliases = store.aliases( );
        while (aliases.hasMoreElements( )) {
            String alias = (String) aliases.nextElement( );
            if (store.isKeyEntry(alias)) return alias;
            if (i != 0) break;
        }

        return null;
    }

}
