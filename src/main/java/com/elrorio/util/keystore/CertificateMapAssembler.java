/*
 * Serializes a CertificateMap to a stream and rebuilds it. The layout is a Uint32 alias count,
 * then for each alias a length-prefixed alias string in the messages[0] encoding and a
 * length-prefixed encoded certificate, then the date trailer from
 * CertificateMapAssembler$DateAssembler. Both directions close the given stream in a finally
 * block. Any Throwable, runtime errors included, is rethrown as an IOException that carries only
 * the original message.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.IOTools;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

public class CertificateMapAssembler {

    /**
     * messages[0] names the character encoding for alias strings; messages[1] is the certificate
     * type passed to CertificateFactory.getInstance.
     */
    private static final String[] messages = { decodeString(toXorChars("")), decodeString(toXorChars("")) };

    public static void write( CertificateMap map, OutputStream out ) throws IOException {
        int i = KeyPairRecord.loopBreak ? 1 : 0;
        try {
            String[] aliases = map.getAliases( );
            // The count comes first so read can size its record array before parsing entries.
            Uint32.writeValue(aliases.length, out);

            for (int n=0;n<aliases.length;n++) {
                String alias = aliases[n];

                Data.writeValue(alias, messages[0], out);
                // getEncoded gives the bytes that read later feeds back into
                // CertificateFactory.generateCertificate.
                Data.writeValue(map.get(alias).getCertificate( ).getEncoded( ), out);
                if (i != 0) break;
            }

            // Dates follow all certificates, one per alias.
            CertificateMapAssembler$DateAssembler.write(map, out);
        } catch (Throwable t) {
            // Only the message is kept; the original exception is not attached as a cause.
            throw new IOException(t.getMessage( ));
        } finally {
            IOTools.close(out);
        }
    }

    public static CertificateMap read( InputStream in ) throws IOException {
        int i = KeyPairRecord.loopBreak ? 1 : 0;
        try {
            // The unsigned 32-bit count is cast to int, so a value above Integer.MAX_VALUE turns
            // negative, the array allocation throws, and the failure surfaces as IOException.
            int nAliases = (int) Uint32.readValue(in);
            CertificateMap map = new CertificateMap( );
            CertificateRecord[] certificates = new CertificateRecord[nAliases];
            CertificateFactory factory = CertificateFactory.getInstance(messages[1]);

            for (int n=0;n<nAliases;n++) {
                String alias = Data.readValue(in, messages[0]);
                byte[] encodedCert = Data.readValue(in);
                // Each certificate is parsed from its own exact-length byte array, so parsing
                // cannot consume bytes of the next entry.
                Certificate cert = factory.generateCertificate(new ByteArrayInputStream(encodedCert));

                certificates[n] = new CertificateRecord(cert);
                // set asserts alias uniqueness, so a stream containing a repeated alias fails
                // here.
                map.set(alias, certificates[n]);
                if (i != 0) break;
            }

            // Records were created with the current time; the stored dates overwrite it when the
            // trailer is present.
            CertificateMapAssembler$DateAssembler.read(certificates, in);
            return map;
        } catch (Throwable t) {
            throw new IOException(t.getMessage( ));
        } finally {
            IOTools.close(in);
        }
    }

    private CertificateMapAssembler( ) { }

    /**
     * Returns the characters, XORing the character with 99 only for a one-character input.
     */
    private static char[] toXorChars(String in) {
        char[] out = in.toCharArray();
        if (out.length == 1) out[0] ^= 99;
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
                    c2 = 'g';
                    break;
                case 1:
                    c2 = '\t';
                    break;
                case 2:
                    c2 = '=';
                    break;
                case 3:
                    c2 = '\032';
                    break;
                default:
                    c2 = 'c';
            }
            a[i] = ((char)(c1 ^ c2));
        }
        return new String(in).intern();
    }
}
