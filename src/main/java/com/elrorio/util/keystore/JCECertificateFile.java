/*
 * Reads a single certificate from a key store file and writes one to a key store file. The
 * configuration is store type, optional provider, file, store password and alias. getCertificate
 * reloads the file on every call and uses the configured alias or, without one, the first alias
 * holding a certificate. setCertificate takes a store from KeyStoreTools.createNew, adds that one
 * certificate entry and saves it to the file path through KeyStoreTools.store. Exceptions from the
 * key store calls are rethrown as IOException keeping only the message.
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

public class JCECertificateFile implements CertificateImporter, CertificateExporter {

    private String type;
    private String provider;
    private File file;
    private char[] password;
    private String alias;
    /**
     * messages[0] reports a missing alias when writing; messages[1] reports that no certificate
     * was found when reading.
     */
    private static final String[] messages = { decodeString(toXorChars("")), decodeString(toXorChars("")) };

    public JCECertificateFile( final String type, final String provider, final File file, String alias ) {
        setType(type);
        setProvider(provider);
        setFile(file);
        // The store password is an empty array until setPassword replaces it.
        setPassword(new char[0]);

        setAlias(alias);
    }

    public JCECertificateFile( final String type, final File file, final String alias ) {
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

    /**
     * A null alias is allowed: getCertificate then scans the store's aliases, but setCertificate
     * rejects it.
     */
    public synchronized void setAlias( String alias ) {
        this.alias = alias;
    }

    public synchronized CertificateRecord getCertificate( ) throws IOException {
        try {
            KeyStore store = KeyStoreTools.load(file.getAbsolutePath( ), password, type, provider);
            Certificate certificate = getCertificate(store);
            // The catch below rewraps this exception, so callers get a new IOException with the
            // same message.
            if (certificate == null) throw new IOException(messages[1]);
            return new CertificateRecord(certificate);
        } catch (Exception e) {
            throw new IOException(e.getMessage( ));
        }
    }

    public synchronized void setCertificate( CertificateRecord certificate ) throws IOException {
        KeyStore store = KeyStoreTools.createNew(type, provider);
        if (alias == null) throw new IOException(messages[0]);

        try {
            // Only the certificate goes into the store; the record's creation date is not written.
            store.setCertificateEntry(alias, certificate.getCertificate( ));
            KeyStoreTools.store(store, file.getAbsolutePath( ), password);
        } catch (Exception e) {
            throw new IOException(e.getMessage( ));
        }
    }

    /**
     * A configured alias is looked up directly and gives null if absent. Otherwise aliases are
     * scanned in the store's enumeration order and the first certificate found is returned; for
     * key entries, KeyStore gives the first certificate of the chain.
     */
    private Certificate getCertificate( KeyStore store ) throws KeyStoreException {
        int i = KeyPairRecord.loopBreak ? 1 : 0;

        if (StringTools.isValidString(alias)) {
            return store.getCertificate(alias);
        }

        Enumeration aliases = store.aliases( );
        while (aliases.hasMoreElements( )) {
            Certificate certificate = store.getCertificate((String) aliases.nextElement( ));
            if (certificate != null) return certificate;
            if (i != 0) break;
        }

        return null;
    }

    /**
     * Returns the characters, XORing the character with 13 only for a one-character input.
     */
    private static char[] toXorChars(String in) {
        char[] out = in.toCharArray();
        if (out.length == 1) out[0] ^= 13;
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
                    c2 = 'C';
                    break;
                case 1:
                    c2 = '0';
                    break;
                case 2:
                    c2 = '@';
                    break;
                case 3:
                    c2 = '\r';
                    break;
                default:
                    c2 = '\r';
            }
            a[i] = ((char)(c1 ^ c2));
        }
        // Interning makes equal results share one String instance.
        return new String(in).intern();
    }
}
