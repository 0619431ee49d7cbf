/*
 * Reads and writes one certificate as the raw bytes of a file, using a
 * java.security.cert.CertificateFactory of a configurable type and an optional named provider. The
 * setters check their input, so from construction on the type must pass Assert.isValidString and
 * the file must be non-null. The provider may be null, which selects the default provider lookup.
 * Access to the single certificate is synchronized on the instance, and the chain methods reduce a
 * chain to its first certificate by delegating to those synchronized methods.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;

public class RawCertificateFile implements CertificateImporter, CertificateExporter, CertificateChainImporter, CertificateChainExporter {
    private String type;
    private String provider;
    private File file;
    /**
     * Certificate type used by the one-argument constructor, computed once at class load.
     */
    private static final String defaultType;
    static {
        defaultType = unscramble(toScrambledChars(""));
    }

    public RawCertificateFile(String type, String provider, File file) {
        setType(type);
        setProvider(provider);
        setFile(file);
    }

    /**
     * Passes a null provider, so getCertificate falls back to
     * CertificateFactory.getInstance(type).
     */
    public RawCertificateFile(String type, File file) {
        this(type, null, file);
    }

    public RawCertificateFile(File file) {
        this(defaultType, file);
    }

    public synchronized String getType() {
        return type;
    }

    public synchronized void setType(String type) {
        Assert.isValidString(type);
        this.type = type;
    }

    public synchronized String getProvider() {
        return provider;
    }

    public synchronized void setProvider(String provider) {
        this.provider = provider;
    }

    public synchronized File getFile() {
        return file;
    }

    public synchronized void setFile(File file) {
        Assert.notNull(file);
        this.file = file;
    }

    /**
     * Opening the stream comes before the try, so a missing file raises FileNotFoundException
     * directly. Any failure in building the factory or parsing, checked or unchecked, is rethrown
     * as an IOException carrying only the original message, not its cause. The stream is closed in
     * every case.
     */
    public synchronized CertificateRecord getCertificate() throws IOException {
        FileInputStream in = new FileInputStream(file);
        try {
            // The provider is used only when StringTools.isValidString accepts it; otherwise
            // getInstance(type) searches the registered providers.
            CertificateFactory factory = StringTools.isValidString(provider) ? CertificateFactory.getInstance(type, provider) : CertificateFactory.getInstance(type);
            return new CertificateRecord(factory.generateCertificate(in));
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        } finally {
            IOTools.close(in);
        }
    }

    /**
     * Replaces the file's contents with the certificate's encoded form. Opening the
     * FileOutputStream truncates the file before getEncoded is called. A
     * CertificateEncodingException is turned into an IOException with its message, and the stream
     * is closed either way.
     */
    public synchronized void setCertificate(CertificateRecord cert) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(cert.getCertificate().getEncoded());
        } catch (CertificateEncodingException e) {
            throw new IOException(e.getMessage());
        } finally {
            IOTools.close(out);
        }
    }

    /**
     * Returns a one-element chain. This method is not synchronized itself, but the getCertificate
     * call it makes is.
     */
    public Certificate[] getCertificateChain() throws IOException {
        return new Certificate[] { getCertificate().getCertificate() };
    }

    /**
     * Only chain[0] is stored, and any further certificates are ignored. An empty array throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setCertificateChain(Certificate[] chain) throws IOException {
        setCertificate(new CertificateRecord(chain[0]));
    }

    /**
     * Returns the chars unchanged unless the string is exactly one char long, in which case that
     * char is XORed with 53 first.
     */
    private static char[] toScrambledChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 53);
        }
        return chars;
    }

    // XORs each char with a key cycling over five values
    private static String unscramble(char[] chars) {
        // Position i picks its key by i % 5: for example, index 8 uses 8 % 5 = 3 and is XORed with
        // 39. The result is interned.
        int i = 0;
        int j = chars.length;
        while (j > i) {
            int k = i;
            char m = chars[k];

            int n;
            switch (i % 5) {
                case 0:
                    n = 104;
                    break;
                case 1:
                    n = 3;
                    break;
                case 2:
                    n = 107;
                    break;
                case 3:
                    n = 39;
                    break;
                default:
                    n = 53;
                    break;
            }
            chars[k] = (char) (m ^ n);
            i++;
        }
        return new String(chars).intern();
    }
}
