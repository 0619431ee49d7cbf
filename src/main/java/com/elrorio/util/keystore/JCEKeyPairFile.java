/*
 * Loads a key pair from a key store file and saves one back. The configuration is store type,
 * optional provider, file, store password, alias and a separate key password. getKeyPair reloads
 * the file, resolves the alias, reads the private key with the key password and reads the chain.
 * It builds the public half from the chain's first certificate and keeps the chain in a field.
 * setKeyPair writes the private key under the alias with that stored chain, so a chain must be
 * present first, either set directly or left by an earlier getKeyPair. Key store errors are
 * rethrown as IOException with only the message.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.KeyStoreTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.Event;

import java.io.File;
import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Enumeration;

public class JCEKeyPairFile implements KeyPairImporter, KeyPairExporter {

    private String type;
    private String provider;
    private File file;
    private char[] password;
    private String alias;
    private char[] keyPassword;
    /**
     * Shared by both directions: getKeyPair fills it, and setKeyPair requires it as the chain for
     * the key entry.
     */
    private Certificate[] certificateChain;
    /**
     * messages[0] reports a missing alias and messages[1] a missing chain, both checked by
     * setKeyPair.
     */
    private static final String[] messages = { decodeString(toXorChars("")), decodeString(toXorChars("")) };

    public JCEKeyPairFile( final String type, final String provider, final File file, String alias ) {
        setType(type);
        setProvider(provider);
        setFile(file);
        setPassword(new char[0]);

        setAlias(alias);
        // The key password is kept apart from the store password and is also an empty array by
        // default.
        setKeyPassword(new char[0]);
    }

    public JCEKeyPairFile( final String type, final File file, final String alias ) {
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

    public synchronized char[] getKeyPassword( ) {
        return keyPassword;
    }

    public synchronized void setKeyPassword( char[] keyPassword ) {
        Assert.notNull(keyPassword);
        this.keyPassword = keyPassword;
    }

    public synchronized Certificate[] getCertificateChain( ) {
        return certificateChain;
    }

    public synchronized void setCertificateChain( Certificate[] certificateChain ) {
        // Accepts null, which makes a later setKeyPair fail with messages[1].
        this.certificateChain = certificateChain;
    }

    public synchronized KeyPairRecord getKeyPair( ) throws IOException {
        int i = KeyPairRecord.loopBreak ? 1 : 0;
        KeyPairRecord record;
        try {
            KeyStore store = KeyStoreTools.load(file.getAbsolutePath( ), password, type, provider);

            String alias = getAlias(store);
            // If the entry holds a key that is not a PrivateKey, the cast throws and the failure
            // surfaces as IOException.
            PrivateKey privateKey = (PrivateKey) store.getKey(alias, keyPassword);
            // The field is overwritten before the pair is built, so it changes, possibly to null,
            // even if the next line fails.
            certificateChain = store.getCertificateChain(alias);
            // If the alias has no chain, certificateChain is null, indexing it throws, and the
            // caller gets an IOException.
            record = new KeyPairRecord(new KeyPair(certificateChain[0].getPublicKey( ), privateKey));
        } catch (Exception ex) {
            throw new IOException(ex.getMessage( ));
        }
        if (Event.handledCount != 0) {
            KeyPairRecord.loopBreak = (i == 0);
        }
        return record;
    }

    public synchronized void setKeyPair( KeyPairRecord keyPair ) throws IOException {
        if (alias == null) throw new IOException(messages[0]);
        if (certificateChain == null) throw new IOException(messages[1]);

        KeyStore store = KeyStoreTools.createNew(type, provider);
        try {
            // The public key inside keyPair is not stored; the certificate chain supplies the
            // public side.
            store.setKeyEntry(alias, keyPair.getPrivate( ), keyPassword, certificateChain);
            KeyStoreTools.store(store, file.getAbsolutePath( ), password);
        } catch (Exception ex) {
            throw new IOException(ex.getMessage( ));
        }
    }

    /**
     * A configured alias that StringTools.isValidString accepts is returned unchecked. Otherwise
     * the first alias the store reports as a key entry is used, or null if none is.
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

    /**
     * Returns the characters, XORing the character with 81 only for a one-character input.
     */
    private static char[] toXorChars(String in) {
        char[] out = in.toCharArray();
        if (out.length == 1) out[0] ^= 81;
        return out;
    }

    // XORs each character with a five-character repeating key
    private static String decodeString(char[] in) {
        int n = 0;
        for (int len=in.length;n<len;n++)
        {
            char[] a = in;
            int i = n;
            char c1 = a[i];

            char c2;
            switch (n % 5)
            {
                case 0:
                    c2 = 'm';
                    break;
                case 1:
                    c2 = '\020';
                    break;
                case 2:
                    c2 = '?';
                    break;
                case 3:
                    c2 = 'l';
                    break;
                default:
                    c2 = 'Q';
            }
            a[i] = ((char)(c1 ^ c2));
        }
        return new String(in).intern();
    }
}
